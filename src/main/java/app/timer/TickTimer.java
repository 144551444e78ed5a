/*
 * Counts down from a fixed duration by posting one tick runnable to a main-looper Handler. start
 * and resume fix an absolute stopAt on the elapsedRealtime clock, and each tick measures the time
 * left against it, so late ticks cause no drift. pause saves the time left and resume restarts
 * from it. State changes are synchronized, while onTick and onFinish run outside the lock.
 */
package app.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

// A countdown like CountDownTimer that can also be paused and resumed; callbacks run on the main thread
public abstract class TickTimer {

    private final long millisInFuture;
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single instance, so removeCallbacks withdraws every pending tick.
     */
    private final Runnable tick = this::onTickDue;

    private long stopAt;
    private long remaining;
    private boolean running;
    private boolean paused;

    public TickTimer(long millisInFuture, long interval) {
        this.millisInFuture = millisInFuture;
        this.interval = interval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized void start() {
        cancel();
        run(millisInFuture);
    }

    public synchronized void cancel() {
        handler.removeCallbacks(tick);
        running = false;
        paused = false;
    }

    public synchronized void pause() {
        if (!running) {
            return;
        }
        handler.removeCallbacks(tick);
        // Clamped at zero, so resuming after the deadline goes straight to onFinish.
        remaining = Math.max(0, stopAt - SystemClock.elapsedRealtime());
        running = false;
        paused = true;
    }

    public synchronized void resume() {
        if (!paused) {
            return;
        }
        paused = false;
        run(remaining);
    }

    public synchronized boolean isRunning() {
        return running;
    }

    private void run(long millis) {
        running = true;
        stopAt = SystemClock.elapsedRealtime() + millis;
        handler.post(tick);
    }

    private void onTickDue() {
        long left;
        synchronized (this) {
            if (!running) {
                return;
            }
            left = stopAt - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
            }
        }
        if (left <= 0) {
            onFinish();
            return;
        }
        onTick(left);
        // Checked again because onTick may have called cancel or pause.
        synchronized (this) {
            if (running) {
                // The delay is capped at the time left: with a 1000 ms interval and 300 ms left,
                // the finishing tick comes after 300 ms.
                handler.postDelayed(tick, Math.min(interval, left));
            }
        }
    }
}
