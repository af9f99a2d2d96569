/*
 * BaseAdapter that draws one row per SystemAnnounceData item, reusing rows through a ViewHolder
 * kept as the view's tag. getView looks up the row's views inside the layout_advise sub-view once,
 * when a row is first inflated, and recycled rows reuse them. A null item blanks the row and puts
 * back the default picture.
 */
package com.norvonix.primary.activity.imactivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvonix.primary.R;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.util.RelativeDateFormat;
import com.norvonix.primary.common.util.Util;

public class SystemAnnounceAdapter extends BaseAdapter {
    private SystemAnnounceData mData;
    private Context context;

    public SystemAnnounceAdapter(Context context,SystemAnnounceData data ){
        this.context = context;
        mData = data;
    }

    @Override
    public int getCount(){
        return mData.getCount();
    }

    @Override
    public Object getItem(int position){
        return mData.getItem(position);
    }

    @Override
    public long getItemId(int position){
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        SystemAnnounceItem item = (SystemAnnounceItem) getItem(position);

        if (convertView == null) {
            // Inflated without a parent, so the row's root layout parameters from XML are not
            // applied against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_system_message, null);
            View adviceView = convertView.findViewById(R.id.layout_advise);
            holder = new ViewHolder();

            holder.titleTime = (TextView) adviceView.findViewById(R.id.text_publish_time);
            holder.title = (TextView) adviceView.findViewById(R.id.text_title);
            holder.contentPic = (ImageView) adviceView.findViewById(R.id.layout_body_image);

            holder.publishTime = (TextView) adviceView.findViewById(R.id.text_title_time);
            holder.content = (TextView) adviceView.findViewById(R.id.layout_body_text);

            holder.tailLayout = (RelativeLayout) adviceView.findViewById(R.id.layout_tail);

            // Storing the holder on the view lets a recycled row skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Clearing every field and cancelling any pending Glide load keeps a recycled row from
        // showing an earlier item's text or image.
        if (item==null) {
            holder.titleTime.setText("");
            holder.title.setText("");
            holder.publishTime.setText("");
            holder.content.setText("");
            Glide.clear(holder.contentPic);
            holder.contentPic.setImageResource(R.drawable.default_pic);
        } else {
            holder.title.setText(item.getTitle());
            // The same publish time is shown twice: once as a relative time and once as a display
            // time.
            holder.titleTime.setText(RelativeDateFormat.format(item.getPublish_time()));
            GlideUtil.showCornerImage(context, item.getPic_Url(), holder.contentPic);
            holder.publishTime.setText(Util.getRightDisplayTime(item.getPublish_time()));
            holder.content.setText(item.getContent());
        }
        return convertView;
    }

    /**
     * Reassigned on each getView call, so it only refers to the row currently being bound.
     */
    private ViewHolder holder;
    static class ViewHolder {
        TextView title;
        TextView titleTime;
        ImageView contentPic;
        TextView publishTime;
        TextView content;
        RelativeLayout tailLayout;
    }
}
