/*
 * Runs TaskObject jobs on a fixed-size thread pool that the first addTask creates, and that
 * addTask creates again after each terminateAllThread. The tasks set, guarded by the queue's own
 * lock, holds each job added since the last terminate that has not yet finished. A worker removes
 * its own job when it ends, while terminateAllThread copies and clears the set, shuts the pool
 * down with interrupts and cancels the copies.
 */
package com.norvonix.primary.common.threadpool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 固定线程数的任务队列，按加入顺序执行 */
public class TaskQueue {
    private final int threadCount;
    private final Set<TaskObject> tasks = new HashSet<TaskObject>();
    private ExecutorService executor;

    public TaskQueue(int threadCount) {
        this.threadCount = threadCount;
    }

    public synchronized void addTask(final TaskObject task) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(threadCount);
        }
        tasks.add(task);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.runTask();
                } catch (InterruptedException e) {
                    task.onCancelTask();
                } finally {
                    synchronized (TaskQueue.this) {
                        tasks.remove(task);
                    }
                }
            }
        });
    }

    /** 取消所有未完成的任务并停止线程；之后加入的任务在新线程中执行 */
    public void terminateAllThread() {
        List<TaskObject> pending;
        synchronized (this) {
            pending = new ArrayList<TaskObject>(tasks);
            tasks.clear();
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        }
        // onCancelTask runs after the lock is released, so no cancel callback runs while holding
        // the queue lock.
        for (TaskObject task : pending) {
            task.onCancelTask();
        }
    }
}
