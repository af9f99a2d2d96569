package com.norvonix.primary.cook;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.norvonix.primary.R;

/** Header of CookListView: holds the LinearLayout detail_cooklistview_header that the list measures. */
public class CookListViewHeader extends RelativeLayout {

    public CookListViewHeader(Context context) {
        super(context);
        addView(LayoutInflater.from(context).inflate(R.layout.cook_listview_header, this, false));
    }
}
