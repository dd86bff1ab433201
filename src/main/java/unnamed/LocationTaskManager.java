/*
 * Process-wide singleton that keeps one handle per task key in an insertion-ordered map and drives
 * the handles through a shared LocationClient. startTask creates a handle the first time it sees a
 * key and passes it to client.start. stopTask and pauseTask call a() or b() on the handle and drop
 * it from the map. destroy ends every handle, releases the client and clears the singleton, so the
 * next getInstance builds a fresh manager. Map changes are guarded by locking on the map itself.
 */
package unnamed;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LocationTaskManager {
    private LocationClient client;
    private LinkedHashMap<String, TaskHandle> tasks = new LinkedHashMap<>();
    private static LocationTaskManager instance;
    private boolean enabled = true;

    /**
     * If creating the client fails, the error is printed and client stays null;
     * getOrCreateInstance retries later.
     */
    private LocationTaskManager() {
        try {
            client = LocationClient.create();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static LocationTaskManager getInstance() {
        return getOrCreateInstance();
    }

    /**
     * Class-level lock, so concurrent callers share one instance. A previously failed client
     * creation is retried here.
     */
    private static synchronized LocationTaskManager getOrCreateInstance() {
        try {
            if (instance == null) {
                instance = new LocationTaskManager();
            } else if (instance.client == null) {
                instance.client = LocationClient.create();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return instance;
    }

    public final void stopTask(LocationTask task) {
        com.amap.api.col.n3.s handle = null;
        synchronized (tasks) {
            handle = (com.amap.api.col.n3.s) tasks.get(task.getKey());
            if (handle == null) {
                return;
            }
            handle.a();
            tasks.remove(task.getKey());
        }
    }

    public final void startTask(LocationTask task, Context context) throws com.amap.api.col.n3.mf {
        TaskHandle handle;
        synchronized (tasks) {
            // A key already present reuses its handle, so starting the same task twice hands the
            // same handle to the client.
            if (!tasks.containsKey(task.getKey())) {
                // The task must also be a LocationTaskConfig, or this cast throws. Only the
                // application context is kept.
                com.amap.api.col.n3.s wrapper = new com.amap.api.col.n3.s((LocationTaskConfig) task,
                        context.getApplicationContext(), (byte) 0);
                tasks.put(task.getKey(), wrapper);
            }
            handle = tasks.get(task.getKey());
        }
        // client.start runs outside the map lock.
        this.client.start(handle);
    }

    public final void destroy() {
        synchronized (this.tasks) {
            if (this.tasks.size() > 0) {
                for (Map.Entry<String, TaskHandle> entry : tasks.entrySet()) {
                    entry.getKey();
                    ((com.amap.api.col.n3.s) entry.getValue()).a();
                }

                this.tasks.clear();
            }
        }
        // Clearing instance makes the next getInstance construct a new manager and client.
        LocationClient.release();
        this.client = null;
        instance = null;
    }

    public final void pauseTask(LocationTask task) {
        com.amap.api.col.n3.s taskWrapper = (com.amap.api.col.n3.s) tasks.get(task.getKey());
        if (taskWrapper != null) {
            synchronized (tasks) {
                taskWrapper.b();
                tasks.remove(task.getKey());
            }
        }
    }
}
