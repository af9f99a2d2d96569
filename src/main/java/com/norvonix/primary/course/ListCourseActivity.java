/*
 * Shows a list of course schedules handed in through the launching Intent and opens a detail
 * screen for the tapped entry. onCreate reads the "data" extra first and then builds the views and
 * adapter from it, so initData has to run before initView. When the extra is missing or holds no
 * entries, an error layout is shown instead. Analytics page start and end events are paired in
 * onResume and onPause.
 */
package com.norvonix.primary.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

public class ListCourseActivity extends BasicAppCompatActivity {
    private TextView headIn;
    private ImageView mBtnBack;
    private TextView historyTitle;
    private CourseAdapter adapter = null;
    private CourseListData courseListData;
    private ListView listView = null;
    private RelativeLayout layoutProgress=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_cook);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // This call must come before initView, because the adapter built there is given
        // courseListData, and this is the only place that sets it.
        initData();
        initView();
        // The null check covers a launch without the extra, and getCount covers one with an empty
        // list; in both cases the adapter has already been created.
        if (courseListData == null || courseListData.getCount() == 0) {
            showErrorLayout("暂无课程表");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("教学计划列表");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("教学计划列表");
        MobclickAgent.onPause(this);
    }

    /**
     * courseListData stays null when the extra is absent. A stored value of any other type would
     * fail the cast.
     */
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            courseListData = (CourseListData) intent.getSerializableExtra("data");
        }
    }


    private void showObtaining() {
        layoutProgress.setVisibility(View.VISIBLE);
    }

    private void dismissObtaining() {
        layoutProgress.setVisibility(View.GONE);
    }

    public void initView() {
        headIn = (TextView) this.findViewById(R.id.public_head_in);
        // The header's action text is hidden, so this screen offers only back navigation.
        headIn.setVisibility(View.GONE);
        mBtnBack = (ImageView) this.findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        historyTitle = (TextView) this.findViewById(R.id.public_head_title);
        historyTitle.setText("历史课程表");
        adapter = new CourseAdapter(ListCourseActivity.this, courseListData);

        listView = (ListView) findViewById(R.id.cook_dynamic_list);
        listView.setAdapter(adapter);
        // Setting this to false keeps focusable children inside a row from taking focus, so a tap
        // reaches the item click listener below.
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast assumes the adapter returns a CourseDetailItem at each position. The
                // item goes into an extra, so it must be a type the Intent can carry.
                CourseDetailItem item = (CourseDetailItem) adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("item", item);
                intent.setClass(ListCourseActivity.this, DetailCourseActivity.class);
                startActivity(intent);
            }
        });

    }
}
