package task.executor;

/**
 * Runnable wrapper that skips a null task
 */
public class SafeRunnable implements Runnable {
    private Runnable task;

    /**
     * Constructor
     *
     * @param task runnable
     */
    public SafeRunnable(Runnable task) {
        this.task = task;
    }

    /**
     * runs the wrapped task if it is not null
     */
    @Override
    public void run() {
        // The field is read once so the null check and the call see the same task. A null task
        // makes run do nothing.
        Runnable current = task;
        if (current != null) {
            current.run();
        }
    }
}
