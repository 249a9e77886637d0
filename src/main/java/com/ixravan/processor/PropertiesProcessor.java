/*
 * Plugin contract a task processor implements: its name, description, form bean class and form
 * names, plus doJob, which runs one task execution.
 */
package com.ixravan.processor;

import com.ixravan.bean.FormProperties;
import com.ixravan.sdk4j.impl.OKMWebservices;

import net.xeoh.plugins.base.Plugin;

public interface PropertiesProcessor extends Plugin {

	public String getName();
	
	public String getDescription();
	
	public Class<?> getFormBeanClass();
	
	public boolean doJob(long taskExecutionId,FormProperties formProperties, OKMWebservices webService);
	
	public String getAddTaskFormName();
	public String getEditTaskFormName();
}
