/*
 * Binds the exams held in a TestData to rows showing title, time and publisher, with "发布人:" before
 * the publisher's name. Count and items are read live from TestData, so after TestData changes,
 * notifyDataSetChanged is enough to refresh the list.
 */
package com.norvonix.primary.achievement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvonix.primary.R;

public class TestAdapter extends BaseAdapter {
    private Context context;
    private TestData testData;
    /**
     * Scratch holder that each getView call overwrites.
     */
    private ViewHolder holder;

    public TestAdapter(Context context, TestData testData) {
        super();
        this.context = context;
        this.testData = testData;
    }

    @Override
    public int getCount() {
        return testData.getTestDataCount();
    }

    @Override
    public TestItem getItem(int position) {
        return testData.getTestItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it does not follow an item when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TestItem item = getItem(position);
        if (view == null) {
            // Inflating with a null parent means the root's layout parameters from the XML are not
            // applied.
            view = LayoutInflater.from(context).inflate(R.layout.item_test, null);
            // The text views are looked up inside this inner layout rather than from the row root.
            View itemView = view.findViewById(R.id.item_announce_layout);
            holder = new ViewHolder();
            holder.title = (TextView) itemView.findViewById(R.id.test_title);
            holder.time = (TextView) itemView.findViewById(R.id.publish_time);
            holder.publisher = (TextView) itemView.findViewById(R.id.publisher);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A missing item blanks all three fields, so a recycled row shows no stale text.
        if (item == null) {
            holder.title.setText("");
            holder.time.setText("");
            holder.publisher.setText("");
        } else {
            holder.title.setText(item.testName);
            holder.time.setText(item.time);
            holder.publisher.setText("发布人:" + item.publisher);
        }
        return view;
    }

    static class ViewHolder {
        TextView title;
        TextView time;
        TextView publisher;
    }

}
