/*
 * Runs pipe events one at a time on a single background thread. The lazily created singleton
 * starts its own thread in the constructor. addEvent ignores null and puts every other event on an
 * unbounded LinkedBlockingQueue. run takes events in FIFO order. HTTP async-task events,
 * observable events and non-blocking events are handled by calling execute. A blocking event only
 * runs its hard-code Runnable, and only when it is an MXHardCodePipeEvent.
 */
package com.welbefen.kit.internal.core;

import com.welbefen.kit.api.bean.MXBasePipeEvent;
import com.welbefen.kit.api.bean.MXHardCodePipeEvent;
import com.welbefen.kit.api.bean.MXHttpClientAsyncTaskPipeEvent;
import com.welbefen.kit.api.bean.MXHttpClientObservablePipeEvent;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MXNetPipeWork implements Runnable {

    /**
     * Volatile so that double-checked locking never hands another thread a partly constructed
     * instance.
     */
    private static volatile MXNetPipeWork instance;
    /**
     * Raw type. Only addEvent fills it, and addEvent accepts MXBasePipeEvent, so the cast in run
     * holds.
     */
    private BlockingQueue _processQueue;

    private MXNetPipeWork() {
        this._processQueue = new LinkedBlockingQueue();
        // Because getInstance creates at most one instance, exactly one consumer thread drains the
        // queue, which keeps events strictly sequential.
        new Thread((Runnable) this).start();
    }

    public static MXNetPipeWork getInstance() {
        if (MXNetPipeWork.instance == null) {
            synchronized (MXNetPipeWork.class) {
                if (MXNetPipeWork.instance == null) {
                    MXNetPipeWork.instance = new MXNetPipeWork();
                }
            }
        }
        return MXNetPipeWork.instance;
    }

    public void addEvent(final MXBasePipeEvent tmpEvent) {
        if (tmpEvent != null) {
            MXLog.log("mxhttp", "[MXNetPipeWork] add Event Key is {}, hashcode is {}", tmpEvent.getEventKey(), tmpEvent.hashCode());
            this._processQueue.add(tmpEvent);
        }
    }

    @Override
    public void run() {
        MXBasePipeEvent tempEvent = null;
        while (true) {
            try {
                // take blocks the thread until an event is available, so the loop does not spin
                // while the queue is empty.
                tempEvent = (MXBasePipeEvent) this._processQueue.take();
                if (tempEvent instanceof MXHttpClientAsyncTaskPipeEvent) {
                    MXLog.log("mxhttp", "[MXNetPipeWork] Run Http AsyncTask Event Key is {}, hashcode is {}", tempEvent.getEventKey(), tempEvent.hashCode());
                    tempEvent.execute();
                } else if (tempEvent instanceof MXHttpClientObservablePipeEvent) {
                    MXLog.log("mxhttp", "[MXNetPipeWork] Run Http Observable Event Key is {}, hashcode is {}", tempEvent.getEventKey(), tempEvent.hashCode());
                    tempEvent.execute();
                } else {
                    if (tempEvent.isBlockEvent()) {
                        MXLog.log("mxhttp", "[MXNetPipeWork] Run HardCode Event Key is {}, hashcode is {}", tempEvent.getEventKey(), tempEvent.hashCode());
                        // A blocking event of any other type is only logged and is then skipped
                        // without calling execute.
                        if (tempEvent instanceof MXHardCodePipeEvent) {
                            try {
                                ((MXHardCodePipeEvent) tempEvent).getHardCodeRunnable().run();
                            } catch (Exception ex) {
                                // The exception is caught here so that a failing hard-code
                                // Runnable does not end the consumer loop.
                                ex.printStackTrace();
                                MXLog.log("mxhttp", "[MXNetPipeWork] Run MXHardCodePipeEvent Block Hard Code Exception is {}", ex);
                            }
                        }
                        continue;
                    } else {
                        MXLog.log("mxhttp", "[MXNetPipeWork] Run HardCode Event Key is {}, hashcode is {}", tempEvent.getEventKey(), tempEvent.hashCode());
                        tempEvent.execute();
                    }
                    continue;
                }
            } catch (InterruptedException tempException) {
                // Interruption is only logged and the while loop resumes waiting, so the thread
                // keeps running.
                MXLog.log("mxhttp", "[MXNetPipeWork] Run Error InterruptException is {}", tempException);
                tempException.printStackTrace();
            }
        }
    }
}
