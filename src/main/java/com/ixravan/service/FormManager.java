/*
 * Static, process-wide registry of form definitions by key; re-registering a key replaces its
 * value, and an unknown key returns null.
 */
package com.ixravan.service;

import java.util.HashMap;
import java.util.Map;

public class FormManager {

	private static Map<String, String> map;
	
	static {
		
		map = new HashMap<String, String>();	
	}
	
	public static String getFormDefinition(String key) {
		return map.get(key);
	}
	
	
	public static void registerFormDefinition(String key,String value) {
		map.put(key, value);
	}
}
