/*
 * Shows one full-width, fixed-height, center-cropped image per String in the list, loaded through
 * GlideUtil; the list, getItem and the context come from the shared BaseAdapter.
 */
package com.norvonix.primary.repair_manage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.norvonix.primary.common.adapter.BaseAdapter;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.util.Util;

import java.util.List;

/** The photos of a repair request, as square thumbnails. */
public class RepairImageAdapter extends BaseAdapter<String> {

    public RepairImageAdapter(List<String> objects, Context context) {
        super(objects, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already carries its scale type and size, so only a new view is
        // configured.
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // AbsListView.LayoutParams are used because the parent is a list-type view; the height
            // is 80dp converted to pixels by Util.dp2px.
            image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Util.dp2px(context, 80)));
        }
        // The load is requested on every bind, so a recycled cell switches to the current
        // position's image.
        GlideUtil.showImage(context, getItem(position), image);
        return image;
    }
}
