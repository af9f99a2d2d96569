package com.norvonix.primary.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** PullBaseView around a RecyclerView. */
public class PullRecyclerView extends PullBaseView<RecyclerView> {
    public PullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createContent(Context context, AttributeSet attrs) {
        return new RecyclerView(context);
    }

    public void setAdapter(RecyclerView.Adapter adapter) { mContent.setAdapter(adapter); }

    public void setLayoutManager(RecyclerView.LayoutManager manager) { mContent.setLayoutManager(manager); }
}
