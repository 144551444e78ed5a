package media;

/**
 * Progress listener of one media upload; the upload body reports to it while it is sent.
 */
public abstract class MediaSettings {

    // percentage is 0..100, speed in bytes per second
    public abstract void onProgress(long progress, long total, float percentage, float speed);

    /**
     * Empty by default, so subclasses override only the events they need.
     */
    public void onUploadStart() {
    }

    // duration of the upload in milliseconds
    public void onStop(long duration) {
    }
}
