/*
 * Signals a missing thumbnail; the type argument is accepted but never stored.
 */
package com.norvonix.primary.common.http;

public class FilelNotFoundException extends Exception {
	private String msg = null;

	public FilelNotFoundException(String msg,int type) {
		this.msg = msg;
	}

	public String getMessage() {
		return msg;
	}
}
