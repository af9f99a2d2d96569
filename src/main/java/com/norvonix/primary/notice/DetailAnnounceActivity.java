/*
 * Shows one notice or homework item handed over by the list screen and reports who has not yet
 * confirmed it. onCreate reads the item from the Intent into static fields, picks a layout by app
 * type and binds the views. It then fires one of two POST requests whose replies come back through
 * mHandler, tagged in arg1 with CONFIRM or FETCHUNCONFIRM. App type 3 sends a confirmation for the
 * current student; every other type fetches the list of names that have not confirmed and fills a
 * grid with them. Finally initData fills in the text and an image grid that opens a full-screen
 * pager.
 */
package com.norvonix.primary.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.primary.R;
import com.norvonix.primary.activity.ImagePagerActivity;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.http.HttpRequest;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.BaseItem;
import com.norvonix.primary.model.ImageItem;
import com.norvonix.primary.model.StudentItem;
import com.norvonix.primary.model.User;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知和作业详情
 * 
 */
public class DetailAnnounceActivity extends BasicAppCompatActivity {

	private TextView announce_detail_publish, announce_detail_time, announce_title, announce_detail_content;
	private ImageView mBtnBack;
	private ArrayList<ImageItem> minImages;
	private NoticeImageAdapter minAdapter;
	private GridView minGridView;
	/**
	 * Set in initView from the bound item's message_id; both requests send it as business_id, so
	 * initView must run before either request.
	 */
	private Long announceId;

	/**
	 * Passed to HttpRequest as the request tag and read back from msg.arg1 in mHandler to tell the
	 * two replies apart.
	 */
	private int CONFIRM = 1, FETCHUNCONFIRM = 2;
	private GridView unreadGrid,receiverGrid;
	/**
	 * Static, so every instance of this screen shares the item last opened, and a later onCreate
	 * overwrites it.
	 */
	private static BaseItem bindItem = null;// 此变量只为了接收从ListAnnounce传过来的item
	private static int itemIndex = 0;// 此变量只为了接收从ListAnnounce传过来的item位置
	private TextView noticeConfirm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		bindItem = (BaseItem) intent.getSerializableExtra("item");
		// The list screen stores the index as an Integer; a missing extra would make this unboxing
		// throw.
		itemIndex = (Integer) intent.getSerializableExtra("index");

		boolean isNeedParentConfirm = false;
		// 如果是家长,需要访问确认接口
		if (UserDataManager.getInstance().getAppType() == 3) {
			setContentView(R.layout.detail_announce_parent);
			isNeedParentConfirm = true;
		} else {
			setContentView(R.layout.detail_announce_teacher);
		}

		initView();

		if (isNeedParentConfirm) {
			parentsConfirmRequest();
		}
		if (UserDataManager.getInstance().getAppType() != 3) {
			fetchUnconfirmNames();
		}

