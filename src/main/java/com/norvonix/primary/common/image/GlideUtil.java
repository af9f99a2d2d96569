/*
 * Wraps Glide loads into ImageViews: plain loads by url or resource id, a placeholder variant,
 * rounded-corner loads, and a fit-width load that resizes the view to the image's shape. The
 * rounded variants center-crop first and then apply RoundTransform, with the radius converted from
 * dp to pixels.
 */
package com.norvonix.primary.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/** Glide 图片加载 */
public class GlideUtil {

    public static void showImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void showImage(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }

    public static void showImage(Context context, String url, int placeholder, ImageView imageView) {
        // The same drawable shows while loading and after a failed load.
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    /** 小圆角（4dp），居中裁剪 */
    public static void showAngleImage(Context context, String url, ImageView imageView) {
        showRound(context, url, imageView, 4);
    }

    /** 大圆角（8dp），居中裁剪 */
    public static void showCornerImage(Context context, String url, ImageView imageView) {
        showRound(context, url, imageView, 8);
    }

    private static void showRound(Context context, String url, ImageView imageView, int radiusDp) {
        // dp to px: 4dp at density 3.0 gives a 12px radius.
        float radius = radiusDp * context.getResources().getDisplayMetrics().density;
        // CenterCrop runs first, so the corners are cut from the bitmap already cropped to the
        // view.
        Glide.with(context).load(url).transform(new CenterCrop(context), new RoundTransform(context, radius))
                .into(imageView);
    }

    /** 宽度铺满ImageView，高度按图片比例 */
    public static void showIntoUseFitWidth(Context context, String url, final ImageView imageView) {
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                int width = imageView.getWidth();
                // Before layout the view width is 0, and the height is then left as it is. The
                // bitmap-width check prevents a division by zero.
                if (width > 0 && bitmap.getWidth() > 0) {
                    ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                    // The height follows the bitmap's shape: a view 1080 wide and an 800x600
                    // bitmap give 1080*600/800 = 810.
                    lp.height = width * bitmap.getHeight() / bitmap.getWidth();
                    imageView.setLayoutParams(lp);
                }
                // FIT_XY fills the view bounds exactly, and those match the bitmap's ratio once
                // the height is set.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    private static class RoundTransform extends BitmapTransformation {
        private final float radius;

        RoundTransform(Context context, float radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // The output takes the source's size, not outWidth/outHeight. A pooled bitmap is
            // reused when available, otherwise a new one is made.
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(result).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // The radius is part of the id, so results with different radii are cached apart.
            return "GlideUtil.RoundTransform" + radius;
        }
    }
}
