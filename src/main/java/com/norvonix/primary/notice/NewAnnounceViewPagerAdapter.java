/*
 * Pages of the notice-recipient picker, one per given fragment, in list order. The list is kept as
 * passed, not copied.
 */
package com.norvonix.primary.notice;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 选择通知对象的各页（老师、班级、分组、学生），标签文字是各页的 title。
 */
public class NewAnnounceViewPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<AnnounceBaseFragment> fragments;

    public NewAnnounceViewPagerAdapter(FragmentManager fm, ArrayList<AnnounceBaseFragment> fragments) {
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

    @Override
    public CharSequence getPageTitle(int position) {
        // The tab text is the fragment's title field, so each fragment needs it set before the
        // tabs are built.
        return fragments.get(position).title;
    }
}
