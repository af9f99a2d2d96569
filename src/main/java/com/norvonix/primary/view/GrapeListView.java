package com.norvonix.primary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** ListView that is as tall as all its rows, for use inside a ScrollView. */
public class GrapeListView extends ListView {

    public GrapeListView(Context context) {
        super(context);
    }

    public GrapeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
