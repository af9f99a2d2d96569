/*
 * Renders exam results stored as one flat list of strings, six per row. Each row holds subject,
 * score, class average, grade average, class rank and grade rank, in that order. getCount divides
 * the list size by six. getView reads the six entries that start at position × 6 and reuses row
 * views through a ViewHolder kept in the view's tag.
 */
package com.norvonix.primary.achievement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvonix.primary.R;

import java.util.ArrayList;
import java.util.List;

public class ResultAdapter extends BaseAdapter {
    private List<String> dataList = new ArrayList<String>();
    private Context mContext;
    /**
     * Scratch holder that each getView call overwrites. No row keeps it.
     */
    private ViewHolder mViewHolder;

    class ViewHolder {
        TextView subject;
        TextView score;
        TextView class_avg;
        TextView grade_avg;
        TextView class_rank;
        TextView grade_rank;
    }

    public ResultAdapter(Context context, List<String> dataList) {
        super();
        this.mContext = context;
        // The list is held by reference, so the adapter shows whatever list the caller passed in.
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // Integer division drops any partial row. For example, 14 strings give 2 rows, and the
        // last 2 strings are never shown.
        return this.dataList.size() / 6;
    }

    @Override
    public Object getItem(int position) {
        // Rows cannot be read back through the adapter, because this always returns null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new view gets its TextViews looked up. A recycled view brings its holder in the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_result, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.subject = (TextView) convertView.findViewById(R.id.item_result_tv_subject);
            mViewHolder.score = (TextView) convertView.findViewById(R.id.item_result_tv_score);
            mViewHolder.class_avg = (TextView) convertView.findViewById(R.id.item_result_tv_class_average);
            mViewHolder.grade_avg = (TextView) convertView.findViewById(R.id.item_result_tv_grade_average);
            mViewHolder.class_rank = (TextView) convertView.findViewById(R.id.item_result_tv_class_rank);
            mViewHolder.grade_rank = (TextView) convertView.findViewById(R.id.item_result_tv_grade_rank);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Example: position 2 reads indexes 12 through 17.
        int pos = position * 6;
        mViewHolder.subject.setText(this.dataList.get(pos));
        mViewHolder.score.setText(this.dataList.get(pos + 1));
        mViewHolder.class_avg.setText(this.dataList.get(pos + 2));
        mViewHolder.grade_avg.setText(this.dataList.get(pos + 3));
        mViewHolder.class_rank.setText(this.dataList.get(pos + 4));
        mViewHolder.grade_rank.setText(this.dataList.get(pos + 5));
        return convertView;
    }

}
