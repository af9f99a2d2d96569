/*
 * Shows the school's student works in a pull-to-refresh grid backed by one BabyWorksListData and a
 * BabyWorksAdapter. Every load goes through requestBabyWorks. The first load sends id 0. Pulling
 * down or returning from the publish screen sends the stored max id with forward "true", and
 * pulling up sends the last item's id with forward "false". Each response is parsed into the
 * shared list, then initData sorts it, refreshes the adapter and ends the progress and pull states
 * before the empty-state layout is chosen.
 */
package com.norvonix.primary.babyworks;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ActivityViewWebActivity;
import com.norvonix.primary.activity.NewBabyWorksActivity;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.view.xgridview.PullToRefreshBase;
import com.norvonix.primary.view.xgridview.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ListBabyWorksActivity extends BasicAppCompatActivity {
	private BabyWorksListData babyWorksListData = new BabyWorksListData();
	private BabyWorksAdapter adapter = null;
	private PullToRefreshGridView listView = null;
	private ImageView mBtnBack;
	private TextView mBtnPublish;
	private RelativeLayout layoutProgress = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_babyworks);
		// The order here matters: initView must find the grid before initDynamic attaches the
		// adapter, layoutProgress must be found before showObtaining, and the adapter must exist
		// before any response reaches initData.
		initView();
		layoutProgress = (RelativeLayout)findViewById(R.id.layout_progress);
		showObtaining();
		initDynamic();
		requestBabyWorks(0l,"true");
	}
	private void showObtaining(){
		layoutProgress.setVisibility(View.VISIBLE);
	}
	private void dismissObtaining(){
		layoutProgress.setVisibility(View.GONE);
	}
	/**
	 * 
	 * @方法名称：initDynamic
	 * @方法描述：初始化界面内容
	 */
	private void initDynamic() {
		babyWorksListData.clearData();
		adapter = new BabyWorksAdapter(babyWorksListData, ListBabyWorksActivity.this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Clears the last-updated label before fetching newer works from the stored max
				// id.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
				requestBabyWorks(babyWorksListData.getMaxId(),"true");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				requestBabyWorks(babyWorksListData.getMinId(),"false");
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Opens the work's link in ActivityViewWebActivity with sharing on, using the
				// student name as the title and the cover URL as the share thumbnail.
				BabyWorksItem item = (BabyWorksItem)adapter.getItem(position);				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("title", item.getStuName());
				bundle.putSerializable("url", item.getLinkUrl());
				bundle.putBoolean("isShare", true);
				bundle.putString("shareThumb",item.coverUrl);
				bundle.putSerializable("shareType", ActivityViewWebActivity.ShareType.STUDENT_WORK);
				intent.putExtras(bundle);
				intent.setClass(ListBabyWorksActivity.this,ActivityViewWebActivity.class);
	            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            startActivity(intent);
			}
		});
	}
	
	/**
	 * 
	 * @方法名称：initView
	 * @方法描述：初始化控件
	 */
	public void initView() {
		boolean isOpr = true;
		// Role 3 gets no publish action: initLayout receives false as its third argument, and the
		// publish button is never wired.
		if(Macro.getCurrentAppRole() == 3){
			isOpr = false;
		}
		if(isOpr){
			super.initLayout(pageTitle, true, true,"");
		}else{
			super.initLayout(pageTitle, true, false,"");
		}
		listView = (PullToRefreshGridView)findViewById(R.id.babyworks_dynamic_grid);
		mBtnBack = (ImageView)findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				ListBabyWorksActivity.this.setResult(RESULT_OK);
				ListBabyWorksActivity.this.finish();		
			}
		});
		if(isOpr){
			mBtnPublish = (TextView)findViewById(R.id.public_head_in);
			mBtnPublish.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(ListBabyWorksActivity.this, NewBabyWorksActivity.class);
					// Request code 10012 is matched in onActivityResult to reload after
					// publishing.
					startActivityForResult(intent, 10012);
				}
			});
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){	
		// Reloads for 10012 whatever the resultCode is, so backing out of the publish screen also
		// sends a request.
		case 10012:
			showObtaining();
			requestBabyWorks(babyWorksListData.getMaxId(),"true");
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * @方法名称：initData
	 * @方法描述：更新列表数据
	 */
	public void initData() {
		// Runs after both success and failure, so the progress overlay and the grid's pull
		// indicator are reset either way.
		dismissObtaining();
		babyWorksListData.sort();
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
	}
	
	/**
	 * 
	 * @方法名称：requestBabyWorks
	 * @方法描述：获取学生作品数据
	 */
	public void requestBabyWorks(long id,String forward){
		String[] key = new String[]{"school_id","page_size","tagid","forward"};
		// Keys and values pair up by index; page_size is fixed at 10 and tagid carries the paging
		// id.
		Object[] value = new Object[]{UserDataManager.getInstance().getCurrentSchoolId(),10,id,forward};
		RequestParams params = Util.buildPostParams(key, value);
		
		client.post(this, Macro.getBabyWorks, params, new MyJsonResponse() {
			@Override
			public void onMySuccess(JSONObject response) {			
				super.onMySuccess(response);
				babyWorksListData.parseBabyWorksJsonObject(response);
				initData();
				// The empty state is decided after parsing, so an empty result replaces the grid
				// with the error layout.
				if(babyWorksListData.getCount()==0){
					showErrorLayout("暂无学生作品");
				}
				else{
					hideErrorLayout();
				}
			}
			@Override
			public void onMyFailure(JSONObject response) {
				super.onMyFailure(response);
				Toast.makeText(getApplicationContext(),
						R.string.net_error, Toast.LENGTH_SHORT).show();
				initData();
				// On failure the error layout appears only when no items are loaded, so earlier
				// results stay visible after a failed refresh.
				if(babyWorksListData==null || babyWorksListData.getCount()==0){
					showErrorLayout("网络错误,请稍后重试");
				}
			}
		});
	}
	@Override
	public void onResume(){
		super.onResume();
		/*在调用super.onResume()后,必须要有MobclickAgent.onPageStart(),与MobclickAgent.onResume()这两句话,
		 且MobclickAgent.onPageStart()须在MobclickAgent.onResume()之前调用.*/
		MobclickAgent.onPageStart("学生作品");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		// Ends the same page name that onResume started, so the analytics start and end calls pair
		// up.
		MobclickAgent.onPageEnd("学生作品");
		MobclickAgent.onPause(this);
	}
}
