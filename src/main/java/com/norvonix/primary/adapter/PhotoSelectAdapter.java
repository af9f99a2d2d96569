/*
 * Backs a view of selectable photos whose data lives in the shared PhotoManager instance, not in
 * the adapter. The count and the items are read from PhotoManager on every call, so changes made
 * there appear after notifyDataSetChanged. Each row shows the item's bitmap, or a default image
 * when it has none, and a checkbox background chosen by isSelected.
 */
package com.norvonix.primary.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvonix.primary.R;
import com.norvonix.primary.manager.PhotoManager;
import com.norvonix.primary.model.PhotoItem;

/**
 * 相片选择适配器
 */
public class PhotoSelectAdapter  extends BaseAdapter {
    private Context context;
    private PhotoManager photoMgr;
    private ViewHolder holder;

    public PhotoSelectAdapter (Context context) {
        photoMgr = null;
        this.context = context;
        photoMgr = PhotoManager.getInstance();
    }

    @Override
    public int getCount() {
        return photoMgr.getPhotoListSize();
    }

    @Override
    public Object getItem(int position) {
        return photoMgr.getPhotoListItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PhotoItem item = (PhotoItem)getItem(position);
        // Inflation and view lookup happen only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.detail_photo_select_item, null);
            holder = new ViewHolder();
            holder.iv = (ImageView)view.findViewById(R.id.photo_img_view);
            holder.sv = (ImageView)view.findViewById(R.id.photo_select);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A null item leaves a recycled row showing whatever it last displayed, because nothing is
        // reset in that case.
        if (item != null) {
            Bitmap bitmap = item.getBitmap();
            // Both branches set the image, so a recycled row never keeps the previous photo's
            // bitmap.
            if(bitmap != null) {
                holder.iv.setImageBitmap(bitmap);
            } else {
                holder.iv.setImageResource(R.drawable.default_img);
            }
            if (item.isSelected) {
                holder.sv.setBackgroundResource(R.drawable.checkbox_select);
            } else {
                holder.sv.setBackgroundResource(R.drawable.checkbox_unselect);
            }
        }
        return view;
    }

    /**
     * Cached child views of one row, stored in the row's tag.
     */
    static class ViewHolder {
        ImageView iv;
        ImageView sv;
    }
}
