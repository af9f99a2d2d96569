/*
 * Sets up process-wide state when the app starts: it stores the application Context in a static
 * field, prepares the download library, initializes the client through InitManager, and then
 * installs UEHandler as the handler for uncaught exceptions.
 */
package com.norvonix.primary;

import android.app.Application;
import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;
import com.norvonix.primary.common.util.UEHandler;
import com.norvonix.primary.manager.InitManager;

public class BbcApplication extends Application {
    /** 全局Context，在任何Activity之前赋值 */
    public static Context context;
    public static boolean isNotice;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // 下载管理（TasksManager、MainActivity）要求先setup
        FileDownloader.setup(this);
        // 数据库、存储路径（FileMgr、CameraUtil）等初始化
        InitManager.getInstance().initClient();
        // 未捕获的异常：关闭所有界面并结束进程
        Thread.setDefaultUncaughtExceptionHandler(new UEHandler());
    }
}
