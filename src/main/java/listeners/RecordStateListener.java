package listeners;

// State of the camera screen's record button
public interface RecordStateListener {

    void onRecordingBusy();

    void onRecordingIdle();

    void onRecordingEnabledChanged(boolean enabled);

    void onAvailabilityChanged(boolean available);

    /**
     * videoMode is true for video capture and false for photo.
     */
    void onModeChanged(boolean videoMode);
}
