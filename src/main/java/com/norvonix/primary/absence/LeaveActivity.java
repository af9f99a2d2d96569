/*
 * Lists absence records for the current class and lets the user open one or start a new request.
 * Setting the layout triggers onContentChanged, which reads the user's app type and the itemtype
 * extra before it builds the views and the adapter. Each onResume clears the shared
 * AbsenceListData and, for item type 3, requests the first page. Pull-to-refresh and load-more
 * request pages bounded by the cached ids. Every response is parsed into that same
 * AbsenceListData, and the adapter copies from it in initList. The request callbacks drive the
 * progress overlay, the list's pull states and an empty-data message.
 */
package com.norvonix.primary.absence;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.absence.model.AbsenceItem;
import com.norvonix.primary.absence.model.AbsenceListData;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.view.XListView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class LeaveActivity extends BasicAppCompatActivity implements View.OnClickListener, XListView.IXListViewListener {

    private static final int DETAIL_LEAVE_REQUEST = 1;

    private ImageView mTitle_back;
    private TextView mTitle_text;
    private TextView mTitle_btn;
    private int mType; // 用户的应用类型

    private XListView mListView;
    private LeaveListViewAdapter mAdapter;

    private int mcurrentPostion;
    private Button mBottomBtn; //底部选项按钮

    /**
     * Shared with the adapter, which reads it in initList; the activity clears it and each
     * response is parsed into it in place, so it is never replaced.
     */
    private AbsenceListData absenceListData = new AbsenceListData();

    private RelativeLayout layoutProgress = null;

    private boolean clickable = true;

    /**
     * Read from the itemtype extra. It decides whether lists are requested and which bottom button
     * is wired. It stays 0 when the intent has no extras, and becomes 3 when extras exist without
     * the key.
     */
    private int mItemType; //列表的type

    private boolean onlyShowMe = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("请假管理");
        MobclickAgent.onResume(this);
        // Reloads from scratch on every resume, including the first one and each return from the
        // screens started here.
        getLeaveList();
    }

    private void getLeaveList() {
        // Emptied before the request so the response is parsed into an empty list; for item types
        // other than 3 nothing is requested.
        absenceListData.getListData().clear();
        if (mItemType == 3) {
            requestAbsence(0L,0L);
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        mTitle_back = (ImageView) findViewById(R.id.public_head_back);
        mTitle_text = (TextView) findViewById(R.id.public_head_title);
        mTitle_btn = (TextView) findViewById(R.id.public_head_in);
        mTitle_btn.setVisibility(View.GONE);
        mTitle_back.setOnClickListener(this);
        mTitle_text.setText(this.pageTitle);
        mTitle_btn.setText("我要请假");
        layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
        mListView = (XListView) findViewById(R.id.leave_listview);
        mAdapter = new LeaveListViewAdapter(this, mItemType, absenceListData);
        mListView.setAdapter(mAdapter);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setItemsCanFocus(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(LeaveActivity.this, LeaveDetailActvity.class);
                // Both the position extra and the adapter lookup use position minus one, so list
                // position 1 maps to adapter row 0.
                intent.putExtra("position", position - 1);
                intent.putExtra("item", (AbsenceItem) mAdapter.getItem(position - 1));
                intent.putExtra("type", mItemType);
                startActivity(intent);

            }
        });

        //初始化底部item对象
        mBottomBtn = (Button) findViewById(R.id.leave_btn_bottom);

        // For app types 1 and 2 the bottom button gets one label, and for app type 3 another. In
        // both cases it gets a label and a listener only when the item type is 3; otherwise it
        // keeps its layout text and has no listener set here.
        if (mType == 1 || mType == 2) {
            if (mItemType == 3) {
                mBottomBtn.setText("替学生请假");
                mBottomBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(LeaveActivity.this, NewLeaveActivity.class);
                        intent.putExtra("type", mItemType);

                        LeaveActivity.this.startActivity(intent);
                    }
                });
            }
        } else if (mType == 3) {
            if (mItemType == 3) {
                mBottomBtn.setText("我要请假");
                mBottomBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(LeaveActivity.this, NewLeaveActivity.class);
                        intent.putExtra("type", mItemType);

                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * 初始对象数据
     */
    private void initData() {
        //初始化用户权限
        mType = UserDataManager.getInstance().getAppType();
        if (mType == 3) {
            clickable = false;
        }
        //初始化传递过来的数据
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mItemType = bundle.getInt("itemtype", 3);
            }
        }

        if (mType == 2 && mItemType == 2) {
            clickable = false;
        }

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.public_head_back:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onRefresh() {
        // Uses the largest cached id as sinceId with maxId 0; onLoadMore mirrors this with sinceId
        // 0 and the smallest cached id as maxId.
        requestAbsence(absenceListData.getMaxId(), 0);
    }

    @Override
    public void onLoadMore() {
    	requestAbsence(0, absenceListData.getMinId());
    }

    private void showObtaining() {
        layoutProgress.setVisibility(View.VISIBLE);
    }

    private void dismissObtaining() {
        layoutProgress.setVisibility(View.GONE);
    }

    private void stopRefresh() {
        mListView.stopRefresh();
    }

    private void stopLoadMore() {
        mListView.stopLoadMore();
    }

    
    
    
    /**
     * Builds a GET query of six parameters in key order (class, student, account, page size 10,
     * sinceId, maxId) and sends it to the absences endpoint. studentId is the current student's id
     * only when the app type is 3 and 0 otherwise. That app type is read from the user manager at
     * call time, not from mType.
     */
    private void requestAbsence(long sinceId, long maxId) {
		long classId = UserDataManager.getInstance().getCurrentClassid();
		long studentId;
		if(UserDataManager.getInstance().getAppType() == 3) {
			studentId = UserDataManager.getInstance().getStudentiterm().student_id;
		} else {
			studentId = 0;
		}
		long accountId = UserDataManager.getInstance().getUser().account_id;
		int count = 10;
		String[] key = { "classId", "studentId", "accountId", "count", "sinceId", "maxId" };
		Object[] value = { classId, studentId, accountId, count, sinceId, maxId };
		String params = Util.buildGetParams(6, key, value);
		client.get(this, Macro.getAbsences + params, new MyJsonResponse() {

			@Override
			public void onMySuccess(JSONObject response) {
				super.onMySuccess(response);
				// After parsing into the shared data, initList copies it into the adapter's own
				// list; without it the notify would redraw the old rows.
				absenceListData.parseAbsenceData(response);
				mAdapter.initList();
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onStart() {
				super.onStart();
				showObtaining();
			}

			@Override
			public void onMyFailure(JSONObject response) {
				super.onMyFailure(response);
			}

			@Override
			public void onEnd() {
				super.onEnd();
				dismissObtaining();
				stopRefresh();
				stopLoadMore();
				if (absenceListData != null && absenceListData.getCount() != 0) {
					hideErrorLayout();
				} else {
					showErrorLayout("暂无请假数据");
				}
			}
		});
	}
    
    

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("请假管理");
        MobclickAgent.onPause(this);
    }
}
