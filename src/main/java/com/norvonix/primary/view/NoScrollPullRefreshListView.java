/*
 * Keeps a ListView's pull-to-refresh header and load-more footer as plain TextViews that are shown
 * or hidden by changing their layout height. onTouchEvent tracks the vertical drag from the last
 * down, grows the header by half that distance, and on release past mThreshold calls refresh().
 * onScrollStateChanged starts a load when scrolling stops at the last position. The flags
 * mRefreshing and mLoading block repeats until the caller reports back through onRefreshComplete
 * or onLoadMoreComplete.
 */
package com.norvonix.primary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down header row (position 0) and a load-more footer. Pulling past the
 * threshold at the top calls OnRefreshListener (until onRefreshComplete); stopping a scroll with
 * the last row visible calls OnLoadMoreListener (until onLoadMoreComplete).
 */
public class NoScrollPullRefreshListView extends ListView implements AbsListView.OnScrollListener {
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mThreshold;
    private float mDownY = -1;
    private int mPull;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mHasMore = true;
    private OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public NoScrollPullRefreshListView(Context context) {
        this(context, null);
    }

    public NoScrollPullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The threshold is 60 dp in pixels. For example, density 2 gives 120 px, which a pull
        // reaches after a 240 px drag because mPull is half the drag.
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = label(context, "下拉刷新");
        mFooter = label(context, "加载中...");
        // Passing false as isSelectable keeps the header and footer from being selected or clicked
        // like data rows.
        addHeaderView(mHeader, null, false);
        addFooterView(mFooter, null, false);
        // The view registers itself as its own scroll listener. Since a ListView holds a single
        // scroll listener, a later setOnScrollListener would replace this one and stop load-more.
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /** Shows the refreshing header and calls the refresh listener, as a completed pull does. */
    public void refresh() {
        // Ignored while a refresh is running or when no listener is set, so the header never
        // expands without a callback to end it.
        if (mRefreshing || mOnRefreshListener == null) {
            return;
        }
        mRefreshing = true;
        mHeader.setText("正在刷新...");
        height(mHeader, mThreshold);
        // Scrolls to position 0 so the expanded refreshing header is visible.
        setSelection(0);
        mOnRefreshListener.onRefresh();
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        // After a refresh, load-more is allowed again even if an earlier load reported no more
        // rows.
        mHasMore = true;
        mHeader.setText("下拉刷新");
        height(mHeader, 0);
    }

    public void onLoadMoreComplete(boolean hasMore) {
        mLoading = false;
        mHasMore = hasMore;
        mFooter.setText("没有更多了");
        // When more rows exist the footer collapses to 0, so the end label only shows when hasMore
        // is false. With a 120 px threshold the footer is 80 px tall.
        height(mFooter, hasMore ? 0 : mThreshold * 2 / 3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRefreshing || mOnRefreshListener == null) {
                    break;
                }
                // If no down was recorded (mDownY is -1 after an up or cancel), this first move
                // becomes the origin, so dy starts at 0.
                if (mDownY < 0) {
                    mDownY = ev.getY();
                }
                float dy = ev.getY() - mDownY;
                // A pull only counts when dragging downward while the first row is at the top and
                // not scrolled partly off.
                if (dy > 0 && getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0)) {
                    // On the first frame of a pull, a cancel goes to the ListView so it drops its
                    // own scroll and press tracking. After that, the moves are consumed here.
                    if (mPull == 0) {
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // The value is at least 1, so mPull > 0 marks a pull in progress even for a
                    // drag under 2 px, where dy / 2 would truncate to 0.
                    mPull = Math.max(1, (int) (dy / 2));
                    mHeader.setText(mPull >= mThreshold ? "释放立即刷新" : "下拉刷新");
                    height(mHeader, mPull);
                    return true;
                }
                // Dragging back up, or the list leaving the top, ends the pull and collapses the
                // header without refreshing.
                if (mPull > 0) {
                    mPull = 0;
                    mHeader.setText("下拉刷新");
                    height(mHeader, 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                // The decision is taken before mPull is reset. The header collapses, and refresh()
                // expands it again to mThreshold only when the pull reached it.
                if (mPull > 0 && !mRefreshing) {
                    boolean go = mPull >= mThreshold;
                    mPull = 0;
                    height(mHeader, 0);
                    if (go) {
                        refresh();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A load needs an idle list, no load running, more rows, a listener, at least one data row
        // beyond the header and footer, and the footer position visible.
        if (scrollState == SCROLL_STATE_IDLE && !mLoading && mHasMore && mOnLoadMoreListener != null
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() >= getCount() - 1) {
            mLoading = true;
            mFooter.setText("加载中...");
            height(mFooter, mThreshold * 2 / 3);
            mOnLoadMoreListener.onLoadMore();
        }
    }

    /**
     * Left empty; only scroll-state changes matter here.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Labels start centered, grey and at height 0, so they stay hidden until a pull or load sets a
     * height.
     */
    private static TextView label(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(0xff999999);
        height(tv, 0);
        return tv;
    }

    private static void height(TextView tv, int h) {
        // New params are created only when the view has none yet, which happens before it is added
        // to the list.
        ViewGroup.LayoutParams lp = tv.getLayoutParams() != null ? tv.getLayoutParams() : new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h);
        lp.height = h; // the list's own params keep the header/footer view type, so it is never recycled as a row
        tv.setLayoutParams(lp);
    }
}
