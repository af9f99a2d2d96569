/*
 * Launches the system camera, video recorder and crop screens for an Activity and keeps the last
 * generated photo and video file names in static fields. takePhoto stores a new photo name and
 * asks the camera to write there. autoClipPhoto and a null-path startPhotoZoom later read that
 * same name, so they must follow takePhoto. Results return to the activity's onActivityResult
 * under the request codes declared here.
 */
package com.norvonix.primary.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.norvonix.primary.common.file.FileMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class CameraUtil {

    // 切换用户头像-拍照和相册的请求码
    public final static int PHOTO_REQUEST_CODE = 0;
    public final static int CAREMA_REQUEST_CODE = 1;
    public final static int SELECT_REQUEST_CODE = 2;
    /**
     * Shared by both crop launchers, so the code alone does not tell which one started the crop.
     */
    public final static int CLIP_REQUEST_CODE = 3;

    // 保存图片命名
    private static String photoName = "";
    private static String videoName = "";

    /**
     * 拍摄照片
     */
    public static void takePhoto(Activity activity) {
        if (activity != null) {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Stored before launch so the same path can be rebuilt after the camera returns.
            photoName = buildPhotoName();
            // Passing a file URI as EXTRA_OUTPUT makes the camera write the full image to that
            // file.
            Uri uri = Uri.fromFile(new File(FileMgr.cameraPath, photoName));
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            activity.startActivityForResult(openCameraIntent, PHOTO_REQUEST_CODE);
        }
    }

    /**
     * 拍摄照片后自动压缩照片
     */
    public static void autoClipPhoto() {
        BitmapFactory.Options op = new BitmapFactory.Options();
        // inSampleSize = 4表示宽高压缩为原来的1/4
        op.inSampleSize = 4;
        Bitmap bt;
        // Plain concatenation names the file takePhoto wrote only if FileMgr.cameraPath ends with
        // a separator.
        String pa = FileMgr.cameraPath + getPhotoName();
        // inSampleSize 4 quarters each side, so a 4000x3000 photo decodes to 1000x750, a sixteenth
        // of the pixels; a missing or unreadable file decodes to null and the method stops.
        bt = BitmapFactory.decodeFile(pa, op);
        if (bt == null) {
            return;
        }
        // 将压缩后的图片覆盖保存为原图名
        try {
            // Overwrites the original with the reduced image at JPEG quality 100; any exception is
            // swallowed, so the caller gets no signal.
            FileOutputStream b = new FileOutputStream(pa);
            if (bt != null) {
                bt.compress(Bitmap.CompressFormat.JPEG, 100, b);
                // 每次从相机压缩获取bitmap时,立即回收该bitmap
                bt.recycle();
            }
            b.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * 调用系统裁剪功能对图片进行裁剪(主要用于从本地获取照片)
     *
     * @param photoPath 需要裁剪的照片路径
     */
    public static void startPhotoZoom(Activity activity, String photoPath) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        String temp;
        // A null path falls back to the last photo named by takePhoto.
        if (photoPath == null) {
            temp = FileMgr.cameraPath + getPhotoName();
        } else {
            temp = photoPath;
        }
        Uri uri = Uri.fromFile(new File(temp));
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // Square 120x120 output; return-data asks for the cropped bitmap in the result intent.
        intent.putExtra("outputX", 120);
        intent.putExtra("outputY", 120);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, CLIP_REQUEST_CODE);
    }

    /**
     * 创建照片命名
     */
    public static String buildPhotoName() {
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        // A seconds-resolution timestamp plus a random int, which may be negative and add a minus
        // sign, makes a name clash within one second unlikely; the shape is 14 digits, the number,
        // then ".jpg".
        String photoName = timeStampFormat.format(new Date()) + new Random().nextInt() + ".jpg";
        return photoName;
    }

    /**
     * 创建视频文件名.mp4
     */
    private static String buildVideoName() {
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        // No random part, so two recordings started in the same second get the same file name.
        String videoName = timeStampFormat.format(new Date()) + ".mp4";
        return videoName;
    }

    public static void takeCamera(Activity activity) {
        Intent vIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        videoName = buildVideoName();
        Uri uri = Uri.fromFile(new File(FileMgr.videoPath, videoName));
        vIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(vIntent, CAREMA_REQUEST_CODE);
    }

    /**
     * 调用系统裁剪功能对图片进行裁剪(主要用于直接获取照片)
     *
     * @param uri 拍照后获取的图片Uri路径
     */
    public static void startPhotoZoom(Uri uri, Activity activity) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        // aspectY aspectX 宽高的比例
        intent.putExtra("aspectY", 1);
        // Square 480x480 output; unlike the path-based variant, no scale, outputFormat or
        // noFaceDetection extras are set.
        intent.putExtra("outputX", 480);
        //outputX outputY 是裁剪图片宽高
        intent.putExtra("outputY", 480);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, CLIP_REQUEST_CODE);
    }

    public static String getPhotoName() {
        // Empty before any takePhoto call, so path builders then point at the camera directory
        // itself.
        return photoName;
    }

    public static String getVideoName() {
        return videoName;
    }

}
