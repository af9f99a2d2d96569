/*
 * Binds a NoticeListData to a list view with one row per notice. The row count and items come from
 * getTongzhiDataCount and getTongzhiData, which return null for an out-of-range position. Rows are
 * recycled: the ViewHolder built at inflation is stored as the view's tag and read back on reuse.
 * The row then shows the title, formatted time, publisher and receivers.
 */
package com.norvonix.primary.notice;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;

@SuppressWarnings("ucd")
public class NoticeAdapter extends BaseAdapter {
    private Context context;

    private NoticeListData noticeListData = null;

    public NoticeAdapter(Context context, NoticeListData noticeListData){
        this.context = context;
        this.noticeListData = noticeListData;
    }
    
    @Override
    public int getCount() {
        return noticeListData.getTongzhiDataCount();
    }

    @Override
    public Object getItem(int position) {
        return noticeListData.getTongzhiData(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Null when the position is outside the data list, because NoticeListData.getItem
        // bounds-checks instead of throwing.
        NoticeItem noticeItem =  (NoticeItem) getItem(position);
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_announce, null);
            // The holder's views are looked up inside the item_announce_layout child, not from the
            // inflated root.
            View view = convertView.findViewById(R.id.item_announce_layout);
            holder = new ViewHolder();
            holder.title = (TextView)view.findViewById(R.id.announce_title);
            holder.time = (TextView)view.findViewById(R.id.announce_time);
            holder.publishName = (TextView)view.findViewById(R.id.publish_name);
            holder.receive_name = (TextView)view.findViewById(R.id.receive_name);
            holder.receive_linearlayout = (LinearLayout)view.findViewById(R.id.receive_linearlayout);
            holder.receive_text = (TextView)view.findViewById(R.id.receive_text);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // When the app type is 3, the whole receiver row is hidden.
        if(UserDataManager.getInstance().getAppType()==3){
            holder.receive_linearlayout.setVisibility(View.GONE);
        }
        // A null item still yields a row, with its title and time cleared.
        if(noticeItem == null ){
            holder.title.setText("");
            holder.time.setText("");
        }else{
            holder.title.setText(noticeItem.title);
            holder.time.setText(Util.TimeFormat(noticeItem.publish_time));
            holder.publishName.setText(noticeItem.publisher_name);
            // Visibility is set in both branches because a recycled row may carry the state of a
            // notice it showed before.
            if(TextUtils.isEmpty(noticeItem.receivers)){
                holder.receive_text.setVisibility(View.GONE);
                holder.receive_name.setText("");
            }else{
                holder.receive_text.setVisibility(View.VISIBLE);
                holder.receive_name.setText(noticeItem.receivers);
            }
        }
        return convertView;
    }

    /**
     * Scratch field that each getView call overwrites; it is only meaningful during the call that
     * set it.
     */
    private ViewHolder holder;
    static class ViewHolder{
        TextView title;
        TextView time;
        TextView publishName;
        TextView receive_name;
        LinearLayout receive_linearlayout;
        TextView receive_text;
    }
}
