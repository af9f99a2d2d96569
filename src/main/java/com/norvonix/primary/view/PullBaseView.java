package com.norvonix.primary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Pull-to-refresh container around one scrolling view: pulling down at the top asks the listener for
 * a header refresh, pulling up at the bottom for a footer refresh, until the matching *Complete call.
 */
public abstract class PullBaseView<T extends View> extends LinearLayout {
    public interface OnRefreshListener {
        void onHeaderRefresh(PullBaseView view);

        void onFooterRefresh(PullBaseView view);
    }

    protected final T mContent;
    private final float mPull;
    private OnRefreshListener mListener;
    private boolean mCanPullDown = true, mCanPullUp = true, mHeaderBusy, mFooterBusy;
    private float mDownY;

    public PullBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mPull = 60 * context.getResources().getDisplayMetrics().density;
        mContent = createContent(context, attrs);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createContent(Context context, AttributeSet attrs);

    public void setOnRefreshListener(OnRefreshListener listener) { mListener = listener; }

    public void setCanPullDown(boolean can) { mCanPullDown = can; }

    public void setCanPullUp(boolean can) { mCanPullUp = can; }

    public void onHeaderRefreshComplete() { mHeaderBusy = false; }

    public void onFooterRefreshComplete() { mFooterBusy = false; }

    /** 1 = pull down at the top, -1 = pull up at the bottom, 0 = none. */
    private int pull(float dy) {
        if (mListener == null || mHeaderBusy || mFooterBusy) return 0;
        if (dy > mPull && mCanPullDown && !mContent.canScrollVertically(-1)) return 1;
        if (dy < -mPull && mCanPullUp && !mContent.canScrollVertically(1)) return -1;
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) mDownY = ev.getY();
        return ev.getAction() == MotionEvent.ACTION_MOVE && pull(ev.getY() - mDownY) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            int p = pull(ev.getY() - mDownY);
            if (p == 1) {
                mHeaderBusy = true;
                mListener.onHeaderRefresh(this);
            } else if (p == -1) {
                mFooterBusy = true;
                mListener.onFooterRefresh(this);
            }
        }
        return true;
    }
}
