package com.ixravan.sdk4j.bean;

/**
 * Stand-in for the server client's user bean.
 */
public class User {
	private final String name;

	public User(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
