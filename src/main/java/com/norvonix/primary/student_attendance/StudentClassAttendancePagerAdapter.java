/*
 * Pages a ViewPager over a list of StudentClassAttendanceFragment supplied by the caller; page i
 * is the fragment at index i.
 */
package com.norvonix.primary.student_attendance;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** The pages of one class's attendance, one fragment per student category. */
public class StudentClassAttendancePagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<StudentClassAttendanceFragment> mList;

    public StudentClassAttendancePagerAdapter(FragmentManager fm, ArrayList<StudentClassAttendanceFragment> list) {
        super(fm);
        mList = list;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment is already attached for the
        // position, so the list's instance is used the first time only.
        return mList.get(position);
    }

    @Override
    public int getCount() {
        // The page count follows the list size, so the list has to stay the same length while the
        // pager uses it.
        return mList.size();
    }
}
