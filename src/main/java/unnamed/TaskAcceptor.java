package unnamed;

/**
 * 控制任务提交的接口
 */
public interface TaskAcceptor {
    /**
     * 提交一个任务
     *
     * @param task
     *            待提交的任务
     * @return 任务是否被接受
     */
    boolean accept(Runnable task);
}
