/*
 * Process-wide singleton that keeps the list of download tasks and drives the FileDownloader
 * library. The constructor loads every stored TasksManagerModel from TasksManagerDBController and,
 * when external cache storage exists, makes it the library's default save root. addTask builds a
 * path from the URL, uses the library id for that url and path to skip duplicates, and records new
 * tasks in both the database and modelList. Running BaseDownloadTask objects are kept in
 * taskSparseArray by id so updateViewHolder can set a TaskItemViewHolder as a task's tag;
 * releaseTask and onDestroy drop them all.
 */
package com.norvonix.primary.download;

import android.text.TextUtils;
import android.util.SparseArray;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.R;
import com.norvonix.primary.common.file.FileUtil;
import com.norvonix.primary.common.util.T;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class TasksManager {

    private SparseArray<BaseDownloadTask> taskSparseArray = new SparseArray<>();
    private TasksManagerDBController dbController;
    private List<TasksManagerModel> modelList;

    /**
     * The JVM initializes HolderClass on the first getImpl call, so the instance is built lazily
     * and exactly once without explicit locking.
     */
    private static final class HolderClass {
        private static final TasksManager INSTANCE = new TasksManager();
    }

    public static TasksManager getImpl() {
        return HolderClass.INSTANCE;
    }

    private TasksManager() {
        this.dbController = new TasksManagerDBController();
        this.modelList = this.dbController.getAllTasks();
        // getExternalCacheDir returns null when shared storage is unavailable, and in that case
        // the library's default root is left unchanged.
        final File externalCacheDir = BbcApplication.context.getExternalCacheDir();
        if (externalCacheDir != null) {
            setDefaultSavePath(externalCacheDir.getAbsolutePath());
        }
    }

    private void initDemo() {
        // ready default.
        if (modelList.size() <= 0) {
            int demoSize = Constant.BIG_FILE_URLS.length;
            for (int i = 0; i < demoSize; i ++) {
                String url = Constant.BIG_FILE_URLS[i];
                addTask(url);
            }
        }
    }

    public void addTaskForViewHolder(final BaseDownloadTask task) {
        taskSparseArray.put(task.getId(), task);
    }

    public void removeTaskForViewHolder(final int id) {
        taskSparseArray.remove(id);
    }

    public void updateViewHolder(final int id, final TaskItemViewHolder holder) {
        final BaseDownloadTask task = taskSparseArray.get(id);
        // An id with no tracked task is ignored; otherwise the holder replaces any earlier tag.
        if (task == null) {
            return;
        }

        task.setTag(holder);
    }

    public void removeAllViewHolder() {
        // Only ids present in modelList are cleared, so a tracked task whose model is not in the
        // list keeps its tag.
        for (TasksManagerModel model : modelList) {
            final int id = model.getId();
            final BaseDownloadTask task = taskSparseArray.get(id);
            if (task != null) {
                task.setTag(null);
            }
        }
    }

    public void releaseTask() {
        taskSparseArray.clear();
    }

    public void onCreate(final WeakReference<TasksManagerActivity> activityWeakReference) {
        // Binding is skipped when the service is already connected, so repeated calls do not bind
        // twice; the activity reference is not used.
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
        }
    }

    public void bindService() {
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
        }
    }

    public void setDefaultSavePath(final String savePath) {
        FileDownloadUtils.setDefaultSaveRootPath(savePath);
    }

    public void onDestroy() {

        releaseTask();
    }

    public boolean isReady() {
        return FileDownloader.getImpl().isServiceConnected();
    }

    public TasksManagerModel get(final int position) {
        // position is an index into modelList; a value outside 0 to size-1 throws
        // IndexOutOfBoundsException.
        return modelList.get(position);
    }

    public TasksManagerModel getById(final int id) {
        for (TasksManagerModel model : modelList) {
            if (model.getId() == id) {
                return model;
            }
        }

        return null;
    }

    public boolean isDownloaded(final int status) {
        return status == FileDownloadStatus.completed;
    }

    public int getStatus(final int id, final String path) {
        return FileDownloader.getImpl().getStatus(id, path);
    }

    public long getTotal(final int id) {
        return FileDownloader.getImpl().getTotal(id);
    }

    public long getSoFar(final int id) {
        return FileDownloader.getImpl().getSoFar(id);
    }

    public int getTaskCounts() {
        return modelList.size();
    }

    public TasksManagerModel addTask(final String url) {

        // createPath returns null when there is no download directory or no file name, and the
        // path overload then returns null without adding anything.
        return addTask(url, createPath(url));
    }

    public TasksManagerModel addTask(final String url, boolean isAuto) {

        TasksManagerModel model = addTask(url);
        if(model == null){
            return null;
        }
        if(isAuto){
            // The task is limited to 100 progress callbacks and reports to the listener shared by
            // TaskItemAdapter.
            BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl()).setPath(model.getPath())
                    .setCallbackProgressTimes(100)
                    .setListener(TaskItemAdapter.taskDownloadListener);

            // Registered before start so that updateViewHolder can find the task by id while it
            // runs.
            addTaskForViewHolder(task);

            task.start();
        }

        return model;
    }

    public TasksManagerModel addTask(final String url, final String path) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return null;
        }

        // The same url and path always give the same id, so adding a URL twice returns the
        // existing model instead of inserting a second row.
        final int id = FileDownloadUtils.generateId(url, path);
        TasksManagerModel model = getById(id);
        if (model != null) {
            return model;
        }

        // A null result from the database controller leaves modelList unchanged and is returned to
        // the caller.
        final TasksManagerModel newModel = dbController.addTask(url, path);//插入数据库
        if (newModel != null) {
            modelList.add(newModel);
        }
        return newModel;
    }

    /** 从url截取文件名 创建路径*/
    public String createPath(String url){
        // When the download directory is missing, the no_sdcard message is shown and no path is
        // returned.
        if(FileUtil.getDownloadImageFile(BbcApplication.context) == null){
            T.showShort( BbcApplication.context, BbcApplication.context.getResources().getString(R.string.no_sdcard));
            return null;
        }
        if(TextUtils.isEmpty(url)){
            return null;
        }
        String fileName = getFileNameFormUrl(url);//从url截取文件名
        if(fileName != null){
            // For example, "files/v2/app.apk" gives the name "app.apk", so the path is the
            // download directory, a separator and "app.apk".
            String path = FileUtil.getDownloadImageDir(BbcApplication.context) + File.separator + fileName;
            return path;
        }
        return null;
    }

    /** 从url中截取文件名 */
    public String  getFileNameFormUrl(String url){
        if(url == null){
            return null;
        }
        // The last '/' segment becomes the name, and split drops trailing empty strings, so "a/b/"
        // gives "b". A URL with no '/' gives null, and a query string stays in the name, so
        // "a/b.apk?x=1" gives "b.apk?x=1".
        String[] split = url.split("/");
        if(split != null && split.length > 1){
            return  split[split.length - 1];
        }
        return null;
    }

    /* 同步数据库 */
    public void synchronousDatabase(){
        // The old list is emptied before being replaced, so any caller still holding that list
        // object sees it as empty.
        modelList.clear();
        modelList = dbController.getAllTasks();
    }

}
