/*
 * Runs the camera behind a screen's layout. Once the view exists it asks CameraX for the process
 * camera provider, and when that arrives on the main thread it binds preview, still capture and
 * video capture to the chosen lens under the view's lifecycle. A picture moves recordState READY,
 * BUSY, READY; a video moves it READY, RECORDING, then BUSY on stop, then READY when saving ends.
 * touchEnabled and recordState together gate captures and lens switches. When the view goes, the
 * use cases and preview view are dropped, so the next view builds fresh ones.
 */
package camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.core.VideoCapture;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBinding;

import com.google.common.util.concurrent.ListenableFuture;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;

import app.ftf.MediaPickerFragment;

import config.CameraConfig;

import listeners.MediaCaptureListener;
import listeners.RecordStateListener;
import listeners.VideoRecordListener;

import tracking.AnalyticsCategory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Base of the camera screens: shows the camera preview in the layout's previewContainer, takes
 * pictures (record mode 0) and records videos (record mode 1), and tells the listeners how a
 * capture goes. What is captured, or picked from the gallery, is uploaded by MediaPickerFragment
 * from the preview's result (1010) or the gallery's (1002).
 */
public abstract class BaseCameraFragment<B extends ViewBinding> extends MediaPickerFragment<B> {

    // "from" of the camera screen's analytics events
    public static final String CATEGORY = AnalyticsCategory.MEDIA_UPLOAD;

    /**
     * startCapture only checks for VIDEO, so any other mode value takes a picture.
     */
    public static final int RECORD_MODE_PHOTO = 0;
    public static final int RECORD_MODE_VIDEO = 1;

    /**
     * Only READY accepts a new capture or a lens switch.
     */
    public static final int RECORD_STATE_READY = 0;
    // a picture or a finished video is being saved
    public static final int RECORD_STATE_BUSY = 1;
    /**
     * RECORDING is entered without onRecordingBusy or onRecordingIdle, since setRecordState
     * reports only BUSY and READY; the next startCapture stops the video instead of starting one.
     */
    public static final int RECORD_STATE_RECORDING = 2;

    // While false, captures and camera switches are ignored.
    public boolean touchEnabled = true;
    // What the screen was opened with: mode, flash, request code, longest video, quality.
    public CameraConfig config;
    // Set once the camera provider is ready.
    public ProcessCameraProvider cameraProviderInstance;

    /**
     * Made in onCreateView; its surface provider is handed to preview when bindCamera first builds
     * the use cases.
     */
    private PreviewView previewView;
    /**
     * preview, imageCapture and videoCapture are built together, so a null preview means none of
     * them exist yet.
     */
    private Preview preview;
    private ImageCapture imageCapture;
    private VideoCapture videoCapture;
    /**
     * A fragment field, so the lens chosen by switchCamera survives the view being made again.
     */
    private int lensFacing = CameraSelector.LENS_FACING_FRONT;
    private int recordMode = RECORD_MODE_PHOTO;
    private int recordState = RECORD_STATE_READY;

    /**
     * Each listener may stay null; every call on them is null-checked.
     */
    private MediaCaptureListener mediaCaptureListener;
    private VideoRecordListener videoRecordListener;
    private RecordStateListener recordStateListener;

    /**
     * Returns the same fragment so config can be set where it is created.
     */
    public static BaseCameraFragment<?> applyCameraConfig(BaseCameraFragment<?> fragment, CameraConfig config) {
        fragment.config = config;
        return fragment;
    }

    public void setMediaCaptureListener(MediaCaptureListener mediaCaptureListener) {
        this.mediaCaptureListener = mediaCaptureListener;
    }

    public void setVideoRecordListener(VideoRecordListener videoRecordListener) {
        this.videoRecordListener = videoRecordListener;
    }

