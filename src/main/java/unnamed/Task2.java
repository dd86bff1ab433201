package unnamed;

/**
 * One listener registration on a task: told when the task completes, or cancelled so it hears
 * nothing more.
 */
public interface Task2<TResult> {

    void onComplete(Task<TResult> task);

    void cancel();
}
