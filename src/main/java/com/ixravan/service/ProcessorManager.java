/*
 * Static registry of processors keyed by their getName value, plus their form bean classes keyed
 * by fully qualified class name, so a stored class name can be turned back into a Class.
 */
package com.ixravan.service;

import com.ixravan.processor.PropertiesProcessor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ProcessorManager {

	private static Map<String, PropertiesProcessor> map;
	private static Map<String, Class<?>> beanMap;
	
	static {
		
		map = new HashMap<String, PropertiesProcessor>();
		beanMap = new HashMap<String, Class<?>>();
	}
	
	public static PropertiesProcessor getProcessor(String key) {
		return map.get(key);
	}
	
	
	public static void registerProcessor(PropertiesProcessor processor) {
		map.put(processor.getName(), processor);
		beanMap.put(processor.getFormBeanClass().getName(),processor.getFormBeanClass());
	}
	
	/**
	 * Returns the map's live values view, not a copy.
	 */
	public static Collection<PropertiesProcessor> getProcessors() {
		return map.values();	
	}
	
	public static Class<?> getBeanClass(String className) {
		return beanMap.get(className);
	}
}
