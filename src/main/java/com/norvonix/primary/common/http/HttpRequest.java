/*
 * Builds a ConnectionTask from the stored handler, URL and identity, queues it on the shared
 * ConnectionLogic instance, and returns it to the caller. Each call creates a new task, so one
 * HttpRequest can send several requests.
 */
package com.norvonix.primary.common.http;

import android.os.Handler;

import com.norvonix.primary.common.util.LogTrace;

public class HttpRequest {
	private Handler handler;
	private String url;

	private int identity;

	public HttpRequest(Handler handler, String url, int identity) {
		this.handler = handler;
		this.url = url;
		this.identity = identity;
	}

	public ConnectionTask postRequest(String param) {
		ConnectionTask ct = new ConnectionTask(handler, url, true, identity, false);
		LogTrace.trace(url,1);
		LogTrace.trace("post param="+param,1);
		// The body is param encoded with String.getBytes(). A null param throws here, after the
		// task is built but before it is queued.
		ct.setDataBuf(param.getBytes());
		ConnectionLogic.getInstance().addRequest(ct);
		return ct;
	}
	public ConnectionTask getRequest() {
		LogTrace.trace(url,1);
		ConnectionTask ct = new ConnectionTask(handler, url, false, identity, false);
		ConnectionLogic.getInstance().addRequest(ct);
		return ct;
	}
	public ConnectionTask getRequestTest() {
		ConnectionTask ct = new ConnectionTask(handler, url, false, identity, true);
		ConnectionLogic.getInstance().addRequest(ct);
		return ct;
	}

}
