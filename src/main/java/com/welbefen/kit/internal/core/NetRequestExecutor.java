/*
 * Holds back runnables while the kit's connection state is not AVAILABLE and runs them later.
 * addTask either runs a task at once on the caller's thread, when connected, or queues it.
 * scheduleNext drains the queue into the global fixed thread pool and then notifies the registered
 * callback with onSuccess(null).
 */
package com.welbefen.kit.internal.core;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class NetRequestExecutor {
    private static volatile NetRequestExecutor uniqueInstance;

    private final Queue<Runnable> tasks = new LinkedBlockingQueue<Runnable>();
    private MXCommonCallBack callBack;

    public static NetRequestExecutor getInstance() {
        if (uniqueInstance == null) {
            synchronized (NetRequestExecutor.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new NetRequestExecutor();
                }
            }
        }
        return uniqueInstance;
    }

    public void addTask(Runnable runnable){
        // The connection state is re-read on every call, so tasks added after the connection
        // returns run immediately even while older ones are still queued.
        if (MXKit.getInstance().connectStateNormal(ContextProvider.getContext()) != MXConstants.MXConnectState.AVAILABLE){
            tasks.add(runnable);
        }else {
            runnable.run();
        }
    }

    public MXCommonCallBack getCallBack() {
        return callBack;
    }

    public int getTaskSize(){
        return tasks.size();
    }

    /**
     * Submits every queued task, then calls the callback once. For example, with two tasks queued,
     * the first pass submits one and the queue is not yet empty; the second pass submits the
     * other, the queue is empty, and the callback fires. With an empty queue the callback still
     * fires once. The callback means the tasks were handed to the pool, not that they finished.
     */
    public void scheduleNext(){
        while (true){
            Runnable runnable = tasks.poll();
            if (runnable != null){
                ThreadPoolManager.getGlobalFixThreadPool().execute(runnable);
            }
            if (tasks.isEmpty()){
                if (callBack != null) {
                    callBack.onSuccess(null);
                }
                break;
            }
        }
    }

    public void setCallBack(MXCommonCallBack callBack) {
        this.callBack = callBack;
    }
}
