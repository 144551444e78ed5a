/*
 * Supplies ExecutorService instances through a static ExecutorFactory. The built-in default
 * returns a one-thread pool whose idle thread exits after 60 seconds and whose task queue grows
 * without bound.
 */
package app.executor;

import android.annotation.SuppressLint;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutors {
    private static final ExecutorFactory defaultFactory = new DefaultExecutorFactory();
    private static volatile ExecutorFactory factory = defaultFactory;

    public static ExecutorFactory getFactory() {
        return factory;
    }

    private static class DefaultExecutorFactory implements ExecutorFactory {
        @Override
        public ExecutorService newExecutorService(ThreadFactory threadFactory, ThreadPriority taskThreadPriority) {
            return createThreadPool(1, threadFactory, taskThreadPriority);
        }

        @SuppressLint("ThreadPoolCreation")
        public ExecutorService createThreadPool(int threads, ThreadFactory threadFactory, ThreadPriority taskThreadPriority) {
            // Core and maximum size are equal and the LinkedBlockingQueue is unbounded, so extra
            // tasks wait in the queue instead of starting more threads.
            ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
            // Lets even core threads die after 60 s idle, so an unused pool holds no threads.
            threadPoolExecutor.allowCoreThreadTimeOut(true);
            // The wrapper keeps callers from reaching the ThreadPoolExecutor setters.
            return Executors.unconfigurableExecutorService(threadPoolExecutor);
        }
    }
}
