/*
 * Helpers over Play services Tasks. await blocks for a bounded time. awaitLatch waits on a latch
 * through interrupts. call runs a callable that returns a Task on an executor and forwards that
 * Task's outcome. race and raceOn let the first of two tasks to finish decide one shared result.
 * await's latch is released by a continuation on continuationExecutor, not on the default
 * main-thread continuation executor, so a main-thread caller does not wait on its own thread.
 */
package app.tasks;

import android.annotation.SuppressLint;
import android.os.Looper;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class Tasks {
    private static final ExecutorService continuationExecutor = ThreadFactories.newSingleThreadExecutor("awaitEvenIfOnMainThread task continuation executor");

    /**
     * Waits up to 3 s on the main thread and 4 s elsewhere. The latch result is ignored, and the
     * task's own state decides the outcome. Success returns the result, cancellation throws
     * CancellationException, failure throws IllegalStateException wrapping the cause, and a task
     * still running throws TimeoutException.
     */
    public static <T> T await(Task<T> task) throws InterruptedException, TimeoutException {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        task.continueWith(continuationExecutor, task2 -> releaseLatch(countDownLatch, task2));
        if (Looper.getMainLooper() == Looper.myLooper()) {
            countDownLatch.await(3L, TimeUnit.SECONDS);
        } else {
            countDownLatch.await(4L, TimeUnit.SECONDS);
        }

        if (task.isSuccessful()) {
            return task.getResult();
        } else if (task.isCanceled()) {
            throw new CancellationException("Task is already canceled");
        }else if (task.isComplete()) {
            throw new IllegalStateException(task.getException());
        }

        throw new TimeoutException();
    }

    // Keeps waiting through interrupts and restores the interrupt flag afterwards.
    public static boolean awaitLatch(CountDownLatch countDownLatch, long timeout, TimeUnit unit) {
        boolean interrupted = false;
        try {
            // The deadline is fixed once, and after each interrupt only the remaining time is
            // waited. Example: a 2 s timeout interrupted at 0.5 s retries with about 1.5 s. When
            // no time remains, await returns whether the count already reached zero.
            long nanos = unit.toNanos(timeout);
            long deadline = System.nanoTime() + nanos;
            while (true) {
                try {
                    return countDownLatch.await(nanos, TimeUnit.NANOSECONDS);
                } catch (InterruptedException e) {
                    interrupted = true;
                    nanos = deadline - System.nanoTime();
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The callable runs on the executor. A continuation on the same executor copies the result or
     * exception of the Task it returns into the returned task. If the callable throws, the
     * returned task fails with that exception.
     */
    public static <T> Task<T> call(Executor executor, Callable<Task<T>> callable) {
        TaskCompletionSource<T> tcs = new TaskCompletionSource<>();
        executor.execute(() -> runAndForward(callable, executor, tcs));
        return tcs.getTask();
    }

    private static Object releaseLatch(CountDownLatch countDownLatch, Task unused) throws Exception {
        countDownLatch.countDown();
        return null;
    }

    private static Object transferResult(TaskCompletionSource tcs, Task inner) throws Exception {
        if (inner.isSuccessful()) {
            tcs.setResult(inner.getResult());
        } else if (inner.getException() != null) {
            tcs.setException(inner.getException());
        }
        return null;
    }

    private static void runAndForward(Callable callable, Executor executor, TaskCompletionSource tcs) {
        try {
            ((Task<?>) callable.call()).continueWith(executor, task -> transferResult(tcs, task));
        } catch (Exception e) {
            tcs.setException(e);
        }
    }

    /**
     * trySet ignores a second completion, which lets two racing tasks share one source. A canceled
     * task has no exception and sets nothing, so the other task can still decide.
     */
    private static Void forwardResult(TaskCompletionSource tcs, Task result) throws Exception {
        if (result.isSuccessful()) {
            tcs.trySetResult(result.getResult());
        } else if (result.getException() != null) {
            tcs.trySetException(result.getException());
        }
        return null;
    }

    private static Void forwardResultOnExecutor(TaskCompletionSource tcs, Task result) throws Exception {
        if (result.isSuccessful()) {
            tcs.trySetResult(result.getResult());
        } else if (result.getException() != null) {
            tcs.trySetException(result.getException());
        }
        return null;
    }

    @SuppressLint("TaskMainThread")
    public static <T> Task<T> race(Task<T> task1, Task<T> task2) {
        TaskCompletionSource<T> tcs = new TaskCompletionSource<>();
        Continuation continuation = t -> forwardResult(tcs, t);
        task1.continueWith(continuation);
        task2.continueWith(continuation);
        return tcs.getTask();
    }

    /**
     * Works like race, except the continuations run on the given executor.
     */
    public static <T> Task<T> raceOn(Executor executor, Task<T> task1, Task<T> task2) {
        TaskCompletionSource<T> tcs = new TaskCompletionSource<>();
        Continuation continuation = t -> forwardResultOnExecutor(tcs, t);
        task1.continueWith(executor, continuation);
        task2.continueWith(executor, continuation);
        return tcs.getTask();
    }
}
