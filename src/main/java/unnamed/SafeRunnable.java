/*
 * Runnable that calls cleanOldLogs on the wrapped LogFileCleaner and logs any Exception through
 * MXLog instead of letting it reach the running thread.
 */
package unnamed;

import com.welbefen.kit.utils.logutils.MXLog;

public final class SafeRunnable implements Runnable {
    final LogFileCleaner task;

    public SafeRunnable(LogFileCleaner task) {
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            this.task.cleanOldLogs();
        } catch (Exception e) {
            MXLog.e(MXLog.ERROR, e);
        }
    }
}
