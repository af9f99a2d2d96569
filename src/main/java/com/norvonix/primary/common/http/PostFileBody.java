/*
 * Pairs a form field key with the file to send under it.
 */
package com.norvonix.primary.common.http;

import java.io.File;

public class PostFileBody {
	public String key;
	public File file;
	 
	public PostFileBody(String key, File file) {
		this.key = key;
		this.file = file;
	}
}
