/*
 * Shows the school's student attendance as two pages, one built for PageType.EXTERN and one for
 * PageType.RESIDENT. The pages sit in a pager and are switched only through a two-button radio
 * group. onCreate binds the views, builds both fragments and then wires the radio group and the
 * pager adapter. The left button, checked first, matches page 0, the extern page, and the right
 * button matches page 1. The back control finishes the activity, ignoring rapid repeat taps.
 */
package com.norvonix.primary.student_attendance;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.view.NoScrollViewPager;

import java.util.ArrayList;

public class StudentSchoolAttendanceActivity extends BasicAppCompatActivity {

    @BindView(R.id.public_head_back)
    ImageView publicHeadBack;

    @BindView(R.id.radioButton_left)
    RadioButton radioButtonLeft;

    @BindView(R.id.radioButton_right)
    RadioButton radioButtonRight;

    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;

    @BindView(R.id.viewPager)
    NoScrollViewPager viewPager;

    /**
     * This one list is shared with the pager adapter. Its order defines the page indexes used in
     * onCheckedChanged: 0 is extern, 1 is resident.
     */
    private ArrayList<StudentSchoolAttendanceFragment> fragments = new ArrayList<>();
    private PagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_school_attendance);
        ButterKnife.bind(this);

        initLayout("", true, false, "");
        // The fragments must exist before setView, because setView hands this list to the pager
        // adapter.
        initFragment();
        setView();
        // Paging is meant to follow the radio buttons, which call setCurrentItem.
        viewPager.setNoScroll(true);
    }

    private void initFragment() {
        // Clearing first keeps the list at exactly two pages even if this method runs again.
        fragments.clear();
        fragments.add(StudentSchoolAttendanceFragment
                .newInstance(StudentSchoolAttendanceFragment.PageType.EXTERN));
        fragments.add(StudentSchoolAttendanceFragment
                .newInstance(StudentSchoolAttendanceFragment.PageType.RESIDENT));
    }

    private void setView() {
        // The left button is checked before the listener is attached, so this does not trigger a
        // page change. The pager starts on item 0, which already matches the left button.
        radioButtonLeft.setChecked(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // A checked id other than the two buttons leaves the page unchanged.
                switch (checkedId) {
                    case R.id.radioButton_left:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.radioButton_right:
                        viewPager.setCurrentItem(1);
                        break;
                    default:
                        break;
                }
            }
        });
        mAdapter = new PagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(mAdapter);
    }

    @OnClick(R.id.public_head_back)
    public void onViewClicked(View view) {
        // 防止多次快速点击
        if (!Util.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.public_head_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the already-built fragments by index instead of creating them, so getItem must match
     * the shared list's order.
     */
    private static class PagerAdapter extends FragmentPagerAdapter {

        private ArrayList<StudentSchoolAttendanceFragment> fragments;

        public PagerAdapter(@NonNull FragmentManager fm, @NonNull ArrayList<StudentSchoolAttendanceFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
