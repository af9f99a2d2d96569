/*
 * Lays out a header label, the child view and a footer label in a column, with both labels zero
 * tall at rest. A downward drag begun while the child is at its top is taken over by
 * onInterceptTouchEvent. onTouchEvent then grows the header with the finger and starts a refresh
 * when the finger is released past the threshold. onReachEnd opens the footer instead. A single
 * mRefreshing flag covers both kinds, so while either is running the other cannot start, and
 * onRefreshComplete closes both labels.
 */
package com.norvonix.primary.view.xgridview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical container: a pull-down header, the refreshable view and a loading footer. Pulling the
 * view down past the threshold while it is at its top calls onPullDownToRefresh; a subclass calls
 * onReachEnd when its last item shows, which calls onPullUpToRefresh. onRefreshComplete resets.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mThreshold;
    private final int mTouchSlop;
    private float mDownY;
    private boolean mPulling;
    private boolean mRefreshing;
    private CharSequence mLastUpdated = "";
    private OnRefreshListener2<T> mListener;

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface ILoadingLayout {
        void setLastUpdatedLabel(CharSequence label);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The threshold is 60dp. At density 2 that is a 120px header, which takes 240px of finger
        // travel because the header grows at half the drag.
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = label(context);
        mFooter = label(context);
        // Called from this constructor before subclass fields exist, so subclasses must build the
        // view from the arguments only.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                // The label is stored for the next header update, where it becomes a second line
                // under the state text; null clears it. Every proxy writes this same field.
                mLastUpdated = label == null ? "" : label;
            }
        };
    }

    /** Shows the refreshing header and calls onPullDownToRefresh, as a completed pull does. */
    public void setRefreshing() {
        if (mRefreshing || mListener == null) {
            return;
        }
        mRefreshing = true;
        header("正在刷新...", mThreshold);
        mListener.onPullDownToRefresh(this);
    }

    protected void onReachEnd() {
        if (mRefreshing || mListener == null) {
            return;
        }
        mRefreshing = true;
        mFooter.setText("加载中...");
        // The footer opens to two thirds of the threshold, which is 40dp.
        mFooter.getLayoutParams().height = mThreshold * 2 / 3;
        mFooter.requestLayout();
        mListener.onPullUpToRefresh(this);
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        header("下拉刷新", 0);
        mFooter.getLayoutParams().height = 0;
        mFooter.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshing && mListener != null
                && ev.getY() - mDownY > mTouchSlop && isReadyForPullStart()) {
            // A pull needs a listener, no refresh in progress, a downward drag beyond the touch
            // slop and the child at its top. Once set, the flag stays until the next down, or
            // until onTouchEvent sees an up or cancel.
            mPulling = true;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPulling) {
            // Gestures that did not become a pull get the plain LinearLayout handling.
            return super.onTouchEvent(ev);
        }
        int pull = (int) Math.max(0, (ev.getY() - mDownY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                header(pull >= mThreshold ? "释放立即刷新" : "下拉刷新", pull);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                header("下拉刷新", 0);
                // A cancel only closes the header; a refresh starts only on a real release past
                // the threshold.
                if (pull >= mThreshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    setRefreshing();
                }
                break;
        }
        return true;
    }

    private void header(String state, int height) {
        // Each update rewrites the whole text, so a label set through the proxy appears from the
        // next update on.
        mHeader.setText(TextUtils.isEmpty(mLastUpdated) ? state : state + "\n" + mLastUpdated);
        mHeader.getLayoutParams().height = height;
        mHeader.requestLayout();
    }

    private static TextView label(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(0xff999999);
        return tv;
    }
}
