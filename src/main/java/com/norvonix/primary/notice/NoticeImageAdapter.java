/*
 * Turns a list of ImageItem into square image cells for an AdapterView, each center-cropped and
 * filled by GlideUtil from the item's path. The list is kept by reference, so edits to it appear
 * after notifyDataSetChanged.
 */
package com.norvonix.primary.notice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.model.ImageItem;
import com.norvonix.primary.view.SquareImageView;

import java.util.ArrayList;

/** Square thumbnails of a notice's pictures. */
public class NoticeImageAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ImageItem> images;

    public NoticeImageAdapter(Context context, ArrayList<ImageItem> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public ImageItem getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused after a cast; only a missing one is built as a
        // SquareImageView.
        ImageView view = convertView != null ? (ImageView) convertView : new SquareImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The load is requested on every bind, recycled views included, so the request always
        // follows the current position.
        GlideUtil.showImage(context, getItem(position).getPath(), view);
        return view;
    }
}
