/*
 * Runs a story camera screen where one record button handles both photos and short videos: a tap
 * released within 290 ms takes a photo, while holding starts a video after 300 ms, capped at 10
 * seconds. The button's touch listener drives a small state machine over the shared fields
 * recording, cooldown, lastAction and pressStartTime. It uses delayed callbacks on two handlers to
 * start recordings and to clear the flags 2 seconds later. Capture results come back through
 * listeners set in onViewCreated, which open a preview activity with request code 1010, while
 * recording callbacks switch the progress ring, buttons and action bar. onResume removes pending
 * timers and blocks touches for 150 ms before resetting the state.
 */
package app.story;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.WindowInsetsCompat;

import com.github.florent37.camerafragment.PreviewActivity;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.ui.activity.UserHomeActivity;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import app.ui.binding.CameraBinding;
import app.ui.binding.ProfileOverlayBinding;

import camera.BaseCameraFragment;

import config.CameraConfig;

import listeners.MediaCaptureListener;
import listeners.RecordStateListener;
import listeners.VideoRecordListener;

import mode.StoryMode;

import app.navigation2.FragmentNavigator;

import media.MediaSettings;

import app.core.AppPreferences;
import app.core.DateUtils;

import java.io.File;
import java.util.Date;

public class StoryCameraFragment extends BaseCameraFragment<CameraBinding> {
    /**
     * Time of the last ACTION_DOWN, overwritten when a video recording actually starts, so on
     * release of a long press the elapsed time is measured from the start of recording rather than
     * from the touch.
     */
    long pressStartTime;
    /**
     * Holds the delayed video start and the 10-second cap. ACTION_CANCEL and onResume remove only
     * this handler's callbacks; the flag-clearing callbacks go to ChocoApplication.mainHandler and
     * are not removed there.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Masked action of the last touch event handled. An event with the same action is not
     * consumed, and -1 means none has been seen yet, so the first event always passes this check.
     */
    int lastAction = -1;
    /**
     * While true, ACTION_DOWN is consumed with no effect and a pending startVideoRecording returns
     * early. The photo path, the video start and the first 150 ms after onResume all set it.
     */
    boolean recording = false;
    // while set, touches on the record button are ignored
    boolean cooldown = false;

    /**
     * Window settings for the base class: draw behind the system bars, one shared color for both
     * bars, touch enabled and full-bleed layout.
     */
    public StoryCameraFragment() {
        drawBehind = true;
        statusBarColor = 0x7c000000;
        navBarColor = 0x7c000000;
        lightStatusBar = false;
        lightNavBar = false;
        touchEnabled = true;
        fullBleed = true;
    }

