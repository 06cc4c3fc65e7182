/*
 * Shares one bounded thread pool for background tasks through a lazily created singleton.
 */
package app.telephony;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static final int CORE_POOL_SIZE = 8;
    private static final int MAX_POOL_SIZE = 32;
    private static final int KEEP_ALIVE_SECONDS = 10;
    private static TaskExecutor instance;
    private BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(10);
    /**
     * Up to 8 core threads run first, then up to 10 tasks wait in the queue, then extra threads
     * start up to 32 and end after 10 idle seconds; past that, tasks are dropped silently. With 8
     * busy core threads and a full queue, 24 more tasks start new threads and the next one is
     * discarded.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAX_POOL_SIZE,
            KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, workQueue,
            new ThreadPoolExecutor.DiscardPolicy());

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();

        }
        return instance;
    }

    /**
     * After shutdown() the field stays non-null, so tasks passed here are discarded by the same
     * policy.
     */
    public void execute(Runnable r) {
        if (executor == null) {
            executor = new ThreadPoolExecutor(
                    CORE_POOL_SIZE,
                    MAX_POOL_SIZE,
                    KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, workQueue,
                    new ThreadPoolExecutor.DiscardPolicy());
        }
        executor.execute(r);
    }

    public void shutdown(){
      executor.shutdown();
    }
}
