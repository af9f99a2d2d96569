/*
 * Bridges a web page to native screens. The page passes a JSON string to call(), and parse()
 * dispatches on its "method" field. "previewImage" opens an image pager at the chosen picture, and
 * "newAbsence" starts the leave screen for a result. "getAppSessionInfo" sends school, class,
 * account and, for app type 3, student details back through callback(), which runs the page's
 * callback function on the WebView's thread. The last parsed method and param stay in fields
 * shared with subclasses.
 */
package com.norvonix.primary.common.common_interface;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.norvonix.primary.absence.NewLeaveActivity;
import com.norvonix.primary.activity.ImagePagerActivity;
import com.norvonix.primary.manager.UserDataManager;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JavaScriptInterface {

	protected Activity context;
	protected WebView webView;

	/**
	 * Each parsed request overwrites these, so they describe only the most recent call from the
	 * page.
	 */
	protected JSONObject _param = null;
	protected String _method = null;


	public final static class RequestCode {
		/**
		 * Passed to startActivityForResult in newAbsence, so the host activity's onActivityResult
		 * must check for this value.
		 */
		public static int CODE_NEW_ABSENCE = 301;
	}
	

	public JavaScriptInterface(Activity activity, WebView webView) {
		this.context = activity;
		this.webView = webView;
	}

	/**
	 * Exposed to page script; a null argument is only logged and nothing is dispatched.
	 */
	@JavascriptInterface
	public void call(String data) {
		if (data != null) {
			parse(data);
		} else {
			Log.e("WebView", "返回参数为空");
		}
	}

	public void callback(@NonNull final String data) {
		// escape the text so it stays inside the single-quoted JS string literal
		final String escaped = data == null ? null : data.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
		// post() moves loadUrl onto the view's own thread, since call() may arrive from elsewhere.
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:callback('"+escaped+"')");
			}
		});
	}

	protected void getAppSessionInfo(){
		String info = buildAppSessionInfo();
		callback(info);
	}

	protected void parse(String data) {
		if(data ==null){
			return;
		}
		try {
			JSONObject temp = new JSONObject(data);
			// A missing "method" becomes "", which matches no case, so the request is ignored; a
			// missing or non-object "param" leaves _param null.
			_method = temp.optString("method","");
			_param = temp.optJSONObject("param");
			if(_method !=null){
				switch (_method){
					case "previewImage":
						// previewImage needs a param object, because parseImage reads from it
						// directly.
						parseImage(_param);
						break;
					case "getAppSessionInfo":
						getAppSessionInfo();
						break;
					case "newAbsence":
						newAbsence();
						break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void newAbsence(){
		Intent intent = new Intent();
		intent.setClass(context, NewLeaveActivity.class);
		context.startActivityForResult(intent, RequestCode.CODE_NEW_ABSENCE);
	}

	protected void parseImage(JSONObject param) {
		String currentPic = param.optString("current", "");
		ArrayList<String> picList = new ArrayList<>();
		JSONArray pics = param.optJSONArray("urls");
		// The index ends at the last url equal to "current": with urls a, b, a and current a it is
		// 2, and it stays 0 when nothing matches or urls is absent.
		int position = 0;
		if(pics !=null){
			for (int i = 0; i < pics.length(); i++) {
				String img = pics.optString(i);
				if(img.equals(currentPic)){
					position = i;
				}
				picList.add(img);
			}
		}
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("images",picList);
		intent.putExtra("index", position);
		intent.putExtra("need_download", true);
		context.startActivity(intent);
	}

	/**
	 * Nested objects are attached before they are filled, which works because the parent keeps a
	 * reference to them. Any JSONException makes the method return "".
	 */
	protected String buildAppSessionInfo(){
		String info = "";
		try {
			JSONObject result = new JSONObject();
			result.put("method", "getAppSessionInfo");
			result.put("code", 0);
			JSONObject target = new JSONObject();
			result.put("target", target);
			JSONObject school = new JSONObject();
			target.put("school", school);
			school.put("schoolId", UserDataManager.getInstance().getCurrentSchoolId());
			school.put("schoolName", UserDataManager.getInstance().getSchool().school_name);
			JSONObject classInfo = new JSONObject();
			target.put("classroom", classInfo);
			classInfo.put("classId", UserDataManager.getInstance().getCurrentClassid());
			classInfo.put("className", UserDataManager.getInstance().getClassiterm().class_name);
			JSONObject account = new JSONObject();
			target.put("account", account);
			account.put("accountNo", UserDataManager.getInstance().getUser().account_no);
			account.put("accountId", UserDataManager.getInstance().getUser().account_id);
			account.put("accountName", UserDataManager.getInstance().getUser().name);
			account.put("accountType", UserDataManager.getInstance().getAppType());

			if (UserDataManager.getInstance().getAppType() == 3) {
				JSONObject student = new JSONObject();
				target.put("student", student);
				student.put("studentId", UserDataManager.getInstance().getStudentiterm().student_id);
				student.put("studentName", UserDataManager.getInstance().getStudentiterm().student_name);
			}
			info = result.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}


}
