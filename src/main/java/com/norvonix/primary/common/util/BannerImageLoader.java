package com.norvonix.primary.common.util;

import android.content.Context;
import android.widget.ImageView;

import com.norvonix.primary.common.image.GlideUtil;
import com.youth.banner.loader.ImageLoader;

/**
 * Loads each banner page's image (a URL string) through GlideUtil.
 */
public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        GlideUtil.showImage(context, String.valueOf(path), imageView);
    }
}
