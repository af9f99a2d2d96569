/*
 * Static helpers that ask ActivityManager about running tasks and services. getVersion reads the
 * app's version name through the application context held by BbcApplication.
 */
package com.norvonix.primary.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.norvonix.primary.BbcApplication;

import java.util.List;

public class SystemUtils {

    /**
     * 检测后台是否在运行
     */
    public static boolean isAppRunning(Context context, String pkgName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at no more than 100 tasks, comparing each task's base activity package with
        // pkgName exactly.
        List<ActivityManager.RunningTaskInfo> appProcListInfo = activityManager.getRunningTasks(100);
        // 判断集合是否为0
        if (appProcListInfo.size() > 0) {
            // 遍历所有的任务
            for (ActivityManager.RunningTaskInfo appProcInfo : appProcListInfo) {
                // 得到任务根Activity的包名
                String processName = appProcInfo.baseActivity.getPackageName();
                // 查找是否有对应的要查找的包名
                if (processName.equals(pkgName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 指定用户ID的服务是否在运行
     */
    public static boolean isProcessRunning(Context context, int pId) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        //获得系统里正在运行的服务
        List<ActivityManager.RunningServiceInfo> runningAppProcesses = am.getRunningServices(200);
        // Scans no more than 200 running services; an empty list returns false.
        if (runningAppProcesses.size() > 0) {
            for (ActivityManager.RunningServiceInfo appProcess : runningAppProcesses) {
                //用户ID
                int pid = appProcess.uid;
                // The pId argument is compared with each service's uid, not its process id.
                if (pId == pid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取版本号
     */
    public static String getVersion() {
        // Stays null when the package lookup throws NameNotFoundException.
        String version = null;
        try {
            PackageInfo pi = BbcApplication.context.getPackageManager().getPackageInfo(BbcApplication.context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
