/*
 * Shows one student's result for one exam and links to a web score analysis. onCreate reads the
 * school type before initView, because initView uses it to pick the header button label. initView
 * then takes the exam and student from the launching intent or the current user, shows a progress
 * layout and sends a GET request. The handler flattens the reply into strings for ResultAdapter.
 * Under app role 3 the exam comes from a TestItem extra and the header button opens
 * DetailTeacherTestActivity with the exam id. Otherwise the student comes from a
 * SingleStudentResultItem extra sent by DetailTeacherTestActivity, and the header button opens the
 * analysis page.
 */
package com.norvonix.primary.achievement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicActivity;
import com.norvonix.primary.common.http.HttpRequest;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.School;
import com.norvonix.primary.model.StudentItem;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailTestActivity extends BasicActivity {

	private RelativeLayout layoutProgress = null;
	private TextView examTitle;
	private TextView queryBtn;
	private ListView resultList;
	private ImageView mBtnBack;
	private Button mBtnAnalysis;
	private ResultAdapter resAdapter;
	private EventHandler handler = null;
	/**
	 * Set from the intent in initView and read later by fetchData and the click listeners, so each
	 * branch assigns it before fetching.
	 */
	private long examId = 0;
	private int SchoolType;
	private List<String> dataList = new ArrayList<String>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_test);
		handler = new EventHandler(this);
		getschooltype();
		initView();
	}

	private void getschooltype() {
		School mSchool = UserDataManager.getInstance().getSchool();
		// Requires a current School; its type decides the header label in initView.
		SchoolType = mSchool.getSchool_type();

	}

	private void initView() {
		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		examTitle = (TextView) findViewById(R.id.exam_title);
		queryBtn = (TextView) findViewById(R.id.public_head_in);
		mBtnAnalysis = (Button) findViewById(R.id.exam_btn_analysis);
		showObtaining();
		//考试分析按钮
		mBtnAnalysis.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the current user's student rather than an intent extra; the button is
				// hidden in the other branch.
				StudentItem student = UserDataManager.getInstance().getStudentiterm();
				Intent intent = new Intent();			
				intent.putExtra("title","学生"+ student.student_name + "的成绩分析");
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Example: examId 12, student_id 34 and app type 3 give scoreAnalysis +
				// "?examId=12&studentId=34&accountType=3".
				intent.putExtra("url",Macro.scoreAnalysis 
						+ "?examId=" + examId
						+ "&studentId=" + student.student_id
						+ "&accountType=" + UserDataManager.getInstance().getAppType());
		
				intent.setClass(DetailTestActivity.this, TestWebActivity.class);
				startActivity(intent);
				
			}
		});
		//判断是老师还是家长登陆，显示不同布局
		if (Macro.getCurrentAppRole() == 3){
			TestItem ti = (TestItem) getIntent().getSerializableExtra("item");
			String title = "";
			if (ti != null) {
				title = ti.testName;
				examId = ti.businessId;
			}
			// Only school type 2 gets the right-hand header text whose click opens the class list
			// below.
			if (SchoolType==2) {
				super.initLayout(title, true, false, "成绩排名");				
			}else {
				super.initLayout(title, true, false, "");
			}
			examTitle.setText(ti.testName);
			queryBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i=new Intent();
					// Sent as "examId", the key DetailTeacherTestActivity reads under the same
					// role.
					i.putExtra("examId", examId);
					i.setClass(DetailTestActivity.this, DetailTeacherTestActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(i);
				}
			});
			StudentItem stu = UserDataManager.getInstance().getStudentiterm();
			long studentId = stu.student_id;
			// The request uses the current student's id together with the examId set from the
			// intent above.
			fetchData(studentId);
		} else {
			mBtnAnalysis.setVisibility(View.GONE);
			SingleStudentResultItem ti = (SingleStudentResultItem) getIntent().getSerializableExtra("item");
			// "examName" is supplied by the row click in DetailTeacherTestActivity.
			String examName = getIntent().getStringExtra("examName");
			String title = "" ;
			if(ti!=null){
				title = ti.getName();
			}
			
			examTitle.setText(examName);
			super.initLayout(title, true, true, "成绩分析");
			// Must be set before fetchData, which reads this field rather than taking the exam id
			// as a parameter.
			examId = ti.getExamId();
			fetchData(ti.getStudentId());
			queryBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					UserDataManager.getInstance().getStudentiterm();
					Intent intent = new Intent();			
					// ti is captured from initView, so this link uses the student from the intent,
					// not the current user.
					intent.putExtra("title","学生"+ ti.getName() + "的成绩分析");
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("url",Macro.scoreAnalysis 
							+ "?examId=" + examId
							+ "&studentId=" + ti.getStudentId()
							+ "&accountType=" + UserDataManager.getInstance().getAppType());
			
					intent.setClass(DetailTestActivity.this, TestWebActivity.class);
					startActivity(intent);

					
				}
			});

		}
		
		resultList = (ListView) findViewById(R.id.result_listView);
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		
		// 返回按钮
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}
	
	public void refreshUI(){
		//刷新界面
		resAdapter = new ResultAdapter(this, dataList);
		resultList.setAdapter(resAdapter);
	}

	// 获取页面数据
	private void fetchData(long studentId) {
		// Passes the field examId, so callers must set it first.
		getStudentResult(handler,examId,studentId);// 获得页面数据

	}
	
	/**
	 * 发送获取学生某次考试详情的网络请求
	 * @param handler 接收数据的源
	 * @param studentId 学生id
	 * @param examId 考试id
	 */
	public void getStudentResult(Handler handler,long examId,long studentId) {

		String[] paramkey={"student_id","exam_id"};
		Object[] parameter={studentId,examId};
		String params = Util.buildGetParams(2,paramkey,parameter);

		new HttpRequest(handler, Macro.getStudentResultDetail + params, 10028)
				.getRequest();
	}

	/**
	 * Non-static inner class: dataList and parseStudentResultJsonObject below belong to the
	 * enclosing activity. That is the same instance held weakly in mActivity, because onCreate
	 * passes this.
	 */
	private class EventHandler extends Handler {
		private final WeakReference<DetailTestActivity> mActivity;

		public EventHandler(DetailTestActivity activity) {
			mActivity = new WeakReference<DetailTestActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DetailTestActivity activity = mActivity.get();
			if (activity != null) {
				int what = msg.what;

				activity.dismissObtaining();
				switch (what) {
				case 272: {
					JSONObject root = (JSONObject) msg.obj;

					// Only replies carrying 10028, the code given in getStudentResult, are parsed;
					// other arg1 values just hide the progress layout.
					if (msg.arg1 == 10028) {
						dataList = parseStudentResultJsonObject(root);
						activity.refreshUI();
					}
					break;
				}
				case 259:
					Toast.makeText(activity, R.string.net_error,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 接收成功后把从网络请求回来的json字符串解析成List返回
	 * target中每个子数组的各项按顺序展开加入列表
	 * @param json 网络请求回来的json字符串生成的JSONObject
	 */
	public List<String> parseStudentResultJsonObject(JSONObject json) {
		List<String> dataList = new ArrayList<String>();
		JSONArray temp;
		if (json != null) {
			int code = json.optInt("code");
			if (code == 0) { // 响应成功
				JSONArray array = json.optJSONArray("target");
				if (array!=null) {
					int len=array.length();
					for (int i = 0; i < len; i++) {
						temp=array.optJSONArray(i);
						if (temp != null) {
							for (int j=0;j<temp.length();j++) {
								// Example: target [[90, "A"], [3]] yields "90", "A", "3"; entries
								// of target that are not arrays are skipped.
								dataList.add(String.valueOf(temp.opt(j)));
							}
							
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
		// Uses the same page name as DetailTeacherTestActivity, so both screens are counted under
		// one page in the statistics.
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
