/*
 * Feeds AlbumnData entries into a list where each row is a single ShowView. The count and the
 * items are read from AlbumnData on every call. Each row's ShowView gets the shared
 * BabyShowListener once, when the row is first inflated, and new data on every bind.
 */
package com.norvonix.primary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvonix.primary.R;
import com.norvonix.primary.albumn.AlbumnData;
import com.norvonix.primary.albumn.AlbumnItem;
import com.norvonix.primary.common.util.BabyShowListener;
import com.norvonix.primary.view.ShowView;

public class TeacherCommunityAdapter extends BaseAdapter {
    private AlbumnData mAlbumnData;
    private Context mContext;
    private BabyShowListener mListener;

    public TeacherCommunityAdapter(Context context, BabyShowListener listener,AlbumnData data) {
        mContext = context;
        mListener = listener;
        mAlbumnData = data;
    }


    @Override
    public int getCount() {
        return mAlbumnData.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAlbumnData.getItem(position);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if(convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_babyshow_layout, null);
            mViewHolder.mShowView = (ShowView) convertView.findViewById(R.id.item_babyshow_showview);
            // The listener is attached only on inflation; recycled rows keep it, since the same
            // listener serves every row.
            mViewHolder.mShowView.setOnShowItemClick(mListener);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // The position is written into the ShowView's tag on every bind, so the tag holds the
        // position last bound rather than the one the row was created for.
        mViewHolder.mShowView.setTag(position);
        AlbumnItem item = (AlbumnItem) getItem(position);
        // setData is called with the item and true on every bind, replacing whatever the recycled
        // view showed before.
        mViewHolder.mShowView.setData(item,true);
        return convertView;
    }
    
    class ViewHolder {
        ShowView mShowView;
    }
}
