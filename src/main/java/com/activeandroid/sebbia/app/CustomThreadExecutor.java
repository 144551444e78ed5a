package com.activeandroid.sebbia.app;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Пул потоков, который запускает задачу в отдельном новом потоке, если пул остановлен,
 * все ядра заняты или задачу не удалось поставить в очередь.
 */
public class CustomThreadExecutor extends ThreadPoolExecutor {

    public CustomThreadExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, Executors.defaultThreadFactory());
    }

    @Override
    public void execute(Runnable r) {
        // Once the pool is shut down or every core is busy, each task gets its own new thread and
        // never waits in the queue.
        if (isShutdown() || getActiveCount() >= Runtime.getRuntime().availableProcessors())
            new Thread(r).start();
        else try {
            super.execute(r);
        } catch (Exception x) {
            // A rejected task still runs on a new thread, so execute never drops a task.
            new Thread(r).start();
        }
    }
}
