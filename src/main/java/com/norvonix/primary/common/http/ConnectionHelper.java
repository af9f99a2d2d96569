/*
 * Sends multipart POSTs through one client built by MyAsyncHttpClient, so each request also
 * carries the token header. httpPost copies the text fields and files into RequestParams, posts
 * them, and reports each outcome through one RequestReceiver callback with the caller's requestId.
 * The tag argument is always null.
 */
package com.norvonix.primary.common.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.norvonix.primary.common.network.MyAsyncHttpClient;

import org.apache.http.NameValuePair;

import java.io.FileNotFoundException;
import java.io.InterruptedIOException;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * Multipart form POST (fields plus files). The receiver hears on the caller's looper: the HTTP status
 * and body, -1 for a network failure, 408 for a timeout.
 */
public class ConnectionHelper {
    private static ConnectionHelper instance;
    private final AsyncHttpClient client = MyAsyncHttpClient.createClient(null);

    public interface RequestReceiver {
        void onResult(int code, int requestId, Object tag, String result);

        void onRequestCanceled(int requestId, Object tag);
    }

    /**
     * Creates the single instance lazily. The method is synchronized, so concurrent first calls
     * still share one instance and its client.
     */
    public static synchronized ConnectionHelper obtainInstance() {
        if (instance == null) {
            instance = new ConnectionHelper();
        }
        return instance;
    }

    public void httpPost(String url, final int requestId, List<NameValuePair> fields, List<PostFileBody> files,
                         final RequestReceiver receiver) {
        RequestParams params = new RequestParams();
        for (NameValuePair pair : fields) {
            params.put(pair.getName(), pair.getValue());
        }
        // A missing file stops the request before anything is sent. It is reported as -1 with the
        // exception message, directly on the calling thread.
        try {
            for (PostFileBody body : files) {
                params.put(body.key, body.file);
            }
        } catch (FileNotFoundException e) {
            receiver.onResult(-1, requestId, null, e.getMessage());
            return;
        }
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, String body) {
                receiver.onResult(status, requestId, null, body);
            }

            @Override
            public void onFailure(int status, Header[] headers, String body, Throwable error) {
                // A timeout arrives as an InterruptedIOException, such as SocketTimeoutException,
                // and maps to 408 whatever the status. Status 0 means no HTTP response and maps to
                // -1. Any other status, for example 500, is passed on unchanged.
                receiver.onResult(error instanceof InterruptedIOException ? 408 : status == 0 ? -1 : status, requestId, null, body);
            }

            @Override
            public void onCancel() {
                receiver.onRequestCanceled(requestId, null);
            }
        });
    }
}
