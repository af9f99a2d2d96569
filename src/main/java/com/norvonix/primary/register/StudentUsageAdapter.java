/*
 * Fills rows from ClassUsageData's sorted student usage list using StudentUsageView. Instead of
 * reusing convertView, it caches one inflated row per position in lmap and returns that same view
 * whenever the position is asked for again.
 */
package com.norvonix.primary.register;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvonix.primary.R;
import com.norvonix.primary.listener.StudentUsageListener;
import com.norvonix.primary.view.StudentUsageView;

import java.util.HashMap;

public class StudentUsageAdapter extends BaseAdapter {
    private ClassUsageData classUsageData;
    private StudentUsageListener mListener;
    private Context context;
    /**
     * Maps each position to its inflated row. Entries are never removed, so the map grows to the
     * largest position shown.
     */
    HashMap<Integer,View> lmap = new HashMap<Integer,View>();

    public StudentUsageAdapter(ClassUsageData classUsageData, StudentUsageListener mListener, Context context) {
        this.classUsageData = classUsageData;
        this.mListener=mListener;
        this.context = context;

    }

    @Override
    public int getCount() {
        return classUsageData.getStudentUsage().size();
    }

    @Override
    public Object getItem(int position) {
        return classUsageData.getStudentUsage().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // The passed convertView is ignored. For example, position 5 inflates once, and later
        // calls for 5 return that cached view.
        if(lmap.get(position)==null){
            mViewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_usage_layout, null);
            mViewHolder.mShowView=(StudentUsageView)convertView.findViewById(R.id.item_usage_layout);
            mViewHolder.mShowView.setOnShowItemClick(mListener);
            convertView.setTag(mViewHolder);
            lmap.put(position, convertView);
        }else{

            convertView = lmap.get(position);
            mViewHolder = (ViewHolder)convertView.getTag();

        }
        // Data and tag are bound on every call, so a cached row shows whatever item is now at its
        // position.
        StudentUsageBean item = (StudentUsageBean)getItem(position);
        mViewHolder.mShowView.setTag(position);
        mViewHolder.mShowView.setData(item);
        return convertView;
    }

    static class ViewHolder {
        StudentUsageView mShowView;
    }


}
