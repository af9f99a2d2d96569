/*
 * Shows a teacher contact list with a letter side bar. The teachers come either from the list
 * cached in UserDataManager or from an HTTP request by school (role 1014) or by class (role 1016).
 * onCreate reads role and page from the intent, and initView builds the header, the list, the
 * adapter and the EventHandler. The data is then either sorted and indexed at once or requested.
 * Responses reach EventHandler, which hides the progress view and hands the JSON to
 * parseTeachersConnectTeacherJsonObject. Both paths sort the list and record where each first
 * letter starts, which onLetterChanged uses to scroll the list.
 */
package com.norvonix.primary.addressbook;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.DetailTeacherInfoActivity;
import com.norvonix.primary.business.BusinessParseResponseData;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.http.HttpRequest;
import com.norvonix.primary.common.util.L;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.TeacherItem;
import com.norvonix.primary.model.immodel.UserInfo;
import com.norvonix.primary.report.tearcherreport.ListTeacherReportActivity;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ListConnetctTeacherActivity extends  BasicAppCompatActivity
implements OnQuickSideBarTouchListener {

	private String TAG = "ListConnetctTeacherActivity";
	
	private ImageView mBtnBack;

	/**
	 * The side bar stays hidden until the letters have been computed.
	 */
	public QuickSideBarView quickSideBarView;
	
	int role;

	private List<TeacherItem> teacherlist;
	
	private TeachersAdapter teacheradapter;
	
	private List<String> UserIdList = new ArrayList<String>();
	
	private ListView listView = null;
	
	private String page = "";
	/**
	 * Maps each first letter to the list index of its first teacher after sorting. Both load paths
	 * fill this map.
	 */
	HashMap<String, Integer> letters = new HashMap<String, Integer>();
	private RelativeLayout layoutProgress = null;
	/**
	 * The handler is static and holds the activity through a weak reference, so a pending message
	 * does not keep a finished activity alive. It returns early once the activity has been
	 * collected.
	 */
	private static class EventHandler extends Handler {
		private final WeakReference<ListConnetctTeacherActivity> mActivity;

		public EventHandler(ListConnetctTeacherActivity activity) {
			mActivity = new WeakReference<ListConnetctTeacherActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ListConnetctTeacherActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			int what = msg.what;
			// The progress view is hidden for every message, whether it reports an error or
			// success.
			activity.dismissObtaining();
			switch (what) {
			// Message 259 shows the network error toast. Message 272 carries the JSON in obj and
			// the request code in arg1.
			case 259:

				Toast.makeText(activity, R.string.net_error,Toast.LENGTH_SHORT).show();
				
				break;

			case 272:
				JSONObject root = (JSONObject)msg.obj;
				
				// Both request codes are parsed in the same way.
				if (msg.arg1 == 1014) {
					activity.parseTeachersConnectTeacherJsonObject(root);
				} else if (msg.arg1 == 1016) {
					activity.parseTeachersConnectTeacherJsonObject(root);
				}
				break;

			};
		}
	};
	private EventHandler handler = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_connect);
		
		// role must be read before initView, which picks the header from it and passes it to the
		// adapter.
		role = this.getIntent().getIntExtra("role", 0);
		page = this.getIntent().getStringExtra("page");
		// initView creates handler, so it must run before any request below is sent with it.
		initView(role);
		if(UserDataManager.getInstance().getTeacherListData().size() == 0){
			// layoutProgress is looked up in both branches before it is shown or hidden, because
			// showObtaining and dismissObtaining use it directly.
			layoutProgress =(RelativeLayout)findViewById(R.id.layout_progress);
			showObtaining();
			// Any role other than 1014 or 1016 sends no request, so the progress layout is
			// hidden again.
			if (role == 1014) {
				getTeachersInfoBySchool();
			} else if (role == 1016) {
				getTeachersInfoByClass(handler);
			} else {
				dismissObtaining();
			}
		} else {
			layoutProgress =(RelativeLayout)findViewById(R.id.layout_progress);
			dismissObtaining();
			ArrayList<String> customLetters=new ArrayList<>();
			teacherlist = UserDataManager.getInstance().getTeacherListData();
			// Sorting by TeacherItem's natural order puts equal first letters next to each other,
			// so the loop records only the first index of each. For example, sorted letters A, A,
			// B give letters {A=0, B=2} and a side bar of A, B.
			Collections.sort(teacherlist);
			for (int i = 0; i < teacherlist.size(); i++) {
				String firstLetter = teacherlist.get(i).getFirstLetter();
				if (!customLetters.contains(firstLetter)) {
					customLetters.add(firstLetter);
					letters.put(firstLetter, i);
					teacherlist.get(i).firstLetter = firstLetter;
				}
			} 

			quickSideBarView.setLetters(customLetters);
			quickSideBarView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 获取IM用户资料（昵称、头像），保存到UserDataManager。
	 */
	private void fetchProfile(final List<TeacherItem> teacherList){
		// Rebuilds UserIdList from the teachers' IM ids and requests their profiles. On success,
		// the IM user list held by UserDataManager is cleared and refilled with each profile's id,
		// face URL and nickname. On error, only a log line is written.
		UserIdList.clear();
		for(TeacherItem teacherItem:teacherList){
			String id = teacherItem.getIm_id();
			UserIdList.add(id);
		}
		TIMFriendshipManager.getInstance().getUsersProfile(UserIdList, new TIMValueCallBack<List<TIMUserProfile>>() {
			@Override
			public void onError(int code, String desc) {
				L.e(TAG,("getUsersProfile failed: " + code + " desc: " + desc));
			}

			@Override
			public void onSuccess(List<TIMUserProfile> result) {
				List<UserInfo> imUserInfoList = UserDataManager.getInstance().getImUserInfoList();
				imUserInfoList.clear();
				L.d(TAG,("getUsersProfile onSuccess"));
				for(TIMUserProfile res:result) {
					UserInfo userInfo = new UserInfo();
					String face = res.getFaceUrl();
					String name = res.getNickName();
					String identifier = res.getIdentifier();
					userInfo.setId(identifier);
					userInfo.setFaceUrl(face);
					userInfo.setNickName(name);
					imUserInfoList.add(userInfo);
				}
				UserDataManager.getInstance().setImUserInfoList(imUserInfoList);
			}
		});
	}
	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}
	private void getTeachersInfoBySchool() {
		
		// The request code 1014 is the value EventHandler checks in arg1.
		new HttpRequest(handler, 
				Macro.schoolTeachersUrl + 
				"?school_id=" + UserDataManager
				.getInstance().getSchool().school_id, 1014)
		.getRequest();
		
	}
	
	private void getTeachersInfoByClass(Handler handler) {
		
		new HttpRequest(handler, 
				Macro.getTeacherByClassUrl + 
				"?class_id=" +  UserDataManager.getInstance().getClassiterm().class_id, 1016)
		.getRequest();
	}
	public void initView(final int from) {

		// The header text depends on the role and on Macro.getCurrentAppRole. Only the "manage"
		// page passes true as the third initLayout argument.
		if (from == 1014) {
			if (Macro.getCurrentAppRole() == 1) {
				if("manage".equals(page)){//判断来自哪个页面
					super.initLayout("员工管理", true,
							true, "人员统计");
				}else{
					super.initLayout("园内通讯", true,
							false, "人员统计");
				}
				// In app role 1 with role 1014, the public_head_in view opens
				// ListTeacherReportActivity.
				TextView school_detail = (TextView) findViewById(R.id.public_head_in);
				school_detail.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.setClass(ListConnetctTeacherActivity.this, ListTeacherReportActivity.class);
						startActivity(intent);
					}
				});
			} else {
				super.initLayout("校内通讯", true,
						false, "切换班级");
			}
		} else if (from == 1016) {
			super.initLayout(this.pageTitle, true,
					false, "切换班级");
		} else if (from == 1015) {
			super.initLayout(this.pageTitle, true,
					false, "切换班级");
		}
		
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ListConnetctTeacherActivity.this.finish();
				}
			});
		// The handler is created here, before onCreate sends any request.
		handler = new EventHandler(this);

		listView = (ListView)findViewById(R.id.teacher_xlist);

		quickSideBarView = (QuickSideBarView) findViewById(R.id.quickSideBarView);
		quickSideBarView.setVisibility(View.GONE);
		quickSideBarView.setOnQuickSideBarTouchListener(this);

		teacheradapter = new TeachersAdapter(this,role);
		teacheradapter.setTxtColor(Color.BLACK);
		listView.setAdapter(teacheradapter);
		// Only in app role 1 does tapping a teacher open DetailTeacherInfoActivity, with the
		// TeacherItem passed as a Serializable under "item".
		if (Macro.getCurrentAppRole() == 1) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					TeacherItem item = (TeacherItem) (teacheradapter.getItem(position));
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("item", item);
					intent.putExtras(bundle);
					intent.setClass(ListConnetctTeacherActivity.this, DetailTeacherInfoActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			});
		}

	}
	private  void parseTeachersConnectTeacherJsonObject(JSONObject jsonObject) {

		// The parser is given the list object held by UserDataManager. Whatever it adds is what
		// later launches see in the size check in onCreate.
		teacherlist = UserDataManager.getInstance().getTeacherListData();
		BusinessParseResponseData.getInstance().parseTeacherlistJsonObject(jsonObject, teacherlist);
		//排序
		Collections.sort(teacherlist);
			ArrayList<String> customLetters=new ArrayList<>();
			for (int i = 0; i < teacherlist.size(); i++) {
				String  firstLetter = teacherlist.get(i).getFirstLetter();
				if(!customLetters.contains(firstLetter)){
					customLetters.add(firstLetter);
					letters.put(firstLetter,i);
					teacherlist.get(i).firstLetter = firstLetter;
				}
			}

		quickSideBarView.setLetters(customLetters);
		quickSideBarView.setVisibility(View.VISIBLE);
		// This call is needed because the data arrives after the adapter was already set on the
		// list.
		teacheradapter.notifyDataSetChanged();
	}
	@Override
	public void onLetterChanged(String letter, int position, float y) {
		// A letter missing from the map is ignored. Otherwise the list jumps to the first teacher
		// under that letter.
		if(letters.containsKey(letter)) {
			listView.setSelection(letters.get(letter));
		}
	}
	@Override
	public void onLetterTouching(boolean touching) {

    }
}
