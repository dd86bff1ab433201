/*
 * Hands out one shared dispatcher, a DefaultTaskDispatcher created at class load; execute takes a
 * FinishCallback for signalling completion.
 */
package unnamed;

public abstract class TaskDispatcher {
    private static final TaskDispatcher DEFAULT_INSTANCE = new DefaultTaskDispatcher();

    public abstract void execute(FinishCallback finishCallback);

    public static TaskDispatcher getInstance() {
        return DEFAULT_INSTANCE;
    }

    public interface FinishCallback {
        void onFinish();
    }
}
