/*
 * Shows one row for each task that TasksManager holds, and runs each download through
 * FileDownloader. Binding a row registers its holder with TasksManager under the task id and tags
 * the row's button with the holder. The shared static listener repaints whichever holder is the
 * task's tag as download events arrive. The action the holder last set decides what a click does:
 * pause, report the file path through openCallBack, or create and start a new task. Until
 * TasksManager reports ready, rows show a connecting state with the button disabled.
 */
package com.norvonix.primary.download;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.norvonix.primary.R;

import java.io.File;

/**
 * Rows of TasksManager's tasks. emptyCallBack gets a Boolean "has data" now and on every data
 * change; openCallBack gets the local path of a downloaded file, or null when it is gone.
 */
public class TaskItemAdapter extends RecyclerView.Adapter<TaskItemViewHolder> {

    /**
     * Single-method callback used for both the "has data" Boolean and the opened file's path, so
     * receivers must cast the argument themselves.
     */
    public interface CallBack {
        void doNext(Object data);
    }

    /** Listener of every started task; updates the row whose holder is the task's tag. */
    public static FileDownloadListener taskDownloadListener = new FileDownloadSampleListener() {

        // Returns the tag only when it is a holder still bound to this task's id. A recycled
        // holder that now shows another task gives null, so late events of an old task never
        // repaint a row that shows a different one.
        private TaskItemViewHolder holderOf(BaseDownloadTask task) {
            Object tag = task.getTag();
            return tag instanceof TaskItemViewHolder && ((TaskItemViewHolder) tag).id == task.getId()
                    ? (TaskItemViewHolder) tag : null;
        }

        // Repaints a row that is still downloading. Events for a task with no matching holder are
        // dropped.
        private void downloading(BaseDownloadTask task, int status, long sofar, long total) {
            TaskItemViewHolder holder = holderOf(task);
            if (holder != null) {
                holder.updateDownloading(status, sofar, total);
            }
        }

        // Used for error and pause. It asks TasksManager to remove the task for this id before it
        // looks for a holder, so the removal happens even when no row is on screen.
        private void stopped(BaseDownloadTask task, int status) {
            TasksManager.getImpl().removeTaskForViewHolder(task.getId());
            TaskItemViewHolder holder = holderOf(task);
            if (holder != null) {
                // Uses the task's long byte counters so a stopped row keeps showing how far the
                // download got.
                holder.updateNotDownloaded(status, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes());
            }
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            downloading(task, FileDownloadStatus.pending, soFarBytes, totalBytes);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            downloading(task, FileDownloadStatus.connected, soFarBytes, totalBytes);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Unlike pending and connected, this reads the task's long counters rather than the
            // int arguments, which cannot hold sizes beyond Integer.MAX_VALUE.
            downloading(task, FileDownloadStatus.progress, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes());
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            stopped(task, FileDownloadStatus.error);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            stopped(task, FileDownloadStatus.paused);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            // Completion also removes the task from TasksManager before the row, if any, switches
            // to the open action.
            TasksManager.getImpl().removeTaskForViewHolder(task.getId());
            TaskItemViewHolder holder = holderOf(task);
            if (holder != null) {
                holder.updateDownloaded();
            }
        }
    };

    private final Context context;
    private final CallBack openCallBack;

    /**
     * One click handler serves every row. It reads the holder from the button tag that
     * onBindViewHolder sets.
     */
    private final View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TaskItemViewHolder holder = (TaskItemViewHolder) v.getTag();
            TasksManagerModel model = TasksManager.getImpl().getById(holder.id);
            // The task may no longer be in TasksManager; the click is then ignored.
            if (model == null) {
                return;
            }
            if (holder.action == TaskItemViewHolder.ACTION_PAUSE) {
                FileDownloader.getImpl().pause(holder.id);
            } else if (holder.action == TaskItemViewHolder.ACTION_OPEN) {
                // Hands over the stored path only while the file still exists on disk, otherwise
                // null.
                openCallBack.doNext(new File(model.getPath()).exists() ? model.getPath() : null);
            } else {
                // Any other action (start) builds a fresh task from the stored url and path, with
                // 100 progress callbacks, reporting to the shared listener.
                BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl()).setPath(model.getPath())
                        .setCallbackProgressTimes(100).setListener(taskDownloadListener);
                // The task and the holder are registered before start() so the first events
                // already find this row. The button stays disabled until the listener's first
                // repaint re-enables it through setAction.
                TasksManager.getImpl().addTaskForViewHolder(task);
                TasksManager.getImpl().updateViewHolder(holder.id, holder);
                holder.taskActionBtn.setEnabled(false);
                task.start();
            }
        }
    };

    public TaskItemAdapter(Context context, final CallBack emptyCallBack, CallBack openCallBack) {
        this.context = context;
        this.openCallBack = openCallBack;
        // RecyclerView calls onChanged only for notifyDataSetChanged. Range notifications such as
        // notifyItemInserted do not refresh the empty state here.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                emptyCallBack.doNext(getItemCount() > 0);
            }
        });
        // Reports the initial state once at construction, before any data change.
        emptyCallBack.doNext(getItemCount() > 0);
    }

    @Override
    public TaskItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TaskItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tasks_manager, parent, false));
    }

    /**
     * Binding happens again when holders are recycled, so the id, button tag and TasksManager
     * registration are refreshed each time.
     */
    @Override
    public void onBindViewHolder(TaskItemViewHolder holder, int position) {
        TasksManager manager = TasksManager.getImpl();
        TasksManagerModel model = manager.get(position);
        holder.id = model.getId();
        holder.taskNameTv.setText(model.getName());
        holder.taskActionBtn.setTag(holder);
        holder.taskActionBtn.setOnClickListener(actionListener);
        manager.updateViewHolder(holder.id, holder);
        // While TasksManager is not ready, no status is queried. The row says the service is
        // connecting and the button stays off.
        if (!manager.isReady()) {
            holder.taskStatusTv.setText("服务连接中");
            holder.taskActionBtn.setEnabled(false);
            return;
        }
        // Order of checks: an in-progress status wins; otherwise an existing file at the path
        // counts as downloaded; anything else shows as not downloaded with the stored partial byte
        // counts.
        int status = manager.getStatus(model.getId(), model.getPath());
        if (FileDownloadStatus.isIng(status)) {
            holder.updateDownloading(status, manager.getSoFar(holder.id), manager.getTotal(holder.id));
        } else if (new File(model.getPath()).exists()) {
            holder.updateDownloaded();
        } else {
            holder.updateNotDownloaded(status, manager.getSoFar(holder.id), manager.getTotal(holder.id));
        }
    }

    @Override
    public int getItemCount() {
        // Row positions map directly to TasksManager.get(position), so the count must come from
        // the same source.
        return TasksManager.getImpl().getTaskCounts();
    }
}
