/*
 * Uses the tab widget only for switching and keeps each tab's fragment in a separate container.
 * addTab gives TabHost a blank placeholder view and records the tag, fragment class and arguments.
 * Every tab change runs showTab, which hides the other visible fragments in that container and
 * then adds or shows the one tagged with the chosen tab. setup must run before addTab, because the
 * placeholder factory and showTab use the context, manager and container id it stores.
 * Transactions run only while the host is attached to a window, and on attach the current tab is
 * shown.
 */
package com.norvonix.primary.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

/**
 * TabHost whose tabs are fragments in a container outside it. Switching shows the chosen fragment
 * and hides the others (instead of detaching them), so fragments keep their views and state and
 * get onHiddenChanged.
 */
public class ShowHideFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
    /**
     * Each entry is {tag, fragment class, arguments}, in the order the tabs were added.
     */
    private final ArrayList<Object[]> mTabs = new ArrayList<>(); // {tag, Class, Bundle}
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private OnTabChangeListener mOnTabChangeListener;
    private boolean mAttached;

    public ShowHideFragmentTabHost(Context context) {
        super(context);
    }

    public ShowHideFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds the tab widget and the (empty) tab content frame when the layout lacks them. */
    public void setup(Context context, FragmentManager manager, int containerId) {
        // TabHost.setup requires children with these ids, so they are created here when the
        // inflated layout has none.
        if (findViewById(android.R.id.tabcontent) == null) {
            FrameLayout content = new FrameLayout(context);
            content.setId(android.R.id.tabcontent);
            addView(content, new FrameLayout.LayoutParams(0, 0));
        }
        if (findViewById(android.R.id.tabs) == null) {
            TabWidget tabs = new TabWidget(context);
            tabs.setId(android.R.id.tabs);
            addView(tabs, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        super.setup();
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
        // The host listens to itself; the listener that callers set is kept separately and is told
        // only after the fragment switch.
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        mOnTabChangeListener = l;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(mContext);
            }
        });
        mTabs.add(new Object[]{tabSpec.getTag(), clss, args});
        addTab(tabSpec);
    }

    /** Drops the tabs and their fragments, so tabs added again (refreshModule) build new fragments from the new modules. */
    @Override
    public void clearAllTabs() {
        if (mFragmentManager != null && !mFragmentManager.isDestroyed() && !mTabs.isEmpty()) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            for (Object[] t : mTabs) {
                Fragment f = mFragmentManager.findFragmentByTag((String) t[0]);
                if (f != null) ft.remove(f);
            }
            // Committing now removes the old fragments before any new tabs are added, so showTab
            // cannot find a stale fragment under a reused tag.
            ft.commitNowAllowingStateLoss();
        }
        mTabs.clear();
        super.clearAllTabs();
    }

    @Override
    public void onTabChanged(String tabId) {
        if (mAttached) {
            showTab(tabId);
        }
        if (mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(tabId);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        showTab(getCurrentTabTag());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    private void showTab(String tag) {
        Object[] tab = null;
        for (Object[] t : mTabs) {
            if (t[0].equals(tag)) {
                tab = t;
            }
        }
        // Nothing changes for a tag missing from mTabs, such as one added through the plain
        // addTab, nor when there is no class or the manager is gone.
        if (tab == null || tab[1] == null || mFragmentManager == null || mFragmentManager.isDestroyed()) {
            return;
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        for (Fragment f : mFragmentManager.getFragments()) {
            // Only fragments in this container are hidden, and only those still visible, so
            // fragments elsewhere in the manager are untouched.
            if (f != null && f.getId() == mContainerId && !tag.equals(f.getTag()) && !f.isHidden()) {
                ft.hide(f);
            }
        }
        Fragment current = mFragmentManager.findFragmentByTag(tag);
        if (current == null) {
            // The first visit builds the fragment from its class name and arguments; later visits
            // reuse the one found by its tag.
            ft.add(mContainerId, Fragment.instantiate(mContext, ((Class<?>) tab[1]).getName(), (Bundle) tab[2]), tag);
        } else if (current.isHidden()) {
            ft.show(current);
        }
        ft.commitNowAllowingStateLoss();
    }
}
