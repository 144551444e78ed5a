package callback;

/**
 * Callback of a photo action (delete, set as main); called on the main thread.
 */
public interface PhotoCallback {

    void onStart();

    void onSuccess();

    /**
     * No reason is passed, so the caller only learns that the action failed.
     */
    void onFailure();
}
