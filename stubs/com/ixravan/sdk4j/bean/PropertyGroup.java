package com.ixravan.sdk4j.bean;

/**
 * Stand-in for the server client's property group bean.
 */
public class PropertyGroup {
	private final String name;

	public PropertyGroup(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
