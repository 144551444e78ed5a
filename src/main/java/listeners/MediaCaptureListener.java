package listeners;

// Results of the camera screen's photo and video capture
public interface MediaCaptureListener {

    // A photo was taken and saved at fullPath
    void onPhotoCaptured(byte[] bytes, String fullPath);

    // A recorded video is ready at fullPath
    void onCaptureReady(String fullPath);
}
