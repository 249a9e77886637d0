package com.ixravan.sdk4j.exception;

/**
 * Stand-in for the document-management server client's exception of the same name.
 */
public class NoSuchGroupException extends Exception {
	private static final long serialVersionUID = 1L;

	public NoSuchGroupException(String message) {
		super(message);
	}
}
