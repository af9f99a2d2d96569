/*
 * Builds a weekly timetable and posts it with a begin and end date. mapdata holds one list of
 * NewCourseItem per weekday key 1 to 7, and each list backs one adapter and list view. The plus
 * buttons open NewSubCourseActivity with the day number, and onActivityResult appends the returned
 * item to that day. Deletion goes from the adapter through mListener to a confirm dialog.
 * Publishing validates the dates and content, then publicHttp serialises mapdata and posts it; the
 * reply comes back through EventHandler to parsePublishsonObject, which finishes with RESULT_OK on
 * success.
 */
package com.norvonix.primary.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.primary.R;
import com.norvonix.primary.activity.calendar.DatePickerFragment;
import com.norvonix.primary.adapter.NewCourseAdapter;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.http.HttpRequest;
import com.norvonix.primary.common.util.CourseDeleteConfirmListener;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.NewCourseItem;
import com.norvonix.primary.model.User;
import com.norvonix.primary.view.GrapeListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing DatePickerFragment.TheListener lets the picker fragment hand the chosen date back
 * through returnDate.
 */
public class NewCourseActivity extends BasicAppCompatActivity implements DatePickerFragment.TheListener{

	private 	ImageView mBtnBack;
	private		TextView mBtnPublish;
	/**
	 * Set in onCreate and used as the context for the sub-course intents and most toasts.
	 */
	private static Context mApplication;
	public 		TextView beginPicker;
	public 		TextView endPicker;
	public		String currentSelect;
	private		GrapeListView listView1;
	private 	GrapeListView listView2;
	private 	GrapeListView listView3;
	private 	GrapeListView listView4;
	private 	GrapeListView listView5;
	private 	GrapeListView listView6;
	private 	GrapeListView listView7;
	private 	NewCourseAdapter adapater1;
	private 	NewCourseAdapter adapater2;
	private 	NewCourseAdapter adapater3;
	private 	NewCourseAdapter adapater4;
	private 	NewCourseAdapter adapater5;
	private 	NewCourseAdapter adapater6;
	private 	NewCourseAdapter adapater7;
	private		ImageView image1;
	private		ImageView image2;
	private		ImageView image3;
	private		ImageView image4;
	private		ImageView image5;
	private		ImageView image6;
	private		ImageView image7;
	/**
	 * Request code shared by every startActivityForResult call in mOnCLickListener and checked
	 * again in onActivityResult.
	 */
	private		static final Integer ADD_TAG  = 10;
	/**
	 * Built once in onCreate and reused each time publishing finds at least one weekday with no
	 * course.
	 */
	private		AlertDialog alertDialog;
	public		View mProgress;
	/**
	 * Key is the weekday, 1 to 7, and the same number as NewCourseItem.belong. Additions and
	 * removals change these lists in place and then notify the matching adapter. buildCourses
	 * walks keys 1 to size(), so the keys must stay contiguous from 1.
	 */
	private		Map<Integer,List<NewCourseItem>> mapdata = new HashMap<Integer,List<NewCourseItem>>();
	private EventHandler handler = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_course);
		mApplication = getApplicationContext();
		// Created before initView so the handler exists before any publish request can be sent.
		handler = new EventHandler(this);
		initView();
		// Runs after initView; the publish listener shows this dialog, so it must exist before the
		// first click.
		createAlertDialog();


	}

	/**
	 * The negative button only closes the dialog; the positive button publishes despite the empty
	 * days.
	 */
	private void createAlertDialog(){
		alertDialog = new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("您的课程表未填写完整，确定要发出吗")
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
				}
			})
			.setPositiveButton("发布", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					publicHttp();
				}
			}).create();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start here pairs with the page end in onPause, so the analytics page time covers
		// only the visible period.
		MobclickAgent.onPageStart("新建教学计划"); //统计页面
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("新建教学计划");
		MobclickAgent.onPause(this);
	}
	public void initView() {
		// The base class sets up the header with a title and a right-hand text; the back and
		// publish views are looked up only after this call.
		super.initLayout("课程表", true, true,"发布");
		mBtnBack = (ImageView)findViewById(R.id.public_head_back);
		mBtnPublish = (TextView)findViewById(R.id.public_head_in);
		mBtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBtnPublish.setOnClickListener(mPublishListener);


		beginPicker = (TextView)findViewById(R.id.datePicker1);
		beginPicker.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
						// The "begin" or "end" tag travels through the fragment and back into
						// returnDate, which uses it to choose the field to fill.
						showDatePickerDialog(v,"begin");
			}
		});
		endPicker = (TextView)findViewById(R.id.datePicker2);
		endPicker.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePickerDialog(v,"end");
			}
		});


		// One empty list per weekday; they must be in the map before the adapters below fetch them
		// by key.
		List<NewCourseItem> listData1 = new ArrayList<NewCourseItem>();
		List<NewCourseItem> listData2 = new ArrayList<NewCourseItem>();
		List<NewCourseItem> listData3 = new ArrayList<NewCourseItem>();
		List<NewCourseItem> listData4 = new ArrayList<NewCourseItem>();
		List<NewCourseItem> listData5 = new ArrayList<NewCourseItem>();
		List<NewCourseItem> listData6 = new ArrayList<NewCourseItem>();
		List<NewCourseItem> listData7 = new ArrayList<NewCourseItem>();
		mapdata.put(1, listData1);
		mapdata.put(2, listData2);
		mapdata.put(3, listData3);
		mapdata.put(4, listData4);
		mapdata.put(5, listData5);
		mapdata.put(6, listData6);
		mapdata.put(7, listData7);


		listView1 = (GrapeListView)findViewById(R.id.listview1);
		listView2 = (GrapeListView)findViewById(R.id.listview2);
		listView3 = (GrapeListView)findViewById(R.id.listview3);
		listView4 = (GrapeListView)findViewById(R.id.listview4);
		listView5 = (GrapeListView)findViewById(R.id.listview5);
		listView6 = (GrapeListView)findViewById(R.id.listview6);
		listView7 = (GrapeListView)findViewById(R.id.listview7);
		// All seven add buttons share one listener, which tells them apart by view id.
		image1 = (ImageView)findViewById(R.id.imageView1);
		image1.setOnClickListener(mOnCLickListener);
		image2 = (ImageView)findViewById(R.id.imageView2);
		image2.setOnClickListener(mOnCLickListener);
		image3 = (ImageView)findViewById(R.id.imageView3);
		image3.setOnClickListener(mOnCLickListener);
		image4 = (ImageView)findViewById(R.id.imageView4);
		image4.setOnClickListener(mOnCLickListener);
		image5 = (ImageView)findViewById(R.id.imageView5);
		image5.setOnClickListener(mOnCLickListener);
		image6 = (ImageView)findViewById(R.id.imageView6);
		image6.setOnClickListener(mOnCLickListener);
		image7 = (ImageView)findViewById(R.id.imageView7);
		image7.setOnClickListener(mOnCLickListener);
		// Every adapter gets the same delete listener, which reports both the row position and the
		// day the row belongs to.
		adapater1 = new NewCourseAdapter(this,mapdata.get(1),mListener);
		adapater2 = new NewCourseAdapter(this,mapdata.get(2),mListener);
		adapater3 = new NewCourseAdapter(this,mapdata.get(3),mListener);
		adapater4 = new NewCourseAdapter(this,mapdata.get(4),mListener);
		adapater5 = new NewCourseAdapter(this,mapdata.get(5),mListener);
		adapater6 = new NewCourseAdapter(this,mapdata.get(6),mListener);
		adapater7 = new NewCourseAdapter(this,mapdata.get(7),mListener);
		listView1.setAdapter(adapater1);
		listView2.setAdapter(adapater2);
		listView3.setAdapter(adapater3);
		listView4.setAdapter(adapater4);
		listView5.setAdapter(adapater5);
		listView6.setAdapter(adapater6);
		listView7.setAdapter(adapater7);

	}


	/**
	 * The fragment keeps the type tag and returns it with the date; the view argument is not used.
	 */
	public void showDatePickerDialog(View v,String type) {
		DatePickerFragment datePicker = new DatePickerFragment();
		datePicker.setButtonType(type);
		datePicker.show(getFragmentManager(), "datePicker");
	}





	/**
	 * The code defaults to 1 when absent, so only an explicit 0 counts as success. A null object
	 * does nothing at all. On success the caller receives RESULT_OK and this screen closes.
	 */
	public void parsePublishsonObject(JSONObject jsonObj) {
		if (jsonObj != null) {
			int code = jsonObj.optInt("code", 1);
			if (code == 0) {
				Toast.makeText(NewCourseActivity.this,R.string.bbshow_all_success, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				setResult(RESULT_OK,intent);
				finish();
			} else {
				Toast.makeText(NewCourseActivity.this,R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the add requests are handled; the "key" extra carries the new item,
		// and its belong field picks the day list.
		if (resultCode == RESULT_OK && requestCode == ADD_TAG) {
			NewCourseItem courseItem =  (NewCourseItem) data.getExtras().get("key");
			int weekday = courseItem.belong;
			List<NewCourseItem> listData = mapdata.get(weekday);
			listData.add(courseItem);
			// Only the adapter of the day that changed is refreshed.
			switch (weekday) {
			case 1:
				adapater1.notifyDataSetChanged();
				break;
			case 2:
				adapater2.notifyDataSetChanged();
				break;
			case 3:
				adapater3.notifyDataSetChanged();
				break;
			case 4:
				adapater4.notifyDataSetChanged();
				break;
			case 5:
				adapater5.notifyDataSetChanged();
				break;
			case 6:
				adapater6.notifyDataSetChanged();
				break;
			case 7:
				adapater7.notifyDataSetChanged();
				break;
			}

		}


	}


	/**
	 * The content field is a JSON string wrapping the array, for example
	 * {"content":[{"day":"星期一","details":[{"desc":"08:00-08:45","value":"Maths"}]}]}. The key and
	 * value arrays pair by index, and the count of 6 matches both. The dates go out exactly as the
	 * picker text shows them. The tag 10026 is what EventHandler matches to route the reply.
	 */
	private void publicHttp(){
		JSONArray jsonArray = new JSONArray();
		this.buildCourses(jsonArray);
		String contentresult= "{\"content\":"+jsonArray+"}";
		String[] key = { "class_id", "account_id","account_name","begin_date", "end_date", "content"};
	    User user = UserDataManager.getInstance().getUser();
		Object[] value = {UserDataManager.getInstance().getClassiterm().class_id, user.account_id,user.name,beginPicker.getText(), endPicker.getText(), contentresult};
	    String params = Util.buildPostParams(6, key, value);
	    new HttpRequest(handler, Macro.uploadTeachUrl, 10026).postRequest(params);
	    
	}



	private void buildCourses(JSONArray jsonArray){
		try{
			// Days run in key order 1 to 7. A day with no courses gets no entry, so the array can
			// hold fewer than seven objects.
			for(int i=1;i<=mapdata.size();i++){
				JSONArray daycourseArray = new JSONArray();
				JSONObject dayobject = new JSONObject();
				List<NewCourseItem> listData = mapdata.get(i);
				if(!listData.isEmpty()){
					for(NewCourseItem item : listData){
						JSONObject subobject = new JSONObject();
						// The period label joins begin and end time with a hyphen; the course text
						// goes under "value".
						subobject.put("desc", item.beginTime+"-"+item.endTime);
						subobject.put("value", item.content);
						daycourseArray.put(subobject);
					}
					// Maps the key to a weekday label, with 1 as Monday and 7 as Sunday.
					switch (i) {
					case 1:
						dayobject.put("day", "星期一");
						break;
					case 2:
						dayobject.put("day", "星期二");
						break;
					case 3:
						dayobject.put("day", "星期三");
						break;
					case 4:
						dayobject.put("day", "星期四");
						break;
					case 5:
						dayobject.put("day", "星期五");
						break;
					case 6:
						dayobject.put("day", "星期六");
						break;
					case 7:
						dayobject.put("day", "星期日");
						break;
					}
					dayobject.put("details", daycourseArray);
					jsonArray.put(dayobject);
				}
			}
		}catch(JSONException e){

		}

	}


	@Override
	 public void returnDate(String date,String buttonType) {
	   // Any tag other than "begin" or "end" is ignored.
	   if(buttonType.equals("begin")){
		   beginPicker.setText(date);
	   }else if(buttonType.equals("end")){
		   endPicker.setText(date);
	   }
	 }

	/**
	 * pos is an int, so remove(pos) uses List.remove(int index) and deletes the row at that index
	 * in the belong day's list, not an item equal to it.
	 */
	public void confirm(final int pos,final int belong){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("删除该课程?")
		.setTitle("提示")
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mapdata.get(belong).remove(pos);
				switch (belong) {
				case 1:
					adapater1.notifyDataSetChanged();
					break;
				case 2:
					adapater2.notifyDataSetChanged();
					break;
				case 3:
					adapater3.notifyDataSetChanged();
					break;
				case 4:
					adapater4.notifyDataSetChanged();
					break;
				case 5:
					adapater5.notifyDataSetChanged();
					break;
				case 6:
					adapater6.notifyDataSetChanged();
					break;
				case 7:
					adapater7.notifyDataSetChanged();
					break;
				}
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		})
		.show();
	}

	/**
	 * Each button sends its own day number as the "add" extra; the new item comes back through
	 * onActivityResult under ADD_TAG.
	 */
	private OnClickListener mOnCLickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageView1:
				Intent intent1 = new Intent();
				intent1.putExtra("add",1);
				intent1.setClass(mApplication,NewSubCourseActivity.class);
				NewCourseActivity.this.startActivityForResult(intent1,ADD_TAG);
				break;
			case R.id.imageView2:
				Intent intent2 = new Intent();
				intent2.putExtra("add",2);
				intent2.setClass(mApplication,NewSubCourseActivity.class);
				NewCourseActivity.this.startActivityForResult(intent2,ADD_TAG);
				break;
			case R.id.imageView3:

				Intent intent3 = new Intent();
				intent3.putExtra("add",3);
				intent3.setClass(mApplication,NewSubCourseActivity.class);
				NewCourseActivity.this.startActivityForResult(intent3,ADD_TAG);
				break;
			case R.id.imageView4:
				Intent intent4 = new Intent();
				intent4.putExtra("add",4);
				intent4.setClass(mApplication,NewSubCourseActivity.class);
				NewCourseActivity.this.startActivityForResult(intent4,ADD_TAG);
				break;
			case R.id.imageView5:
				Intent intent5 = new Intent();
				intent5.putExtra("add",5);
				intent5.setClass(mApplication,NewSubCourseActivity.class);
				NewCourseActivity.this.startActivityForResult(intent5,ADD_TAG);
				break;
			case R.id.imageView6:
				Intent intent6 = new Intent();
				intent6.putExtra("add",6);
				intent6.setClass(mApplication,NewSubCourseActivity.class);
				NewCourseActivity.this.startActivityForResult(intent6,ADD_TAG);
				break;
			case R.id.imageView7:
				Intent intent7 = new Intent();
				intent7.putExtra("add",7);
				intent7.setClass(mApplication,NewSubCourseActivity.class);
				NewCourseActivity.this.startActivityForResult(intent7,ADD_TAG);
				break;
			}

		}
	};

	/**
	 * Checks run in this order: begin date set, end date set, at least one course anywhere, begin
	 * not after end. After that, any empty day asks for confirmation, and otherwise the plan posts
	 * at once.
	 */
	private OnClickListener  mPublishListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			if(beginPicker.getText()==null || beginPicker.getText().equals("")){
				Toast.makeText(mApplication,"请选择开始日期",Toast.LENGTH_SHORT).show();
				return ;
			}
			if(endPicker.getText()==null || endPicker.getText().equals("")){
				Toast.makeText(mApplication,"请选择结束日期",Toast.LENGTH_SHORT).show();
				return ;
			}
			if(mapdata.get(1).isEmpty() && mapdata.get(2).isEmpty() && mapdata.get(3).isEmpty()
					&& mapdata.get(4).isEmpty() && mapdata.get(5).isEmpty() && mapdata.get(6).isEmpty()
					&& mapdata.get(7).isEmpty() ){
				Toast.makeText(mApplication,"请填写课程内容",Toast.LENGTH_SHORT).show();
				return ;
			}
			String beginStr = beginPicker.getText().toString();
			String endStr = endPicker.getText().toString();
			// The picker text is read as year-month-day separated by hyphens. The month is reduced
			// by one because Calendar months start at 0, so month 3 becomes index 2.
			String[] beginSplit = beginStr.split("-");
			String[] endSplit = endStr.split("-");
			// set keeps the current time of day from getInstance. Both calendars get nearly the
			// same clock time, and the begin one is made first, so a plan that starts and ends on
			// the same day passes.
			Calendar calendarBegin = Calendar.getInstance();
			calendarBegin.set(Integer.parseInt(beginSplit[0]),Integer.parseInt(beginSplit[1])-1,Integer.parseInt(beginSplit[2]));
			Calendar calendarEnd = Calendar.getInstance();
			calendarEnd.set(Integer.parseInt(endSplit[0]),Integer.parseInt(endSplit[1])-1,Integer.parseInt(endSplit[2]));
			if(calendarBegin.getTimeInMillis()>calendarEnd.getTimeInMillis()){
				Toast.makeText(NewCourseActivity.this,"开始日期不能晚于结束日期",Toast.LENGTH_SHORT).show();
				return ;
			}
			// Reached only when some day has courses; the dialog's positive button calls
			// publicHttp for the partial plan.
			if(mapdata.get(1).isEmpty()||mapdata.get(2).isEmpty()||mapdata.get(3).isEmpty()
					||mapdata.get(4).isEmpty()||mapdata.get(5).isEmpty()||mapdata.get(6).isEmpty()
					||mapdata.get(7).isEmpty()){
				alertDialog.show();
				return ;
			}
			publicHttp();

		}
	};


	/**
	 * The adapter calls this when a row's delete is pressed; the view argument is ignored and the
	 * dialog does the removal.
	 */
	private CourseDeleteConfirmListener  mListener = new CourseDeleteConfirmListener() {

		public void onConfirmClik(int pos,View v,int belong){
			confirm(pos,belong);
		}
	};
	
	private void submitSuccess() {
		Toast.makeText(mApplication,R.string.bbshow_all_success,Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Being static and holding only a weak reference, the handler does not keep the activity alive
	 * while a request is pending. Replies that arrive after the activity is gone are dropped.
	 */
	private static class EventHandler extends Handler {

		private final WeakReference<NewCourseActivity> mActivity;

		public EventHandler(NewCourseActivity activity) {
			mActivity = new WeakReference<NewCourseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NewCourseActivity activity = mActivity.get();
			if (activity == null)
				return;

			switch (msg.what) {
			// A message with what 272 carries a JSONObject in obj and the request tag in arg1.
			// Only tag 10026 from publicHttp is parsed, and other tags are ignored.
			case 272:
				JSONObject jsonObj = (JSONObject) msg.obj;
				switch (msg.arg1) {
				case 10026:
					activity.parsePublishsonObject(jsonObj);
					break;
				}
				break;
			// Code 259 only shows the network error toast, and the screen stays open so the user
			// can try again.
			case 259:
				Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
