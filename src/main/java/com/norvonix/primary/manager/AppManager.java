/*
 * Keeps a process-wide registry of open activities in two lists, one per base activity class, so
 * the app can ask whether all are stopped and can shut itself down. Callers register and
 * unregister through the add and del methods, which lock a list while editing it.
 * killAppStoreProcess asks every registered activity to finish and then kills the process.
 */
package com.norvonix.primary.manager;

import android.app.Activity;
import android.os.Process;
import android.support.v7.app.AppCompatActivity;

import com.norvonix.primary.common.base.BasicActivity;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.util.LogTrace;

import java.util.ArrayList;

public final class AppManager {
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static AppManager instance;
    private ArrayList<BasicActivity> activityList;
    private ArrayList<BasicAppCompatActivity> appCompatActivityList;

    private AppManager() {
        activityList = new ArrayList<>();
        appCompatActivityList = new ArrayList<>();
    }

    public static AppManager getInstance() {
        if (null == instance) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity
     */
    public void addActivity(BasicActivity activity) {
        if (null != activityList) {
            synchronized (activityList) {
                // Duplicate registrations are ignored, so an activity appears at most once and a
                // single delActivity removes it.
                if (!activityList.contains(activity)) {
                    activityList.add(activity);
                }
            }
        }
    }

    /**
     * 添加AppCompatActivity
     */
    public void addAppCompatActivity(BasicAppCompatActivity activity) {
        if (null != appCompatActivityList) {
            synchronized (appCompatActivityList) {
                if (!appCompatActivityList.contains(activity)) {
                    appCompatActivityList.add(activity);
                }
            }
        }
    }

    /**
     * 判断所有的activity是否都已经处于停止状态了
     *
     * @return 是否都结束了
     */
    public boolean isAllStop() {
        // Only BasicActivity entries are checked; the AppCompat list plays no part. An empty list
        // yields true, and the loop stops at the first activity whose getStatus() is not 6.
        boolean isAllStop = true;
        if (null != activityList) {
            synchronized (activityList) {
                for (int i = 0; i < activityList.size(); i++) {
                    BasicActivity ba = activityList.get(i);
                    if (ba.getStatus() != 6) {
                        isAllStop = false;
                        break;
                    }
                }

                return isAllStop;
            }
        }
        return true;
    }

    /**
     * 删除Activity
     */
    public void delActivity(Activity activity) {
        if (null != activityList) {
            synchronized (activityList) {
                // ArrayList.remove matches by equals; an activity that was never registered is
                // ignored.
                if (activityList.contains(activity)) {
                    activityList.remove(activity);
                }
            }
        }
    }

    /**
     * 删除AppCompatActivity
     */
    public void delAppCompatActivity(AppCompatActivity appCompatActivity) {
        if (null != appCompatActivityList) {
            synchronized (activityList) {
                if (appCompatActivityList.contains(appCompatActivity)) {
                    appCompatActivityList.remove(appCompatActivity);
                }
            }
        }
    }

    /**
     * app停止
     */
    public void killAppStoreProcess() {
        // Finishes every registered activity, then kills the current process by its own pid, so
        // nothing after killProcess runs.
        AppManager.getInstance().exit();
        Process.killProcess(Process.myPid());
    }

    private void exit() {
        Activity act;
        if (null != activityList) {
            // Walks the BasicActivity list and then the AppCompat list by index without taking
            // their locks; the second list is only visited when the first is non-null.
            for (int i = 0; i < activityList.size(); i++) {
                act = activityList.get(i);
                if (null != act) {
                    act.finish();
                }
            }

            if (null != appCompatActivityList) {
                for (int i = 0; i < appCompatActivityList.size(); i++) {
                    act = appCompatActivityList.get(i);
                    if (null != act) {
                        act.finish();
                    }
                }
            }

        }
    }

    /**
     * 内存低受限触发
     */
    public void onLowMemory() {
        // System.gc is only a request; the VM may ignore it.
        LogTrace.trace("bbcteacher memory is low, app will be gc.", 1);
        System.gc();
    }
}
