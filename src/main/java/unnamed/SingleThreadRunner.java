/*
 * Runs submitted tasks one at a time on a single background thread; once shut down, execute
 * silently drops every later task.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SingleThreadRunner {
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 关闭执行器，之后提交的任务将被忽略
     */
    public void shutdown(){
        if(executor != null){
            executor.shutdown();
        }
        executor = null;
    }

    public void execute(Runnable runnable){
        if(executor !=null ){
            executor.execute(runnable);
        }
    }

}
