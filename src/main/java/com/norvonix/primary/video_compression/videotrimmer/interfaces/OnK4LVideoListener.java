package com.norvonix.primary.video_compression.videotrimmer.interfaces;

public interface OnK4LVideoListener {
    void onVideoPrepared();
}
