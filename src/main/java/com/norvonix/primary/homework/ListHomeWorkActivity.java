/*
 * Shows a paged list of homework for the current class, loading it from the server into a
 * HomeWorkListData that the adapter reads. The first load, pull-to-refresh and a return from
 * publishing all call requestHomeWork with the largest known id and forward 1. Load-more calls it
 * with the smallest id and forward 0. Every response is parsed into the same mData before the list
 * is notified. A tap opens the item's detail page. A long press lets the item's publisher confirm
 * a delete, which goes to the server and, on success, removes the row locally.
 */
package com.norvonix.primary.homework;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.NewHomeWorkActivity;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.User;
import com.norvonix.primary.notice.DetailAnnounceActivity;
import com.norvonix.primary.view.XListView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * @brief 列出作业内容
 * 
 */
public class ListHomeWorkActivity extends BasicAppCompatActivity implements
		XListView.IXListViewListener {
	private HomeWorkAdapter adapter = null;
	private XListView listView = null;
	private ImageView mBtnBack;
	private TextView mBtnPublish;
	/**
	 * Shared with the adapter, so parsing into it and then calling notifyDataSetChanged is enough
	 * to show new rows.
	 */
	private HomeWorkListData mData;// 列表数据
	private RelativeLayout layoutProgress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_homework);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 数据
		mData = new HomeWorkListData();
		// The adapter must exist before initDynamicData, which binds it to the list view.
		adapter = new HomeWorkAdapter(this, mData);
		int role = UserDataManager.getInstance().getAppType();
		//控件初始化
		initView(role);
		initDynamicData();
		//加载初始数据
		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		showObtaining();
		// With tagid 0 and forward 1, the first page is requested before any ids are known.
		requestHomeWork(0, 1);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one ended in onPause so the analytics page session is
		// closed.
		MobclickAgent.onPageStart("作业管理");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("作业管理");
		MobclickAgent.onPause(this);
	}

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}

	// 列表初始化
	public void initDynamicData() {
		listView = (XListView) findViewById(R.id.homework_dynamic_list);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Subtracting one maps the list position to the adapter index: a tap at list position
			// 1 reads adapter item 0.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳转到详细页面
				HomeWorkItem item = (HomeWorkItem) adapter
						.getItem(position - 1);

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", item);
				// The index is boxed to an Integer and sent as a Serializable extra next to the
				// item.
				bundle.putSerializable("index", position - 1);

				intent.putExtras(bundle);
				intent.setClass(ListHomeWorkActivity.this, DetailAnnounceActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		// Returning true below consumes the long press, so the tap handler does not also open the
		// detail page.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 显示删除框 只有发布者才可以
				HomeWorkItem item = (HomeWorkItem) adapter
						.getItem(position - 1);
				User user = UserDataManager.getInstance().getUser();
				// Ids are compared as primitives, so only the user who published the item gets the
				// delete dialog.
				if (item.publisher_id == user.account_id) {
					deleteItem(item);
				}
				return true;
			}
		});
	}

	//删除对话框处理
	public void deleteItem(final HomeWorkItem item) {
		new AlertDialog.Builder(ListHomeWorkActivity.this)
				.setMessage("删除该条记录?")
				.setTitle("提示")
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The row is not removed here; deleteHomeWork removes it only
								// after the server reports success.
								deleteHomeWork(item.message_id);
								dialog.cancel();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}

	//控件初始化
	public void initView(int role) {
		super.initLayout(pageTitle, true, true, "");

		mBtnBack = (ImageView) findViewById(R.id.public_head_back); // 返回
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		mBtnPublish = (TextView) findViewById(R.id.public_head_in);
		int identify = UserDataManager.getInstance().getAppType();
		// App type 3 gets no publish button, so it can never reach the 10009 result path.
		if (identify == 3) {
			mBtnPublish.setVisibility(View.GONE);
		} else {
			mBtnPublish.setVisibility(View.VISIBLE);
			mBtnPublish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(ListHomeWorkActivity.this, NewHomeWorkActivity.class);
					// This request code is matched in onActivityResult to reload after publishing.
					startActivityForResult(intent, 10009);
				}

			});
		}
	}

	//刷新具体实现
	@Override
	public void onRefresh() {
		// Refresh re-requests from the largest id already held, in the same direction as the
		// initial load.
		requestHomeWork(mData.getMaxId(), 1);
	}

	private void stopRefresh() {
		listView.stopRefresh();
	}

    //加载更多具体实现
	@Override
	public void onLoadMore() {
		// Load-more requests from the smallest id already held with forward 0, so the next page
		// continues from the oldest row.
		requestHomeWork(mData.getMinId(), 0);
	}

	private void stopLoadMore() {
		listView.stopLoadMore();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//发布作业之后
		if (resultCode == RESULT_OK
				&& requestCode == 10009) {
			requestHomeWork(mData.getMaxId(), 1);
		}
	}

	// 作业列表获取
	public void requestHomeWork(long tagid, int forward) {
		// Keys and values are parallel arrays; the item at each index in homevalue is sent under
		// the key at the same index.
		String[] homekey = { "class_id", "tagid", "forward", "page_size" };
		Object[] homevalue= { UserDataManager.getInstance().getClassiterm().class_id, tagid, forward, 10 };
		RequestParams homeparams = Util.buildPostParams(homekey, homevalue);
		MyAsyncHttpClient.post(getApplicationContext(),Macro.classalhomeworkUrl, homeparams, new MyJsonResponse() {
			@Override
			public void onMySuccess(JSONObject response) {
				super.onMySuccess(response);

				mData.parseHomeWorkJsonObject(response);// 添加数据
				adapter.notifyDataSetChanged();// 刷新列表
				// One handler serves the initial load, refresh and load-more, so both list
				// indicators are stopped whatever triggered the call.
				stopRefresh();
				stopLoadMore();
				dismissObtaining();

				//判断是否有数据
				if(mData.getCount() == 0) {
					showErrorLayout("暂无作业");
				} else {
					hideErrorLayout();
				}
			}

			@Override
			public void onMyFailure(JSONObject response) {
				super.onMyFailure(response);

				Toast.makeText(getApplicationContext(), R.string.net_error,
						Toast.LENGTH_SHORT).show();
				stopRefresh();
				stopLoadMore();
				dismissObtaining();

				// 判断是否有数据
				if (mData == null || mData.getCount() == 0) {
					showErrorLayout("网络错误，请稍后重试");
				}
			}
		});
	}


	// 删除作业
	public void deleteHomeWork(final long message_id) {
		String[] key = { "business_id", "business_type" };
		Object[] value = { message_id, 10004 };
		String params = Util.buildGetParams(2, key, value);

		MyAsyncHttpClient.get(getApplicationContext(),Macro.deleteBusiness + params,new MyJsonResponse() {
			@Override
			public void onMySuccess(JSONObject response) {
				super.onMySuccess(response);

				Toast.makeText(getApplicationContext(),
						R.string.delete_success, Toast.LENGTH_SHORT).show();

				// The row is removed locally without a refetch; if this empties the list, the
				// empty-state layout is not shown until the next successful load.
				mData.delHomeWorkItem(message_id);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onMyFailure(JSONObject response) {
				super.onMyFailure(response);

				Toast.makeText(getApplicationContext(), R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
