package app.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds the executors the task helpers run on.
 */
public final class ThreadFactories {

    private ThreadFactories() {
    }

    /**
     * One daemon thread with the given name, so an idle executor never keeps the process alive.
     */
    public static ExecutorService newSingleThreadExecutor(String threadName) {
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, threadName);
            thread.setDaemon(true);
            return thread;
        });
    }
}
