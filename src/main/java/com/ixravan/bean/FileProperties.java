/*
 * Collects string values under integer keys; add replaces any earlier value for the same key, and
 * getProperties returns the live map, not a copy.
 */
package com.ixravan.bean;

import java.util.HashMap;
import java.util.Map;

public class FileProperties {
	private Map<Integer, String> properties;

	public FileProperties() {
		this.properties = new HashMap<Integer, String>();
	}

	public void add(Integer key, String value) {
		this.properties.put(key, value);
	}

	public Map<Integer, String> getProperties() {
		return properties;
	}

}
