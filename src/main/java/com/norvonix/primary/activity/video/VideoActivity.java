/*
 * Plays a video, given as a URI string in the "url" intent extra, in a VideoView with standard
 * playback controls. A loading view stays visible until the player is prepared, and the screen
 * closes itself when playback completes.
 */
package com.norvonix.primary.activity.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;

public class VideoActivity extends BasicAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_video);
        final View mProgress = findViewById(R.id.progress_video_view);
        // The extras bundle and its "url" entry must both be present; the string is parsed into a
        // Uri as given.
        String path = this.getIntent().getExtras().getString("url");
        Uri uri = Uri.parse(path);
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The loading view is hidden only once the media is prepared, so it covers the
                // whole buffering wait.
                mProgress.setVisibility(View.GONE);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            // Reaching the end of the video closes the screen and returns to the caller.
            VideoActivity.this.finish();
            }
        });
        videoView.setVideoURI(uri);
        videoView.requestFocus();
        videoView.start();
    }
    @Override
    public void onBackPressed() {
        // Back closes the screen directly.
        finish();

    }

}
