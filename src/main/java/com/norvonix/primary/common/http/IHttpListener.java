/*
 * Download callbacks: start, progress in total and downloaded bytes, success, pause, cancel, and
 * an error code with a message.
 */
package com.norvonix.primary.common.http;

public interface IHttpListener {

	public void successDownloadCallback();

	public void pausedCallback();

	public void canceledCallback();

	public void startDownloadCallback();

	public void onProgressChanged(long totalBytes, long downloadedBytes);

	public void onError(int errorCode, String msg);

}
