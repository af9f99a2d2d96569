/*
 * Records back-camera video with microphone audio into a new timestamped folder, shows elapsed
 * time, and returns the video path and a JPEG thumbnail path to the caller. The SurfaceHolder
 * callback opens the camera and starts preview. The record button moves state from preview to
 * recording to stop, and startRecord reopens the camera and builds a MediaRecorder on it. A
 * TimerThread raises a shared seconds counter and posts to mHandler, which updates the bar and
 * label and stops recording when the counter reaches max. Leaving by "next", or by pausing
 * mid-recording, returns the paths; system back deletes the folder.
 */
package com.norvonix.primary.activity.video;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.Constants;
import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.file.FileUtil;
import com.norvonix.primary.common.util.Macro;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class VideoRecordActivity extends BasicAppCompatActivity {
    private Context mApplication;

    /**
     * Screen states: preview before recording, recording, and stopped after one take.
     */
    private static final int STATE_PREVIEW = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_STOP = 3;
    /**
     * Read by the record-button listener and by the "next" button, which refuses to leave while
     * recording.
     */
    private int state;

    private TextView progress;
    private TextView total;
    private ProgressBar mBar;
    private Button btn;
    private Button btnNext;
    private ImageView mBtnBack;
    public View mProgress;

    private MediaRecorder mediaRecorder;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mHolder;
    private Camera mCamera;
    private File folderFile;
    private String videoPath;
    private String picPath;

    /**
     * Shared between the UI thread and TimerThread: the timer counts only while it is true, and
     * the handler ignores ticks once it is false.
     */
    private boolean isRecording = false;
    private boolean isFocus = false;
    /**
     * Set by setCameraParams when the camera lists exactly 352x288; it then chooses the default
     * size over the configured one.
     */
    private boolean isDefaultVGA = false;
    private int default_height = 288;
    private int default_width = 352;
    /**
     * Fallback recording size found by setCameraParams; it stays 0x0 when no listed size matches.
     */
    private int config_height = 0;
    private int config_width = 0;
    /**
     * Recording limit in seconds, taken from the role in setRecordTime; it is also the progress
     * bar maximum.
     */
    private int max;

    /**
     * Marks a user-chosen exit so onPause does not treat the exit as an interrupted recording.
     */
    private boolean backPressed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record);
        mApplication = BbcApplication.context;

        // The permission request is asynchronous, and onCreate carries on without waiting for the
        // user's answer.
        initPermission();

        initView();
        setClickListener();

        // setRecordTime must run before setMax because it assigns max.
        setRecordTime();
        mBar.setMax(max);

        // 创建存放视频的文件夹
        FileUtil.getVideoTakeFile(this);
        // The current time in milliseconds names the folder, so each session writes video.mp4 into
        // its own directory.
        String folder = FileUtil.getVideoTakeDir(this) + "/"
                + System.currentTimeMillis();
        folderFile = new File(folder);
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }
        videoPath = folderFile.getAbsolutePath() + "/video.mp4";

        mHolder = mSurfaceView.getHolder();
        // The camera is opened in this callback only once the surface exists.
        mHolder.addCallback(recordCallback);
        // Older Android versions need this surface type for camera preview; newer ones set it
        // themselves.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        state = STATE_PREVIEW;
    }

    private void initPermission() {
        /**
         * 第一次请求权限时，用户如果拒绝，下一次请求shouldShowRequestPermissionRationale（）返回true
         * 向用户解释为什么需要申请该权限，在该方法中添加对话框说明
         * 此时如果用户勾选了“不再询问”,那么以后申请权限时，跳转到系统，将不会申请任何权限
         */
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Only the camera permission is checked here, with request code 101.
            requestPermission(Manifest.permission.CAMERA,
                    getString(R.string.permission_CAMERA),
                    101);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When the screen is interrupted mid-recording, for example by leaving the app, the clip
        // so far is finalised and returned as a result rather than dropped.
        if (isRecording && !backPressed) {

            stopRecord();

            picPath = createVideoThumbnail(new File(videoPath));

            Intent returnintent = new Intent();
            returnintent.putExtra("video_path", videoPath);
            returnintent.putExtra("pic_path", picPath);
            setResult(Activity.RESULT_OK, returnintent);
            finish();
        }
    }

    /**
     * 请求权限
     *
     * @param permission
     * @param rationale
     */
    private void requestPermission(final String permission,
                                   String rationale,
                                   final int requestCode) {
        // This returns true after an earlier denial, so a dialog explains the need before asking
        // again; cancelling it makes no request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                permission)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.permission_title_rationale));
            builder.setMessage(rationale);
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            ActivityCompat.requestPermissions(VideoRecordActivity.this,
                                    new String[]{permission},
                                    requestCode);
                        }
                    });
            builder.setNegativeButton("取消", null);
            builder.show();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    requestCode);
        }
    }

    private void setRecordTime() {
        // Roles 1 to 3 each pick their own limit constant, while the total label reads "03:00" in
        // every case; any other role leaves max at 0.
        int role = Macro.getCurrentAppRole();
        switch (role) {
            case 1:
                max = Constants.VIDEORECORD_TIME_MANAGER;
                total.setText("03:00");
                break;
            case 2:
                max = Constants.VIDEORECORD_TIME_TEACHER;
                total.setText("03:00");
                break;
            case 3:
                max = Constants.VIDEORECORD_TIME_PARENTS;
                total.setText("03:00");
                break;
        }
    }

    private void initView() {
        initWidgets();
        // initWidgets must run first because mProgress is used on the next line.
        super.initLayout("录制视频", true, false, "");
        mProgress.setBackgroundColor(getResources().getColor(R.color.color_progress));

        progress.setText("00:00");
    }

    private void initWidgets() {
        btn = (Button) findViewById(R.id.btn_video);
        progress = (TextView) findViewById(R.id.textview_video_progress);
        total = (TextView) findViewById(R.id.textview_video_total);
        mBar = (ProgressBar) findViewById(R.id.progress_video);
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        btnNext = (Button) findViewById(R.id.btnNext);
        mProgress = findViewById(R.id.progress_record_create);
        mSurfaceView = (SurfaceView) findViewById(R.id.video_surface_view);
    }

    /**
     * 点击事件监听
     */
    private void setClickListener() {
        btn.setOnClickListener(mOnClickListener);
        btnNext.setOnClickListener(mNextClick);
        // The header back arrow sets backPressed so onPause will not deliver the clip, and it
        // returns OK with no data; unlike system back, it leaves the folder in place.
        mBtnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed = true;
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_video:
                    // The state decides what a press does: it starts in preview, stops while
                    // recording, and is ignored after stopping, so each screen records a single
                    // take.
                    switch (state) {
                        case STATE_PREVIEW:// 预览状态
                            startRecord();
                            break;
                        case STATE_RECORDING:// 摄像状态
                            stopRecord();
                            break;
                        case STATE_STOP:// 录制结束
                            break;
                    }
                    break;
            }
        }
    };

    View.OnClickListener mNextClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Leaving mid-recording is refused, since the file is not finalised until stop.
            if (state == STATE_RECORDING) {
                Toast.makeText(VideoRecordActivity.this, R.string.video_on_record, Toast.LENGTH_SHORT).show();
                return;
            }
            File videoFile = new File(videoPath);
            // The file exists only after a recording has been made, so pressing "next" before
            // recording shows an error.
            if (!videoFile.exists()) {
                Toast.makeText(VideoRecordActivity.this, R.string.video_not_success, Toast.LENGTH_SHORT).show();
                return;
            }
            // The progress overlay stays up while the thumbnail is extracted and saved on this
            // thread.
            mProgress.setVisibility(View.VISIBLE);
            picPath = createVideoThumbnail(new File(videoPath));

            // The camera is released before finishing so the next screen can open it.
            freeCameraResource();

            Intent returnintent = new Intent();
            returnintent.putExtra("video_path", videoPath);
            returnintent.putExtra("pic_path", picPath);
            setResult(Activity.RESULT_OK, returnintent);
            finish();
        }
    };

    public void onResultError(int requestCode) {

    }


    private void startRecord() {
        // initCamera closes the camera from the preview callback and opens it again, and it leaves
        // mCamera null on failure, in which case nothing starts.
        initCamera();
        if (null == mCamera) {
            return;
        }

        // Uses 352x288 when the camera supports it, and otherwise the size chosen by
        // setCameraParams.
        if (isDefaultVGA) {
            initConfigRecorder(default_width, default_height);
        } else {
            initConfigRecorder(config_width, config_height);
        }
        // initConfigRecorder nulls the recorder when prepare fails, so recording is abandoned
        // silently.
        if (null == mediaRecorder) {
            return;
        }
        // This is set before the timer starts so its loop begins counting at once.
        isRecording = true;
        mediaRecorder.start();
        btn.setText("录制中");
        // 启动计时线程
        TimerThread thread = new TimerThread();
        thread.start();
        state = STATE_RECORDING;
        // The button is disabled here; mHandler enables it again once count reaches min, so stop
        // cannot be pressed in the first two seconds.
        btn.setOnClickListener(null);


    }

    /**
     * 停止录制
     */
    private void stopRecord() {
        // Without a recorder nothing happens, so state stays unchanged.
        if (null != mediaRecorder) {
            isRecording = false;
            state = STATE_STOP;
            mediaRecorder.stop();// 停止
            // After stop, the camera is locked again to take it back from the recorder.
            mCamera.lock();

            btn.setText("录制完成");
            btn.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * 初始化摄像头
     */
    private void initCamera() {
        // An already open camera is released first, because opening it a second time would fail.
        if (null != mCamera) {
            freeCameraResource();
        }
        try {

            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            if (null == mCamera) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        setCameraParams();
        // Rotates the preview by 90 degrees for portrait display, matching the recorder's
        // orientation hint.
        mCamera.setDisplayOrientation(90);
        try {
            mCamera.setPreviewDisplay(mHolder);

        } catch (IOException e) {
            e.printStackTrace();
        }
        mCamera.startPreview();// 开始预览
        if (isFocus) {
            // 自动聚焦
            mCamera.autoFocus(null);
        }
        // Unlocking hands the camera to MediaRecorder, which can only use an unlocked camera.
        mCamera.unlock();
    }

    /**
     * 释放照相机资源
     */
    private void freeCameraResource() {
        if (null != mCamera) {
            // The camera is locked before release in case it is still unlocked for the recorder.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.lock();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 设置摄像头预览尺寸与对焦参数
     */
    public void setCameraParams() {
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            List<Camera.Size> sizes = params.getSupportedPreviewSizes();
            // The first pass looks for an exact 352x288 preview size.
            for (Camera.Size size : sizes) {
                if (size.height == default_height && size.width == default_width) {
                    isDefaultVGA = true;
                    break;
                }
            }
            if (!isDefaultVGA) {
                // The fallback takes the first size, in the camera's own order, with height above
                // 288 and below 488 and width below 700. For example, 640x480 qualifies while
                // 720x480 does not; the chosen size is used only by the recorder.
                for (Camera.Size size : sizes) {
                    if (size.height > default_height && size.height < default_height + 200 && size.width < 700) {
                        config_height = size.height;
                        config_width = size.width;
                        break;
                    }
                }
            }
            List<String> FocusModes = params.getSupportedFocusModes();
            if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                isFocus = true;
            }
            // The parameters are written back without changes; only the flags and sizes read above
            // are used.
            mCamera.setParameters(params);
        }
    }

    /**
     * 初始化MediaRecorder,并设置视频录制的参数
     */
    @SuppressLint("NewApi")
    private void initDefaultRecorder() {
        // This variant relies on the QVGA camcorder profile for format, encoders and size, instead
        // of setting them one by one, and prepare failures are only printed.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(mCamera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置音频源
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 设置视频源
        mediaRecorder.setOrientationHint(90);
        mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA));
        mediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
        mediaRecorder.setOutputFile(videoPath);// 设置文件保存地址
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void initConfigRecorder(int video_width, int video_height) {
        // MediaRecorder needs this order: sources, then output format, then encoders and size,
        // then output file, with prepare last.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(mCamera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置音频源
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 设置视频源
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoSize(video_width, video_height);
        mediaRecorder.setOrientationHint(90);
        // The bitrate is given in bits per second.
        mediaRecorder.setVideoEncodingBitRate(629145);
        mediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
        mediaRecorder.setOutputFile(videoPath);// 设置文件保存地址
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // Nulling the recorder lets startRecord see that prepare failed and stop.
            mediaRecorder.release();
            mediaRecorder = null;
        } catch (IOException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private SurfaceHolder.Callback recordCallback = new SurfaceHolder.Callback() {
        /**
         * 在SurfaceView初始化完成后调用,用于打开照相机
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The camera is opened only if none is open yet, so the preview shows before recording
            // starts.
            if (null == mCamera) {
                try {
                    mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                    if (mCamera != null) {
                        mCamera.setDisplayOrientation(90);//设置竖屏
                        mCamera.setPreviewDisplay(holder);
                    }
                } catch (Exception e) {
                    // When setup fails, any half-opened camera is released so the next open can
                    // succeed.
                    freeCameraResource();
                    e.printStackTrace();
                }
            }
        }

        /**
         * 在SurfaceView变化后调用
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Preview starts here, once the surface has a size, and the camera is left unlocked
            // for a later recorder.
            if (mCamera != null) {
                setCameraParams();
                mCamera.startPreview();
                if (isFocus) {
                    mCamera.autoFocus(null);
                }
                mCamera.unlock();
            }
        }

        /**
         * 在SurfaceView销毁前调用
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The recorder is released before the camera it wraps.
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            if (mCamera != null) {
                freeCameraResource();
            }
        }
    };

    /**
     * 关闭页面时，释放相关资源
     */
    @Override

    protected void onDestroy() {
        // Releases the recorder before the camera, the same order surfaceDestroyed uses.
        if (null != mediaRecorder) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (null != mCamera) {
            freeCameraResource();
        }
        mSurfaceView = null;
        super.onDestroy();
    }

    /**
     * 录制时间设置
     */
    private int count = 0, min =2;

    private class TimerThread extends Thread {

        @Override
        public void run() {
            super.run();
            // Each pass while recording sleeps one second, raises count and posts a tick, and the
            // loop ends once count reaches max.
            while (count < max) {
                if (isRecording) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    count++;
                    // The message carries no data; the handler reads the shared count.
                    mHandler.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * 录制时间进度的更新
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler runs on the main thread, so the views and stopRecord can be touched
            // here.
            if (isRecording) {
                if (count <= max) {
                    mBar.setProgress(count);
                    // The label is built as minutes and zero-padded seconds from count: 9 gives
                    // "00:09", 75 gives "01:15", 130 gives "02:10", and 180 or more gives "03:00".
                    if (count < 10) {
                        StringBuffer buffer = new StringBuffer("00:");
                        buffer.append("0").append(count);
                        progress.setText(buffer.toString());
                    } else if (count >= 10 && count < 60) {
                        StringBuffer buffer = new StringBuffer("00:");
                        buffer.append(count);
                        progress.setText(buffer.toString());
                    } else if (count >= 60 && count < 70) {
                        StringBuffer buffer = new StringBuffer("01:");
                        buffer.append("0").append(count - 60);
                        progress.setText(buffer.toString());
                    } else if (count >= 70 && count < 120) {
                        StringBuffer buffer = new StringBuffer("01:");
                        buffer.append(count - 60);
                        progress.setText(buffer.toString());
                    } else if (count >= 120 && count < 130) {
                        StringBuffer buffer = new StringBuffer("02:");
                        buffer.append("0").append(count - 120);
                        progress.setText(buffer.toString());
                    } else if (count >= 130 && count < 180) {
                        StringBuffer buffer = new StringBuffer("02:");
                        buffer.append(count - 120);
                        progress.setText(buffer.toString());
                    } else {
                        progress.setText("03:00");
                    }
                    // min is 2, so count 1 keeps the button disabled and count 2 enables stop.
                    if (count < min) {
                    	btn.setText("录制中");
                        btn.setOnClickListener(null);
                    } else {
                    	btn.setText("录制中");
                        btn.setOnClickListener(mOnClickListener);
                    }
                    // This stops recording when the limit is reached; stopRecord clears
                    // isRecording, so later ticks are ignored.
                    if (count == max) {
                        stopRecord();
                    }

                }
            }
        }

    };

    /**
     * 当按下返回键时，删除文件夹
     */
    @Override
    public void onBackPressed() {
        backPressed = true;
        // Deletes the session folder, discarding any recording.
        FileUtil.deleteFile(folderFile);
        super.onBackPressed();
        setResult(Activity.RESULT_OK);
        finish();
    }

    private String createVideoThumbnail(File file) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            // The time is given in microseconds, so 1000 * 30 takes a frame 30 milliseconds into
            // the clip.
            bitmap = retriever.getFrameAtTime(1000 * 30);
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }

        // When extraction failed, bitmap is null and the saved path is null.
        String savePath = saveBitmap(bitmap);

        return savePath;
    }
    public String saveBitmap(Bitmap bitmap) {
        // With no frame there is nothing to save, and the returned path is null.
        if (bitmap == null) {
            return null;
        }
        String picDir = FileUtil.getImageCacheDir(this);
        // The file is named from the current milliseconds in the image cache directory, so each
        // capture gets a new name.
        File saveFile = new File(picDir, System.currentTimeMillis() + "video_capture.jpg");
        if (saveFile.exists()) {
            saveFile.delete();
        }
        String filePath = null;
        try {
            FileOutputStream out = new FileOutputStream(saveFile);
            // Saved as JPEG at quality 65.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 65, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            // A failed write returns null instead of a path.
            return filePath;
        } catch (IOException e) {
            return filePath;
        }
        filePath = saveFile.getAbsolutePath();

        return filePath;
    }


}
