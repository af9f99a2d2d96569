/*
 * Shows a CourseDetailItem as a list with one row per day. Each row is titled with the day label
 * and holds one inflated detail view per sub item, showing its desc and value. Count and items
 * come from the detail item, which setCourseDetailItem can swap. Rows are built fresh on every
 * getView call, so the sub item views always match the day at that position.
 */
package com.norvonix.primary.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonix.primary.R;

import java.util.List;

public class CourseHeadAdapter extends BaseAdapter {


    private Context context;
    private CourseDetailItem courseDetailItem;

    public CourseHeadAdapter(Context context, CourseDetailItem courseDetailItem) {
        this.context = context;
        this.courseDetailItem = courseDetailItem;
    }

    /**
     * Only replaces the backing item; the caller must tell the list to redraw for the change to
     * show.
     */
    public void setCourseDetailItem(CourseDetailItem courseDetailItem) {
        this.courseDetailItem = courseDetailItem;
    }

    @Override
    public int getCount() {
        return courseDetailItem.getCount();
    }

    @Override
    public Object getItem(int position) {
        return courseDetailItem.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private ViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The loop below calls item.getList() before the null branch further down is reached, so
        // the position must be in range.
        CourseDayItem item = (CourseDayItem) getItem(position);
        // The recycled view is not reused: each row is inflated with its own sub items
        View itemView = null;
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_cook, null);
            LinearLayout linerLayout = (LinearLayout)itemView.findViewById(R.id.layout_cookdetail);
            holder = new ViewHolder();
            holder.leftTitle = (TextView) linerLayout.findViewById(R.id.cook_detail_itemtitle);
            List<CourseSubItem> subItems = item.getList();
            for(int i = 0; i < subItems.size(); i++) {
                CourseSubItem subitem = subItems.get(i);
                // Each sub item gets its own detail layout with the image hidden, its title set
                // from desc and its content from value. The layouts are appended to the row's
                // container in list order.
                LinearLayout detailLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_cookdetail,null);
                ImageView cookImage = (ImageView) detailLayout.findViewById(R.id.cook_image);
                cookImage.setVisibility(View.GONE);
                TextView texttitle = (TextView) detailLayout.findViewById(R.id.cook_itle);
                texttitle.setText(subitem.desc);
                TextView textcontent = (TextView) detailLayout.findViewById(R.id.cook_content);
                textcontent.setText(subitem.value);
                linerLayout.addView(detailLayout);
            }
            holder.layout = linerLayout;
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        if (item == null) {
            holder.leftTitle.setText("");
        } else {
            // The row title is the day label of that CourseDayItem.
            holder.leftTitle.setText(item.getDay());
        }
        return itemView;
    }

    static class ViewHolder {
        TextView leftTitle;
        LinearLayout layout;
    }
}
