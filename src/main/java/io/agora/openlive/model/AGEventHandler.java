package io.agora.openlive.model;

import io.agora.rtc2.IRtcEngineEventHandler;

/**
 * This interface defines the callbacks for events of the RTC engine.
 */
public interface AGEventHandler {
    /**
     * Description:
     * <p>
     * The callback when the local user has joined a channel.
     *
     * @param channel channel name
     * @param uid     uid of the local user
     * @param elapsed time elapsed until joining the channel
     */
    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    /**
     * Description:
     * <p>
     * The callback when a remote user joins the channel.
     *
     * @param uid     user ID of the user joining the channel.
     * @param elapsed elapsed time
     */
    void onUserJoined(int uid, int elapsed);

    /**
     * Description:
     * <p>
     * Occurs when a remote user goes offline.
     *
     * @param uid    ID of the remote user
     * @param reason reason code
     */
    void onUserOffline(int uid, int reason);


    /**
     * Description:
     * <p>
     * Reports the last-mile network probe result.
     *
     * @param result The uplink and downlink lastmile probe test result, see
     *               LastmileProbeResult.
     */
    void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result);

    /**
     * Description:
     * <p>
     * Reports the last mile network quality of the local user.
     *
     * @param quality The last-mile network quality.
     */
    void onLastmileQuality(int quality);

    /**
     * Reports the remote video stream's first frame to the local user when it is
     * being decoded.
     *
     * @param uid     The remote user ID.
     * @param width   The width (px) of the first frame.
     * @param height  The height (px) of the first frame.
     * @param elapsed Elapsed time.
     */
    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    /**
     * Reports the remote video stream's first frame to the local user when it is
     * received and rendered.
     *
     * @param uid     The remote user ID.
     * @param width   The width (px) of the first frame.
     * @param height  The height (px) of the first frame.
     * @param elapsed Elapsed time.
     */
    void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed);

    /**
     * Occurs when the detected face positions change.
     *
     * @param imageWidth  Width of the image.
     * @param imageHeight Height of the image.
     * @param face        The facial data.
     */
    void onFacePositionChanged(int imageWidth, int imageHeight, IRtcEngineEventHandler.AgoraFacePositionInfo[] face);

    /**
     * Reports a data stream message from a remote user.
     */
    void onStreamMessage(int uid, int streamId, byte[] data);
}
