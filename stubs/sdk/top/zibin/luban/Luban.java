// Stand-in for the Luban library: on launch(), JPEG-compresses each picture larger than ignoreBy KB into targetDir.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {
    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<String>();
        private int ignoreKb = 100;
        private String targetDir;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        public Builder load(List<String> list) {
            paths.addAll(list);
            return this;
        }

        public Builder ignoreBy(int kb) {
            ignoreKb = kb;
            return this;
        }

        public Builder setTargetDir(String dir) {
            targetDir = dir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                public void run() {
                    for (int i = 0; i < paths.size(); i++) {
                        final String path = paths.get(i);
                        final int n = i;
                        // None of the callbacks checks the listener for null, unlike Luban, whose
                        // handler drops its messages when no listener was set.
                        main.post(new Runnable() {
                            public void run() {
                                listener.onStart();
                            }
                        });
                        Runnable result;
                        try {
                            final File out = compress(path, n);
                            result = new Runnable() {
                                public void run() {
                                    listener.onSuccess(out);
                                }
                            };
                        } catch (final Exception e) {
                            result = new Runnable() {
                                public void run() {
                                    listener.onError(e);
                                }
                            };
                        }
                        main.post(result);
                    }
                }
            }).start();
        }

        private File compress(String path, int n) throws Exception {
            File in = new File(path);
            if (in.length() <= ignoreKb * 1024L) return in;
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            o.inSampleSize = 1;
            while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > 1280) o.inSampleSize *= 2;
            o.inJustDecodeBounds = false;
            Bitmap bmp = BitmapFactory.decodeFile(path, o);
            if (bmp == null) throw new IllegalArgumentException("not a picture: " + path);
            File dir = new File(targetDir != null ? targetDir : context.getCacheDir().getPath());
            dir.mkdirs();
            File out = new File(dir, System.currentTimeMillis() + "_" + n + ".jpg");
            FileOutputStream fos = new FileOutputStream(out);
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            } finally {
                fos.close();
            }
            return out;
        }
    }
}
