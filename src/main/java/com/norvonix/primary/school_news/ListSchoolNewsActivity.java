/*
 * Shows the current school's news as a pull-to-refresh list and opens a tapped item in the in-app
 * web viewer with sharing enabled. One SchoolNewsListData instance is created first and handed to
 * the adapter, so items parsed into it appear once the adapter is notified. The first request
 * sends tag id 0, pull-down refresh sends the stored newest id with forward "true", and load-more
 * sends the smallest held id with forward "false". A progress layer covers the screen until a
 * response arrives, and the error layout replaces the list only while no items are held.
 */
package com.norvonix.primary.school_news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ActivityViewWebActivity;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.view.NoScrollPullRefreshListView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ListSchoolNewsActivity extends BasicAppCompatActivity{

	private SchoolNewsAdapter adapter = null;
	private NoScrollPullRefreshListView listView = null;
	private RelativeLayout layoutProgress = null;
	private RelativeLayout listLayout=null;
	private SchoolNewsListData mData;
	private ImageView mBtnBack;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_schoolnews);
		// Must exist before initDynamic, which passes this same instance to the adapter.
		mData=new SchoolNewsListData();
		initView();
		layoutProgress = (RelativeLayout)findViewById(R.id.layout_progress);
		initDynamic();
		requestSchoolNews(0,"true");
		showObtaining();
	}

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}
	
	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}

	private void initDynamic() {
		listView = (NoScrollPullRefreshListView)findViewById(R.id.notice_dynamic_list);
		adapter = new SchoolNewsAdapter(this, mData);
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new NoScrollPullRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// getMaxId reads the id saved by the last successful parse, or 0 if none was
				// saved.
				requestSchoolNews(mData.getMaxId(),"true");
			}
		});
		
		listView.setOnLoadMoreListener(new NoScrollPullRefreshListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				requestSchoolNews(mData.getMinId(),"false");
			}
		});
		
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Debounces rapid taps so one item cannot open the web viewer twice.
				if(!Util.isFastDoubleClick()) {
					// position is offset by one for the list header
					SchoolNewsItem item = (SchoolNewsItem) adapter.getItem(position-1);
					// A tap on the header gives index -1, for which getItem returns null, so
					// nothing opens.
					if (item == null) {
						return;
					}
					Intent detailIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("title", item.getTitle());
					bundle.putSerializable("url", item.getLinkUrl());
					bundle.putBoolean("isShare", true);
					bundle.putString("shareThumb", item.getCoverUrl());
					bundle.putSerializable("shareType", ActivityViewWebActivity.ShareType.SCHOOL_NEWS);
					detailIntent.putExtras(bundle);
					detailIntent.setClass(ListSchoolNewsActivity.this, ActivityViewWebActivity.class);
					// SINGLE_TOP reuses the viewer if it is already on top instead of stacking
					// another copy.
					detailIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(detailIntent);
				}
			}
		});
	}

	public void initView(){
		super.initLayout(pageTitle, true, false, "");
		listLayout = (RelativeLayout) findViewById(R.id.list_news_layout);
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns RESULT_OK with an empty intent so the caller sees a normal close.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	public void requestSchoolNews(long tagid,String forward) {
		final String key[] = { "school_id", "page_size", "tagid", "forward" };
		// Each request asks for 10 items around tagid; forward is "true" for refresh and the first
		// load and "false" for load-more.
		final Object value[] = {UserDataManager.getInstance().getCurrentSchoolId(), 10,tagid,forward};

		RequestParams params = Util.buildPostParams(key, value);
		client.post(getApplicationContext(), Macro.getSchoolNews, params, new MyJsonResponse() {
			@Override
			public void onEnd() {
				super.onEnd();
				// Both indicators are reset whatever the outcome, since this one method serves
				// refresh and load-more alike.
				listView.onRefreshComplete();
				listView.onLoadMoreComplete(true);
			}

			@Override
			public void onMySuccess(JSONObject response) {
				super.onMySuccess(response);
				// Parsing appends the reply's items to the shared list and re-sorts it; nothing is
				// cleared first, so a refresh adds to what is already shown.
				mData.parseSchoolNewsJsonObject(response);
				adapter.notifyDataSetChanged();
				dismissObtaining();
				if (mData == null || mData.getCount() == 0) {
					showErrorLayout("暂无校园资讯");
				} else {
					hideErrorLayout();
				}
			}

			@Override
			public void onMyFailure(JSONObject response) {
				super.onMyFailure(response);
				// Items already shown stay on failure, and the error layout appears only when the
				// list is empty.
				Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
				dismissObtaining();
				if (mData == null || mData.getCount() == 0) {
					showErrorLayout("网络错误，请稍后重试");
				} else {
					hideErrorLayout();
				}
			}
		});
	}
	@Override
	public void onResume(){
		super.onResume();
		// Page start and end use the same name so analytics can pair the onResume and onPause
		// calls.
		MobclickAgent.onPageStart("校园资讯");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("校园资讯");
		MobclickAgent.onPause(this);
	}
}
