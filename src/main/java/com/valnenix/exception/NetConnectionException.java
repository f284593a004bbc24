/*
 * Checked exception that wraps an I/O failure together with a user-facing message, so callers can
 * show a network error.
 */
package com.valnenix.exception;

public class NetConnectionException extends Exception {
	public NetConnectionException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
