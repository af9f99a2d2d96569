package com.norvonix.primary.common.http;

import android.os.Handler;

/**
 * Send HTTP request to server.
 * 
 */
public class UploadRequest {

	/**
	 * Request handler.
	 */
	private Handler handler;

	/**
	 * Http url.
	 */
	private String url;

	/**
	 * Connect identity.
	 */
	private int identity;

	private String describe;

	private String filePath = null;

	/**
	 * Constructor
	 * 
	 * @param handler
	 *            handler
	 * @param url
	 *            URL to request.
	 * @param identity
	 *            identity
	 */
	public UploadRequest(Handler handler, String url, int identity,
			String filePath, String describe) {
		this.handler = handler;
		this.url = url;
		this.identity = identity;
		this.filePath = filePath;
		this.describe=describe;
	}

	/**
	 * Send request.
	 */
	public void uploadRequest() {

		PostFileTask pft = new PostFileTask(handler, url, identity, filePath, describe);
		UploadLogic.getInstance().addRequest(pft);

	}

}
