/*
 * Lets the user pick a span of a video in whole seconds and turns it into a file. setVideoURI
 * reads the length from the file's metadata and starts playback; the VideoView's prepared callback
 * may set it again, and setDuration resets both bars only when the value changes. A single
 * listener shared by both seek bars keeps start at or below end and the span within mMaxDuration
 * by moving the other bar. save either hands back the source Uri or writes the span on a worker
 * thread, reporting to OnTrimVideoListener on the main thread through mHandler.
 */
package com.norvonix.primary.video_compression.videotrimmer;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.norvonix.primary.video_compression.videotrimmer.interfaces.OnK4LVideoListener;
import com.norvonix.primary.video_compression.videotrimmer.interfaces.OnTrimVideoListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Video trim view: a VideoView, start and end SeekBars (in seconds, the span kept within the
 * maximum duration) and 取消/保存 buttons. 保存 writes the chosen span into the destination folder
 * with MediaExtractor/MediaMuxer (falling back to a plain copy) and reports the new file's Uri;
 * when the whole video is kept, the source Uri itself is reported.
 */
public class K4LVideoTrimmer extends FrameLayout {
    private final VideoView mVideoView;
    private final TextView mInfo;
    private final TextView mRange;
    private final SeekBar mStartBar;
    private final SeekBar mEndBar;
    /**
     * Bound to the main looper so the worker thread in save can post its result back to the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Uri mSrc;
    private String mDestinationPath;
    private int mMaxDuration; // seconds
    /**
     * Stays 0 while the length is unknown; save then reports the source unchanged.
     */
    private int mDuration; // seconds
    private OnTrimVideoListener mOnTrimVideoListener;
    private OnK4LVideoListener mOnK4LVideoListener;

