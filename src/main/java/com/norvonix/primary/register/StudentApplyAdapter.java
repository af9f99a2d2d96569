/*
 * Fills list rows from RegisterData's apply list, one StudentApplyView per row. The list is read
 * again on every call, so after RegisterData changes, the count and items follow on the next
 * refresh.
 */
package com.norvonix.primary.register;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvonix.primary.R;
import com.norvonix.primary.listener.StudentApplyListener;
import com.norvonix.primary.view.StudentApplyView;

public class StudentApplyAdapter extends BaseAdapter {
    private RegisterData registerData;
    private StudentApplyListener mListener;
    private Context context;
    public StudentApplyAdapter(RegisterData registerData, StudentApplyListener mListener, Context context) {
        this.registerData = registerData;
        this.mListener=mListener;
        this.context = context;

    }

    @Override
    public int getCount() {
        return registerData.getList().size();
    }

    @Override
    public Object getItem(int position) {
        return registerData.getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        RegisterItem item = (RegisterItem)getItem(position);
        // The listener is attached only when a row is inflated, and recycled rows keep it.
        if(convertView == null){
            mViewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_apply_layout, null);
            mViewHolder.mShowView=(StudentApplyView)convertView.findViewById(R.id.item_apply_layout);
            mViewHolder.mShowView.setOnShowItemClick(mListener);
            convertView.setTag(mViewHolder);
        }else{
            mViewHolder = (ViewHolder)convertView.getTag();
        }
        // The tag is reset on every bind because a recycled view moves between positions. Without
        // this it would still carry its earlier row's position.
        mViewHolder.mShowView.setTag(position);
        mViewHolder.mShowView.setData(item);
        return convertView;
    }
    static class ViewHolder {
        StudentApplyView mShowView;
    }
}
