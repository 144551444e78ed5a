/*
 * Fans out the RTC engine's callbacks to the registered AGEventHandlers. The engine is given
 * mRtcEventHandler, and each of its callbacks loops over the handler set and calls the method of
 * the same name on each handler. The join callback also records the local uid in the shared
 * EngineConfig. Handlers can be added or removed from any thread while callbacks arrive, because
 * the set is a ConcurrentHashMap.
 */
package io.agora.openlive.model;

import io.agora.rtc2.IRtcEngineEventHandler;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives the engine's callbacks and passes each one on to every registered AGEventHandler.
 */
public class MyEngineEventHandler {
    private final EngineConfig mConfig;
    /**
     * Used as a set: the value is always 0 and only the keys matter. No calling order among
     * handlers is guaranteed.
     */
    private final ConcurrentHashMap<AGEventHandler, Integer> mEventHandlerList = new ConcurrentHashMap<>();

    public MyEngineEventHandler(EngineConfig config) {
        this.mConfig = config;
    }

    public void addEventHandler(AGEventHandler handler) {
        // Adding a handler that is already present overwrites its entry, so it is still called
        // once per event.
        mEventHandlerList.put(handler, 0);
    }

    /**
     * Removing a handler that was never added does nothing.
     */
    public void removeEventHandler(AGEventHandler handler) {
        mEventHandlerList.remove(handler);
    }

    final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // Stored before the handlers run, so they can already read the new uid from the
            // config.
            mConfig.mUid = uid;
            // The key view iterates weakly consistently. A handler added or removed during the
            // loop may or may not get this event, and the loop does not throw.
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }
        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onFirstRemoteVideoFrame(uid, width, height, elapsed);
            }
        }

        @Override
        public void onLastmileQuality(int quality) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onLastmileQuality(quality);
            }
        }

        @Override
        public void onLastmileProbeResult(LastmileProbeResult result) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onLastmileProbeResult(result);
            }
        }

        @Override
        public void onFacePositionChanged(int imageWidth, int imageHeight, AgoraFacePositionInfo[] faces) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onFacePositionChanged(imageWidth, imageHeight, faces);
            }
        }

        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onStreamMessage(uid, streamId, data);
            }
        }
    };
}
