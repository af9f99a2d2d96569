/*
 * Shows NewCourseItem rows as CourseItemView widgets. getView reuses or creates a view, hands it
 * the shared delete listener and the row's item, and tags it with its position. The list is kept
 * by reference, so changes made elsewhere appear after notifyDataSetChanged.
 */
package com.norvonix.primary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvonix.primary.common.util.CourseDeleteConfirmListener;
import com.norvonix.primary.model.NewCourseItem;
import com.norvonix.primary.view.CourseItemView;

import java.util.List;

/** One weekday's lessons in the course editor; a row's delete image reports (position, view, belong). */
public class NewCourseAdapter extends BaseAdapter {
    private final Context context;
    private final List<NewCourseItem> items;
    private final CourseDeleteConfirmListener listener;

    public NewCourseAdapter(Context context, List<NewCourseItem> items, CourseDeleteConfirmListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseItemView view = convertView != null ? (CourseItemView) convertView : new CourseItemView(context);
        view.setOnShowItemClick(listener);
        view.setData(items.get(position));
        // The tag is reset on every bind, so a recycled view always carries its current position.
        view.setTag(position);
        return view;
    }
}
