package unnamed;

/**
 * A push job: a task that runs on its own and is known by its id.
 */
public abstract class JobBase implements Runnable {
    public abstract String getJobId();
}
