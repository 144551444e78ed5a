package callbacks;

import com.dalsavel.data.Photo;

/**
 * Progress of one photo upload.
 */
public interface MediaCallback {

    void onUploadStarted();

    /**
     * No reason or exception is passed, so a failure carries no detail.
     */
    void onUploadFailed();

    void onUploadComplete(Photo photo);
}
