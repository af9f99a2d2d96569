package com.norvonix.primary.activity.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 头像裁剪：显示 extra "path" 的图片和一个正方形选框（可拖动），确定后把选框内的图片存成 JPEG，
 * 以 extra "path" 返回。读不到图片时直接结束，不返回数据。
 */
public class ClipImageActivity extends BasicAppCompatActivity {
    /**
     * Upper bound in pixels on the saved square's side; decode() also derives its sample size from
     * it.
     */
    private static final int MAX_SIDE = 640;
    private Bitmap bitmap;
    private ClipView clipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        initLayout("裁剪头像", true, true, "确定");
        String path = getIntent().getStringExtra("path");
        if (path != null && path.startsWith("file://")) path = path.substring(7);
        bitmap = path == null ? null : decode(path);
        if (bitmap == null) {
            showToast("图片读取失败");
            finish();
            return;
        }
        clipView = new ClipView(this, bitmap);
        ((FrameLayout) findViewById(R.id.clip_frame)).addView(clipView);
        findViewById(R.id.public_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.public_head_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /** Decodes with a sample size that keeps the longer side near 2 * MAX_SIDE. */
    private static Bitmap decode(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        // If the bounds-only decode yields no size, the file could not be read as an image, so
        // null is returned and onCreate closes the screen.
        if (o.outWidth <= 0 || o.outHeight <= 0) return null;
        // The sample size doubles while halving the longer side once more still leaves at least 2
        // * MAX_SIDE. Example: for a 4000-pixel side, 4000 / 2 = 2000 ≥ 1280 gives 2, then 4000 /
        // 4 = 1000 < 1280 stops, so the image decodes at about 2000 pixels.
        o.inSampleSize = 1;
        while (Math.max(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= MAX_SIDE * 2) o.inSampleSize *= 2;
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, o);
    }

    private void save() {
        Rect r = clipView.crop;
        // A crop up to MAX_SIDE keeps its size and a larger one is scaled down; for example, a
        // 1000-pixel square becomes 640 by 640.
        int side = Math.min(r.width(), MAX_SIDE);
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        // FILTER_BITMAP_FLAG smooths the result when the crop is shrunk.
        new Canvas(out).drawBitmap(bitmap, r, new Rect(0, 0, side, side), new Paint(Paint.FILTER_BITMAP_FLAG));
        // The millisecond timestamp gives each save its own file name.
        File file = new File(FileUtil.getImageCacheDir(this), "clip_" + System.currentTimeMillis() + ".jpg");
        // try-with-resources closes the stream in both cases; on failure no result is set and the
        // screen stays open.
        try (FileOutputStream os = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (Exception e) {
            showToast("图片保存失败");
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
        finish();
    }

    /** Draws the picture fitted into the view and the square crop frame; dragging moves the frame. */
    private static class ClipView extends View {
        final Bitmap bitmap;
        final Rect crop;
        private final Paint paint = new Paint();
        private final RectF shown = new RectF();
        private float lastX, lastY;

        ClipView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            // The frame starts as the largest centred square; for example, an 800 by 600 bitmap
            // gives side 600, left 100 and top 0.
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            int left = (bitmap.getWidth() - side) / 2, top = (bitmap.getHeight() - side) / 2;
            // crop is in bitmap pixels and keeps its size from here on; dragging changes only its
            // position.
            crop = new Rect(left, top, left + side, top + side);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.WHITE);
        }

        /**
         * Fit-inside factor, the smaller of the width and height ratios, so the whole bitmap fits
         * the view; it is 0 before layout gives the view a size.
         */
        private float scale() {
            return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float s = scale();
            // These offsets centre the scaled bitmap, and the frame is drawn with the same scale
            // and offsets so it lines up with the picture.
            float dx = (getWidth() - bitmap.getWidth() * s) / 2, dy = (getHeight() - bitmap.getHeight() * s) / 2;
            shown.set(dx, dy, dx + bitmap.getWidth() * s, dy + bitmap.getHeight() * s);
            canvas.drawBitmap(bitmap, null, shown, null);
            canvas.drawRect(dx + crop.left * s, dy + crop.top * s, dx + crop.right * s, dy + crop.bottom * s, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // Only MOVE events shift the frame, and the scale check avoids dividing by zero before
            // the view has a size.
            if (e.getAction() == MotionEvent.ACTION_MOVE && scale() > 0) {
                // Dividing screen deltas by the scale gives bitmap-pixel deltas; for example, at
                // scale 0.5 a 10-pixel drag moves the crop 20 pixels.
                int mx = Math.round((e.getX() - lastX) / scale()), my = Math.round((e.getY() - lastY) / scale());
                // Clamps the step so the crop stays inside the bitmap, from -left up to width -
                // right, and likewise vertically.
                mx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, mx));
                my = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, my));
                crop.offset(mx, my);
                invalidate();
            }
            // Recorded on every event, including DOWN, so the first MOVE measures from the
            // touch-down point.
            lastX = e.getX();
            lastY = e.getY();
            // Returning true claims the gesture so later MOVE events keep arriving.
            return true;
        }
    }
}
