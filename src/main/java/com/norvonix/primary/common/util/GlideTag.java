/*
 * Glide module that makes Glide store its requests on views under the glide_tag_id tag, leaving
 * each view's plain tag free; it registers no components.
 */
package com.norvonix.primary.common.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.norvonix.primary.R;

public class GlideTag implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        ViewTarget.setTagId(R.id.glide_tag_id);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
