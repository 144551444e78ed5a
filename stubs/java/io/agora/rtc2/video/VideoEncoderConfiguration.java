// Stand-in for the Agora RTC SDK (io.agora.rtc2.video.VideoEncoderConfiguration): the size the
// local video is sent in.
package io.agora.rtc2.video;

public class VideoEncoderConfiguration {

    public static class VideoDimensions {
        public int width;
        public int height;

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public VideoDimensions dimensions;

    /**
     * dimensions stays null in this stub, unlike the SDK, whose constructor sets a default size.
     */
    public VideoEncoderConfiguration() {
    }
}
