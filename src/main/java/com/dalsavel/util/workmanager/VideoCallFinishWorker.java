package com.dalsavel.util.workmanager;

import com.activeandroid.sebbia.app.Application;
import com.dalsavel.app.ChocoApplication;

/**
 * Tells the server off the main thread that a call is over: a call that never ran (0 seconds)
 * is reported as canceled, any other as finished with its duration.
 */
public class VideoCallFinishWorker implements Runnable {
    private final long userId;
    private final String channel;
    private final int seconds;

    VideoCallFinishWorker(long userId, String channel, int seconds) {
        this.userId = userId;
        this.channel = channel;
        this.seconds = seconds;
    }

    public static void enqueue(long userId, String channel, int seconds) {
        // The report runs on the shared executor, never on the caller's thread.
        Application.executorService.execute(new VideoCallFinishWorker(userId, channel, seconds));
    }

    @Override
    public void run() {
        ChocoApplication.getInstance().getDataManager()
                .updateVideoCall(channel, userId, 1, seconds, seconds == 0, seconds > 0);
    }
}
