/*
 * Runs on a task queue: runTask calls connetionProcess, which builds a fresh HttpClient and posts
 * the file at filePath as a multipart part named "file", with describe in a header. It reads the
 * reply as UTF-8 JSON and sends the handler a message whose arg1 is identity. The message is 275
 * with the parsed object, or 276 with null when parsing gives null or an exception is handled.
 * Both methods shut the client down in finally blocks.
 */
package com.norvonix.primary.common.http;

import android.content.Context;
import android.os.Handler;

import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.common.threadpool.TaskObject;
import com.norvonix.primary.common.util.LogTrace;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PostFileTask implements TaskObject {
	public static Context mContext = BbcApplication.context;
	private Handler handler;
	/**
	 * Set by onCancelTask. It is read only when an interruption exception arrives, to decide
	 * whether to skip the failure message.
	 */
	private boolean canceled = false;

	private String httpUrl;

	private int identity;

	private String describe = "";

	private String filePath = null;

	/**
	 * Built anew on each run. clearNet resets it to null, so repeated clearNet calls do nothing.
	 */
	private HttpClient httpclient;
	private int responseCode;
	
	/**
	 * In milliseconds; used for both the connect timeout and the socket read timeout.
	 */
	private int timeout = 30000;

	/**
	 * Constructor
	 * 
	 * @param handler
	 *            handler
	 * @param httpUrl
	 *            URL to request.
	 * @param identity
	 *            identity
	 */
	public PostFileTask(Handler handler, String httpUrl, int identity,
			String filePath, String describe) {
		this.handler = handler;
		this.httpUrl = httpUrl;
		this.identity = identity;
		this.filePath = filePath;
		this.describe = describe;

	}

	/**
	 * Run task.
	 */
	public void runTask() throws InterruptedException {
		// Every Exception path sends 276 through hanlderException, except interruptions after a
		// cancel. An Error is swallowed and sends no message.
		try {
			connetionProcess();
		} catch (SecurityException se) {
			hanlderException(se);
		} catch (InterruptedIOException e) {
			// An interruption caused by cancel returns quietly, so the handler receives no failure
			// message.
			if (canceled) {
				return;
			}
			hanlderException(e);
		} catch (InterruptedException e) {
			if (canceled) {
				return;
			}
			hanlderException(e);
		}
		catch (SocketException e) {
			hanlderException(e);
		} catch (IOException e) {
			hanlderException(e);
		} catch (Exception e) {
			hanlderException(e);
		} catch (Error e) {

		} finally {
			// connetionProcess has already run clearNet, so this second call usually finds
			// httpclient null and does nothing.
			clearNet();
		}
	}

	private void connetionProcess() throws Exception, Error {
		try {

			String tempUrl = httpUrl;
		
			    httpclient = getHttpClient();
		
			httpclient.getParams().setParameter("http.protocol.version",
					HttpVersion.HTTP_1_1);
			HttpPost httppost = new HttpPost(tempUrl);
			// describe goes through Util.URLEncoding before it is placed in the custom media_desc
			// header.
			httppost.setHeader("media_desc", Util.URLEncoding(describe));
			httppost.setHeader("Connection", "Keep-Alive");// 维持长连接

			httppost.setHeader("Charset", "UTF-8");
			httppost.setHeader("Cache-Control", "no-cache");
			httppost.setHeader("Accept-Encoding", "gzip");
			httppost.setHeader("Accept", "*/*"); // 设置接受类型，全部
			// Copies the client params, including HTTP/1.1 and the timeouts, onto this request.
			httppost.setParams(httpclient.getParams());

			File file = new File(filePath);
			String fileName = file.getName();
			file.getTotalSpace();

			// Lower-casing with Locale.US keeps the part filename the same on every device locale.
			// The content type is octet-stream for any extension.
			ContentBody cbFile = new FileBody(file, fileName.toLowerCase(Locale.US), "application/octet-stream", "UTF-8");
			
			MultipartEntity mpEntity = new MultipartEntity();

			mpEntity.addPart("file", cbFile);

			httppost.setEntity(mpEntity);
			LogTrace.trace("executing request " + httppost.getRequestLine(), 1);
			HttpResponse response = httpclient.execute(httppost);

			responseCode = response.getStatusLine().getStatusCode();
			// Any status other than 200, including other 2xx codes, throws and ends as a 276
			// message.
			if (responseCode !=  HttpURLConnection.HTTP_OK){
				throw new IOException("Connection response status not OK:"
						+ responseCode);

			}

			HttpEntity resEntity = response.getEntity();
			if (resEntity == null){
				throw new IOException("Connection response status not OK:"
						+ responseCode);
			}

			String responseString = EntityUtils.toString(resEntity, "UTF-8");
			LogTrace.trace(responseString,1);
			// A null root sends 276 and a parsed object sends 275. The message fields are
			// what=tag, arg1=identity, arg2=0, obj=root.
			JSONObject root = Util.strToJObj(responseString);
			int backTag;
			if (root != null) {
				backTag = 275;
			} else {
				backTag = 276;
			}
			handler.sendMessage(handler.obtainMessage(backTag, identity, 0,
					root));
			resEntity.consumeContent();
			// Only after a successful parse, and only for a name ending in lower-case ".mp3", is
			// the local file deleted. For example, "a.mp3" is deleted but "a.MP3" is kept.
			if (root != null && file.getName().matches(".*\\.mp3$")) {
				if (file != null && file.exists()) {
					file.delete();
				}
			}

		} finally {
			// The client is shut down even when an exception is thrown, and the exception then
			// reaches runTask.
			clearNet();
		}
	}
	/**
	 * Sets a 4096-byte socket buffer, stale-connection checking, redirect following and
	 * Macro.userAgent.
	 */
	public HttpClient getHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		// Timeout (milliseconds)
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		// Timeout (milliseconds)
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		HttpConnectionParams.setSocketBufferSize(httpParams, 4096);
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, true);
		HttpClientParams.setRedirecting(httpParams, true);
		HttpProtocolParams.setUserAgent(httpParams, Macro.userAgent);
		HttpClient client = new DefaultHttpClient(httpParams);
		client.getParams().setParameter("http.protocol.version",HttpVersion.HTTP_1_1);
		
		return client;
	}
	/**
	 * Handler exception.
	 * 
	 * @param exception
	 */
	private void hanlderException(Exception exception) {
		LogTrace.trace("PostFileTask exception=" + exception.getMessage());
		// Sends the same 276 with a null object as a failed parse, so the handler cannot tell
		// network errors from bad replies.
		handler.sendMessage(handler.obtainMessage(
				276, identity, 0, null));

	}

	private void clearNet() {
		try {
			if (httpclient != null) {
				// Exceptions from shutdown are ignored, and finally nulls the field in every case.
				httpclient.getConnectionManager().shutdown();
				httpclient = null;
			}
		} catch (Exception e) {
		} finally {
			httpclient = null;
		}
	}

	/**
	 * Cancel the task.
	 */
	public void onCancelTask() {
		// Only sets the flag. An execute call already in progress keeps running until it returns
		// or times out.
		canceled = true;
	}

	public void setHttpUrl(String httpUrl) {
		// connetionProcess reads httpUrl when it starts, so a change takes effect only before
		// runTask.
		this.httpUrl = httpUrl;
	}
}
