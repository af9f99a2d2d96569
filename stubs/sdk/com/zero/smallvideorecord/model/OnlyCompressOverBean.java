// Stand-in for the small-video-record library: result of a compression (the output video path).
package com.zero.smallvideorecord.model;

public class OnlyCompressOverBean {
    private final String videoPath;

    public OnlyCompressOverBean(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }
}
