// Stand-in for CameraX (androidx.camera.core.ImageCaptureException, not served): why a picture was
// not taken or saved.
package androidx.camera.core;

public class ImageCaptureException extends Exception {

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        // The error code is dropped here, whereas CameraX keeps it for getImageCaptureError().
        super(message, cause);
    }
}
