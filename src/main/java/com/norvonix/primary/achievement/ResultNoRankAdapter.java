/*
 * Renders results stored as one flat list of strings, four per row: subject, score, class average
 * and grade average. getCount divides the list size by four. getView fills a recycled or newly
 * inflated row from the four entries that start at position × 4, using a ViewHolder kept in the
 * view's tag.
 */
package com.norvonix.primary.achievement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.manager.UserDataManager;

import java.util.ArrayList;
import java.util.List;

public class ResultNoRankAdapter extends BaseAdapter {
    private List<String> dataList = new ArrayList<String>();
    private Context mContext;
    /**
     * Scratch holder that each getView call overwrites.
     */
    private ViewHolder mViewHolder;
    private int SchoolType;
    private int role;

    class ViewHolder {
        TextView subject;
        TextView score;
        TextView class_avg;
        TextView grade_avg;
    }

    public ResultNoRankAdapter(Context context, List<String> dataList) {
        super();
        this.mContext = context;
        // The list is held by reference. DetailTestNoRankActivity builds a new adapter for each
        // list it parses.
        this.dataList = dataList;
        // The result of getSchool() is dereferenced here, so UserDataManager must hold a school
        // when the adapter is built.
        this.SchoolType = UserDataManager.getInstance().getSchool().getSchool_type();
        this.role = Macro.getCurrentAppRole();
    }

    @Override
    public int getCount() {
        // For example, 10 strings give 2 rows, and the last 2 strings are dropped. A list built by
        // parseStudentNoRankResultJsonObject from inner arrays of 6 values divides evenly.
        return this.dataList.size() / 4;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_result_norank, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.subject = (TextView) convertView.findViewById(R.id.item_result_tv_subject);
            mViewHolder.score = (TextView) convertView.findViewById(R.id.item_result_tv_score);
            mViewHolder.class_avg = (TextView) convertView.findViewById(R.id.item_result_tv_class_average);
            mViewHolder.grade_avg = (TextView) convertView.findViewById(R.id.item_result_tv_grade_average);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Example: position 1 reads indexes 4 through 7.
        int pos = position * 4;
        mViewHolder.subject.setText(this.dataList.get(pos));
        mViewHolder.score.setText(this.dataList.get(pos + 1));
        mViewHolder.class_avg.setText(this.dataList.get(pos + 2));
        mViewHolder.grade_avg.setText(this.dataList.get(pos + 3));

        return convertView;
    }

}
