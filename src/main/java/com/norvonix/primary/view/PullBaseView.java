/*
 * Detects vertical pulls on a single child that the subclass creates, without moving or drawing
 * anything. onInterceptTouchEvent records where a touch starts. It takes over the gesture once the
 * finger has moved far enough toward an edge the child reports it is resting at. onTouchEvent then
 * fires the header or footer callback on release. The refreshing flag stops further pulls until
 * one of the complete methods clears it.
 */
package com.norvonix.primary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/** Holds a scrolling view; dragging down at its top asks for a header refresh, dragging up at its end for a footer refresh. */
public abstract class PullBaseView<T extends View> extends LinearLayout {

    public interface OnRefreshListener {
        void onHeaderRefresh(PullBaseView view);

        void onFooterRefresh(PullBaseView view);
    }

    protected final T mRefreshableView;
    private OnRefreshListener mListener;
    private boolean canPullDown = true, canPullUp = true, refreshing;
    private float downY;
    private final int slop;

    public PullBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Three times the system touch slop: with a slop of 8px, the finger must travel more than
        // 24px before a pull counts.
        slop = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
        // This runs inside this constructor, before any subclass field is initialised, so
        // implementations must build the view from their arguments alone.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    /** 1 for a pull down at the top, -1 for a pull up at the end, 0 for neither. */
    private int pull(float dy) {
        if (refreshing) return 0;
        if (dy > slop && canPullDown && isReadyForPullDown()) return 1;
        if (dy < -slop && canPullUp && isReadyForPullUp()) return -1;
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downY = e.getY();
        // Only moves are intercepted; once one qualifies, the rest of the gesture goes to
        // onTouchEvent instead of the child.
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && pull(e.getY() - downY) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            int pull = pull(e.getY() - downY);
            if (pull != 0 && mListener != null) {
                // Stays set until onHeaderRefreshComplete or onFooterRefreshComplete is called;
                // both clear this same flag, so either one ends a refresh of either kind.
                refreshing = true;
                if (pull > 0) mListener.onHeaderRefresh(this); else mListener.onFooterRefresh(this);
            }
        }
        return true;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void onHeaderRefreshComplete() {
        refreshing = false;
    }

    public void onFooterRefreshComplete() {
        refreshing = false;
    }

    public void setCanPullDown(boolean can) {
        canPullDown = can;
    }

    public void setCanPullUp(boolean can) {
        canPullUp = can;
    }
}