    /**
     * Set it before the provider is ready to hear the first onAvailabilityChanged(true) from
     * bindCamera.
     */
    public void setRecordRecordStateListener(RecordStateListener recordStateListener) {
        this.recordStateListener = recordStateListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view super builds must contain a ViewGroup with id previewContainer, or the cast and
        // addView fail.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        previewView = new PreviewView(view.getContext());
        ((ViewGroup) view.findViewById(R.id.previewContainer)).addView(previewView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener runs on the main executor, so binding and view access happen on the main
        // thread.
        final ListenableFuture<ProcessCameraProvider> providerFuture = ProcessCameraProvider.getInstance(requireContext());
        providerFuture.addListener(() -> onCameraProviderReady(providerFuture),
                ContextCompat.getMainExecutor(requireContext()));
    }

    private void onCameraProviderReady(ListenableFuture<ProcessCameraProvider> providerFuture) {
        // The view may be gone by the time the provider is ready.
        if (getView() == null) {
            return;
        }
        try {
            // The future is done when its listener runs, so get() does not wait; on failure the
            // provider stays null and switchCamera does nothing.
            cameraProviderInstance = providerFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        bindCamera();
    }

    // Binds preview, picture and video to the chosen lens for as long as the view lives.
    private void bindCamera() {
        if (cameraProviderInstance == null || getView() == null) {
            return;
        }
        // Built once per view; a lens switch reuses the same use cases.
        if (preview == null) {
            preview = new Preview.Builder().build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
            imageCapture = new ImageCapture.Builder().build();
            videoCapture = new VideoCapture.Builder().build();
        }
        // CameraX refuses use cases still bound to another camera, so they are unbound before
        // binding to the new lens.
        cameraProviderInstance.unbind(preview, imageCapture, videoCapture);
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(lensFacing)
                .build();
        // Tied to the view's lifecycle, so the camera stops with the view rather than the
        // fragment.
        cameraProviderInstance.bindToLifecycle(getViewLifecycleOwner(), cameraSelector, preview, imageCapture, videoCapture);
        // Every bind re-enables input and reports it, overriding an earlier
        // setInputEnabled(false).
        setInputEnabled(true);
        if (recordStateListener != null) {
            recordStateListener.onAvailabilityChanged(true);
        }
    }

    public void setInputEnabled(boolean enabled) {
        touchEnabled = enabled;
        if (recordStateListener != null) {
            recordStateListener.onRecordingEnabledChanged(enabled);
        }
    }

    // Turns to the other lens; input comes back when the camera is bound again.
    public void switchCamera() {
        // Ignored before the provider is ready, while input is off, or during any capture, so the
        // lens never changes under a recording.
        if (cameraProviderInstance == null || !touchEnabled || recordState != RECORD_STATE_READY) {
            return;
        }
        lensFacing = lensFacing == CameraSelector.LENS_FACING_FRONT
                ? CameraSelector.LENS_FACING_BACK : CameraSelector.LENS_FACING_FRONT;
        if (recordStateListener != null) {
            recordStateListener.onAvailabilityChanged(false);
        }
        // Posted, so the rebind runs after this call and the availability report return.
        ChocoApplication.mainHandler.post(this::bindCamera);
    }

    /**
     * Reports the mode even when unchanged; each switch into video calls onRecordPrepared again.
     */
    public void setRecordMode(int recordMode) {
        this.recordMode = recordMode;
        if (recordStateListener != null) {
            recordStateListener.onModeChanged(recordMode == RECORD_MODE_VIDEO);
        }
        if (recordMode == RECORD_MODE_VIDEO && videoRecordListener != null) {
            videoRecordListener.onRecordPrepared();
        }
    }

    public int getRecordState() {
        return recordState;
    }

    private void setRecordState(int recordState) {
        this.recordState = recordState;
        if (recordStateListener == null) {
            return;
        }
        if (recordState == RECORD_STATE_BUSY) {
            recordStateListener.onRecordingBusy();
        } else if (recordState == RECORD_STATE_READY) {
            recordStateListener.onRecordingIdle();
        }
    }

    /**
     * Takes a picture or starts a video, by the record mode, into directoryPath/fileName; while a
     * video records, stops it. The result goes to listener, or when null to the one set with
     * setMediaCaptureListener.
     */
    public void startCapture(MediaCaptureListener listener, String directoryPath, String fileName) {
        // A second tap while recording is the stop.
        if (recordState == RECORD_STATE_RECORDING) {
            stopRecording();
            return;
        }
        // BUSY is refused too, so taps while a file is saved are ignored; imageCapture is null
        // until the first bind.
        if (recordState != RECORD_STATE_READY || !touchEnabled || imageCapture == null) {
            return;
        }
        // When both are null the capture still runs but its result reaches no one.
        final MediaCaptureListener resultListener = listener != null ? listener : mediaCaptureListener;
        File directory = new File(directoryPath);
        directory.mkdirs();
        if (recordMode == RECORD_MODE_VIDEO) {
            // For fileName "clip1" in video mode the file is directoryPath/clip1.mp4; in photo
            // mode it would be clip1.jpg.
            startRecording(new File(directory, fileName + ".mp4"), resultListener);
        } else {
            takePicture(new File(directory, fileName + ".jpg"), resultListener);
        }
    }

    private void takePicture(final File file, final MediaCaptureListener listener) {
        // BUSY is set before asking, so further taps are ignored until a callback returns to
        // READY.
        setRecordState(RECORD_STATE_BUSY);
        imageCapture.takePicture(new ImageCapture.OutputFileOptions.Builder(file).build(),
                ContextCompat.getMainExecutor(requireContext()), new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                        setRecordState(RECORD_STATE_READY);
                        if (listener != null) {
                            // readBytes gives null when the file cannot be read; the listener then
                            // gets null bytes with the path.
                            listener.onPhotoCaptured(readBytes(file), file.getAbsolutePath());
                        }
                    }

                    @Override
                    public void onError(ImageCaptureException exception) {
                        // Only the state is reset; no listener hears of the failure.
                        exception.printStackTrace();
                        setRecordState(RECORD_STATE_READY);
                    }
                });
    }

