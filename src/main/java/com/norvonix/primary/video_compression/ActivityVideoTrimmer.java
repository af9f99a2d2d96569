/*
 * Lets the user trim a video, then returns the path of the resulting video and the path of a JPEG
 * thumbnail to the caller as the activity result. The source path and maximum duration come from
 * the launch intent, and a missing or non-positive duration falls back to a limit chosen by the
 * user's app type. The trimmer view reports back through the listener methods. getResult makes the
 * thumbnail and then either finishes at once or, for files of 20 MB or more, first compresses the
 * video on a background thread. One progress dialog covers both trimming and compression.
 */
package com.norvonix.primary.video_compression;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.norvonix.primary.Constants;
import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.file.FileUtil;
import com.norvonix.primary.common.util.L;
import com.norvonix.primary.common.util.T;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.video_compression.videotrimmer.K4LVideoTrimmer;
import com.norvonix.primary.video_compression.videotrimmer.interfaces.OnK4LVideoListener;
import com.norvonix.primary.video_compression.videotrimmer.interfaces.OnTrimVideoListener;
import com.norvonix.primary.xrichtext.EditPage;
import com.zero.smallvideorecord.JianXiCamera;
import com.zero.smallvideorecord.LocalMediaCompress;
import com.zero.smallvideorecord.model.AutoVBRMode;
import com.zero.smallvideorecord.model.LocalMediaConfig;
import com.zero.smallvideorecord.model.OnlyCompressOverBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class ActivityVideoTrimmer extends BasicAppCompatActivity implements OnTrimVideoListener, OnK4LVideoListener {

    private String TAG = "ActivityVideoTrimmer";
    private int videoLimitTime;
    private ProgressDialog mProgressDialog;
    private K4LVideoTrimmer mVideoTrimmer;
    private Subscription subscription;

    /**
     * Source path from the intent; it is also the compression input when the trimmer returns an
     * empty path.
     */
    private String path = "";
    private String cutPath = "";
    private String picPath = "";
    /**
     * Starts as out.mp4 in the video cache directory and is replaced in onNext by the path the
     * compressor reports.
     */
    private String currentOutputVideoPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);

        currentOutputVideoPath = FileUtil.getVideoCacheDir(this) + File.separator + "out.mp4";

        final Intent extraIntent = getIntent();
        if (extraIntent != null) {
            path = extraIntent.getStringExtra("EXTRA_VIDEO_PATH");
            // Defaults to -1 when the extra is absent, which sends the activity to setTimeByType
            // below.
            videoLimitTime = extraIntent.getIntExtra(EditPage.ARG_VIDEO_SIZE, -1);
        }

        // Also covers a null intent, where the field keeps its default of 0.
        if (videoLimitTime <= 0) {
            setTimeByType();
        }

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.trimming_progress));

        mVideoTrimmer = ((K4LVideoTrimmer) findViewById(R.id.timeLine));
        if (mVideoTrimmer != null) {
            mVideoTrimmer.setDestinationPath(FileUtil.getVideoCacheDir(this));
            // The same limit is shown to the user in onVideoPrepared.
            mVideoTrimmer.setMaxDuration(videoLimitTime);
            mVideoTrimmer.setOnTrimVideoListener(this);
            mVideoTrimmer.setOnK4LVideoListener(this);
            mVideoTrimmer.setVideoURI(Uri.parse(path));
            mVideoTrimmer.setVideoInformationVisibility(true);
        }
    }

    // app type: 1 manager, 2 teacher, 3 parent
    private void setTimeByType() {
        int type = UserDataManager.getInstance().getAppType();
        // An app type outside 1 to 3 matches no case and leaves videoLimitTime at its earlier
        // non-positive value, for example -1 from the intent default, which then goes to
        // setMaxDuration unchanged.
        switch (type) {
            case 1:
                videoLimitTime = Constants.VIDEORECORD_TIME_MANAGER;
                break;
            case 2:
                videoLimitTime = Constants.VIDEORECORD_TIME_TEACHER;
                break;
            case 3:
                videoLimitTime = Constants.VIDEORECORD_TIME_PARENTS;
                break;
        }
    }

    @Override
    public void onTrimStarted() {
        mProgressDialog.show();
    }

    @Override
    public void getResult(final Uri uri) {
        cutPath = uri.getPath();
        if (!TextUtils.isEmpty(cutPath)) {
            if (cutPath.equals(path)) {
                mProgressDialog.show();
            }
        }

        File file = new File(cutPath);
        // picPath is null if no frame could be read or written.
        picPath = createVideoThumbnail(file);

        //20M大小
        if (file.length() >= 20971520) {
            videoCompress(TextUtils.isEmpty(cutPath) ? path : cutPath);
        } else {
            Intent mIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("video_path", cutPath);
            bundle.putString("pic_path", picPath);
            mIntent.putExtras(bundle);
            // The trimmed video path and the thumbnail path go back under the keys video_path and
            // pic_path.
            setResult(Activity.RESULT_OK, mIntent);
            finish();
        }
    }

    @Override
    public void cancelAction() {
        mProgressDialog.cancel();
        // Cancelling releases the trimmer and closes the screen without setting a result.
        mVideoTrimmer.destroy();
        finish();
    }

    @Override
    public void onError(final String message) {
        mProgressDialog.cancel();
        // The toast is posted to the main thread, whichever thread the trimmer reports on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ActivityVideoTrimmer.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onVideoPrepared() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                T.showShort(ActivityVideoTrimmer.this, "最大上传时间" + videoLimitTime + "秒");
            }
        });
    }

    private String createVideoThumbnail(File newf) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(newf.getPath());
            // Takes the frame nearest 1000 microseconds, that is one millisecond, into the video.
            bitmap = retriever.getFrameAtTime(1000);
        } catch (IllegalArgumentException ex) {
            L.d(TAG, "createVideoThumbnail - IllegalArgumentException:" + ex);
        } catch (RuntimeException ex) {
            L.d(TAG, "createVideoThumbnail - RuntimeException:" + ex);
        } finally {
            // The retriever is released even when reading fails; a failing release is only logged.
            try {
                retriever.release();
            } catch (Exception ex) {
                L.d(TAG, "createVideoThumbnail - RuntimeException:" + ex);
            }
        }
        return bitmap2File(bitmap);
    }

    public String bitmap2File(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        String outStr = FileUtil.getImageCacheDir(this);
        // The millisecond timestamp prefix keeps file names distinct between calls, so the delete
        // below only matters when two calls fall in the same millisecond.
        File file = new File(outStr, System.currentTimeMillis() + "video_capture.jpg");
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Written as JPEG at quality 65; any write error returns null, so the caller simply
            // gets no thumbnail.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 65, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }


    private void videoCompress(final String path) {
        LocalMediaConfig.Buidler buidler = new LocalMediaConfig.Buidler();
        // Compresses with H.264 in AutoVBRMode(30) at 24 frames per second.
        final LocalMediaConfig config = buidler.setVideoPath(path)
                .doH264Compress(new AutoVBRMode(30))
                .setFramerate(24)
                .build();

        Observable<String> observable = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // This runs on a new thread, so the blocking startCompress call stays off the main
                // thread; its output path is emitted once before completion.
                JianXiCamera.setVideoCachePath(FileUtil.getVideoCacheDir(ActivityVideoTrimmer.this));
                OnlyCompressOverBean onlyCompressOverBean = new LocalMediaCompress(config).startCompress();
                subscriber.onNext(onlyCompressOverBean.getVideoPath());
                subscriber.onCompleted();
            }
        });

        // Results are observed on the main thread, so the dialog updates and finish() run there;
        // the subscription is kept so that onDestroy can cancel it.
        subscription = observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mProgressDialog.show();
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        if (status != 7) {
                            mProgressDialog.dismiss();
                        }
                    }
                })
                .subscribe(new Observer<String>() {

                    @Override
                    public void onCompleted() {
                        Intent mIntent = new Intent();
                        Bundle bundle = new Bundle();
                        // currentOutputVideoPath already holds the compressor's path, because
                        // onNext arrives before onCompleted.
                        bundle.putString("video_path", currentOutputVideoPath);
                        bundle.putString("pic_path", picPath);
                        mIntent.putExtras(bundle);
                        setResult(Activity.RESULT_OK, mIntent);
                        ActivityVideoTrimmer.this.finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the activity stays open and no result is set.
                        showToast("视频压缩失败");
                    }

                    @Override
                    public void onNext(String s) {
                        currentOutputVideoPath = s;
                    }
                });
    }


    @Override
    protected void onStop() {
        // The dialog is dismissed whenever the screen stops, including in the middle of a
        // compression.
        mProgressDialog.dismiss();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops compression results from being delivered to the destroyed activity.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
