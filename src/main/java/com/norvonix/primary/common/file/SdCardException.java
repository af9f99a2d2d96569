/*
 * Checked exception whose message is the string given to its constructor.
 */
package com.norvonix.primary.common.file;

public class SdCardException extends Exception{

	private String msg = null;
	
	public SdCardException(String msg) {
		this.msg = msg;
	}
		
	@Override
	public String getMessage() {
		return msg;
	}

}
