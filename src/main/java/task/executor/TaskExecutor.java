package task.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * a class to manage run task in background
 */
public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();
    private static ExecutorService executor;
    private static Handler mainHandler;

    static {
        final int aliveTime = 10;
        // Five fixed threads with an unbounded queue: extra tasks wait instead of being rejected,
        // and the pool never grows past five. Core timeout lets even these threads exit after 10
        // idle seconds, so an idle pool holds none.
        executor = new ThreadPoolExecutor(5,
                5,
                aliveTime,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
        // Runnables posted through this handler run on the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * constructor
     */
    private TaskExecutor() {
        final int capacity = 10;
        List<Runnable> tasksRunning = new ArrayList<>(capacity);
    }

    /**
     * get instance
     *
     * @return instance
     */
    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * submit a task to executor wrapped in a SafeRunnable
     *
     * @param task runnable
     */
    public synchronized void execute(Runnable task) {
        // Wrapping lets a null task be accepted and do nothing on a worker, instead of execute
        // throwing for null.
        executor.execute(new SafeRunnable(task));
    }

    /**
     * get main handler
     *
     * @return handler
     */
    public Handler getMainHandler() {
        return mainHandler;
    }
}
