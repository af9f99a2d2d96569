// Stand-in for the small-video-record library: where compressed videos are written.
package com.zero.smallvideorecord;

public class JianXiCamera {
    static String cachePath;

    public static void setVideoCachePath(String path) {
        cachePath = path;
    }
}
