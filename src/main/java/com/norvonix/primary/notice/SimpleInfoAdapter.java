package com.norvonix.primary.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvonix.primary.R;

import java.util.List;

public class SimpleInfoAdapter extends BaseAdapter{

    private Context context;
    private UnreadClickListener listener;
    private List<SimpleAnnounceInfo> simpleInfoList;

    public SimpleInfoAdapter(Context context, List<SimpleAnnounceInfo> simpleInfoList, UnreadClickListener listener) {
        this.context = context;
        this.simpleInfoList = simpleInfoList;
        this.listener = listener;
    }
    @Override
    public int getCount() {
        return simpleInfoList == null ? 0 : simpleInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return simpleInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SimpleViewHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_simple_viewholder, null);
            holder = new SimpleViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (SimpleViewHolder) convertView.getTag();
        }
        // A non-null count marks a plain, non-clickable row. Any other row shows the type count
        // and reports clicks by position.
        SimpleAnnounceInfo simpleAnnounceInfo = simpleInfoList.get(position);
        holder.mSimple_title.setText(simpleAnnounceInfo.getTitle());
        // Only read rows change the label. Unread rows keep whatever text the label already has.
        if(simpleAnnounceInfo.isRead()){
            holder.mSimple_count_title.setText("已读:");
        }
        if(simpleAnnounceInfo.getCount() !=null){
            holder.mSimple_count.setText(simpleAnnounceInfo.getCount());
            // Arrow, label and type count are hidden, and the item is disabled and tinted
            // common_bg to show it can't be opened.
            holder.iv_arrow_right.setVisibility(View.GONE);
            holder.mSimple_count_title.setVisibility(View.GONE);
            holder.mSimple_type_count.setVisibility(View.GONE);
            holder.mSimple_Unread_item.setBackgroundColor(context.getResources().getColor(R.color.common_bg));
            holder.mSimple_Unread_item.setEnabled(false);
        }else{
            holder.mSimple_count.setVisibility(View.GONE);
            holder.mSimple_type_count.setText(simpleAnnounceInfo.getType_count());
            // The position is final so the listener reports the row it was bound for. A reused
            // view gets a new listener on each bind.
            holder.mSimple_Unread_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setOnClick(position);
                }
            });
        }
        return convertView;
    }

    class SimpleViewHolder {

        @BindView(R.id.mSimple_Unread_item)
        RelativeLayout mSimple_Unread_item;

        @BindView(R.id.mSimple_title)
        TextView mSimple_title;

        @BindView(R.id.mSimple_count)
        TextView mSimple_count;

        @BindView(R.id.mSimple_type_count)
        TextView mSimple_type_count;

        @BindView(R.id.iv_arrow_right)
        ImageView iv_arrow_right;

        @BindView(R.id.mSimple_count_title)
        TextView mSimple_count_title;

        SimpleViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }
}
