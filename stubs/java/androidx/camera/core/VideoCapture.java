// Stand-in for CameraX (androidx.camera.core.VideoCapture, not served): the video recording use case.
// There is no camera here: a recording records nothing, and stopping it writes a small placeholder
// MP4 file (a bare "ftyp" header, no frames) to the requested file and reports it saved.
package androidx.camera.core;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public final class VideoCapture extends UseCase {
    public static final int ERROR_FILE_IO = 4;

    // ISO media file header: box size 24, "ftyp", brand "mp42", version 0, compatible "mp42" "isom"
    private static final byte[] PLACEHOLDER = {
            0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0,
            'm', 'p', '4', '2', 'i', 's', 'o', 'm'};

    private OutputFileOptions outputFileOptions;
    private Executor executor;
    private OnVideoSavedCallback callback;

    private VideoCapture() {
    }

    /** Starts a recording; a recording already running is left as it is. */
    public void startRecording(OutputFileOptions outputFileOptions, Executor executor,
                               OnVideoSavedCallback callback) {
        // A second start is silently ignored here, whereas CameraX reports
        // ERROR_RECORDING_IN_PROGRESS to the callback.
        if (this.outputFileOptions != null) {
            return;
        }
        this.outputFileOptions = outputFileOptions;
        this.executor = executor;
        this.callback = callback;
    }

    /** Ends the running recording: writes its file, then calls back on its executor. */
    public void stopRecording() {
        if (outputFileOptions == null) {
            return;
        }
        File file = outputFileOptions.file;
        Executor executor = this.executor;
        OnVideoSavedCallback callback = this.callback;
        outputFileOptions = null;
        this.executor = null;
        this.callback = null;
        // Written on the caller's thread here, whereas CameraX finishes the file in the
        // background.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PLACEHOLDER);
        } catch (IOException e) {
            executor.execute(() -> callback.onError(ERROR_FILE_IO, "Failed to write " + file, e));
            return;
        }
        executor.execute(() -> callback.onVideoSaved(new OutputFileResults(Uri.fromFile(file))));
    }

    public interface OnVideoSavedCallback {
        void onVideoSaved(OutputFileResults outputFileResults);

        void onError(int videoCaptureError, String message, Throwable cause);
    }

    public static final class OutputFileOptions extends ImageCapture.OutputFileOptions {
        private OutputFileOptions(File file) {
            super(file);
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static class OutputFileResults extends ImageCapture.OutputFileResults {
        OutputFileResults(Uri savedUri) {
            super(savedUri);
        }
    }

    public static final class Builder {
        public VideoCapture build() {
            return new VideoCapture();
        }
    }
}
