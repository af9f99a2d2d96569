/*
 * Creates the app's working folders as subfolders of one cache root, plus a download folder on
 * external storage, each made on request. Also provides extension checks, a UTF-8 text writer,
 * recursive delete and size, and a size formatter. The directory getters ignore the result of
 * mkdirs, so they return a path even when it could not be created.
 */
package com.norvonix.primary.common.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

/** 应用缓存、下载、视频等目录及文件工具 */
public class FileUtil {

    /** 缓存根目录（外部缓存优先），不存在时创建 */
    public static String getCacheDir(Context context) {
        // getExternalCacheDir returns null when shared storage is unavailable, and the internal
        // cache is used instead.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Every named subfolder sits under getCacheDir, so all of them share its fallback and are
     * removed when the app cache is cleared.
     */
    private static File subDir(Context context, String name) {
        File dir = new File(getCacheDir(context), name);
        dir.mkdirs();
        return dir;
    }

    /** 发布时附件（压缩图片）的临时目录，发布成功后删除 */
    public static File getFileFile(Context context) {
        return subDir(context, "file");
    }

    public static String getImageCacheDir(Context context) {
        return subDir(context, "image").getAbsolutePath();
    }

    public static String getVideoCacheDir(Context context) {
        return subDir(context, "video").getAbsolutePath();
    }

    public static File getVideoTakeFile(Context context) {
        return subDir(context, "videotake");
    }

    public static String getVideoTakeDir(Context context) {
        return getVideoTakeFile(context).getAbsolutePath();
    }

    /** 下载目录；没有可用的外部存储时返回null */
    public static File getDownloadImageFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir != null) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getDownloadImageDir(Context context) {
        File dir = getDownloadImageFile(context);
        return dir == null ? null : dir.getAbsolutePath();
    }

    /**
     * Matches the suffix case-insensitively. Null gives false, as does any name that lacks one of
     * the six extensions.
     */
    public static boolean isImage(String path) {
        String p = path == null ? "" : path.toLowerCase(Locale.US);
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".gif")
                || p.endsWith(".bmp") || p.endsWith(".webp");
    }

    public static boolean isMp4(String path) {
        return path != null && path.toLowerCase(Locale.US).endsWith(".mp4");
    }

    /**
     * Creates missing parent folders and overwrites any existing file. Null content is written as
     * an empty file. IO errors are printed and swallowed, so the caller gets no failure signal.
     */
    public static void writeFileSdcard(String fullPath, String content) {
        FileOutputStream out = null;
        try {
            File file = new File(fullPath);
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            out.write((content == null ? "" : content).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** 删除文件或整个目录 */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children go first because File.delete fails on a non-empty directory. listFiles returns
        // null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static long getDirSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] children = file.listFiles();
        // A null listing marks a plain file, whose length is returned. A directory sums its
        // children recursively.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getDirSize(child);
        }
        return size;
    }

    /** 如 "0B"、"12.5KB"、"3.2MB" */
    public static String getDirSizeToString(long size) {
        // "#.#" keeps at most one decimal and drops a trailing zero: 12800 gives 12.5KB, 1048576
        // gives 1MB, 500 gives 500B.
        DecimalFormat df = new DecimalFormat("#.#");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / 1024.0 / 1024) + "MB";
        }
        return df.format(size / 1024.0 / 1024 / 1024) + "GB";
    }
}
