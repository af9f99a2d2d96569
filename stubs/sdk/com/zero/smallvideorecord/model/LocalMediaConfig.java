// Stand-in for the small-video-record library: which local video to compress, and how.
package com.zero.smallvideorecord.model;

public class LocalMediaConfig {
    private String videoPath;
    private AutoVBRMode mode;
    private int framerate;

    public String getVideoPath() {
        return videoPath;
    }

    public static class Buidler {
        private final LocalMediaConfig c = new LocalMediaConfig();

        public Buidler setVideoPath(String path) {
            c.videoPath = path;
            return this;
        }

        public Buidler doH264Compress(AutoVBRMode mode) {
            c.mode = mode;
            return this;
        }

        public Buidler setFramerate(int framerate) {
            c.framerate = framerate;
            return this;
        }

        public LocalMediaConfig build() {
            return c;
        }
    }
}
