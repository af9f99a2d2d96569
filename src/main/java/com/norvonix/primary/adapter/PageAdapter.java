/*
 * Feeds a ViewPager one ImageView per path. instantiateItem builds the view, loads the path
 * through GlideUtil and adds it to the container. destroyItem removes the same view, which also
 * serves as the page key. A tap closes the screen only when the context implements
 * OnClickFinishActivityListener.
 */
package com.norvonix.primary.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvonix.primary.common.image.GlideUtil;

import java.util.ArrayList;

/** One full-screen image per page (url or local path); a tap calls the context's onClose. */
public class PageAdapter extends PagerAdapter {

    public interface OnClickFinishActivityListener {
        void onClose();
    }

    private final Context context;
    private final ArrayList<String> imagePaths;

    public PageAdapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.imagePaths = imagePaths != null ? imagePaths : new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the very ImageView it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With any other context the tap does nothing.
                if (context instanceof OnClickFinishActivityListener) {
                    ((OnClickFinishActivityListener) context).onClose();
                }
            }
        });
        GlideUtil.showImage(context, imagePaths.get(position), imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
