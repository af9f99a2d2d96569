/*
 * Extends ListView with a fixed header of component shortcuts and a footer that drives paged
 * loading. The list registers itself as its own scroll listener. It forwards scroll positions to
 * the listener set through setOnScrollListener, and when scrolling goes idle at the bottom it asks
 * the OnLoadMoreListener for more data. mLoading and mAllLoaded gate those requests, and
 * onLoadMoreComplete is the call that clears mLoading and updates the footer. Call setAdapter with
 * a BaseAdapter before any load finishes, because the completion path notifies that adapter.
 */
package com.norvonix.primary.school;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.norvonix.primary.R;

public class MainSchoolListView extends ListView implements AbsListView.OnScrollListener {
    private static final int SCROLLBACK_HEADER = 0;
    private LinearLayout footerView;
    private ProgressBar footerProgressBar;
    private TextView footerTextview;
    // -- header view
    private MainSchoolListViewHeader mHeaderView;
    private RelativeLayout mHeaderViewContent;
    /**
     * Measured content height of the header; it stays 0 until the first layout pass has run.
     */
    private int mHeaderViewHeight;
    // header view content, use it to calculate the Header's
    // height.
    private int mScrollBack;
    private Scroller mScroller; // used for scroll back
    private OnScrollListener mScrollListener; // user's scroll listener
    private BaseAdapter mAdapter = null;
    private OnLoadMoreListener mOnLoadMoreListener;
    private OnRefreshListener mOnRefreshListener;
    /**
     * True from the moment onLoadMore is called until onLoadMoreComplete runs, which blocks
     * duplicate requests.
     */
    private boolean mLoading = false;
    /**
     * Set once the caller reports no more data; it stays true until a new BaseAdapter is set.
     */
    private boolean mAllLoaded = false;

    /**
     * Wrap-content parameters used for both footer children.
     */
    public LinearLayout.LayoutParams layoutParamsWW = null;

    public MainSchoolListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public MainSchoolListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public MainSchoolListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initWithContext(context);
    }


    public MainSchoolListViewHeader getmHeaderView() {
        return mHeaderView;
    }

    public void setmHeaderView(MainSchoolListViewHeader mHeaderView) {
        this.mHeaderView = mHeaderView;
    }

    private void initWithContext(Context context) {

        mScroller = new Scroller(context, new DecelerateInterpolator());
        // The list needs the scroll events itself and passes scroll
        // events on to the user's listener (as a proxy).
        super.setOnScrollListener(this);

        // init header view
        mHeaderView = new MainSchoolListViewHeader(context);
        mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.mainschool_listview_header);
        // Added in the constructor, so the header exists before any adapter is set.
        addHeaderView(mHeaderView);

        // init header height
        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Reads the content height once after layout and then unregisters, so
                        // later layouts do not update it.
                        mHeaderViewHeight = mHeaderViewContent.getHeight();
                        getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });
        updateHeaderHeight();

        layoutParamsWW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        footerView = new LinearLayout(context);
        footerView.setOrientation(LinearLayout.HORIZONTAL);
        footerView.setGravity(Gravity.CENTER);

        footerTextview = new TextView(context);
        footerTextview.setGravity(Gravity.CENTER_VERTICAL);
        footerTextview.setTextColor(0xffe96164);
        footerTextview.setTextSize(15);
        footerTextview.setHeight(30);
        // Small progress spinner, hidden until a load starts.
        footerProgressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleSmall);
        footerProgressBar.setVisibility(View.GONE);
        footerView.addView(footerProgressBar, layoutParamsWW);
        footerView.addView(footerTextview, layoutParamsWW);

        footerTextview.setText("更多...");
        footerView.setVisibility(View.GONE);
        // Added as non-selectable with no data, and hidden until a load begins.
        addFooterView(footerView, null, false);

    }

    public void setPullLoadEnable(boolean enable) {

    }

    public void setRefreshTime(String time) {

    }

    /**
     * Only listeners that implement OnXScrollListener receive this callback; plain
     * OnScrollListener ones are skipped.
     */
    private void invokeOnScrolling() {
        if (mScrollListener instanceof OnXScrollListener) {
            OnXScrollListener l = (OnXScrollListener) mScrollListener;
            l.onXScrolling(this);
        }
    }

    /**
     * It only makes the header visible and scrolls the list to its first row, which is the header.
     */
    private void updateHeaderHeight() {
        mHeaderView.setVisibility(View.VISIBLE);
        setSelection(0);
    }

    /**
     * While the scroller still has offset to compute, it requests another redraw and notifies an
     * OnXScrollListener, so frames keep coming until the scroller finishes.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {

            }
            postInvalidate();
            invokeOnScrolling();
        }
        super.computeScroll();
    }

    /**
     * Stores the caller's listener instead of replacing this list as the real listener, which
     * would stop load-more detection.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    /**
     * State changes are not forwarded to mScrollListener; only onScroll is.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                // A fling hides the footer, including the end-of-data message.
                footerView.setVisibility(View.GONE);
                break;
            case OnScrollListener.SCROLL_STATE_IDLE:
                // Triggers only when the list is not at its top and the last row is visible, so a
                // list that fits on screen never triggers. getCount includes the header and
                // footer: with 10 items the count is 12, and the check needs last visible position
                // 11, the footer.
                if (view.getFirstVisiblePosition() != 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (mOnLoadMoreListener != null && !mLoading && !mAllLoaded) {
                        mLoading = true;
                        footerProgressBar.setVisibility(View.VISIBLE);
                        footerView.setVisibility(View.VISIBLE);
                        footerTextview.setText(" 加载中...");
                        mOnLoadMoreListener.onLoadMore();
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
        // send to user's listener
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    /**
     * have true means a page arrived: the adapter is notified and the footer is hidden, with its
     * spinner and loading text preset for the next load. have false leaves the footer as it is and
     * shows the end message; mAllLoaded then blocks further requests.
     */
    public void onLoadMoreComplete(boolean have) {
        mLoading = false;
        mAllLoaded = !have;
        if (have) {
            // mAdapter is set only through the BaseAdapter overload below.
            mAdapter.notifyDataSetChanged();
            footerProgressBar.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
            footerTextview.setText("加载中...");
        } else {
            footerProgressBar.setVisibility(View.GONE);
            footerTextview.setText("全部内容已经加载完成咯~");
        }
    }

    /**
     * An overload of setAdapter, not an override. Only calls through this one record mAdapter and
     * clear mAllLoaded, so a new data set can page again.
     */
    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
        mAllLoaded = false;
        super.setAdapter(mAdapter);
    }

    /**
     * Returns 0 before the header's first layout.
     */
    public int getHeaderViewHeight() {
        return mHeaderViewHeight;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * you can listen ListView.OnScrollListener or this one. it will invoke
     * onXScrolling while the scroller is animating.
     */
    public interface OnXScrollListener extends OnScrollListener {
        void onXScrolling(View view);
    }

    /**
     * implements this interface to get load more event.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

}
