/*
 * Starts a Looper on its own thread, creates the RTC engine there, then marks itself ready. Each
 * public engine method checks whether it runs on this thread; if it does not, it reposts itself
 * through the thread's Handler. This keeps all engine work on one thread in posting order. Callers
 * must start() the thread and wait in waitForReady() before calling anything else, because
 * mWorkerHandler is null until run() sets it.
 */
package io.agora.openlive.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.video18.dating.R;

import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineConfig;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

import java.nio.charset.StandardCharsets;

/**
 * Owns the RTC engine and runs its calls on one background thread. Calls made from other threads
 * are posted to it, so they run in the order they were made.
 */
public class WorkerThread extends Thread {
    private final Context mContext;
    private final EngineConfig mEngineConfig;
    private final MyEngineEventHandler mEngineEventHandler;

    private Handler mWorkerHandler;
    /**
     * Guarded by this object's monitor. It is set once in run() and polled by waitForReady().
     */
    private boolean mReady;
    private RtcEngine mRtcEngine;
    // Data stream for sendDataMessage; created on first use after resetStreamId.
    private int mStreamId = -1;

    public WorkerThread(Context context) {
        this.mContext = context;
        this.mEngineConfig = new EngineConfig();
        this.mEngineEventHandler = new MyEngineEventHandler(mEngineConfig);
    }

    @Override
    public void run() {
        Looper.prepare();
        mWorkerHandler = new Handler(Looper.myLooper());
        // The engine is created before mReady is set, so a caller released from waitForReady()
        // finds it in place.
        ensureRtcEngineReadyLock();
        synchronized (this) {
            mReady = true;
            notifyAll();
        }
        // Processes posted work here until the looper is quit.
        Looper.loop();
    }

    /** Blocks until run() has created the engine. */
    public final synchronized void waitForReady() throws InterruptedException {
        while (!mReady) {
            // The 20 ms timeout re-checks the flag even if a notify is missed; notifyAll in run()
            // wakes the caller sooner.
            wait(20);
        }
    }

    // True when the caller must post the work to the worker thread instead.
    private boolean postIfOtherThread(Runnable work) {
        // Posted work returns to the caller at once, and its effects happen later on the worker
        // thread with no result reported back.
        if (Thread.currentThread() != this) {
            mWorkerHandler.post(work);
            return true;
        }
        return false;
    }

    private RtcEngine ensureRtcEngineReadyLock() {
        // After run(), the engine already exists, so this normally just returns it.
        if (mRtcEngine == null) {
            RtcEngineConfig config = new RtcEngineConfig();
            config.mContext = mContext;
            config.mAppId = mContext.getString(R.string.agora_app_id);
            config.mEventHandler = mEngineEventHandler.mRtcEventHandler;
            mRtcEngine = RtcEngine.create(config);
            mRtcEngine.enableVideo();
        }
        return mRtcEngine;
    }

    public final void configEngine(int clientRole, VideoEncoderConfiguration.VideoDimensions videoDimension) {
        if (postIfOtherThread(() -> configEngine(clientRole, videoDimension))) {
            return;
        }
        mEngineConfig.mClientRole = clientRole;
        mEngineConfig.mVideoDimension = videoDimension;
        VideoEncoderConfiguration configuration = new VideoEncoderConfiguration();
        configuration.dimensions = videoDimension;
        ensureRtcEngineReadyLock().setVideoEncoderConfiguration(configuration);
        mRtcEngine.setClientRole(clientRole);
    }

    public final void joinChannel(String channel, int uid) {
        if (postIfOtherThread(() -> joinChannel(channel, uid))) {
            return;
        }
        // Passes a null token and empty info. The channel is recorded when the join is requested,
        // not when the join succeeds.
        ensureRtcEngineReadyLock().joinChannel(null, channel, "", uid);
        mEngineConfig.mChannel = channel;
    }

    public final void leaveChannel(String channel) {
        if (postIfOtherThread(() -> leaveChannel(channel))) {
            return;
        }
        // With no engine there is nothing to leave, but the config is still reset.
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
        mEngineConfig.reset();
    }

    /** Starts the local preview in the given view, or stops it. */
    public final void preview(boolean start, SurfaceView view, int uid) {
        if (postIfOtherThread(() -> preview(start, view, uid))) {
            return;
        }
        if (start) {
            ensureRtcEngineReadyLock().setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            mRtcEngine.startPreview();
        } else {
            ensureRtcEngineReadyLock().stopPreview();
        }
    }

    public final void resetStreamId() {
        if (postIfOtherThread(this::resetStreamId)) {
            return;
        }
        // The next sendDataMessage creates a fresh stream.
        mStreamId = -1;
    }

    /** Sends a text message to the others in the channel over a reliable, ordered data stream. */
    public final void sendDataMessage(String message) {
        if (postIfOtherThread(() -> sendDataMessage(message))) {
            return;
        }
        // -1 means no stream yet. The first send creates a reliable, ordered stream, and later
        // sends reuse its id.
        if (mStreamId < 0) {
            mStreamId = ensureRtcEngineReadyLock().createDataStream(true, true);
        }
        // The text is sent as UTF-8 bytes.
        mRtcEngine.sendStreamMessage(mStreamId, message.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Read directly, not through the worker thread, and null until run() creates the engine.
     */
    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    public final EngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    public MyEngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }
}
