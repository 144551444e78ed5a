// Stand-in for the Agora RTC SDK (io.agora.rtc2.IRtcEngineEventHandler): the engine's callbacks,
// all empty by default.
package io.agora.rtc2;

public abstract class IRtcEngineEventHandler {

    /** Statistics handed over when the local user leaves a channel. */
    public static class RtcStats {
    }

    /** One detected face in the local camera image. */
    public static class AgoraFacePositionInfo {
    }

    /** Result of a last-mile network probe. */
    public static class LastmileProbeResult {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }

    public void onLastmileQuality(int quality) {
    }

    public void onLastmileProbeResult(LastmileProbeResult result) {
    }

    public void onFacePositionChanged(int imageWidth, int imageHeight, AgoraFacePositionInfo[] faces) {
    }

    public void onStreamMessage(int uid, int streamId, byte[] data) {
    }
}
