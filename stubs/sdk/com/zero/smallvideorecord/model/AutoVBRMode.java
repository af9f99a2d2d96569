// Stand-in for the small-video-record library: variable-bitrate setting (kept, no transcoding in-process).
package com.zero.smallvideorecord.model;

public class AutoVBRMode {
    final int crf;

    public AutoVBRMode(int crf) {
        this.crf = crf;
    }
}
