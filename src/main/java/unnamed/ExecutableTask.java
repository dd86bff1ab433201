package unnamed;

/**
 * A unit of work that a renderer runs on its UI thread.
 */
public interface ExecutableTask {

    void execute();
}
