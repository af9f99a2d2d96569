/*
 * Shows one course schedule. It is either passed in through the "item" extra (history mode) or,
 * when none is passed, fetched from the server as the latest schedule (latest mode). A schedule
 * with a picture URL shows the picture; otherwise it shows a tab strip with one page per day. In
 * latest mode a floating button leads to a text or picture editor, and a successful result from
 * either triggers a new request. Each successful request makes the first parsed item the shown
 * schedule and rebuilds the title, visibility and pager.
 */
package com.norvonix.primary.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.melnykov.fab.FloatingActionButton;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ImagePagerActivity;
import com.norvonix.primary.activity.NewCourseActivity;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.view.DialogIosSheet;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class DetailCourseActivity extends BasicAppCompatActivity {

    private TextView headTitle;
    public static final int REFRESH = 0;
    private RelativeLayout loading;
    private CourseDetailItem courseDetailItem;
    private CourseListData courseListData;
    private FloatingActionButton mfab;

    ViewPager mViewPager;
    TabLayout mTabLayout;
    private TextView courseTitle;
    private ImageView imageView;
    private View course_img_layout;

    /**
     * True when no item was passed in; it switches between latest and history behaviour throughout
     * the screen.
     */
    private boolean lastest;
    private ImageView mBtnBack;
    private TextView mTvHistoryCourse;

    CourseViewPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_course);
        // initData must run first because initView, setFab and reinit read lastest and
        // courseDetailItem. initView must come before setFab and reinit because they use the views
        // it looks up.
        initData();
        initView();
        setFab();
        reinit();
        if (lastest) {
            // Only latest mode fetches, starting from tagid 0 with forward 1; history mode shows
            // the passed item as it is.
            requestCourse(0, 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics page name depends on the mode, and onPause ends the same name that was
        // started here.
        if (lastest) {
            MobclickAgent.onPageStart("最新教学计划");
        } else {
            MobclickAgent.onPageStart("历史教学计划");
        }
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (lastest) {
            MobclickAgent.onPageEnd("最新教学计划");
        } else {
            MobclickAgent.onPageEnd("历史教学计划");
        }
        MobclickAgent.onPause(this);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            courseDetailItem = (CourseDetailItem) intent.getSerializableExtra("item");
        }
        // In latest mode an empty item is shown until the request returns. courseListData is
        // created only here, so it stays null in history mode.
        if (courseDetailItem == null) {
            lastest = true;

            courseDetailItem = new CourseDetailItem();
            courseListData = new CourseListData();


        } else {
            lastest = false;
        }

    }

    private void reinit() {

        // A null or empty begin time shows the no-schedule text; otherwise the title is
        // "begin--end" plus the label.
        if (courseDetailItem.getBegin_time() == null || courseDetailItem.getBegin_time().length() == 0) {
            courseTitle.setText("暂无课程表");
        } else {
            courseTitle.setText(courseDetailItem.getBegin_time() + "--" + courseDetailItem.getEnd_time() + "课程表");
        }
        // The literal string "null" is treated the same as a missing URL and shows the day tabs
        // instead of the picture.
        if (TextUtils.isEmpty(courseDetailItem.getPic_url()) || "null".equals(courseDetailItem.getPic_url())) {
            mViewPager.setVisibility(View.VISIBLE);
            mTabLayout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            course_img_layout.setVisibility(View.GONE);
        } else {
            mViewPager.setVisibility(View.GONE);
            mTabLayout.setVisibility(View.GONE);
            course_img_layout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);

            String url = courseDetailItem.getPic_url();
            // Every "/s/" in the URL becomes "/b/"; for example, ".../s/a.jpg" loads
            // ".../b/a.jpg".
            url = url.replace("/s/", "/b/");
            GlideUtil.showAngleImage(getApplicationContext(), url, imageView);
        }
    }

    private void setFab() {
        // App type 3 never sees the button, whatever the mode.
        if (UserDataManager.getInstance().getAppType() == 3) {
            mfab.setVisibility(View.GONE);
        } else {
            if (lastest) {
                mfab.setVisibility(View.VISIBLE);
                mfab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both sheet entries start their editor for a result with REFRESH, so
                        // onActivityResult reloads after either one.
                        new DialogIosSheet(DetailCourseActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                                .addSheetItem("文字编辑", DialogIosSheet.SheetItemColor.Blue,
                                        new DialogIosSheet.OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {
                                                Intent intent = new Intent();
                                                intent.setClass(DetailCourseActivity.this, NewCourseActivity.class);
                                                // SINGLE_TOP keeps an editor that is already on top
                                                // from being stacked again.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                startActivityForResult(intent, REFRESH);
                                            }
                                        })
                                .addSheetItem("发送图片", DialogIosSheet.SheetItemColor.Blue,
                                        new DialogIosSheet.OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {

                                                startActivityForResult(
                                                        new Intent(DetailCourseActivity.this, NewCoursePicActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                                                        REFRESH);

                                            }
                                        }).show();

                    }
                });
            } else {
                mfab.setVisibility(View.GONE);
            }
        }
    }

    public void initView() {
        if (lastest) {
            // In latest mode the header has a right-hand entry leading to history; history mode
            // has no such entry.
            super.initLayout(pageTitle, true, true, "历史课程表");
        } else {
            super.initLayout("历史课程表", true, false, "");
        }

        mTabLayout = (TabLayout) findViewById(R.id.course_tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.course_viewPager);

        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvHistoryCourse = (TextView) findViewById(R.id.public_head_in);
        mTvHistoryCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Passes courseListData, which is null in history mode.
                intent.putExtra("data", courseListData);
                intent.setClass(DetailCourseActivity.this, ListCourseActivity.class);
                startActivity(intent);
            }
        });
        headTitle = (TextView) findViewById(R.id.public_head_title);
        loading = (RelativeLayout) findViewById(R.id.layout_progress);
        mfab = (FloatingActionButton) findViewById(R.id.detail_program_fab);

        courseTitle = (TextView) findViewById(R.id.cook_title);
        imageView = (ImageView) findViewById(R.id.imageview_pic);
        course_img_layout = findViewById(R.id.course_img_layout);
        // Opens the image viewer with a one-image list at index 0 and downloading allowed. Nothing
        // happens when the URL is empty.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(courseDetailItem.getPic_url())) {
                    Intent intent = new Intent(DetailCourseActivity.this, ImagePagerActivity.class);
                    ArrayList<String> images = new ArrayList<>();
                    images.add(courseDetailItem.getPic_url());
                    intent.putExtra(KEY_IMAGE_LIST, images);
                    intent.putExtra(KEY_IMAGE_INDEX, 0);
                    intent.putExtra(KEY_NEED_DOWNLOAD, true);
                    startActivity(intent);
                }

            }
        });
        // setView builds the pager from the current courseDetailItem and is called again after
        // each successful request.
        setView();
    }

    /**
     * Extra keys read by the image viewer screen.
     */
    public static final String KEY_IMAGE_LIST = "images";
    public static final String KEY_NEED_DOWNLOAD = "need_download";
    public static final String KEY_SELECT_IMAGE_LIST = "select_images";
    public static final String KEY_IMAGE_INDEX = "index";

    private void setView() {

        // A new adapter is built each time so that its lazily built fragments match the current
        // item.
        mAdapter = new CourseViewPagerAdapter(getSupportFragmentManager(), courseDetailItem);

        mViewPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // getTabAt is valid here because setupWithViewPager has just made one tab per page. With
        // no days there are no tabs to customize.
        if (mAdapter.getCount() != 0) {
            setTabLayout();
        }
    }

    private void setTabLayout() {

        // Each tab gets a custom view whose text view carries the selected state. The first tab is
        // marked selected to match the pager's starting page 0.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setCustomView(R.layout.item_course_tab);
            View view = tab.getCustomView();
            TextView textView = (TextView) view.findViewById(R.id.course_tv_tab);
            if (i == 0) {
                textView.setSelected(true);
            }
            textView.setText(mAdapter.getPageTitle(i));
        }

        // The listener flips the custom text view's selected state and moves the pager, keeping
        // the tab look and the page in step.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView textView = (TextView) view.findViewById(R.id.course_tv_tab);
                    textView.setSelected(true);
                }
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView textView = (TextView) view.findViewById(R.id.course_tv_tab);
                    textView.setSelected(false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REFRESH:
                if (resultCode == Activity.RESULT_OK) {
                    // REFRESH is started only from the button, which shows only in latest mode,
                    // where courseListData exists. The request asks for entries after the stored
                    // newest id.
                    requestCourse(courseListData.getMaxid(), 1);
                }
                break;

            default:
                break;
        }
    }

    public void requestCourse(long tagid, int forward) {

        String[] coursekey = {"class_id", "tagid", "forward", "page_size"};
        // Posts the current class id from the user manager, the paging id, the direction and a
        // page size of 10.
        Object[] coursevalue = {UserDataManager.getInstance().getCurrentClassid(), tagid, forward, 10};

        RequestParams courseparams = Util.buildPostParams(coursekey, coursevalue);

        MyAsyncHttpClient.post(getApplicationContext(), Macro.courseUrl, courseparams, new MyJsonResponse() {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);

                // Parsing appends to the data already held. The first item in sorted order then
                // becomes the shown schedule.
                courseListData.parseCourseJsonObject(response);

                if (courseListData.getCount() > 0) {
                    hideErrorLayout();
                    courseDetailItem = courseListData.getItem(0);
                    reinit();
                    setView();
                } else {
                    showErrorLayout("暂无课程表");
                }
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                // The toast is always shown, but the error layout appears only if nothing has been
                // loaded, so earlier data stays visible.
                Toast.makeText(getApplicationContext(), "网络错误，请求课程表失败！", Toast.LENGTH_SHORT).show();
                if (courseListData == null || courseListData.getCount() == 0) {
                    showErrorLayout("请求课程表失败，请稍后重试");
                }
            }
        });
    }

}
