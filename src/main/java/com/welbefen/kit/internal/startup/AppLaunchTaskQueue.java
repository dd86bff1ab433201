/*
 * Holds launch tasks in first-in, first-out order, with a private lock around each change. take
 * only reads the head, so a task stays queued until the caller removes it after it finishes.
 */
package com.welbefen.kit.internal.startup;

import com.welbefen.kit.api.bean.MXLaunchTask;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * Task任务队列
 */
public class AppLaunchTaskQueue {

    private LinkedList<MXLaunchTask> queue = new LinkedList<MXLaunchTask>();
    private Object lock = new Object();

    public AppLaunchTaskQueue() {
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * 将task放入队列尾部
     *
     * @param task 要加入的任务
     */
    public void put(MXLaunchTask task) {
        synchronized (lock) {
            queue.addLast(task);
        }
    }

    /**
     * A task that is not in the queue leaves the queue unchanged.
     */
    public void remove(MXLaunchTask task) throws NoSuchElementException {
        synchronized (lock) {
            queue.remove(task);
        }
    }


    /**
     * Throws NoSuchElementException when the queue is empty.
     */
    public MXLaunchTask take() throws NoSuchElementException {
        synchronized (lock) {
            return queue.getFirst();
        }
    }

}
