package io.agora.openlive.model;

import io.agora.rtc2.video.VideoEncoderConfiguration;

/**
 * Configuration of the engine session: channel, user ID,
 * user role and video dimensions.
 */
public class EngineConfig {
    /** The name of a channel. */
    public String mChannel;

    /**
     * The ID of a user. User ID is used
     * to identify callers in the current
     * channel.
     */
    public int mUid;

    /** The role of the user. */
    public int mClientRole;

    /** Video dimensions for the encoder. */
    public VideoEncoderConfiguration.VideoDimensions mVideoDimension;

    /**
     * Package-private, so only classes in io.agora.openlive.model create configs.
     */
    EngineConfig() {
    }

    /**
     * Clears only the channel; uid, client role and video dimensions keep their values.
     */
    public void reset() {
        mChannel = null;
    }
}
