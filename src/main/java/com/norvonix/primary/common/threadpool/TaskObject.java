package com.norvonix.primary.common.threadpool;

/** TaskQueue 中执行的任务 */
public interface TaskObject {
    /** 在工作线程中执行 */
    void runTask() throws InterruptedException;

    /** 取消任务（terminateAllThread时调用） */
    void onCancelTask();
}