    private static byte[] readBytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    private void startRecording(File file, final MediaCaptureListener listener) {
        // RECORDING is set before the request, so a tap that arrives meanwhile becomes a stop.
        setRecordState(RECORD_STATE_RECORDING);
        videoCapture.startRecording(new VideoCapture.OutputFileOptions.Builder(file).build(),
                ContextCompat.getMainExecutor(requireContext()), new VideoCapture.OnVideoSavedCallback() {
                    @Override
                    public void onVideoSaved(VideoCapture.OutputFileResults outputFileResults) {
                        setRecordState(RECORD_STATE_READY);
                        if (listener != null) {
                            // The output is a file, so the saved URI's path is that file's path.
                            listener.onCaptureReady(outputFileResults.getSavedUri().getPath());
                        }
                    }

                    @Override
                    public void onError(int videoCaptureError, String message, Throwable cause) {
                        // Failure goes to videoRecordListener, not to the capture listener.
                        setRecordState(RECORD_STATE_READY);
                        if (videoRecordListener != null) {
                            videoRecordListener.onRecordError(videoCaptureError);
                        }
                    }
                });
        // Fires right after the request, before anything has been saved.
        if (videoRecordListener != null) {
            videoRecordListener.onRecordStart();
            // onRecordFinished hears the file the recording goes to, as it starts.
            videoRecordListener.onRecordFinished(file);
        }
    }

    private void stopRecording() {
        // Stays BUSY until onVideoSaved or onError returns it to READY.
        setRecordState(RECORD_STATE_BUSY);
        if (videoRecordListener != null) {
            // Both are told before the stop request is made.
            videoRecordListener.onRecordRelease();
            videoRecordListener.onRecordStop();
        }
        videoCapture.stopRecording();
    }

    public void openGallery() {
        launchGalleryPickerWithVideo();
    }

    // Leaves the camera screen; subclasses say where to.
    public void onNavigateBack() {
    }

    /**
     * fullBleed is inherited from MediaPickerFragment.
     */
    public boolean isFullScreen() {
        return fullBleed;
    }

    @Override
    public void onDestroyView() {
        // The provider unbinds the use cases with the view; a running video is dropped.
        if (recordState == RECORD_STATE_RECORDING && videoRecordListener != null) {
            videoRecordListener.onRecordAborted();
        }
        // Set directly, so listeners hear nothing; the next view starts READY.
        recordState = RECORD_STATE_READY;
        // A null preview makes the next bindCamera build new use cases on the new view's
        // previewView.
        preview = null;
        imageCapture = null;
        videoCapture = null;
        previewView = null;
        super.onDestroyView();
    }
}
