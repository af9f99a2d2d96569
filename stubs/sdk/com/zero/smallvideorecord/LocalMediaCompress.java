// Stand-in for the small-video-record library: no H.264 encoder in-process, so "compressing" copies the video into the cache path.
package com.zero.smallvideorecord;

import com.zero.smallvideorecord.model.LocalMediaConfig;
import com.zero.smallvideorecord.model.OnlyCompressOverBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalMediaCompress {
    private final LocalMediaConfig config;

    public LocalMediaCompress(LocalMediaConfig config) {
        this.config = config;
    }

    /** Blocking; returns the copy's path, or the input path when it cannot be copied. */
    public OnlyCompressOverBean startCompress() {
        String in = config.getVideoPath();
        if (JianXiCamera.cachePath == null || in == null) return new OnlyCompressOverBean(in);
        File dir = new File(JianXiCamera.cachePath);
        dir.mkdirs();
        File out = new File(dir, System.currentTimeMillis() + ".mp4");
        try {
            InputStream is = new FileInputStream(in);
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buf = new byte[64 * 1024];
                for (int n; (n = is.read(buf)) > 0; ) os.write(buf, 0, n);
            } finally {
                is.close();
                os.close();
            }
            return new OnlyCompressOverBean(out.getPath());
        } catch (IOException e) {
            return new OnlyCompressOverBean(in);
        }
    }
}
