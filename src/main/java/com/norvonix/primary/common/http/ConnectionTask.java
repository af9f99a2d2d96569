/*
 * Runs one HTTP request as a pool task and reports the result through an Android Handler message
 * or an IHttpListener callback. Each constructor picks a connectType and a request method. runTask
 * calls connetionProcess, which opens the connection, writes any POST body or multipart upload,
 * checks the response code and hands the stream to readHttpData; that method then calls the
 * bitmap, download or JSON reader. The fields conn, is and accessFile hold the live resources for
 * one run, and clearHttp closes and nulls them under sdSyn. The canceled flag is set by cancelTask
 * or onCancelTask and checked between steps; a cancel surfaces as InterruptedException, which
 * runTask turns into canceledCallback.
 */
package com.norvonix.primary.common.http;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.common.file.FileMgr;
import com.norvonix.primary.common.file.SdCardException;
import com.norvonix.primary.common.threadpool.TaskObject;
import com.norvonix.primary.common.util.LogTrace;
import com.norvonix.primary.common.util.Util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ConnectionTask implements TaskObject {
	/**
	 * Read chunk size in bytes for the JSON and download readers; the bitmap and upload copies use
	 * their own 1024-byte buffers.
	 */
	private final static int DATA_BUFFER_LEN = 512;
	/**
	 * Only POST is ever tested for, so any other requestType value sends GET.
	 */
	private final static int POST = 0;
	private final static int GET = 1;
	
	/**
	 * connectType values: they choose the reader in readHttpData and the failure path in
	 * handlerException.
	 */
	private final static int REQUEST_BITMAP = 0;
	private final static int REQUEST_DOWNLOAD = 1;
	private final static int REQUEST_UPLOAD = 2;
	private final static int REQUEST_JSON = 3;
	
	private final String CRLF = "\r\n";

	private boolean isSave;
	/**
	 * The worker checks this before connecting, after the response code arrives, and inside the
	 * JSON and download read loops.
	 */
	private boolean canceled = false;
	private int requestType = 0;
	/**
	 * Count of retries already made; retryUpload allows retryCount (3) of them, so an upload is
	 * attempted at most four times before message 276.
	 */
	private int uploadRetry = 0;
	private final int retryCount = 3;
	private String httpUrl;
	/**
	 * Form-encoded POST body; when null, a POST sends no body unless the task is an upload.
	 */
	private byte[] dataBuf = null;

	private Handler handler;
	private IHttpListener httpListener;
	private InputStream is = null;
	private HttpURLConnection conn;
	private int connectType = 0;

	/**
	 * Created lazily by setBreakPointHeader; connetionProcess reads only its RANGE entry.
	 */
	private Hashtable<String, String> sendHead = null;
	/**
	 * Byte offset already held locally; it sets the Range start, turns a Content-Range total into
	 * a remaining length, and is the base for progress values.
	 */
	private long breakpoint = 0;
	/**
	 * Target decoded width in pixels for bitmaps; readBitmapData treats 0 as 100.
	 */
	private int scaling;
	private String fileName;

	private String filePath = "";
	private String describe = "";
	private String contentType = "";
	/**
	 * Last HTTP status, passed to setError; it stays 0 when the failure happens before any
	 * response.
	 */
	private int responseCode;
	// 判断下载文件是否全部读取完成
	private boolean isDownloadSuccess = false;
	/**
	 * Caller's tag, returned as arg1 of most Handler messages so replies can be matched to
	 * requests.
	 */
	private int identity;
	private RandomAccessFile accessFile;
    /**
     * Lock taken only by clearHttp, so concurrent clean-ups of conn, is and accessFile do not
     * interleave.
     */
    private Object sdSyn = new Object();
    
    /**
     * When true, runTask treats httpUrl as an asset path and opens no connection.
     */
    boolean isTest = false;

	public ConnectionTask() {

	}

	/**
	 * Bitmap request: always GET. The image is decoded to roughly scaling pixels wide and cached
	 * when isSave is true.
	 */
	public ConnectionTask(Handler handler, String httpUrl,
			int scaling, boolean isSave) {
		super();
		this.handler = handler;
		this.httpUrl = httpUrl;
		this.requestType = GET;
		this.scaling = scaling;
		connectType = REQUEST_BITMAP;
		this.isSave = isSave;
	}
	
	/**
	 * JSON request; isPost chooses the method, and any body comes from setDataBuf.
	 */
	public ConnectionTask(Handler handler, String httpUrl, boolean isPost, int identity,
			boolean isTest) {
		super();
		this.handler = handler;
		this.httpUrl = httpUrl;
		this.isTest = isTest;
		if (isPost) {
			this.requestType = POST;
		} else {
			this.requestType = GET;
		}
		this.identity = identity;
		connectType = REQUEST_JSON;
	}

	/**
	 * Upload request. REQUEST_BITMAP has the value 0, the same as POST, so the upload is sent as
	 * POST and goes to writeUploadData when no dataBuf is set.
	 */
	public ConnectionTask(Handler handler, String httpUrl, int identity, String filePath,
			String describe) {
		super();
		this.handler = handler;
		this.httpUrl = httpUrl;
		this.identity = identity;
		this.filePath = filePath;
		this.describe = describe;
		this.requestType = REQUEST_BITMAP;
		connectType = REQUEST_UPLOAD;
	}
	
	/**
	 * 去除文件名中不允许出现的特殊符号\/:*?"<>|，为空时返回"temp"
	 */
	private String filterSpecial(String s) {
		// Null or empty names become the fixed name temp, so createFile always has a non-empty
		// file name.
		if (s == null || "".equals(s)) {
			s = "temp";
			return s;
		}
		// Names without any of the listed characters are returned unchanged and no copy is built.
		if (hasSpecialChars(s)) {
			StringBuffer sb = new StringBuffer(s.length());
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				// A character matching one of these case codes is skipped; every other character
				// is appended in its original order.
				switch (c) {
				case 92:
				case 47:
				case 58:
				case 42:
				case 63:
				case 62:
				case 60:
				case 124:
				case 34:

					break;

				default:
					sb.append(c);
					break;
				}
			}
			s = sb.toString();
		}
		return s;
	}

	/**
	 * 判断文件名是否有特殊符号
	 */
	private boolean hasSpecialChars(String s) {
		// Nine separate substring scans; a single match is enough for filterSpecial to rebuild the
		// string.
		if (s.contains("\\") || s.contains("/") || s.contains(":")
				|| s.contains("*") || s.contains("?") || s.contains("\"")
				|| s.contains("<") || s.contains(">") || s.contains("|")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Opens the cache file for httpUrl in read-write mode. It returns null when FileMgr reports
	 * too little room for fileLength, gives no file, or the open fails.
	 */
	protected RandomAccessFile createImageFile(long fileLength) {

		RandomAccessFile file = null;
		boolean enable = FileMgr.isEnoughSpace(fileLength);
		if (enable) {
			File cache = FileMgr.createImageFile(httpUrl);
			if (cache != null) {
				RandomAccessFile randomAccessFile = null;
				try {
					randomAccessFile = new RandomAccessFile(cache, "rw");
				} catch (FileNotFoundException e) {
					LogTrace.trace("createImageFile failed.");
				}

				file = randomAccessFile;
			}
		}

		return file;
	}

	/**
	 * Uses the same space and cache-file checks as createImageFile but returns the File itself,
	 * which saveBitmap writes through a FileOutputStream.
	 */
	private File createBitmapFile(long fileLength) {
		File result = null;
		boolean enable = FileMgr.isEnoughSpace(fileLength);
		if (enable) {
			File cache = FileMgr.createImageFile(httpUrl);
			if (cache != null) {
				result = cache;
			}
		}
		return result;
	}

	/**
	 * Asks FileMgr for a save location with room for fileLength and opens fileName there as
	 * accessFile, which readDownloadData writes and clearHttp closes; runTask filters fileName
	 * before this runs.
	 */
	private void createFile(long fileLength) throws SdCardException, IOException {
		String filePath = FileMgr.selectFileSavaPath(fileLength);

		File file = FileMgr.createDownloadFile(filePath, fileName);
		accessFile = new RandomAccessFile(file, "rw");
	}

	public void setBreakPoint(long breakpoint) {
		this.breakpoint = breakpoint;
	}

	public long getBreakPoint() {
		return breakpoint;
	}

	/**
	 * 设置断点请求头
	 */
	public void setBreakPointHeader() {
		// Builds an open-ended range from the current breakpoint; for example, breakpoint 1024
		// gives bytes=1024-. Call setBreakPoint first, because the value is copied into the header
		// here.
		if (sendHead == null) {
			sendHead = new Hashtable<String, String>();
		}
		StringBuffer breakPointStr = new StringBuffer();
		breakPointStr.append("bytes=");
		breakPointStr.append(breakpoint);
		breakPointStr.append("-");
		sendHead.put("RANGE", breakPointStr.toString());
	}

	/**
	 * 取消请求
	 */
	public void cancelTask() {
		// Only raises the flag; the running thread stops at its next check by throwing
		// InterruptedException.
		canceled = true;
	}
	

	/***
	 * 是否被取消请求
	 */
	public boolean isCanceled() {
		return canceled;
	}

	@Override
	public void runTask() {		
		String json = null;
		// Test mode reads the whole asset in one read sized by available(). Any failure sends
		// message 259 with identity and returns before parsing.
		if (isTest) {			
			InputStream is = null;
			try {
				is  = BbcApplication.context.getAssets().open(httpUrl);
				byte[] jsonbyte = new byte[is.available()];
				is.read(jsonbyte);
				if (jsonbyte != null && jsonbyte.length > 0) {
					json = new String(jsonbyte, "utf-8");
				}
			} catch (Exception e) {
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(259, identity, 0,  null));
				}
				return;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						LogTrace.trace("asset close Exception:" + e.toString());
					}
				}
			}
			// json stays null for an empty asset and is still passed to strToJObj; the result is
			// sent as message 272.
			JSONObject root = Util.strToJObj(json);
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(272, identity, 0, root));
			}
		} else {
			try {
				// Reset before each run so a reused download task cannot report an earlier
				// success.
				if (connectType == REQUEST_DOWNLOAD) {
					// 初始化状态
					isDownloadSuccess = false;
					fileName = filterSpecial(fileName);
					startDownloadCallback();
				}
				connetionProcess();
				// Success is reported only when readDownloadData reached its end with no cancel
				// and no length mismatch.
				if (connectType == REQUEST_DOWNLOAD && isDownloadSuccess) {
					successDownloadCallback();
				}
			} catch (SecurityException se) {
				handlerException(se);
			} catch (InterruptedIOException e) {
				// A cancel leads to canceledCallback; any other interruption, such as a length
				// mismatch or storage failure in readDownloadData, is handled as an error.
				if (canceled) {
					canceledCallback();
				} else {
					handlerException(e);
				}
			} catch (InterruptedException e) {
				if (canceled) {
					canceledCallback();
				} else {
					handlerException(e);
				}
			} catch (SocketException e) {
				handlerException(e);
			} catch (FilelNotFoundException e) {
				// 缩略图未找到异常处理
				handlerGetThumbnailException(e);
			}catch (SdCardException e) {
				handlerException(e);
			} catch (IOException e) {
				handlerException(e);
			} catch (Exception e) {
				handlerException(e);
			} catch (Error e) {
				// Errors such as a failed bitmap allocation are reported only through
				// httpListener, never through the Handler.
				setError(responseCode, e.toString());
			} finally {
				// connetionProcess has already cleared the fields, so this second call finds them
				// null and closes nothing twice.
				clearHttp();
			}
		}
	}
	/**
	 * 缩略图未找到处理handler
	 */
	private void handlerGetThumbnailException(FilelNotFoundException e) {
		// Unlike the other failure messages, 265 carries no identity in arg1.
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(
					265, null));
		}
	}

	private void handlerException(Exception e) {
		LogTrace.trace("connectiontask exception=" + e + "url=" + httpUrl);
		// Bitmap and JSON failures send 259 unless the task was canceled; downloads go to the
		// listener with the last status; uploads retry unless canceled.
		switch (connectType) {
		case REQUEST_BITMAP:
			if (isSave) {
			}
			if (!canceled && handler != null) {
				handler.sendMessage(handler.obtainMessage(
						259, identity, 0, null));
			}
			break;
		case REQUEST_JSON:
			if (!canceled && handler != null) {
				handler.sendMessage(handler.obtainMessage(
						259, identity, 0, null));
			}
			break;
		case REQUEST_DOWNLOAD:
			setError(responseCode, e.getMessage());
			break;
		case REQUEST_UPLOAD:
			if (!canceled) {
				retryUpload();
			}
			break;
		}
	}

	/**
	 * Each retry calls runTask again on the same thread as a nested call. After retryCount retries
	 * fail, message 276 is sent with identity.
	 */
	private void retryUpload() {
		if (uploadRetry < retryCount) {
			uploadRetry++;
			LogTrace.trace("retryUpload uploadRetry=" + uploadRetry,
					1);
			runTask();
		} else {
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(
						276, identity, 0, null));
			}
		}
	}

	/**
	 * The cancel check runs before connecting and again before reading, so a cancel during the
	 * headers still skips the body. The finally block releases the connection even when reading
	 * throws.
	 */
	private void connetionProcess() throws Exception, Error {
		try {
			if (canceled) {
				throw new InterruptedException();
			}

			// Besides null and empty, the literal text null is rejected; all three cases throw
			// IOException.
			if (httpUrl != null && !"".equals(httpUrl)
					&& !"null".equals(httpUrl)) {
				URL url = new URL(httpUrl);
				conn = (HttpURLConnection) url.openConnection();
				// 不使用缓存
				conn.setUseCaches(false);
				// 设置连接超时时间（单位毫秒）(30秒)
				conn.setConnectTimeout(30000);
				// 设置读数据超时时间（单位毫秒）
				if (connectType == REQUEST_JSON) {
					// JSON calls get a 5 s read timeout and everything else 15 s; writeUploadData
					// later raises uploads to 20 s.
					conn.setReadTimeout(5000);
				} else {
					conn.setReadTimeout(15000);
				}

				// 根据请求类型选择Get或Post提交请求数据
				if (requestType == POST) {
					conn.setRequestMethod("POST");
				} else {
					conn.setRequestMethod("GET");
				}
				// Copying the RANGE entry makes a resumed download request bytes from breakpoint
				// onward.
				if (sendHead != null && sendHead.containsKey("RANGE")) {
					// 设置断点请求头
					conn.addRequestProperty("RANGE", sendHead.get("RANGE"));
				}

				// dataBuf takes priority: an upload task with a dataBuf set posts that buffer
				// instead of the file.
				if (requestType == POST && dataBuf != null) {
					// 发送POST请求必须设置允许输出，默认false
					conn.setDoOutput(true);
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.setRequestProperty("Charset", "UTF-8");
					conn.setRequestProperty("Content-Length",
							String.valueOf(dataBuf.length));
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded;charset=UTF-8");
					// 发送请求参数
					// 获得输出流
					DataOutputStream outStream = new DataOutputStream(
							conn.getOutputStream());
					// 将要上传的内容写入流中
					outStream.write(dataBuf);
					// 关闭
					outStream.close();
				} else if (requestType == POST && connectType == REQUEST_UPLOAD) {
					writeUploadData();
				}
				// 获取响应状态码
				responseCode = conn.getResponseCode();
				LogTrace.trace("responseCode=" + responseCode,
						1);
				contentType = conn.getHeaderField("Content-type");
				LogTrace.trace("contentType=" + contentType,
						1);
				// Any response whose Content-type mentions video is rejected before the body is
				// read.
				if (contentType != null && contentType.contains("video")) {
					throw new IOException("Content-type not support:"
							+ contentType);
				}
				// 根据响应码进行对应的处理
				switch (responseCode) {
				case HttpURLConnection.HTTP_OK:
					break;
				// 206 also proceeds, but a WML content type disconnects and clears conn.
				case HttpURLConnection.HTTP_PARTIAL:
					if (contentType != null) {
						if (contentType.startsWith("text/vnd.wap.wml")
								|| contentType
										.startsWith("application/vnd.wap.wmlc")) {
							// Type is WML
							conn.disconnect();
							conn = null;
						}
					}
					break;
				// A 404 ends bitmap requests with FilelNotFoundException and JSON requests with
				// IOException; for download and upload tasks the body is still read.
				case HttpURLConnection.HTTP_NOT_FOUND:
					if (connectType == REQUEST_BITMAP) {
						// 缩略图找不到 提前终止访问
						throw new FilelNotFoundException("thumbnail not found",265);					
					}else if(connectType == REQUEST_JSON){
						throw new IOException("Connection response status not OK:"
								+ responseCode);
					}
					break;
				// Every other status, for example 500, throws IOException.
				default:
					throw new IOException(
							"Connection response status not OK:" + responseCode);
				}
				if (canceled) {
					throw new InterruptedException();
				}
				readHttpData();
			} else {
				throw new IOException("httpUrl is null.");
			}
		} finally {
			clearHttp();
		}

	}

	/**
	 * getContentLength gives -1 when the length is unknown, and only readDownloadData uses the
	 * value; upload responses are parsed as JSON.
	 */
	private void readHttpData() throws Exception, Error {
		long fileLenght = conn.getContentLength();
		is = conn.getInputStream();
		switch (connectType) {
		case REQUEST_BITMAP:
			readBitmapData(fileLenght);
			break;
		case REQUEST_DOWNLOAD:
			readDownloadData(fileLenght);
			break;
		case REQUEST_UPLOAD:
			readJsonData(fileLenght);
			break;
		case REQUEST_JSON:
			readJsonData(fileLenght);
			break;
		default:
			break;
		}
	}

	/**
	 * Writes the multipart body by hand: a part naming the file, the raw file bytes, then a submit
	 * field and the closing delimiter. The delimiter lines have two more dashes than the boundary
	 * declared in Content-Type, which supplies the leading -- that multipart delimiters need.
	 */
	private void writeUploadData() throws IOException, InterruptedException {

		File file = new File(filePath);
		long fileSize = file.length();
		String fileUrlString = filePath;
		String boundary = UUID.randomUUID().toString();
		String postMessage1 = "";
		postMessage1 += "-----------------------------" + boundary + CRLF;
		postMessage1 += "Content-Disposition: form-data; name=\"imgFile\"; filename=\""
				+ fileUrlString + "\"" + CRLF;
		postMessage1 += "Content-Type:  text/plain;charset=UTF-8" + CRLF;
		postMessage1 += "Content-Transfer-Encoding: 8bit" + CRLF;
		postMessage1 += CRLF;

		String postMessage2 = "";
		postMessage2 += CRLF + "-----------------------------" + boundary + CRLF;
		postMessage2 += "Content-Disposition: form-data; name=\"submit\""
				+ CRLF;
		postMessage2 += CRLF + "submit" + CRLF;

		postMessage2 += "-----------------------------" + boundary + "--"
				+ CRLF;

		conn.setReadTimeout(20000);
		conn.setDoInput(true);
		conn.setDoOutput(true);

		conn.setRequestProperty("Connection", "close");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type",
				"multipart/form-data;boundary=" + "---------------------------"
						+ boundary);
		conn.setRequestProperty("media_desc", describe);
		// The declared length is the file size plus both framing strings; for example, 1000 + 180
		// + 90 gives 1270.
		conn.setRequestProperty("Content-Length", ""
				+ (fileSize + postMessage1.length() + postMessage2.length()));

		conn.setChunkedStreamingMode(2048);
		DataOutputStream outStream = new DataOutputStream(
				conn.getOutputStream());

		outStream.write(postMessage1.getBytes());

		int bytesRead = 0;
		byte[] buffer = new byte[1024];
		// The file is opened into accessFile so clearHttp closes it after the request, including
		// on failure.
		accessFile = new RandomAccessFile(file, "r");
		while ((bytesRead = accessFile.read(buffer)) != -1) {
			byte[] tempBuff = new byte[bytesRead];
			System.arraycopy(buffer, 0, tempBuff, 0, bytesRead);
			outStream.write(tempBuff, 0, bytesRead);
		}

		outStream.write(postMessage2.getBytes());

		outStream.close();
	}

	/**
	 * Reads the whole body into memory, checking cancel around each 512-byte chunk, decodes it as
	 * UTF-8 and parses it. A parsed object is sent as 272 (275 for uploads), and a null parse
	 * result as 259 (276 for uploads), both with identity in arg1.
	 */
	private void readJsonData(long dataLen) throws Exception,
			InterruptedException, UnsupportedEncodingException, JSONException {
		ByteArrayOutputStream bos = null;

		try {
			int count = 0;
			bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[DATA_BUFFER_LEN];
			while ((count = is.read(buffer)) != -1) {
				if (canceled) {
					bos.toByteArray();
					bos.close();
					throw new InterruptedException();
				}
				bos.write(buffer, 0, count);
				if (canceled) {
					bos.toByteArray();
					bos.close();
					throw new InterruptedException();
				}
			}

			byte[] data = bos.toByteArray();

			String str = new String(data, "UTF-8");
			LogTrace.trace("str=" + str, 1);
			JSONObject root = Util.strToJObj(str);
			if (handler != null) {
				int backTag;
				if (root != null) {
					if (connectType == REQUEST_UPLOAD) {
						backTag = 275;
					} else {
						backTag = 272;
					}

				} else {
					if (connectType == REQUEST_UPLOAD) {
						backTag = 276;
					} else {
						backTag = 259;
					}

				}
				handler.sendMessage(handler.obtainMessage(backTag, identity, 0,
						root));
			}
		} finally {
			if (bos != null) {
				bos.close();
			}
		}
	}
	
	/**
	 * Reads to end of stream in 1024-byte pieces without checking canceled, so once a bitmap body
	 * starts it is read in full.
	 */
	private byte[] getBytes(InputStream is) throws Exception, Error {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int len;
		while ((len = is.read(b, 0, 1024)) != -1) {
			baos.write(b, 0, len);
			baos.flush();
		}
		byte[] bytes = baos.toByteArray();
		return bytes;
	}

	private void readBitmapData(long dataLen) throws Exception,
			InterruptedException, Error {
		Bitmap bitmap = null;
		byte[] bt = null;
		if (is != null) {
			bt = getBytes(is);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This first decode only fills in outWidth and outHeight, so the sample size is chosen
			// without allocating pixels.
			opts.inJustDecodeBounds = true;
			// 获取到这个图片的原始宽度和高度
			BitmapFactory.decodeByteArray(bt, 0, bt.length, opts);
			if (scaling == 0) {
				scaling = 100;
			}
			// The sample size is the width ratio rounded up; for example, 1000 px at scaling 300
			// gives ceil(3.33) = 4. An unreadable image gives a width of -1, so the value is 0 and
			// becomes 1.
			int be = (int) Math.ceil((float) opts.outWidth / (float) scaling);
			if (be <= 0)
				be = 1;
			BitmapFactory.Options opts1 = new BitmapFactory.Options();
			opts1.inSampleSize = be;
			bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length, opts1);
			// Message 257 is sent even when decoding returns null, and it carries no identity.
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(
						257, bitmap));
			}
			if (bitmap != null) {
				if (isSave) {
					saveBitmap(bitmap);
				}
			} else {
				LogTrace.trace("bitmap is null. url=" + httpUrl,
						1);
			}

		}

	}

	/**
	 * Checks space using the decoded pixel byte count, then writes the image as a quality-100 JPEG
	 * into the cache file for the URL; write and close failures are dropped.
	 */
	private void saveBitmap(Bitmap bm) {
		File cacheFile = createBitmapFile(bm.getByteCount());
		if (cacheFile != null) {
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			try {
				fos = new FileOutputStream(cacheFile);
				bos = new BufferedOutputStream(fos);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			} catch (FileNotFoundException e) {

			} finally {
				try {
					if (bos != null) {
						bos.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * The expected length is the largest of three values: getContentLength, the Content-Length
	 * header (or, if that is absent, the Content-Range total minus breakpoint), and the bytes
	 * available at once. For example, Content-Range bytes 1000-4999/5000 with breakpoint 1000
	 * gives 4000.
	 */
	private void readDownloadData(long dataLen) throws Exception {
		long contentLen = 0;
		long realLen = dataLen;
		byte[] buff = new byte[DATA_BUFFER_LEN];

		String contentLength = conn.getHeaderField("Content-Length");
		try {
			if (contentLength != null && contentLength.length() > 0) {
				try {
					contentLen = Long.parseLong(contentLength.trim());
				} catch (Exception e) {
					LogTrace.trace("parseLong Exception" + e.getMessage());
				}
			} else {
				String contentRange = conn.getHeaderField("content-range");
				LogTrace.trace("contentRange:" + contentRange);
				if (contentRange != null) {
					long parseLong = Long.parseLong(Util.split2(contentRange,
							"/")[1]);
					long breakpoint = getBreakPoint();
					contentLen = parseLong - breakpoint;
				}
			}
			// 实际流长度
			long isLen = is.available();
			int buffLen = 0;
			if (realLen < contentLen) {
				realLen = contentLen;
			}
			if (realLen < isLen) {
				realLen = isLen;
			}
			// Progress is reported as absolute positions in the whole file, starting at
			// breakpoint.
			setDataLength(getBreakPoint(), getBreakPoint() + realLen);
			long getLen = 0;
			createFile(realLen);
			while ((buffLen = is.read(buff)) != -1) {
				if (canceled) {
					throw new InterruptedException();
				}

				if (buffLen > 0) {
					byte[] tempBuff = new byte[buffLen];
					System.arraycopy(buff, 0, tempBuff, 0, buffLen);
					// A -1 from writeFile ends the download as an interruption.
					int len = FileMgr.writeFile(accessFile, tempBuff);
					if (len == -1) {
						throw new InterruptedException();
					}
					getLen += len;
					setDataLength(getBreakPoint() + getLen, getBreakPoint()
							+ realLen);
					if (canceled) {
						throw new InterruptedException();
					}
				}
			}

			// When the length is known, a byte count that differs from realLen fails the download
			// even when the stream ended normally.
			if ((dataLen > 0 || contentLen > 0) && realLen != getLen) {
				throw new InterruptedException();
			}

		} catch (IOException e) {
			// The caught IOException is replaced by one with no message, so setError receives null
			// as its text.
			throw new IOException();
		} catch (SdCardException e) {
			// Storage failures become InterruptedException, which runTask reports as a cancel only
			// when canceled is also set.
			throw new InterruptedException("SdCardException");
		}
		if(canceled){
			throw new InterruptedException();
		}else{
			isDownloadSuccess = true;
		}
	}

	/**
	 * 释放链接，流，文件流
	 */
	private void clearHttp() {
		// Closes in the order stream, connection, file; if one close throws, the later ones are
		// skipped, but all three fields are still nulled.
		synchronized (sdSyn) {
			try {
				if (is != null) {
					is.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
				if (accessFile != null) {
					accessFile.close();
				}
			} catch (Exception e) {
				LogTrace.trace("ConnectionTask clear net Exception:"
						+ e.toString());
			} finally {
				accessFile = null;
				is = null;
				conn = null;
			}
		}
	}

	/**
	 * Logs, then forwards to httpListener when one is present; Handler receivers are not notified.
	 */
	private void setError(int responseCode, String exception) {
		LogTrace.trace("the responseCode is " + responseCode
				+ " and the exception is " + exception);
		if (httpListener != null) {
			httpListener.onError(responseCode, exception);
		}
	}

	private void canceledCallback() {
		if (httpListener != null) {
			httpListener.canceledCallback();
		}
	}

	private void startDownloadCallback() {
		if (httpListener != null) {
			httpListener.startDownloadCallback();
		}
	}

	private void successDownloadCallback() {
		if (httpListener != null) {
			httpListener.successDownloadCallback();
		}
	}

	/**
	 * Both arguments are absolute byte positions: bytes held so far and the final size.
	 */
	public void setDataLength(long getLength, long totalLength) {
		if (httpListener != null) {
			httpListener.onProgressChanged(getLength, totalLength);
		}
	}
	
	/**
	 * Call before queueing a POST; a non-null buffer is sent as the form-encoded body.
	 */
	public void setDataBuf(byte[] dataBuf) {
		this.dataBuf = dataBuf;
	}
	
	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	/**
	 * Same effect as cancelTask, reached through the TaskObject interface.
	 */
	@Override
	public void onCancelTask() {
		canceled = true;
	}
	
	public String getHttpUrl() {
		return httpUrl;
	}
}
