/*
 * Lists course-plan entries from a CourseListData, one ListView row per entry. Count and item
 * lookup are delegated to that data object, so the adapter keeps no copy of its own. getView
 * inflates a row once, caches its five text views in a ViewHolder stored as the row's tag, and
 * refills them for each position.
 */
package com.norvonix.primary.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.util.Util;

public class CourseAdapter extends BaseAdapter {

    private Context context;

    private CourseListData courseListData;

    public CourseAdapter(Context context, CourseListData courseListData){
        this.context = context;
        this.courseListData = courseListData;

    }

    @Override
    public int getCount() {
        // The count is read from the backing list each time, so items added or removed there
        // change the row count on the next layout pass.
        return courseListData.getCount();
    }

    @Override
    public Object getItem(int position) {

        return courseListData.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids do not stay with an entry when the data changes.
        return position;
    }

    private ViewHolder holder;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // getItem yields null for an out-of-range position, which the branch below handles by
        // blanking the row.
        CourseDetailItem item = (CourseDetailItem) getItem(position);

        if(convertView==null){
            // The text views sit inside the layout_list_announce child, so lookups go through that
            // child. The holder is tagged on the root so a recycled row can skip these lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_point, null);
            View view = convertView.findViewById(R.id.layout_list_announce);
            holder = new ViewHolder();

            holder.title = (TextView) view.findViewById(R.id.announce_title);
            holder.time = (TextView) view.findViewById(R.id.announce_time);
            holder.content = (TextView) view.findViewById(R.id.point_content);
            holder.type = (TextView) view.findViewById(R.id.announce_type);
            holder.name = (TextView) view.findViewById(R.id.publish_name);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        if (item == null) {
            holder.title.setText("");
            holder.time.setText("");
            holder.content.setText("");
            holder.type.setText("");
            holder.name.setText("");
        } else {
            // The publish time is formatted by Util for display. The content line joins the begin
            // and end times with "--" and adds the fixed label.
            holder.time.setText(Util.getRightDisplayTime(item.getPublish_time()));
            holder.title.setText("课程表");
            holder.content.setText(item.getBegin_time()+"--"+item.getEnd_time()+ "课程表");
            holder.type.setText("课程表");
            holder.name.setText(item.getPublisher_name());
        }
        return convertView;
    }

    class ViewHolder{
        TextView title;
        TextView time;
        TextView content;
        TextView type;
        TextView name;
    }
}
