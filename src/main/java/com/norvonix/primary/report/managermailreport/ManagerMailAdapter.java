/*
 * Feeds the mailbox list from a ManagerMailData it shares with the activity, drawing each entry in
 * a CommentView. The row count and items are read live from that data, so the activity only needs
 * to call notifyDataSetChanged after changing it. Rows are recycled through a ViewHolder. Each
 * CommentView receives the activity's listener once, when created, and its position on every bind.
 */
package com.norvonix.primary.report.managermailreport;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvonix.primary.R;
import com.norvonix.primary.common.util.BabyShowListener;
import com.norvonix.primary.view.CommentView;

public class ManagerMailAdapter extends BaseAdapter {
    private Context mContext;
    private BabyShowListener mListener;
    private ManagerMailData mManagerMailData;

    public ManagerMailAdapter(Context context, BabyShowListener listener, ManagerMailData managerMailData) {

        mContext = context;
        mListener = listener;
        mManagerMailData = managerMailData;
    }

    @Override
    public int getCount() {
        return mManagerMailData.getLeaveMessageSize();
    }

    @Override
    public Object getItem(int position) {
        return mManagerMailData.getLeaveMessageByPosition(position);
    }

    /**
     * Every row reports id 0, so item ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;

        // New rows inflate the layout and attach the listener once. Recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_manager_mail_layout, null);
            mViewHolder.mShowView = (CommentView) convertView.findViewById(R.id.item_mail_showview);
            mViewHolder.mShowView.setOnShowItemClick(mListener);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, so a recycled view carries the current row's position rather than the
        // one it first showed.
        mViewHolder.mShowView.setTag(position);
        ManagerMailItem LeaveMessageData = mManagerMailData.getLeaveMessageByPosition(position);
        mViewHolder.mShowView.setLeaveMessageData(LeaveMessageData);
        return convertView;
    }

    class ViewHolder {
        CommentView mShowView;
    }
}
