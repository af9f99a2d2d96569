/*
 * Lists notices in a pull-to-refresh list, ten per page, and opens each one in
 * DetailAnnounceActivity. onCreate binds the header, builds the list and adapter over a shared
 * NoticeListData, then loads the first page. Pull-down asks for items beyond the largest id held,
 * and load-more asks beyond the smallest id. Each reply is parsed into the same NoticeListData,
 * and the adapter is refreshed. A long press on one's own notice offers deletion, and returning
 * from the publish screen with RESULT_OK triggers a refresh.
 */
package com.norvonix.primary.notice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.User;
import com.norvonix.primary.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 通知列表
 * 
 */
public class ListAnnounceActivity extends BasicAppCompatActivity implements XListView.IXListViewListener, Serializable {

	/**
	 * This list is shared by the adapter, the paging ids and deletion, so every change goes
	 * through it and is followed by notifyDataSetChanged.
	 */
	private NoticeListData noticeListData = new NoticeListData();
	private NoticeAdapter adapter = null;
	private XListView listView = null;
	private RelativeLayout layoutProgress = null;
	private String pageName = "通知";

	private ImageView mBtnBack;
	private TextView mBtnPublish;
	private TextView publicHeadTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_notice);
		initData();
		initView();
		initDynamic();
		// tagId 0 with forward 1 asks for the first page; it runs after initView and initDynamic
		// because the callbacks use layoutProgress and adapter.
		requestNotice(0, 1);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName); // 统计页面
		MobclickAgent.onPause(this);
	}


	private void initData() {
		pageName = "通知";
	}

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}

	private void initDynamic() {
		listView = (XListView) findViewById(R.id.notice_dynamic_list);
		adapter = new NoticeAdapter(this, noticeListData);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of adapter positions, so a tap on position 1 opens
				// adapter item 0, and the index extra is adjusted the same way.
				NoticeItem item = (NoticeItem) adapter.getItem(position - 1);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", item);
				bundle.putSerializable("index", position-1);
				intent.putExtras(bundle);
				intent.setClass(ListAnnounceActivity.this, DetailAnnounceActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final NoticeItem item = (NoticeItem) adapter.getItem(position - 1);
				User user = UserDataManager.getInstance().getUser();
				// 只有自己的可以删除
				if (item.publisher_id == user.account_id) {
					deleteItem(item);
				}
				return true;
			}
		});
	}

	public void deleteItem(final NoticeItem item) {
		new AlertDialog.Builder(this).setMessage("删除该条记录?").setTitle("提示").setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				String[] key = { "business_id", "business_type" };
				// The business_type is fixed at 10001, the same code the detail screen sends for a
				// NoticeItem.
				Object[] value = { item.message_id, 10001 };
				String params = Util.buildGetParams(2, key, value);
				MyAsyncHttpClient.get(ListAnnounceActivity.this, Macro.deleteBusiness + params, new MyJsonResponse() {
					@Override
					public void onMySuccess(JSONObject response) {
						super.onMySuccess(response);
						// The item is removed from the local list only after the server succeeds,
						// so a failed delete leaves the row in place.
						noticeListData.delNoticeItem(item.message_id);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onMyFailure(final JSONObject response) {
						super.onMyFailure(response);
						Toast.makeText(ListAnnounceActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).show();
	}

	// 初始化View
	public void initView() {

		super.initLayout(pageTitle, true, true, "");
		mBtnBack = (ImageView) this.findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mBtnPublish = (TextView) findViewById(R.id.public_head_in);
		if (UserDataManager.getInstance().getAppType() == 3) {
			mBtnPublish.setVisibility(View.GONE);
		}
		mBtnPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(ListAnnounceActivity.this, NewAnnounceActivity.class);
				// Request code 10008 is matched in onActivityResult to refresh the list after a
				// successful publish.
				startActivityForResult(intent, 10008);
			}
		});

		layoutProgress = (RelativeLayout) this.findViewById(R.id.layout_progress);
	}

	@Override
	public void onRefresh() {
		// Uses the largest id held with forward 1; on an empty list this is whatever getMaxId
		// returns for no items.
		requestNotice(noticeListData.getMaxId(), 1);
	}

	private void stopRefresh() {
		listView.stopRefresh();
	}

	private void stopLoadMore() {
		listView.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		// Uses the smallest id held with forward 0, so each load-more continues from the bottom of
		// the list.
		requestNotice(noticeListData.getMinId(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 10008) {
				onRefresh();
			}
		}
	}

	// 以下方法为数据请求相关方法。
	/**
	 * 通知请求
	 */
	public void requestNotice(long tagId, int forward) {
		// 参数
		String[] key;
		Object[] value;
		// App type 3 also sends the current student's id, seven keys in all, while other types
		// send six; page_size is 10 in both.
		if (UserDataManager.getInstance().getAppType() == 3) {
			key = new String[] { "school_id", "account_id", "page_size", "tagid", "forward", "app_type", "student_id" };
			value = new Object[] { UserDataManager.getInstance().getCurrentSchoolId(),
					UserDataManager.getInstance().getUser().account_id, 10, tagId, forward,
					UserDataManager.getInstance().getAppType(), UserDataManager.getInstance().getStudentiterm().student_id };
		} else {
			key = new String[] { "school_id", "account_id", "page_size", "tagid", "forward", "app_type" };
			value = new Object[] { UserDataManager.getInstance().getCurrentSchoolId(),
					UserDataManager.getInstance().getUser().account_id, 10, tagId, forward,
					UserDataManager.getInstance().getAppType() };
		}
		RequestParams requestParams = Util.buildPostParams(key, value);
		// 请求
		MyAsyncHttpClient.post(this, Macro.announceURL, requestParams, new MyJsonResponse() {
			@Override
			public void onStart() {
				super.onStart();
				showObtaining();
			}

			@Override
			public void onMySuccess(JSONObject response) {
				super.onMySuccess(response);
				noticeListData.parseNoticeJsonObject(response);
				adapter.notifyDataSetChanged();
				if (noticeListData.getCount() == 0) {
					showErrorLayout("暂无通知");
				} else {
					hideErrorLayout();
				}
			}

			@Override
			public void onMyFailure(final JSONObject response) {
				super.onMyFailure(response);
				Toast.makeText(ListAnnounceActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				// The error layout appears only when nothing is listed, so a failed refresh keeps
				// the rows already shown.
				if (noticeListData != null && noticeListData.getCount() == 0) {
					showErrorLayout("网络错误，请稍后再试");
				}

			}

			@Override
			public void onEnd() {
				super.onEnd();
				dismissObtaining();
				// Both indicators are stopped whatever started the request, so one callback serves
				// the first load, refresh and load-more.
				stopRefresh();
				stopLoadMore();
			}
		});

	}
}
