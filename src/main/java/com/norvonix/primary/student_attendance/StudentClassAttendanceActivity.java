/*
 * Shows one class's student attendance split into pages by attendance group, with radio buttons
 * switching between the pages. start passes the class id as an extra. onCreate binds the views and
 * then initData fetches the data, and initView runs only when the request succeeds, building one
 * fragment per non-empty list and wiring the radio buttons to the pager. The buttons' tags hold
 * each fragment's type, and the check listener maps a checked button back to the pager index of
 * the fragment with that type.
 */
package com.norvonix.primary.student_attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.view.NoScrollViewPager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 班级考勤详情
 */
public class StudentClassAttendanceActivity extends BasicAppCompatActivity {

    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    @BindView(R.id.viewPager)
    NoScrollViewPager viewPager;
    @BindView(R.id.radioButton_left)
    RadioButton radioButtonLeft;
    @BindView(R.id.radioButton_center)
    RadioButton radioButtonCenter;
    @BindView(R.id.radioButton_right)
    RadioButton radioButtonRight;
    @BindView(R.id.layout_progress)
    RelativeLayout layoutProgress;

    /**
     * Page order for the pager; its size, from 0 to 3, selects the button layout in initRadio.
     */
    private ArrayList<StudentClassAttendanceFragment> mFragmentList;
    private StudentClassAttendancePagerAdapter mAdapter;
    private StudentAttendanceData mData;

    private long mClassId;


    public static void start(Context context,long classId) {
        Intent starter = new Intent(context, StudentClassAttendanceActivity.class);
        starter.putExtra("classId",classId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_class_attendance);
        ButterKnife.bind(this);
        initLayout("",true,false,"");
        initData();
        initLayout("",true,false,"");
        viewPager.setNoScroll(true);

    }



    private void initData() {
        Intent intent = getIntent();
        if (intent !=null) {
            // Without a "classId" extra, the current class from UserDataManager is used; if
            // getIntent returns null, mClassId stays 0.
            mClassId = intent.getLongExtra("classId", UserDataManager.getInstance().getCurrentClassid());
        }
        mData = new StudentAttendanceData();
        requestAttendanceData(mClassId);
    }

    /**
     * 获取考勤数据
     */
    private void requestAttendanceData(long classId) {
        // Pages are built only from onMySuccess, after mData is filled, so initView never works on
        // an unparsed response.
        client.get(this, Macro.studentClassAttendance +"?classId=" + classId, new MyJsonResponse() {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                mData.parse(response);
                initView();
            }

            @Override
            public void onStart() {
                super.onStart();
                layoutProgress.setVisibility(View.VISIBLE);
                // The buttons stay hidden while loading; initRadio makes them visible again only
                // when there are two or three pages.
                radioGroup.setVisibility(View.GONE);
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                showErrorLayout("获取考勤数据失败，请稍后再试");
            }

            @Override
            public void onEnd() {
                super.onEnd();
                layoutProgress.setVisibility(View.GONE);

            }
        });
    }

    private void initView() {
        initFragment();
        initRadio();
    }

    private void initFragment() {
        mFragmentList = new ArrayList<>();
        StudentClassAttendanceFragment fragment;

        // Pages are added in the fixed order externs, residents, notMode, and empty lists are
        // skipped; if residents is empty, for example, externs is page 0 and notMode is page 1.
        if (!mData.getExterns().isEmpty()) {
            fragment = StudentClassAttendanceFragment.newInstance(mData.getExterns());
            mFragmentList.add(fragment);
        }
        if (!mData.getResidents().isEmpty()) {
            fragment = StudentClassAttendanceFragment.newInstance(mData.getResidents());
            mFragmentList.add(fragment);
        }
        if (!mData.getNotMode().isEmpty()) {
            fragment = StudentClassAttendanceFragment.newInstance(mData.getNotMode());
            mFragmentList.add(fragment);
        }
        if (mFragmentList.isEmpty()) {
            // When every list is empty, the screen shows a no-data message and no adapter is set;
            // initRadio then hides the buttons.
            showErrorLayout("该班级暂无考勤数据");
        } else {
            mAdapter = new StudentClassAttendancePagerAdapter(getSupportFragmentManager(), mFragmentList);
            viewPager.setAdapter(mAdapter);
        }
    }

    private void initRadio() {
        int size = mFragmentList.size();
        if (size == 0) {
            radioGroup.setVisibility(View.GONE);
        } else {
            radioGroup.setVisibility(View.VISIBLE);
            StudentClassAttendanceFragment fragment;
            // A single page needs no switching, so the group is hidden again and the button's
            // label becomes the screen title.
            if (size == 1) {
                radioButtonLeft.setVisibility(View.GONE);
                radioButtonRight.setVisibility(View.GONE);
                fragment = mFragmentList.get(0);
                setRadioButton(radioButtonCenter, fragment.getType());
                String title = radioButtonCenter.getText().toString();
                radioGroup.setVisibility(View.GONE);
                initLayout(title, true, false, "");
                radioButtonCenter.setChecked(true);
            } else if (size == 2) {
                radioButtonCenter.setVisibility(View.GONE);
                fragment = mFragmentList.get(0);
                // The left button is checked before the listener is attached, so no page change
                // fires; the pager already shows page 0, which matches the left button.
                radioButtonLeft.setChecked(true);
                setRadioButton(radioButtonLeft, fragment.getType());
                fragment = mFragmentList.get(1);
                setRadioButton(radioButtonRight, fragment.getType());

            } else if (size == 3) {
                radioButtonLeft.setChecked(true);
                fragment = mFragmentList.get(0);
                setRadioButton(radioButtonLeft, fragment.getType());
                fragment = mFragmentList.get(1);
                setRadioButton(radioButtonCenter, fragment.getType());
                fragment = mFragmentList.get(2);
                setRadioButton(radioButtonRight, fragment.getType());
            }

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    // The checked button's tag holds the type stored by setRadioButton; the pager
                    // moves to the first fragment whose getType equals it, and stays put if none
                    // matches.
                    int type = 0;
                    switch (checkedId) {
                        case R.id.radioButton_left:
                            type = (Integer) radioButtonLeft.getTag();
                            break;
                        case R.id.radioButton_center:
                            type = (Integer) radioButtonCenter.getTag();
                            break;
                        case R.id.radioButton_right:
                            type = (Integer) radioButtonRight.getTag();
                            break;
                        default:
                            return;
                    }
                    StudentClassAttendanceFragment fragment;
                    for (int i = 0; i < mFragmentList.size(); i++) {
                        fragment = mFragmentList.get(i);
                        if (fragment.getType() == type) {
                            viewPager.setCurrentItem(i);
                            break;
                        }
                    }

                }
            });
        }

    }


    /**
     * 按考勤类型设置按钮文字，并把类型存入 tag
     *
     * @param radioButton
     * @param type
     */
    private void setRadioButton(RadioButton radioButton, int type) {
        // The check listener reads this tag back to find the matching page. Type 0 is labelled as
        // day students, 1 as boarders and any other value as other.
        radioButton.setTag(type);
        switch (type) {
            case 0:
                radioButton.setText("走读");
                break;
            case 1:
                radioButton.setText("住校");
                break;

            default:
                radioButton.setText("其他");

                break;
        }

    }

    @OnClick(R.id.public_head_back)
    public void onViewClicked() {
        finish();
    }
}
