/*
 * One download row. Each update method sets the progress bar, the status text and the button
 * label, and records which action a click should take next. Every update also re-enables the
 * button that the adapter disables on start.
 */
package com.norvonix.primary.download;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.norvonix.primary.R;

/** One row of the download list: name, status text, progress and the start/pause/open button. */
public class TaskItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Values stored in action. The adapter reads them to decide whether a click starts, pauses or
     * opens.
     */
    static final int ACTION_START = 0;
    static final int ACTION_PAUSE = 1;
    static final int ACTION_OPEN = 2;

    /** Download id of the task shown in this row. */
    int id;
    int action;
    TextView taskNameTv;
    TextView taskStatusTv;
    ProgressBar taskPb;
    Button taskActionBtn;

    public TaskItemViewHolder(View itemView) {
        super(itemView);
        taskNameTv = (TextView) itemView.findViewById(R.id.task_name);
        taskStatusTv = (TextView) itemView.findViewById(R.id.task_status);
        taskPb = (ProgressBar) itemView.findViewById(R.id.task_progress);
        taskActionBtn = (Button) itemView.findViewById(R.id.task_action);
    }

    /**
     * Fills the bar to its max and offers opening the file.
     */
    void updateDownloaded() {
        taskPb.setProgress(taskPb.getMax());
        taskStatusTv.setText("已完成");
        setAction(ACTION_OPEN, "打开");
    }

    /**
     * Status text reflects why nothing is downloading: error, pause, or neither. The button then
     * offers starting again.
     */
    void updateNotDownloaded(int status, long sofar, long total) {
        setProgress(sofar, total);
        taskStatusTv.setText(status == FileDownloadStatus.error ? "下载失败"
                : status == FileDownloadStatus.paused ? "已暂停" : "未下载");
        setAction(ACTION_START, "下载");
    }

    /**
     * Pending and connected get fixed texts. Otherwise the percent is shown, for example 512 of
     * 2048 bytes gives "下载中 25%". With a total of 0 the percent is left out to avoid dividing by
     * zero.
     */
    void updateDownloading(int status, long sofar, long total) {
        setProgress(sofar, total);
        taskStatusTv.setText(status == FileDownloadStatus.pending ? "等待中"
                : status == FileDownloadStatus.connected ? "连接中"
                : total > 0 ? "下载中 " + (sofar * 100 / total) + "%" : "下载中");
        setAction(ACTION_PAUSE, "暂停");
    }

    /**
     * Multiplies before dividing, in long, then casts. With a max of 100, 512 of 2048 gives 25; an
     * unknown total of 0 gives 0.
     */
    private void setProgress(long sofar, long total) {
        taskPb.setProgress(total > 0 ? (int) (sofar * taskPb.getMax() / total) : 0);
    }

    private void setAction(int action, String text) {
        this.action = action;
        taskActionBtn.setText(text);
        taskActionBtn.setEnabled(true);
    }
}
