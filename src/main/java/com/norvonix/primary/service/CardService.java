/*
 * Background service that uploads locally recorded attendance records to the server. A timer fires
 * at once and then every 30 seconds; when the network is connected it loads records by the saved
 * maxid and posts them as one JSON array, with a flag keeping only one upload in flight. The reply
 * reaches a Handler, which clears the flag and, on success, stores the server's returned id as the
 * new maxid in shared preferences, so the next tick and the next start query from it. The timer
 * and the handler touch the flag, list and maxid only inside blocks synchronized on the service.
 */
package com.norvonix.primary.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.norvonix.primary.common.http.HttpRequest;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.ShareUtil;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.database.MobileAttendenceBase;
import com.norvonix.primary.database.model.AttendenceItem;
import com.norvonix.primary.model.School;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardService extends Service{
	ConnectivityManager connectivityManager;
	MobileAttendenceBase attendenceBase;
	ArrayList<AttendenceItem> list;
	 Timer timer ;
	/**
	 * Running total of records the server accepted, used only for logging.
	 */
	int num = 0;
	private int maxid;
	private boolean uploading;

	public static final int UPLOAD_LATEST_ATTEND=1008;
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		connectivityManager=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		attendenceBase=new MobileAttendenceBase();
		handler = new EventHandler();
		// Restores the last id the server acknowledged, or 0 on first run.
		maxid=getMaxId();
		timer=new Timer();
		// A delay of 0 runs the first check at once, then every 30000 ms on the timer's own
		// thread.
		timer.schedule(timerTask,0,30000);
		// Passes the restored acknowledged id to the database's deleteUpload.
		attendenceBase.deleteUpload(maxid);

	}
	private int getMaxId() {

		SharedPreferences sp=getSharedPreferences("maxid",MODE_PRIVATE);
		return  sp.getInt("maxid",0);
	}
	private void saveMaxId(int maxid){
		SharedPreferences sp=getSharedPreferences("maxid",MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putInt("maxid",maxid);
		editor.commit();
	}
	private TimerTask timerTask=new TimerTask() {
		@Override
		public void run() {
			Log.i("num","上传成功数"+num);
			NetworkInfo info=connectivityManager.getActiveNetworkInfo();
			if(info!=null){
				if(info.isAvailable()&&info.isConnected()){
					Log.i("网络","网络可用");
					synchronized (CardService.this) {
						// Skips this tick while an earlier post has no reply yet, so the same
						// records are not sent twice.
						if (uploading) {
							return;
						}
						// Kept in the field so the success handler can count how many records were
						// sent.
						list=(ArrayList<AttendenceItem>) attendenceBase.getItemListById(maxid);
						if(list.size()!=0){
							uploading = true;
							uploadLatestAttendence(list);
						}
					}
				}else{
					Log.i("网络","网络不可用");
				}
			}else{
				Log.i("网络","网络不可用");
			}

		}
	};

	/**
	 * This null initializer runs at construction, before onCreate assigns the real handler, so its
	 * place among the fields does not matter.
	 */
	private EventHandler handler = null;
	public void  uploadLatestAttendence(List<AttendenceItem> list){
		JSONArray jsonArray=new JSONArray();
		for(int i=0;i<list.size();i++){
			buildAttdence(list.get(i),jsonArray);
		}
		String records=jsonArray.toString();
		final String key[] = { "school_id","records"};
		School school= (School) ShareUtil.getInstance().getObject("school");
		Object value[] = {school.school_id,records};
		// Builds the encoded form body from the school id and the records JSON string.
		String params = com.norvonix.primary.common.util.Util.buildPostParams(2,key, value);
		new HttpRequest(handler, Macro.uploadLatestAttendence, UPLOAD_LATEST_ATTEND).postRequest(params);
	}
	private void buildAttdence(AttendenceItem item,JSONArray jsonArray){
		JSONObject jsonObject=new JSONObject();
		try {

			jsonObject.put("device_attendenceid", item.db_id);
			jsonObject.put("card_no", item.card_no );
			jsonObject.put("card_type", item.card_type);
			jsonObject.put("ownerid",item.ownerid);
			jsonObject.put("owner_name", item.owner_name);
			jsonObject.put("attendance_time",item.attendence_time);
			jsonObject.put("device_sn",item.device_sn);
		} catch (JSONException e) {

		}
		// The object is appended even if a put failed, so it may hold only the fields set before
		// the failure.
		jsonArray.put(jsonObject);
	}
	public void parseUploadResJsonObject(JSONObject response) {
		if (response != null) {
			try {
				// A missing code defaults to 1 and counts as failure, leaving maxid unchanged.
				int code = response.optInt("code", 1);
				if (code == 0) {
					num=num+list.size();
					// The server's "target" value becomes the new acknowledged id, narrowed to
					// int.
					maxid=(int) response.optLong("target");
					saveMaxId(maxid);
					Log.i("maxid",maxid+"");
				}
			} catch (Exception e) {

			}
		}
	}
	@Override
	public void onDestroy() {
		// Stops further ticks; a post already sent can still reply to the handler.
		timer.cancel();
		super.onDestroy();
	}
	private class EventHandler extends Handler {

		public EventHandler() {
		}

		@Override
		public void handleMessage(Message paramMessage) {
			super.handleMessage(paramMessage);
			synchronized (CardService.this) {
			// Cleared for every message, so a failed or unexpected reply also lets the next tick
			// try again.
			uploading = false;
			switch (paramMessage.what) {
				// successful post result
				case 272:
					JSONObject obj1 = (JSONObject) paramMessage.obj;
					// Only replies tagged with the upload request code are parsed.
					if (paramMessage.arg1 == UPLOAD_LATEST_ATTEND) {
						parseUploadResJsonObject(obj1);
					}
					break;
				default:
					break;
			}
			}
		}
	}
}
