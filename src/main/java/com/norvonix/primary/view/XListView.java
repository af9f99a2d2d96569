/*
 * Translates one IXListViewListener into the parent's separate refresh and load-more listeners.
 * Every change to the listener or to the load-more switch rebuilds both, so the two setters may be
 * called in either order.
 */
package com.norvonix.primary.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull-to-refresh list with a load-more footer under the XListView API: one listener for both,
 * stopRefresh/stopLoadMore to end them. The header takes list position 0.
 */
public class XListView extends NoScrollPullRefreshListView {
    private IXListViewListener mListener;
    private boolean mLoadEnable;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullLoadEnable(boolean enable) {
        mLoadEnable = enable;
        bind();
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
        bind();
    }

    private void bind() {
        setOnRefreshListener(mListener == null ? null : new OnRefreshListener() {
            @Override
            public void onRefresh() {
                mListener.onRefresh();
            }
        });
        // Load-more is wired only when a listener exists and loading is enabled; otherwise the
        // parent gets null, as it does for refresh when there is no listener.
        setOnLoadMoreListener(mListener == null || !mLoadEnable ? null : new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mListener.onLoadMore();
            }
        });
    }

    public void stopRefresh() {
        onRefreshComplete();
    }

    public void stopLoadMore() {
        onLoadMoreComplete(true);
    }
}