		initData();
	}

	/**
	 * Message 259 and any reply whose code is not 0 show the network-error toast. Message 272
	 * carries the parsed JSON reply in obj, and its arg1 selects the refresh path.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 259:
				Toast.makeText(DetailAnnounceActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				break;
			case 272:
				JSONObject root = (JSONObject) msg.obj;
				if (root != null) {
					// A reply with no "code" defaults to 1, so it counts as a failure.
					int code = root.optInt("code", 1);
					if (code == 0) {
						if (msg.arg1 == CONFIRM) {
							refreshConfirmStatus();
						} else if (msg.arg1 == FETCHUNCONFIRM) {
							refreshUnconfirmView(root);
						}
					} else {
						Toast.makeText(DetailAnnounceActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		}

		private void refreshConfirmStatus() {

		}

		// Reads "target" as an array of {name, value} objects: names feeds the grid and values
		// collect the student ids that have not confirmed.
		private void refreshUnconfirmView(JSONObject root) {
			try {
				JSONArray namesJson = root.getJSONArray("target");
				List<Long> stuIds = new ArrayList<Long>();
				if (namesJson != null) {
					// Sized to the full array, so a null entry leaves a null slot that the adapter
					// later shows through String.valueOf.
					String[] names = new String[namesJson.length()];
					for (int i = 0; i < namesJson.length(); i++) {
						JSONObject unconfirmObj = namesJson.getJSONObject(i);
						if (unconfirmObj != null) {
							names[i] = unconfirmObj.optString("name");
							stuIds.add(unconfirmObj.optLong("value"));
						}
					}
					
					//家长端放在下面显示
					if (UserDataManager.getInstance().getAppType() == 3) {
						StudentItem student = UserDataManager.getInstance().getStudentiterm();
						Long stuId = student.student_id;
						// If the current student's id is not among the unconfirmed ids, the label
						// switches to read; otherwise it keeps the unread text set in initView.
						if(!stuIds.contains(stuId)){
							noticeConfirm.setText("已读");
						}
					}else{
						unreadGrid.setAdapter(new CustomArrAdapter<String>(DetailAnnounceActivity.this,android.R.layout.simple_list_item_1, names));
					}
				}
			} catch (JSONException e) {}
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("通知详情和作业详情"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("通知详情和作业详情"); // 统计页面
		MobclickAgent.onPause(this);
	}

	/**
	 * 获取未确认的名单
	 */
	private void fetchUnconfirmNames() {
		String[] key = { "business_id", "type" };
		// The item's class picks the type code sent to the server: a NoticeItem sends 10001 and
		// any other item sends 10004.
		int type = (bindItem instanceof NoticeItem) ? 10001 : 10004;
		Object[] value = { announceId, type };
		String params = Util.buildPostParams(2, key, value);
		new HttpRequest(mHandler, Macro.fetchUnconfirmNames, FETCHUNCONFIRM).postRequest(params);
	}

	// 初始化View
	public void initView() {
		int appType = UserDataManager.getInstance().getAppType();
		if (appType == 2) {
			super.initLayout("详情", true, false, "发布通知");
		} else {
			super.initLayout("详情", true, false, "发布通知");
		}
		announceId = bindItem.message_id;
		mBtnBack = (ImageView) this.findViewById(R.id.public_head_back);
		announce_detail_publish = (TextView) this.findViewById(R.id.detail_announce_publish);
		announce_detail_time = (TextView) this.findViewById(R.id.detail_announce_time);
		announce_title = (TextView) this.findViewById(R.id.detail_announce_title);
		announce_detail_content = (TextView) this.findViewById(R.id.detail_announce_content);
		noticeConfirm = (TextView) this.findViewById(R.id.noticeConfirm);
		unreadGrid = (GridView) findViewById(R.id.unreadlist);
		receiverGrid = (GridView) findViewById(R.id.receiverlist);
		
		// Only the teacher layout has receiverlist, so the null check keeps this block off the
		// parent layout as well as for app type 3.
		if(bindItem instanceof NoticeItem){
			//未读列表
			if(appType != 3 && receiverGrid != null){
				// The unread block is shown only when business_type is 4; the receiver block is
				// always shown here.
				if(bindItem.business_type == 4){
					findViewById(R.id.layout_unread).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.layout_unread).setVisibility(View.GONE);
				}
				//收件人列表
				findViewById(R.id.layout_receiver).setVisibility(View.VISIBLE);
				// Receivers come as one string joined by "、"; for example "Li、Wang" yields two
				// grid cells.
				String[] receivers = ((NoticeItem)bindItem).receivers.split("、");
				CustomArrAdapter<String> adapter = new CustomArrAdapter<String>(this, R.layout.item_unreadlist, receivers);
				receiverGrid.setAdapter(adapter);
			}
		}

		if (noticeConfirm != null) {
			noticeConfirm.setText("未读");
		}

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	public void initData() {
		announce_detail_publish.setText(bindItem.publisher_name);
		announce_detail_time.setText(bindItem.publish_time);
		announce_detail_content.setText(((BaseItem) bindItem).content);
		announce_title.setText(((BaseItem) bindItem).title);

		minImages = new ArrayList<ImageItem>();
		// picurls is a comma-separated list. For "a.jpg,b.jpg", two ImageItems are built, each
		// tied to the bound item.
		if (bindItem.picurls != null && !bindItem.picurls.equals("")) {
			String[] picArray = bindItem.picurls.split(",");
			for (int i = 0; i < picArray.length; i++) {
				// The long message_id goes through String into Integer. For example 42 becomes 42,
				// but a value beyond int range makes Integer.valueOf throw NumberFormatException.
				ImageItem image = new ImageItem(Integer.valueOf(String.valueOf(bindItem.message_id)),
						picArray[i], "", 400L, 0L);
				image.setObject(bindItem);
				minImages.add(image);
			}
		}

		minAdapter = new NoticeImageAdapter(this, minImages);
		minGridView = (GridView) findViewById(R.id.grid_view_announce);
		minGridView.setAdapter(minAdapter);
		minGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (position < minAdapter.getCount()) {
					Intent intent = new Intent(DetailAnnounceActivity.this, ImagePagerActivity.class);
					ArrayList<String> mPaths = new ArrayList<String>();
					// Paths that are null are left out of the list handed to the pager, while the
					// tapped position is still passed as the start index.
					for (ImageItem image : minImages) {
						if (image.getPath() != null)
							mPaths.add(image.getPath());
					}
					intent.putExtra("images", mPaths);
					intent.putExtra("index", position);
					intent.putExtra("need_download", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}

			}
		});

		minAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Each cell is inflated from item_unreadlist whatever resource id is given. That id only
	 * reaches the ArrayAdapter superclass, and the cell's text comes from the array held here.
	 */
	private class CustomArrAdapter<T> extends ArrayAdapter<T>{
		private Context context;
		private T[] data;
		public CustomArrAdapter(Context context, int resource, T[] objects) {
			super(context, resource, objects);
			this.context = context;
			this.data = objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view;
			// A recycled cell is reused as is, because every cell this adapter creates is a
			// TextView.
			if(convertView == null){
				LayoutInflater inflater = LayoutInflater.from(context);
				view = (TextView) inflater.inflate(R.layout.item_unreadlist, null);
			}else{
				view = (TextView)convertView;
			}
			view.setText(String.valueOf(data[position]));
			return view;
		}
	}

	private void parentsConfirmRequest() {
		StudentItem student = UserDataManager.getInstance().getStudentiterm();
		User curUser = UserDataManager.getInstance().getUser();
		String[] key = { "business_id", "student_id", "confirm_id", "type" };
		// This uses the same type rule as fetchUnconfirmNames, and it also sends the student id
		// and the account id as the confirmer.
		int type = (bindItem instanceof NoticeItem) ? 10001 : 10004;
		Object[] value = { announceId, student.student_id, curUser.account_id, type };
		String params = Util.buildPostParams(4, key, value);
		new HttpRequest(mHandler, Macro.confirmNotice, CONFIRM).postRequest(params);
	}
}
