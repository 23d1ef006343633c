package t4;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work off the main thread.
 */
public class TaskExecutor {
    public static final TaskExecutor INSTANCE = new TaskExecutor();

    /**
     * A cached pool: idle threads are reused, and new ones start without limit.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
