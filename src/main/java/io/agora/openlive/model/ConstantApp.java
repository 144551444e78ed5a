package io.agora.openlive.model;

import io.agora.rtc2.video.VideoEncoderConfiguration;

/**
 * Constants of the video engine setup.
 */
public class ConstantApp {
    /** Video sizes the encoder can be set to, smallest first. */
    public static final VideoEncoderConfiguration.VideoDimensions[] VIDEO_DIMENSIONS = {
            new VideoEncoderConfiguration.VideoDimensions(160, 120),
            new VideoEncoderConfiguration.VideoDimensions(320, 180),
            new VideoEncoderConfiguration.VideoDimensions(320, 240),
            new VideoEncoderConfiguration.VideoDimensions(640, 360),
            new VideoEncoderConfiguration.VideoDimensions(640, 480),
            new VideoEncoderConfiguration.VideoDimensions(1280, 720)
    };
}
