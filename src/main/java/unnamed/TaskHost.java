package unnamed;

/**
 * Runs posted tasks and lets one TaskAcceptor take the tasks offered to it meanwhile.
 */
public interface TaskHost {

    void setTaskAcceptor(TaskAcceptor acceptor);

    void post(Runnable task);
}
