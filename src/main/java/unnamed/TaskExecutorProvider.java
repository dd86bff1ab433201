package unnamed;

import java.util.concurrent.Executor;

/**
 * Gives the executor that runs task callbacks at once, on the thread that completes the task.
 */
public final class TaskExecutorProvider {

    private static final Executor IMMEDIATE = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    public static Executor executor() {
        return IMMEDIATE;
    }
}
