/*
 * Shows a list of AnnounceReadInfo entries, each as an avatar and a name in a cell of fixed size.
 * The cell size is computed once in the constructor from the window width. getView inflates a row
 * only when no recycled view is passed in, and stores the row's ViewHolder as its tag so later
 * calls can reuse it.
 */
package com.norvonix.primary.notice;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvonix.primary.R;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.util.Util;

import java.util.List;

public class AnnounceReadInfoAdapter extends BaseAdapter {

    private Context context;
    private List<AnnounceReadInfo> confirmList;
    private int itemWidth =0;
    private int itemHeight =0;

    public AnnounceReadInfoAdapter(Context context, List<AnnounceReadInfo> confirmList) {
        this.context = context;
        this.confirmList = confirmList;
        // Splits the window width into six cells after removing seven 2dp gaps. For example, a
        // 1080px window with 2dp equal to 6px gives (1080 - 42) / 6 = 173. The context must be an
        // Activity, or this cast throws.
        itemWidth = (Util.getWindowWidth((Activity) context) - Util.dp2px(this.context,2f)*7)/6;
        // Height is 1.25 times the width, truncated, so a width of 173 gives 216.
        itemHeight = (int) (itemWidth*1.25);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView index the list without a null
        // check.
        return confirmList == null ? 0 : confirmList.size();
    }

    @Override
    public AnnounceReadInfo getItem(int position) {
        return confirmList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_unreadlist2, null);
            holder = new ViewHolder(convertView);
            // The fixed cell size is applied only to newly inflated rows; recycled rows keep the
            // size they were given here.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth,itemHeight);
            convertView.setLayoutParams(params);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // These are set on every call, so new and reused rows look the same.
        holder.mIv_unread_avatar.setVisibility(View.VISIBLE);
        holder.mTv_unread_name.setTextSize(12f);
        // Loads headUrl into the avatar, with default_head passed as the fallback drawable.
        GlideUtil.showImage(context, confirmList.get(position).headUrl, R.drawable.default_head,holder.mIv_unread_avatar);
        holder.mTv_unread_name.setText(confirmList.get(position).relationName);

        return convertView;
    }

    /**
     * Filled by ButterKnife through the generated binding class when a row is inflated.
     */
    class ViewHolder {
        @BindView(R.id.mRl_unread_item)
        LinearLayout mRl_unread_item;

        @BindView(R.id.mIv_unread_avatar)
        ImageView mIv_unread_avatar;

        @BindView(R.id.mTv_unread_name)
        TextView mTv_unread_name;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }
}
