package com.ixravan.sdk4j.bean.form;

/**
 * Stand-in for the server client's form element bean: one property of a group.
 */
public class FormElement {
	private final String name;

	public FormElement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