    /**
     * Lifts the record panel by the bottom inset so it sits above the bottom system area.
     */
    @Override
    public void onInsetsApplied(WindowInsetsCompat windowInsets) {
        final ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) rootView.findViewById(R.id.record_panel).getLayoutParams();
        layoutParams.bottomMargin = bottomInset;
    }

    /**
     * Does nothing unless isReady. Input is turned off only when the home activity instance exists
     * and its back handling has been called.
     */
    private void onCloseClicked(View view) {
        if (isReady()) {
            AnalyticsTracker.logEventFrom(AnalyticsEvent.UPLOAD_A_STORY_CLOSE, CATEGORY);
            if (UserHomeActivity.getInstance() != null) {
                UserHomeActivity.getInstance().onBackPressed();
                setInputEnabled(false);
            }
        }
    }

    /**
     * Logs the change, switches camera and disables input, all only when isReady is true.
     */
    private void onSwitchCameraClicked(View view) {
        if (isReady()) {
            AnalyticsTracker.logEventFrom(AnalyticsEvent.UPLOAD_A_STORY_CAM_CHANGE, CATEGORY);
            switchCamera();
            setInputEnabled(false);
        }
    }

    /**
     * The 10000 ms max duration matches the 10000 ms cap timer in startVideoRecording and the
     * 10-second progress animation in onRecordFinished.
     */
    public static StoryCameraFragment newInstance() {
        CameraConfig.CameraConfigBuilder configBuilder = new CameraConfig.CameraConfigBuilder();
        // newInstanceWithConfig sets fullBleed again, since applyCameraConfig may overwrite the
        // constructor value.
        return newInstanceWithConfig(configBuilder.setMode(7).setFlashMode(3).
                setRequestCode(101).setMaxDuration(10000)
                .setQuality(12).build());
    }

    /**
     * The cast requires applyCameraConfig to return a StoryCameraFragment, such as the instance it
     * was given.
     */
    public static StoryCameraFragment newInstanceWithConfig(CameraConfig config) {
        StoryCameraFragment fragment = (StoryCameraFragment) applyCameraConfig(new StoryCameraFragment(), config);
        fragment.fullBleed = true;
        return fragment;
    }

    /**
     * Rebuilds the action bar from a newly inflated overlay on every call, but only when the home
     * activity exists and a StoryCameraFragment is the top fragment; otherwise the bar is left
     * unchanged.
     */
    private void showStoryToolbar() {
        if (UserHomeActivity.getInstance() != null && FragmentNavigator.getTopFragment()
                instanceof StoryCameraFragment) {
            ProfileOverlayBinding overlayViewBinding = ProfileOverlayBinding
                    .inflate((LayoutInflater) ChocoApplication.getInstance().getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE), null, false);
            ActionBar actionBar = UserHomeActivity.getInstance().getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(null);
            overlayViewBinding.overlayBackground.setBackgroundResource(android.R.color.transparent);
            actionBar.setCustomView(overlayViewBinding.getRoot());
            actionBar.show();
            overlayViewBinding.closeButton.setImageResource(R.drawable.ic_close_profile);
            overlayViewBinding.overlayContainer.setForeground(null);
            ((View) overlayViewBinding.closeButton.getParent()).setOnClickListener(this::onCloseClicked);
            // The title text depends on whether the user has just registered.
            overlayViewBinding.titleText.setText(AppPreferences.isJustRegistered() ?
                    R.string.str_profile_upload_first_story : R.string.str_profile_upload_story);
            ((View) overlayViewBinding.closeButton.getParent()).setVisibility(View.VISIBLE);
            ((View) overlayViewBinding.swapCameraButton.getParent()).setVisibility(View.VISIBLE);
            overlayViewBinding.swapCameraButton.setImageResource(R.drawable.ic_swap_camera);
            ((View) overlayViewBinding.swapCameraButton.getParent()).setOnClickListener(this::onSwitchCameraClicked);
            // Invalidates the options menu so it is rebuilt against the new bar.
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Puts the idle look back: progress ring hidden and set to 0, gallery button shown. Returns
     * early when binding is null, because it is called from touch, resume and recording callbacks.
     */
    private void hideProgress() {
        if (binding == null) {
            return;
        }
        binding.circularProgressBar.setVisibility(View.GONE);
        binding.circularProgressBar.setProgress(0);
        binding.openGalleryBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Logs the shown event each time the view is created.
        AnalyticsTracker.logEventFrom(AnalyticsEvent.UPLOAD_A_STORY_SHOWN, CATEGORY);
        currentUser = ChocoApplication.getInstance().getDataManager().getCurrentUser();
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Upload callbacks forward to the home activity: the percentage is passed on unchanged,
        // start shows the upload progress, and stop resets it to 0. Each step is skipped when no
        // activity instance exists.
        mediaSettings = new MediaSettings() {
            @Override
            public void onProgress(long progress, long total, float percentage, float speed) {
                if (UserHomeActivity.getInstance() != null) {
                    UserHomeActivity.getInstance().setUploadProgress(percentage);
                }
            }

            @Override
            public void onUploadStart() {
                super.onUploadStart();
                if (UserHomeActivity.getInstance() != null) {
                    UserHomeActivity.getInstance().showUploadProgress();
                }
            }

            @Override
            public void onStop(long duration) {
                super.onStop(duration);
                if (UserHomeActivity.getInstance() != null) {
                    UserHomeActivity.getInstance().setUploadProgress(0f);
                }
            }
        };
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // The directory and timestamp are computed once per view creation, so every capture taken
        // from this view passes the same path and dateTime to startCapture.
        final File rootFile = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                Environment.DIRECTORY_PICTURES + "/" + ChocoApplication.getInstance()
                        .getPackageName() + "/");
        final String dateTime = DateUtils.format(new Date(), DateUtils.fileTimestampFormat);
        binding.openGalleryBtn.setOnClickListener(this::onGalleryClicked);
        binding.recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking with 255 keeps the action and drops the pointer index bits. The event is
                // not consumed when its action repeats lastAction, when no camera provider exists,
                // or while cooldown is set.
                if (lastAction != (event.getAction() & 255) && cameraProviderInstance != null) {
                    if (!cooldown) {
                        lastAction = (event.getAction() & 255);
                        switch (event.getAction() & 255) {
                            case MotionEvent.ACTION_DOWN: {
                                // if recording
                                if (recording) {
                                    return true;
                                }
                                // Video start is held back 300 ms so a quick release can be
                                // handled as a photo first.
                                pressStartTime = System.currentTimeMillis();
                                // start video record after 300ms
                                handler.postDelayed(this::startVideoRecording, 300);
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                // short press, take picture
                                if (System.currentTimeMillis() - pressStartTime < 290) {
                                    // Example: DOWN at t=0 and UP at t=150. Since 150 < 290 a
                                    // photo is taken and recording becomes true, which makes the
                                    // startVideoRecording posted for t=300 return early. Both
                                    // flags clear at t=2150.
                                    hideProgress();
                                    cooldown = true;
                                    setRecordMode(0);
                                    startCapture(null, rootFile.getAbsolutePath(), dateTime);
                                    recording = true;
                                    ChocoApplication.mainHandler.postDelayed(this::clearShotState, 2000);
                                    AnalyticsTracker.logEventFrom(AnalyticsEvent.UPLOAD_A_STORY_SHOT, CATEGORY);
                                } else {
                                    // long press finished
                                    hideProgress();
                                    // how much time elapsed?
                                    if (System.currentTimeMillis() - pressStartTime < 1000) {
                                        // cooldown for 1 sec
                                        cooldown = true;
                                        // Example: a hold of 600 ms. Video starts at t=300 and
                                        // pressStartTime becomes 300, so on UP the elapsed time is
                                        // 300. After a 1000 ms cooldown, startShortRecording calls
                                        // startCapture again at t=1600 and the flags clear at
                                        // t=3600.
                                        ChocoApplication.mainHandler.postDelayed(
                                                () -> startShortRecording(rootFile, dateTime), 1000);
                                    } else {
                                        // Example: a hold of 2000 ms. Elapsed since the start of
                                        // recording is 1700, so startCapture is called at once and
                                        // the flags clear 2000 ms later.
                                        cooldown = true;
                                        startCapture(null, rootFile.getAbsolutePath(), dateTime);
                                        ChocoApplication.mainHandler.postDelayed(this::clearDelayState, 2000);
                                    }
                                }
                                // UP is consumed whichever branch ran.
                                return true;
                            }
                            case MotionEvent.ACTION_CANCEL: {
                                // drop the pending delayed video start
                                if (!recording) {
                                    handler.removeCallbacksAndMessages(null);
                                }
                                // Cancel is consumed either way. While recording is true the
                                // 10-second cap stays scheduled.
                                return true;
                            }
                            // Other actions, such as moves, are consumed and only update
                            // lastAction.
                            default:
                                return true;
                        }
                    }
                }
                // Reached for a repeated action, during cooldown, or with no camera provider; the
                // event is left unconsumed.
                return false;
            }

            // Runs 300 ms after DOWN unless a photo or an earlier recording has already set
            // recording.
            private void startVideoRecording() {
                if (recording) {
                    return;
                }
                recording = true;
                setRecordMode(1);
                startCapture(null, rootFile.getAbsolutePath(), dateTime);
                AnalyticsTracker.logEventFrom(AnalyticsEvent.UPLOAD_A_STORY_REC_START, CATEGORY);
                // Reset here so the release on UP is timed from the start of recording.
                pressStartTime = System.currentTimeMillis();
                // Recording is capped at 10000 ms, matching setMaxDuration(10000) in newInstance.
                // The callback is cleared only by removeCallbacksAndMessages in onResume.
                handler.postDelayed(() -> finishVideoRecording(rootFile, dateTime), 10000);
            }

            // Calls startCapture a second time on the same path after the 1-second delay. Cooldown
            // stays set until the flags clear 2000 ms later.
            private void startShortRecording(File rootFile, String dateTime) {
                startCapture(null, rootFile.getAbsolutePath(), dateTime);
                ChocoApplication.mainHandler.postDelayed(this::clearClipState, 2000);
            }

            // Runs at the 10-second cap. It sets cooldown first so touches are ignored, then calls
            // startCapture again and schedules the flag reset, both only when getRecordState()
            // returns 2.
            private void finishVideoRecording(File rootFile, String dateTime) {
                cooldown = true;
                if (getRecordState() == 2) {
                    startCapture(null, rootFile.getAbsolutePath(), dateTime);
                    ChocoApplication.mainHandler.postDelayed(this::clearRecordingState, 2000);
                }
            }

            // This and the three clear methods below reset the same two flags; lastAction and
            // pressStartTime are left as they are.
            private void clearShotState() {
                cooldown = false;
                recording = false;
            }

            private void clearClipState() {
                cooldown = false;
                recording = false;
            }

            private void clearDelayState() {
                cooldown = false;
                recording = false;
            }

            private void clearRecordingState() {
                cooldown = false;
                recording = false;
            }
        });
        // The photo preview is started from the fragment and the video preview from the home
        // activity, both with request code 1010.
        setMediaCaptureListener(new MediaCaptureListener() {
            @Override
            public void onPhotoCaptured(byte[] bytes, String fullPath) {
                // Skipped when the fragment is not attached, since startActivityForResult on a
                // detached fragment throws.
                if (!isAdded()) {
                    return;
                }
                final Intent intent = PreviewActivity.newIntentPhoto(ChocoApplication.getInstance(), fullPath, 1);
                startActivityForResult(intent, 1010);
                AnalyticsTracker.logEventFrom(AnalyticsEvent.UPLOAD_A_STORY_PREVIEW_SHOWN, CATEGORY);
            }

            @Override
            public void onCaptureReady(String fullPath) {
                // The preview opens 500 ms after the capture is ready. isAdded is checked again at that
                // point, because the fragment may have changed state in the meantime.
                ChocoApplication.mainHandler.postDelayed(() -> showPreview(fullPath), 500);
            }

            private void showPreview(String fullPath) {
                if (!isAdded()) {
                    return;
                }
                AnalyticsTracker.logEventFrom(AnalyticsEvent.UPLOAD_A_STORY_PREVIEW_SHOWN, CATEGORY);
                final Intent intent = PreviewActivity.newIntentVideo(ChocoApplication.getInstance(), fullPath, 1);
                UserHomeActivity.getInstance().startActivityForResult(intent, 1010);
            }
        });
        // Only record start, finish, press and release have bodies; the other callbacks do
        // nothing.
        setVideoRecordListener(new VideoRecordListener() {

            @Override
            public void onRecordPrepared() {

            }

            @Override
            public void onRecordError(int errorStatus) {

            }

            @Override
            public void onRecordAborted() {

            }

            @Override
            public void onRecordCancelled() {

            }

            @Override
            public void onRecordStart() {
                if (binding == null) {
                    return;
                }
                hideProgress();
            }

            @Override
            public void onRecordStop() {

            }

            @Override
            public void onRecordPause() {

            }

            @Override
            public void onRecordReset() {

            }

            @Override
            public void onRecordResume() {

            }

            @Override
            public void onRecordFinished(File outFile) {
                if (binding == null) {
                    return;
                }
                // Switches to the recording look: the ring goes from 0 to a max of 10, animated
                // over 10000 ms, which is one unit per second to match the cap. The gallery button
                // and the action bar are hidden.
                binding.recordButton.startAnimation();
                binding.openGalleryBtn.setVisibility(View.GONE);
                binding.circularProgressBar.setVisibility(View.VISIBLE);
                binding.circularProgressBar.setProgress(0f);
                binding.circularProgressBar.setProgressMax(10f);
                binding.circularProgressBar.setProgressWithAnimation(10f, 10000L);
                UserHomeActivity.getInstance().getSupportActionBar().hide();
            }

            @Override
            public void onRecordPress() {
                if (binding != null) {
                    binding.recordButton.startAnimation();
                }
            }

            @Override
            public void onRecordRelease() {
                binding.recordButton.stopAnimation();
            }

            @Override
            public void onRecordIdle() {

            }
        });
        // Busy disables the gallery and record buttons and hides the bar, and idle reverses all
        // three. An enabled change toggles only the record button and the bar. Each does nothing
        // when binding or the activity instance is null.
        setRecordRecordStateListener(new RecordStateListener() {
            @Override
            public void onRecordingBusy() {
                if (binding != null && UserHomeActivity.getInstance() != null) {
                    binding.openGalleryBtn.setEnabled(false);
                    binding.recordButton.setEnabled(false);
                    UserHomeActivity.getInstance().getSupportActionBar().hide();
                }
            }

            @Override
            public void onRecordingIdle() {
                if (binding != null && UserHomeActivity.getInstance() != null) {
                    binding.openGalleryBtn.setEnabled(true);
                    binding.recordButton.setEnabled(true);
                    UserHomeActivity.getInstance().getSupportActionBar().show();
                }
            }

            @Override
            public void onRecordingEnabledChanged(boolean enabled) {
                if (binding != null && UserHomeActivity.getInstance() != null) {
                    binding.recordButton.setEnabled(enabled);
                    if (enabled) {
                        UserHomeActivity.getInstance().getSupportActionBar().show();
                    } else {
                        UserHomeActivity.getInstance().getSupportActionBar().hide();
                    }
                }
            }

            @Override
            public void onAvailabilityChanged(boolean available) {

            }

            @Override
            public void onModeChanged(boolean mode) {

            }
        });
    }

    @Override
    public void releaseResources() {

    }

    /**
     * Logs the gallery attempt before opening the gallery.
     */
    private void onGalleryClicked(View view) {
        AnalyticsTracker.logEventFrom(AnalyticsEvent.FROM_GALLERY_TRY, CATEGORY);
        openGallery();
    }

    /**
     * For request 1010 with RESULT_OK, the result intent must carry extras with response_code_arg.
     * Other results return before any extras are read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            UserHomeActivity.getInstance();
            return;
        }
        if (requestCode == 1010) {
            final int responseCode = data.getExtras().getInt("response_code_arg");
            if (responseCode == 900 || responseCode == 902) {
                UserHomeActivity.getInstance();
            }
        }
    }

    @Override
    public void onFragmentShown() {
        showStoryToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removes any pending video start and cap timer from handler. Callbacks already posted to
        // mainHandler still run.
        handler.removeCallbacksAndMessages(null);
        hideProgress();
        showStoryToolbar();
        StoryMode.setStoryMode(false, true);
        // Setting recording true makes any ACTION_DOWN in the next 150 ms be ignored until
        // resetRecordingState runs.
        recording = true;
        ChocoApplication.mainHandler.postDelayed(this::resetRecordingState, 150);
    }

    @Override
    public void onNavigateBack() {
        FragmentNavigator.navigateBack(UserHomeActivity.getInstance(), false);
    }

    /**
     * Full reset of the touch state. lastAction returns to -1 so the next event passes the repeat
     * check.
     */
    private void resetRecordingState() {
        lastAction = -1;
        recording = false;
        pressStartTime = 0;
        cooldown = false;
    }

    @Override
    public CameraBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return CameraBinding.inflate(inflater, container, false);
    }

    /**
     * True for instances built through newInstanceWithConfig, which sets fullBleed after applying
     * the config.
     */
    @Override
    public boolean isFullScreen() {
        return fullBleed;
    }
}
