/*
 * Wraps the Luban image compressor, writing compressed images to a given directory and using the
 * application context held by BbcApplication. The single-image method only logs failures and
 * reports no result. The batch method counts every finished image, whether it succeeded or failed,
 * in a shared one-element array. It calls the listener once, when that count reaches the number of
 * input paths, passing the absolute paths of the images that succeeded.
 */
package com.norvonix.primary.bitmap;

import android.util.Log;

import com.norvonix.primary.BbcApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class MyCompressor {
    private static final String TAG = "MyCompressor";

    /**
     * 压缩图片
     *
     * @param savePath    压缩后图片新存储路径
     * @param photoString 原图片路径
     */
    public static void compressLubanIO(final String savePath, final String photoString) {
        // ignoreBy(100) makes Luban skip compressing images smaller than 100 KB; this overload
        // passes no result back to the caller.
        Luban.with(BbcApplication.context)
                .load(photoString)                                   //传人要压缩的图片
                .ignoreBy(100)
                .setTargetDir(savePath)                        //设置压缩后文件存储位置
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.e(TAG, "compress failed: " + throwable);
                    }
                }).launch();
    }

    public static void compressLubanIO(File file) {

    }

    /**
     * 压缩图片--多张图片--IO方式
     *
     * @param newfilepath
     * @param paths
     * @param listener
     */
    public static void compressLubanIO(final String newfilepath, final List<String> paths, final CompressPhotoListener listener) {
        // The one-element array lets the anonymous listener change a counter that must be final to
        // be captured; files collects output paths in the order the success callbacks arrive.
        final int[] count = {0};
        final List<String> files = new ArrayList<>();
        Luban.with(BbcApplication.context)
                .load(paths)                                   //传人要压缩的图片
                .ignoreBy(100)
                .setTargetDir(newfilepath)                        //设置压缩后文件存储位置
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        count[0]++;
                        String filepath = file.getAbsolutePath();
                        files.add(filepath);
                        // Example: with three paths, the third callback of either kind makes count
                        // 3 and delivers the list, which holds fewer than three entries if any
                        // image failed.
                        if (count[0] == paths.size()) {
                            listener.onSuccess(files);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A picture that fails is left out; the listener still hears once all are done.
                        count[0]++;
                        // Errors advance the same counter, so the listener still fires when the
                        // last image finishes with a failure.
                        if (count[0] == paths.size()) {
                            listener.onSuccess(files);
                        }
                    }
                }).launch();
    }

    /**
     * 压缩图片--Luban--Rxjava方式
     *
     * @param photoString
     */
    public static void compressLubanRxjava(String photoString) {

    }

    /**
     * 压缩图片--Luban--Rxjava方式
     *
     * @param paths
     * @param listener
     */
    public static void compressLubanRxjava(List<String> paths, CompressPhotoListener listener) {

    }

    public List<String> onCompressFailure(List<String> path, List<String> allPath) {
        return null;
    }
}
