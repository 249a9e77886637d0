/*
 * Spring calls setApplicationContext on this component when it creates it. The context is kept in
 * a static field, and getApplicationContext returns it to code the container does not create.
 */
package com.ixravan.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Gives classes that Spring does not create access to the application context.
 */
@Component
public class ApplicationContextProvider implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	/**
	 * Returns null until Spring has created this component.
	 */
	public static ApplicationContext getApplicationContext() {
		return context;
	}
}
