/* Stand-in for Weex com.taobao.weex.bridge (not served): the bridge manager. Z() is its one instance and post()
   runs a task on the bridge's own thread, one task at a time in posting order. No JS engine runs here. */
package com.taobao.weex.bridge;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class b {

    private static final b INSTANCE = new b();

    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "WeexJSBridgeThread");
        t.setDaemon(true);
        return t;
    });

    private b() {
    }

    public static b Z() {
        return INSTANCE;
    }

    public void post(Runnable task) {
        thread.execute(task);
    }
}
