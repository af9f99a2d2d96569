/*
 * Shows a class score list for one exam. onCreate sets up the layout and a message handler, and
 * initView works out the exam id from the launching intent, shows a progress layout and sends a
 * GET request. The handler parses the reply into SingleStudentResultItem rows and rebuilds the
 * list adapter. Under app role 3 the exam id comes from an "examId" extra, as sent by
 * DetailTestActivity. Otherwise it comes from a TestItem extra, and tapping a row opens
 * DetailTestActivity for that student with the exam name.
 */
package com.norvonix.primary.achievement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicActivity;
import com.norvonix.primary.common.http.HttpRequest;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.ClassItem;
import com.norvonix.primary.model.StudentItem;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailTeacherTestActivity extends BasicActivity{

	private RelativeLayout layoutProgress = null;
	private ListView stuLstView;
	private ImageView mBtnBack;
	/**
	 * Static and reassigned on each onCreate; each request keeps the handler it was given in
	 * getClassResult.
	 */
	private static EventHandler handler = null;
	private SingleStudentResultAdapter adapter;
	private List<SingleStudentResultItem> dataList = new ArrayList<SingleStudentResultItem>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_t_test);
		handler = new EventHandler(this);
		initView();
	}
	
	public void refreshUI(){
		// A fresh adapter is built over the list the handler has just replaced, rather than
		// updating the old one.
		adapter=new SingleStudentResultAdapter(this,dataList);
		stuLstView.setAdapter(adapter);
	}
	
	private void initView() {
		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		stuLstView= (ListView) findViewById(R.id.result_list);
		long examId;
		final String examName;
		//判断是家长登陆还是老师登陆的，展示不同界面
		if (Macro.getCurrentAppRole() == 3) {
			String title="班级成绩单";
			super.initLayout(title, true, false, "");
			//由我的成绩传过来exam_id
			Intent intent=getIntent();
			 // Falls back to 0 when the extra is missing.
			 examId=intent.getLongExtra("examId", 0);
		}else{//由我的成绩传过来的数据结构里获得title
			Intent i=getIntent();
			TestItem ti=(TestItem) i.getSerializableExtra("item");
			String title="";
			if (ti!=null) {
				title=ti.testName;
			}
			examName = title;
			super.initLayout(title, true, false, "");
			// Passes the row item and the exam name under the "item" and "examName" keys, which
			// DetailTestActivity reads outside its role-3 branch.
			stuLstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position,
						long arg3) {
					SingleStudentResultItem ssri=adapter.getItem(position);
					Intent i=new Intent();
					i.putExtra("item", ssri);
					i.putExtra("examName",examName);
					i.setClass(DetailTeacherTestActivity.this, DetailTestActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(i);
					
				}
			});
			// This branch requires the "item" extra, since the exam id is read from it directly.
			examId=ti.businessId;
		}
		
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// The progress layout stays visible until the handler receives a reply to the request sent
		// next.
		showObtaining();
		fetchData(examId);
	}
	
	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}

	private void fetchData(long examId) {
		getClassResult(handler,examId);// 获得页面数据

	}
	
	/**
	 * 发送获取成绩单的网络请求
	 * @param handler 接收数据的源
	 */

	public void getClassResult(Handler handler,long examId) {
		// Stays 0 when no current student or class is available, and 0 is then sent as class_id.
		long classId = 0L;
		if (Macro.getCurrentAppRole() == 3){
			StudentItem stu = UserDataManager.getInstance().getStudentiterm();
			if (stu != null) {
				classId  = stu.class_id;
			} 
		}else{ // 老师登录
			ClassItem ci = UserDataManager.getInstance().getClassiterm();
			if (ci != null) {
				classId = ci.class_id;
			}
		}
		String[] paramkey={"class_id","exam_id"};
		Object[] paramvalue={classId,examId};
		// The count 2 matches both arrays, and keys pair with values by index.
		String params = Util.buildGetParams(2,paramkey,paramvalue);
		new HttpRequest(handler,
				Macro.getClassResultList + params, 10027)
				.getRequest();
	}
	
	
	private static class EventHandler extends Handler{
		private final WeakReference<DetailTeacherTestActivity> mActivity;

		public EventHandler(DetailTeacherTestActivity activity) {
			mActivity = new WeakReference<DetailTeacherTestActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DetailTeacherTestActivity activity = mActivity.get();
			if (activity != null) {
				int what = msg.what;
				activity.dismissObtaining();
				switch (what) {
				case 272: {
					JSONObject root = (JSONObject) msg.obj;
					// Only replies whose arg1 equals 10027, the code given to the request in
					// getClassResult, are parsed; any other message still hides the progress
					// layout above.
					if (msg.arg1 == 10027) {
						activity.dataList = activity.parseClassResultJsonObject(root);
						activity.refreshUI();
					}
					break;
				}
				case 259 :
					Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 接收成功后把从网络请求回来的json字符串解析成List返回
	 * @param json 网络请求回来的json字符串生成的JSONObject
	 */
	public List<SingleStudentResultItem> parseClassResultJsonObject(JSONObject json) {
		List<SingleStudentResultItem> dataList=new ArrayList<SingleStudentResultItem>();
		if (json != null) {
			int code = json.optInt("code");
			if (code == 0) { // 响应成功
				JSONArray array = json.optJSONArray("target");
				if (array!=null) {
					int len=array.length();
					for (int i = 0; i < len; i++) {
						JSONObject temp=array.optJSONObject(i);
						if (temp != null) {
							SingleStudentResultItem ssri=new SingleStudentResultItem();
							
							ssri.setExamId(temp.optLong("exam_id"));
							ssri.setName(temp.optString("student_name"));
							ssri.setStudentId(temp.optLong("student_id"));
							// optDouble yields NaN when the field is missing, so the score becomes
							// the text "NaN"; a score of 95 becomes "95.0".
							ssri.setScore(""+temp.optDouble("score"));
							ssri.setRank(temp.optString("rank"));
							ssri.setAvatar(temp.optString("student_avatar"));
							dataList.add(ssri);
						}
					}
				}
			} 
		}
		// Never null: the list is empty when json is null, code is nonzero or target is missing.
		return dataList;
	}


	/**
	 * umeng统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The same page name is started here and ended in onPause.
		MobclickAgent.onPageStart("成绩详情");
		MobclickAgent.onResume(this);
	}
	
	/**
	 * umeng统计
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("成绩详情");
		MobclickAgent.onPause(this);
	}

}
