/*
 * Runs an ActionListener's executeRender with its ActionEvent. When PerfTracer is enabled, it also
 * records the queue wait and render duration for BaseLayoutNode tasks, reporting the duration for
 * those that are not BackgroundUiTask.
 */
package unnamed;

import android.os.SystemClock;

class UiExecuteRunnable implements ExecutableTask {
    private final ActionListener task;
    private final ActionEvent taskInfo;
    /**
     * Taken at construction, so uptimeDelay measures the time between creation and execution.
     */
    private final long startUptime = SystemClock.uptimeMillis();

    public UiExecuteRunnable(ActionListener task, ActionEvent taskInfo) {
        this.task = task;
        this.taskInfo = taskInfo;
    }

    @Override
    public void execute() {
        if (PerfTracer.isEnabled() && task instanceof BaseLayoutNode) {
            ((BaseLayoutNode) task).uptimeDelay = SystemClock.uptimeMillis() - startUptime;
        }
        // Wall-clock time is kept for the record's start time, and nanoTime is used for the
        // duration.
        long ms = System.currentTimeMillis();
        long start = System.nanoTime();
        task.executeRender(taskInfo);
        if (PerfTracer.isEnabled()) {
            long duration = (System.nanoTime() - start);
                if (task instanceof BaseLayoutNode) {
                    // Background tasks skip the UIExecute record but still get recordEnd.
                    if (!(task instanceof BackgroundUiTask)) {
                        PerfTracer.Record record = PerfTracer
                                .start("UIExecute", taskInfo.getInstance().getInstanceId(),
                                        ((BaseLayoutNode) task).tag);
                        record.durationMs = TimeFormatter.formatNanos(duration);
                        record.startTime = ms;
                        record.report();
                    }
                    ((BaseLayoutNode) task).recordEnd();
                }
        }
    }
}
