/*
 * Hands runnables to one shared thread pool that is created on the first execute call; the method
 * is synchronized so that two threads cannot both create the pool.
 */
package rich;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SerialExecutor {

    private final static SerialExecutor instance = new SerialExecutor();

    public static SerialExecutor getInstance(){
        return instance;
    }

    /**线程池**/
    ThreadPoolExecutor executor = null;

    public synchronized void execute(Runnable r){
        if (executor==null){
            // With five core threads, five maximum and an unbounded queue, up to five tasks run at
            // once and the rest wait in order. A null runnable is ignored, but only after the pool
            // exists.
            executor = new ThreadPoolExecutor(5, 5, 1, TimeUnit.MINUTES, new LinkedBlockingDeque<Runnable>(), new NamedThreadFactory("serialization"));
        }
        if (r==null){
            return;
        }
        executor.execute(r);
    }
}
