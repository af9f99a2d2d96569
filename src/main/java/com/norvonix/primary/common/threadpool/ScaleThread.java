/*
 * run compresses the input paths in order through scale, names the outputs with one shared
 * timestamp plus the index, and posts the list to the handler. scale reads the bounds, decodes
 * with a power-of-two sample, scales down to the edge limit, applies the EXIF rotation and writes
 * a JPEG. CompressHandler passes the list to a CallBack on the handler's thread.
 */
package com.norvonix.primary.common.threadpool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Message;

import com.norvonix.primary.common.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 压缩图片：长边缩到1280像素以内、JPEG质量80，写入 FileUtil.getFileFile 目录；
 * 完成后向handler发送 obj = 输出路径列表的Message（任一张失败时列表为空）。
 */
public class ScaleThread extends Thread {
    private static final int MAX_EDGE = 1280;
    private static final int QUALITY = 80;

    private final Context context;
    private final ArrayList<String> paths;
    private final Handler handler;

    public ScaleThread(Context context, ArrayList<String> paths, Handler handler) {
        // Only the application context is kept, so a finishing activity is not held by the thread.
        this.context = context.getApplicationContext();
        // The paths are copied, so later changes to the caller's list do not affect the work.
        this.paths = new ArrayList<String>(paths);
        this.handler = handler;
    }

    @Override
    public void run() {
        ArrayList<String> result = new ArrayList<String>();
        File dir = FileUtil.getFileFile(context);
        long stamp = System.currentTimeMillis();
        for (int i = 0; i < paths.size(); i++) {
            String out = scale(paths.get(i), new File(dir, "scale_" + stamp + "_" + i + ".jpg"));
            // One failure discards the whole batch, so the receiver gets either every path or an
            // empty list. Files already written stay on disk.
            if (out == null) {
                result.clear();
                break;
            }
            result.add(out);
        }
        handler.sendMessage(handler.obtainMessage(0, result));
    }

    private static String scale(String path, File outFile) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while the halved edge stays at least 1280, so the decoded edge is
        // never below the limit. A 4000x3000 image stops at 2 and decodes to 2000x1500. A 1000px
        // image stays at 1.
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_EDGE) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Scales to the limit exactly: 2000x1500 gives a ratio of 0.64 and 1280x960. A ratio of 1
        // or more leaves the size alone, so small images are never enlarged.
        float ratio = (float) MAX_EDGE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (ratio < 1) {
            matrix.postScale(ratio, ratio);
        }
        int degree = readDegree(path);
        if (degree != 0) {
            matrix.postRotate(degree);
        }
        // With neither scale nor rotation, the decoded bitmap is written as is and no copy is
        // made.
        Bitmap scaled = matrix.isIdentity() ? bitmap
                : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outFile);
            if (!scaled.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos)) {
                return null;
            }
            return outFile.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            // Runs on every exit, including success. A separate scaled copy is recycled as well as
            // the decoded bitmap.
            if (scaled != bitmap) {
                scaled.recycle();
            }
            bitmap.recycle();
        }
    }

    /**
     * Maps the EXIF orientation to clockwise degrees. Mirrored orientations, a missing tag and
     * read errors all give 0.
     */
    private static int readDegree(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** 把压缩结果交给 CallBack */
    public static class CompressHandler extends Handler {
        private final CallBack callBack;

        /**
         * Handler() binds to the looper of the thread that constructs it, so create it on the
         * thread that should receive the callback.
         */
        public CompressHandler(CallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            callBack.call((ArrayList<String>) msg.obj);
        }

        public interface CallBack {
            void call(ArrayList<String> path);
        }
    }
}
