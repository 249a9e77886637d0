/*
 * Checked exception for import station failures, carrying a message and optionally the underlying
 * cause.
 */
package com.ixravan.exception;

public class ImportStationException extends Exception {
	private static final long serialVersionUID = -5123975964297523449L;

	public ImportStationException(String msg, Throwable th) {
		super(msg, th);
	}

	public ImportStationException(String msg) {
		super(msg);
	}
}
