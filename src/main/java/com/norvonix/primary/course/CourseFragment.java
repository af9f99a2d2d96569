/*
 * Builds one day's view in code rather than from a layout: a ScrollView around a vertical
 * LinearLayout. It reads the day from the "item" argument and inflates one item_cookdetail row for
 * each entry, setting its title to desc and its content to value. Without arguments or an item, it
 * returns an empty scroll view.
 */
package com.norvonix.primary.course;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvonix.primary.R;

/** One day of a course table (argument "item", a CourseDayItem): a row per lesson, time then content. */
public class CourseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getContext());
        LinearLayout rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        // 16 dp of side and bottom padding, converted to pixels by the screen density and
        // truncated.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        rows.setPadding(pad, 0, pad, pad);
        scroll.addView(rows);
        CourseDayItem day = getArguments() == null ? null : (CourseDayItem) getArguments().getSerializable("item");
        for (int i = 0; day != null && i < day.getCount(); i++) {
            // Inflating with rows as parent but not attaching applies the row layout's own
            // LayoutParams, and addView below attaches the row in order.
            View row = inflater.inflate(R.layout.item_cookdetail, rows, false);
            ((TextView) row.findViewById(R.id.cook_itle)).setText(day.getItem(i).desc);
            ((TextView) row.findViewById(R.id.cook_content)).setText(day.getItem(i).value);
            rows.addView(row);
        }
        return scroll;
    }
}
