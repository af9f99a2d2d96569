/*
 * Lays out every adapter row at once inside this vertical layout, with no scrolling and no view
 * recycling, so each row's view is created and kept. setAdapter and setDivider rebuild
 * immediately, and the registered observer rebuilds again whenever the adapter reports a change or
 * an invalidation. The click listeners are read only when a row is tapped, so they may be set
 * before or after the adapter.
 */
package com.norvonix.primary.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Non-scrolling list: a vertical LinearLayout holding one child per adapter row, rebuilt when the
 * adapter's data changes. Rows report clicks and long clicks through its own listeners.
 */
public class RigidListView extends LinearLayout {
    private ListAdapter mAdapter;
    private int mDividerHeight;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public interface OnItemClickListener {
        void onItemClick(View view, ListAdapter adapter, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, ListAdapter adapter, int position);
    }

    public RigidListView(Context context) {
        this(context, null);
    }

    public RigidListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Gap in pixels between rows. */
    public void setDivider(int height) {
        mDividerHeight = height;
        fill();
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old adapter stops its later changes from rebuilding this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        fill();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    private void fill() {
        // Every call drops all rows and asks the adapter for new ones with no view to reuse, so
        // the cost of each data change grows with the row count.
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            View row = mAdapter.getView(i, null, this);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, mAdapter, position);
                    }
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed when nobody listens.
                    if (mOnItemLongClickListener == null) {
                        return false;
                    }
                    mOnItemLongClickListener.onItemLongClick(v, mAdapter, position);
                    return true;
                }
            });
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The divider is a top margin on each row after the first: three rows with a divider
            // of 8 get margins of 0, 8 and 8.
            lp.topMargin = i > 0 ? mDividerHeight : 0;
            addView(row, lp);
        }
    }
}
