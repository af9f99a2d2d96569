/*
 * Builds the inner GridView from the XML attributes and feeds the base class its two signals.
 * isReadyForPullStart says when a pull-down may begin. A scroll listener calls onReachEnd when
 * scrolling stops with the last item in view.
 */
package com.norvonix.primary.view.xgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/** Pull-to-refresh GridView: the XML attributes (numColumns, spacing...) go to the inner grid. */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        this(context, null);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With 20 items, stopping with position 19 visible triggers onReachEnd; an empty
                // grid never does.
                if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                        && view.getLastVisiblePosition() >= view.getCount() - 1) {
                    onReachEnd();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView grid = new GridView(context, attrs);
        // Any android:id in the attributes is also applied to the grid, so clearing it keeps the
        // inner grid from sharing the id of its outer view.
        grid.setId(View.NO_ID);
        return grid;
    }

    @Override
    protected boolean isReadyForPullStart() {
        GridView grid = getRefreshableView();
        View first = grid.getChildAt(0);
        // An empty grid counts as being at its top; otherwise the first item must be visible with
        // its top not above the grid's top padding.
        return grid.getCount() == 0 || (grid.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= grid.getPaddingTop());
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
