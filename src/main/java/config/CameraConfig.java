/*
 * Holds the camera screen's five int settings in final fields that only the nested builder can
 * fill. Each setter stores one value and returns the builder so the calls can be chained, and
 * build() copies the values into a new config.
 */
package config;

// Settings of the camera screen: what it records, flash, request code, longest video and quality
public class CameraConfig {

    public final int mode;
    public final int flashMode;
    public final int requestCode;
    public final int maxDuration;
    public final int quality;

    /**
     * Private, so build() is the only way to get one. The values are copied ints, so later setter
     * calls on the same builder leave a config that was already built unchanged.
     */
    private CameraConfig(CameraConfigBuilder builder) {
        this.mode = builder.mode;
        this.flashMode = builder.flashMode;
        this.requestCode = builder.requestCode;
        this.maxDuration = builder.maxDuration;
        this.quality = builder.quality;
    }

    /**
     * A setter that is never called leaves its field at 0, the int default, and nothing checks the
     * values.
     */
    public static class CameraConfigBuilder {
        private int mode;
        private int flashMode;
        private int requestCode;
        private int maxDuration;
        private int quality;

        public CameraConfigBuilder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public CameraConfigBuilder setFlashMode(int flashMode) {
            this.flashMode = flashMode;
            return this;
        }

        public CameraConfigBuilder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        // longest video in milliseconds
        public CameraConfigBuilder setMaxDuration(int maxDuration) {
            this.maxDuration = maxDuration;
            return this;
        }

        public CameraConfigBuilder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        /**
         * Each call makes a new config, so one builder can produce several.
         */
        public CameraConfig build() {
            return new CameraConfig(this);
        }
    }
}
