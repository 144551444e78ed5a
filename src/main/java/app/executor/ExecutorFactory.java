package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Makes the executor services that TaskExecutors hands out.
 */
public interface ExecutorFactory {
    /**
     * The caller supplies the thread factory and the priority for the service's threads.
     */
    ExecutorService newExecutorService(ThreadFactory threadFactory, ThreadPriority taskThreadPriority);
}