    public K4LVideoTrimmer(Context context) {
        this(context, null);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mVideoView = new VideoView(context);
        // Zero height with weight 1 gives the video all the height left after the text views, bars
        // and buttons.
        root.addView(mVideoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        mInfo = new TextView(context);
        mRange = new TextView(context);
        mStartBar = new SeekBar(context);
        mEndBar = new SeekBar(context);
        root.addView(mInfo);
        root.addView(mRange);
        root.addView(mStartBar);
        root.addView(mEndBar);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        Button cancel = new Button(context);
        cancel.setText("取消");
        Button save = new Button(context);
        save.setText("保存");
        buttons.addView(cancel);
        buttons.addView(save);
        root.addView(buttons);
        addView(root);

        SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                // A maximum of 0 or less means the span has no limit.
                int limit = mMaxDuration > 0 ? mMaxDuration : Integer.MAX_VALUE;
                if (bar == mStartBar) {
                    // Moving start pushes end: if start passes end, end jumps to start; if the
                    // span grows too long, end follows, e.g. limit 15, end 20, start to 3 gives 17
                    // > 15, so end becomes 18. setProgress re-enters this listener for the end bar
                    // with fromUser false and finds the rule already met.
                    if (mEndBar.getProgress() < value) {
                        mEndBar.setProgress(value);
                    } else if (mEndBar.getProgress() - value > limit) {
                        mEndBar.setProgress(value + limit);
                    }
                    if (fromUser) {
                        // Only a user drag on the start bar seeks the video; programmatic moves
                        // and end-bar changes leave playback where it is.
                        mVideoView.seekTo(value * 1000);
                    }
                } else if (value < mStartBar.getProgress()) {
                    mStartBar.setProgress(value);
                } else if (value - mStartBar.getProgress() > limit) {
                    mStartBar.setProgress(value - limit);
                }
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        };
        mStartBar.setOnSeekBarChangeListener(change);
        mEndBar.setOnSeekBarChangeListener(change);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoView.stopPlayback();
                if (mOnTrimVideoListener != null) {
                    mOnTrimVideoListener.cancelAction();
                }
            }
        });
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Milliseconds are cut to whole seconds; a length equal to the one from
                // setVideoURI changes nothing, so the user's span is kept.
                setDuration(mp.getDuration() / 1000);
                if (mOnK4LVideoListener != null) {
                    mOnK4LVideoListener.onVideoPrepared();
                }
            }
        });
    }

    public void setDestinationPath(String path) {
        mDestinationPath = path;
    }

    public void setMaxDuration(int seconds) {
        mMaxDuration = seconds;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        mOnTrimVideoListener = listener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener listener) {
        mOnK4LVideoListener = listener;
    }

    public void setVideoURI(Uri uri) {
        mSrc = uri;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The Uri's path is read as a local file path, the same path setDuration and save use.
            retriever.setDataSource(uri.getPath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // e.g. "12500" ms gives 12 s; a missing value, an unreadable file or a non-numeric
            // string ends in setDuration(0), which leaves the bars as they were.
            setDuration(ms == null ? 0 : (int) (Long.parseLong(ms) / 1000));
        } catch (RuntimeException e) {
            setDuration(0);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
        // The URI goes to the VideoView after the metadata read, so the bars may already be set
        // when onPrepared arrives.
        mVideoView.setVideoURI(uri);
        mVideoView.start();
    }

    public void setVideoInformationVisibility(boolean visible) {
        mInfo.setVisibility(visible ? VISIBLE : GONE);
    }

    public void destroy() {
        mVideoView.stopPlayback();
    }

    private void setDuration(int seconds) {
        // Zero or negative lengths and repeats are ignored, e.g. an 800 ms video gives 0 and
        // leaves the bars untouched.
        if (seconds <= 0 || seconds == mDuration) {
            return;
        }
        mDuration = seconds;
        // mSrc must be set first; the size line divides by 1048576, e.g. 5242880 bytes shows
        // 5.0MB, and a missing file shows 0.0MB.
        File file = new File(mSrc.getPath());
        mInfo.setText(String.format(Locale.US, "%s  %.1fMB", time(seconds), file.length() / 1048576f));
        // Max is set before progress so the new positions are not clamped to an older, smaller
        // range.
        mStartBar.setMax(seconds);
        mEndBar.setMax(seconds);
        // The span resets to the start, e.g. a 90 s video with max 30 gives 00:00 - 00:30; these
        // setProgress calls also pass through the bar listener.
        mStartBar.setProgress(0);
        mEndBar.setProgress(mMaxDuration > 0 ? Math.min(seconds, mMaxDuration) : seconds);
        showRange();
    }

    private void showRange() {
        mRange.setText(time(mStartBar.getProgress()) + " - " + time(mEndBar.getProgress()));
    }

    private static String time(int s) {
        // e.g. 125 gives 02:05; there is no hour field, so 3700 shows as 61:40.
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    private void save() {
        if (mOnTrimVideoListener == null || mSrc == null) {
            return;
        }
        // Both positions are read on the UI thread and captured, so dragging during the trim does
        // not change the span being written.
        final int start = mStartBar.getProgress();
        final int end = mEndBar.getProgress();
        mVideoView.pause();
        // Nothing is written when the length is unknown or the whole video is chosen: the source
        // Uri goes back at once and onTrimStarted is not called. An end at or past mDuration
        // counts as the end.
        if (mDuration == 0 || (start == 0 && end >= mDuration)) {
            mOnTrimVideoListener.getResult(mSrc);
            return;
        }
        mOnTrimVideoListener.onTrimStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A millisecond timestamp gives each save its own name unless two start in the
                // same millisecond.
                final File out = new File(mDestinationPath, "trim_" + System.currentTimeMillis() + ".mp4");
                String error = null;
                try {
                    // The mkdirs result is not checked; a folder that cannot be made shows up
                    // later as a write failure.
                    new File(mDestinationPath).mkdirs();
                    try {
                        // Seconds become microseconds, e.g. 3 s gives 3000000. If the span copy
                        // throws, the whole source is copied instead, so the result can be the
                        // untrimmed video under the new name; only a failed copy leads to the
                        // error message.
                        trim(mSrc.getPath(), out, start * 1000000L, end * 1000000L);
                    } catch (Exception e) {
                        copy(new File(mSrc.getPath()), out);
                    }
                } catch (Exception e) {
                    error = "视频剪裁失败";
                }
                final String message = error;
                // Both outcomes reach the listener on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null) {
                            mOnTrimVideoListener.onError(message);
                        } else {
                            mOnTrimVideoListener.getResult(Uri.fromFile(out));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Copies compressed samples without re-encoding: every track is selected and written in the
     * order the extractor yields samples, from the sync sample at or before startUs up to the last
     * sample at or before endUs.
     */
    private static void trim(String src, File dst, long startUs, long endUs) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(src);
            muxer = new MediaMuxer(dst.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] tracks = new int[extractor.getTrackCount()];
            // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE any track declares.
            int size = 1 << 20;
            for (int i = 0; i < tracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                extractor.selectTrack(i);
                tracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    size = Math.max(size, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(src);
            // The rotation tag becomes the orientation hint, which MediaMuxer accepts only before
            // start(), so the clip plays turned the same way as the source.
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            retriever.release();
            if (rotation != null) {
                muxer.setOrientationHint(Integer.parseInt(rotation));
            }
            // Output begins at a sync sample so the first video frame can be decoded; that sample
            // may lie before startUs.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(size);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            muxer.start();
            // Stops at end of stream, where the size is negative, or at the first sample past
            // endUs on any track, since samples of all tracks arrive interleaved.
            while ((info.size = extractor.readSampleData(buffer, 0)) >= 0 && extractor.getSampleTime() <= endUs) {
                info.offset = 0;
                // Times shift so startUs becomes 0 and earlier samples clamp to 0, e.g. with
                // startUs 3000000, 2800000 gives 0 and 3500000 gives 500000.
                info.presentationTimeUs = Math.max(0, extractor.getSampleTime() - startUs);
                info.flags = extractor.getSampleFlags();
                // tracks[] maps the extractor's track index to the muxer's.
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            // stop finalizes the MP4; an exception before it skips to finally and leaves a partial
            // file, which the fallback copy in save overwrites.
            muxer.stop();
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }

    /**
     * Copies byte for byte in 8 KiB chunks; the destination is truncated on open, and
     * try-with-resources closes both streams even when a read or write throws.
     */
    private static void copy(File src, File dst) throws Exception {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }
}
