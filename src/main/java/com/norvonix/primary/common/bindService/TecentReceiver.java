/*
 * Handles callbacks from the XG push library. On successful registration the device token is sent
 * to the app server with device type "0" for the logged-in user. The other callbacks build a
 * status text and log it. Showing a notification also sends a broadcast with a fixed action, and
 * custom message content is parsed as JSON for a "key" value. The show helper has an empty body,
 * so no text reaches the user.
 */
package com.norvonix.primary.common.bindService;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvonix.primary.common.http.HttpRequest;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.User;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TecentReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "TPushReceiver";
	/**
	 * A single intent instance is reused for every notification broadcast.
	 */
	private Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
	private EventHandler handler = null;

	/**
	 * Holds the receiver through a weak reference so a pending message does not keep it alive;
	 * only what 272 is matched, and its payload is not read.
	 */
	private class EventHandler extends Handler{
		private final WeakReference<TecentReceiver> mActivity;

		public EventHandler(TecentReceiver activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TecentReceiver activity = mActivity.get();
			if (activity != null) {
				switch (msg.what){
					case 272:
						JSONObject data = (JSONObject) msg.obj;
                        //TODO: parser data get the result of binding. whether binding success.
						// now just bind success.
						break;
					default:
						break;
				}
			}
		}
	}

	// 将信鸽token绑定到当前用户账号
	private boolean bindHubaobeiServer(Handler handler,
			String xg_token, String device_type) {
		// Without a logged-in user nothing is sent, yet the method still returns true.
		User user = UserDataManager.getInstance().getUser();
		if (user != null) {
            String[] bindkey = {"account_id", "xg_token", "device_type"};
            Object[] bindvalue = {user.account_id, xg_token, device_type};
			// The count passed matches the three entries in each array.
			String bindparams = Util.buildPostParams(3, bindkey, bindvalue);
			// 7002 is the request id handed to HttpRequest together with the handler.
			new HttpRequest(handler, Macro.getInitBind, 7002).postRequest(bindparams);
		}
		return true;
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// The token is bound only on success; a failure just logs the error code.
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = message + "注册成功";
			
			String token = message.getToken();
			bindHubaobeiServer(handler, token, "0");
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "收到消息:" + message.toString();
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		// Missing or empty custom content skips parsing; malformed JSON only prints a stack trace,
		// and the message is still logged.
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				// key为前台配置的key
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.d(LogTag, "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// APP自主处理消息的过程...
		Log.d(LogTag, text);
		show(context, text);

	}
	
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		XGNotification notific = new XGNotification();
		notific.setMsg_id(notifiShowedRlt.getMsgId());
		notific.setTitle(notifiShowedRlt.getTitle());
		notific.setContent(notifiShowedRlt.getContent());
		// notificationActionType==1为Activity，2为url，3为intent
		notific.setNotificationActionType(notifiShowedRlt
				.getNotificationActionType());
		// Activity,url,intent都可以通过getActivity()获得
		notific.setActivity(notifiShowedRlt.getActivity());
		// Formatted with the device's default time zone and locale.
		notific.setUpdate_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(Calendar.getInstance().getTime()));
		// Lets listeners registered for this action react whenever a notification is shown.
		context.sendBroadcast(intent);
		show(context, "您有1条新消息, " + "通知被展示 ， " + notifiShowedRlt.toString());
	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Clicks and deletions only pick a text, other action types leave it empty, and in no case
		// is it logged or shown.
		if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
			// 通知在通知栏被点击
			text = "通知被打开 :" + message;
		} else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
			// 通知被清除
			text = "通知被清除 :" + message;
		}
	}
	
	// 不显示提示
	private void show(Context context, String text) {
	}
}
