/*
 * Resolves the path afresh on each call, so mounting or unmounting external storage changes the
 * next result.
 */
package com.norvonix.primary.common.file;

import android.content.Context;

import java.io.File;

/** 当前可用的存储根目录 */
public class SystemStorage {
    private final Context context;

    public SystemStorage(Context context) {
        this.context = context;
    }

    /** 外部存储已挂载时为应用在其上的目录（无需存储权限即可写），否则为应用内部文件目录 */
    public String getCurrentVolumePath() {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }
}
