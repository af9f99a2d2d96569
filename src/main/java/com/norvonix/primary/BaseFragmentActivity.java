/*
 * Base activity that turns each text response into one of two subclass hooks. The shared mReceiver
 * first hides mProgress if one is set. For result codes -1, 500 and 408 it shows a toast and calls
 * onResultError. Any other code means the body is parsed as JSON. A "code" equal to
 * Constants.JSON_CODE_SUCCESS goes to onResultOk. Any other code, or text that fails to parse,
 * goes to onResultError. Both hooks do nothing here, so subclasses override them. Each lifecycle
 * override logs its step before calling super.
 */
package com.norvonix.primary;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.norvonix.primary.common.file.FileUtil;
import com.norvonix.primary.common.http.ConnectionHelper;
import com.norvonix.primary.common.util.L;
import com.norvonix.primary.common.util.T;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragmentActivity extends FragmentActivity {

	// 通用进度条
	public View mProgress;

	// 下面是子类需要的对象
	public ConnectionHelper.RequestReceiver mReceiver = new ConnectionHelper.RequestReceiver() {
		// This overload handles text responses. Only the three failure codes skip JSON parsing, so
		// a 200-type code with a non-JSON body ends in the catch.
		public void onResult(int resultCode, int reqId, Object tag,
                             String response, String url) {
			// 数据加载完毕，隐藏进度条
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
			if (resultCode == -1) {
				T.showShort(getBaseContext(), R.string.net_error);
				// 网络错误, socket走这个
				onResultError(reqId);
			} else if (resultCode == 500) {
				T.showShort(getBaseContext(), response);
				// 服务器错误500
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				String date = sDateFormat.format(System.currentTimeMillis());
				// Each 500 body is saved under a name built from the "yyyyMMddHHmmss" time, so two
				// 500 errors within the same second write to the same file name.
				String dirName = FileUtil.getCacheDir(getBaseContext())
						+ "/error" + date + ".txt";
				FileUtil.writeFileSdcard(dirName, response);
				onResultError(reqId);
			} else if (resultCode == 408) {
				T.showShort(getBaseContext(), R.string.time_out);
				// 请求超时
				onResultError(reqId);
			} else {
				try {
					JSONObject jsonObj = new JSONObject(response);
					int code = jsonObj.getInt("code");
					// The "errors" object is toasted before the code check, so it shows even when
					// code signals success.
					JSONObject errors = jsonObj.optJSONObject("errors");
					if (errors != null) {
						T.showShort(getBaseContext(), errors.toString());
					}
					if (code == Constants.JSON_CODE_SUCCESS) {
						onResultOk(jsonObj, reqId);
					} else {
						// getString throws JSONException if "message" is absent, which lands in
						// the catch and still reaches onResultError.
						T.showShort(getBaseContext(),
								jsonObj.getString("message"));
						onResultError(reqId);
					}
				} catch (JSONException e) {
					// 数据解析错误
					e.printStackTrace();
					onResultError(reqId);
				}
			}
		}

		// This receiver ignores file results and cancellations; only the text overload above
		// drives the hooks.
		@Override
		public void onResult(int resultCode, int reqId, Object tag,
                             String filePath) {
		}

		@Override
		public void onRequestCanceled(int reqId, Object tag) {
		}
	};

	public void onResultOk(JSONObject jsObj, int reqId) {
	};

	public void onResultError(int reqId) {
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		L.i(toString(), "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		L.i(toString(), "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		L.i(toString(), "onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		L.i(toString(), "onResume");
		super.onResume();
	}

	@Override
	protected void onStart() {
		L.i(toString(), "onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		L.i(toString(), "onStop");
		super.onStop();
	}
}
