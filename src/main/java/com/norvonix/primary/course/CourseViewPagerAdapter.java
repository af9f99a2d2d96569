/*
 * Supplies ViewPager pages for a CourseDetailItem, one CourseFragment per day. Each fragment gets
 * its CourseDayItem under the "item" argument key, and the page titles are the day labels.
 */
package com.norvonix.primary.course;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CourseViewPagerAdapter extends FragmentStatePagerAdapter {

    CourseDetailItem mItem;
    List<CourseFragment> mList;

    public CourseViewPagerAdapter(FragmentManager fm, CourseDetailItem item) {
        super(fm);
        mItem = item;
    }

    /**
     * Built once, lazily, from the days present at the first getItem call. Later changes to mItem
     * do not rebuild the fragments, so new data needs a new adapter.
     */
    private void initList() {

        mList = new ArrayList<>();
        CourseDayItem item;

        for(int i = 0; i <mItem.getCount() ; i++){
            item = mItem.getItem(i);
            CourseFragment fragment = new CourseFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("item",item);
            fragment.setArguments(bundle);
            mList.add(fragment);
        }

    }

    @Override
    public Fragment getItem(int position) {

        if (mList == null){
            initList();
        }

        return mList.get(position);

    }

    @Override
    public int getCount() {
        // getCount reads mItem live, unlike the cached fragment list.
        return mItem.getCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        // The day label becomes the tab text.
        title = mItem.getItem(position).getDay();

        return title;
    }



}
