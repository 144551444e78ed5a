/*
 * Final registration step where the user adds a profile photo or skips it and then enters the home
 * screen. onCreate clears the draft name, gender and birthday and, on Android P and newer, watches
 * the notification block state. It also opens EnableNotificationsActivity when notifications or
 * their channel are off. A selfie or gallery pick starts from a bottom overlay and ends in the
 * PhotoCaptureActivity upload callbacks. The shared fields photo and photoFinished connect those
 * callbacks to the buttons: photo is deleted on replace, close or skip, and photoFinished decides
 * whether the go button opens the picker or continues.
 */
package com.dalsavel.ui.activity.createmaster;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.backend.image.ImageLoaderHelper;
import com.dalsavel.data.Photo;
import com.dalsavel.ui.activity.EnableNotificationsActivity;

import app.core.FragmentOverlayManager;
import app.core.AppPreferences;
import app.core.LinkClickHelper;

import app.api.PowerSaveReceiver;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import callback.PhotoCallback;

import notifications.NotificationPermissions;

import photo.PhotoCaptureActivity;

public class CreateUserMasterUploadPhoto extends PhotoCaptureActivity {

    private ProgressBar progressBar;
    private View uploadButton;
    private Button goButton;
    private ImageButton closePhotoButton;
    /**
     * photoFinished is true once a photo is shown or the step is skipped. resumed mirrors
     * onResume/onPause. photoSkipped is set only by the skip-photo button and is never reset.
     */
    private boolean photoFinished, resumed = false, photoSkipped;
    private ImageView avatarView;
    private View uploadAvatarContainer;
    /**
     * The avatar is a square 60% of the screen width; a 1080 px wide screen gives 648 px.
     */
    private final int AVATAR_SIZE = (int) (ChocoApplication.displayMetrics.widthPixels * 0.6f);
    private Photo photo;
    private PowerSaveReceiver pushReceiver;
    private PhotoCallback photoListener;
    /**
     * A single Runnable instance, so that removeCallbacks in onPhotoUploadFailed cancels exactly
     * the task posted by onPhotoUploadStarted.
     */
    private final Runnable loaderTask = this::showLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.logEvent(AnalyticsEvent.REG_STEP_PHOTO_SHOWN);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_left_low);
        setResult(RESULT_CANCELED);

        // The earlier steps' drafts are no longer needed once this step opens, so they are
        // cleared. The name screen's prefill will fall back to the guest name afterwards.
        AppPreferences.setRegMasterName(null);
        AppPreferences.setRegMasterGender(null);
        AppPreferences.setRegMasterBirthday(null);

        registerPushReceiver();

        user = ChocoApplication.getInstance().getDataManager().getCurrentUser();
        setContentView(R.layout.activity_create_user_master_upload_photo);
        progressBar = findViewById(R.id.photo_loader_progress);
        uploadButton = findViewById(R.id.upload_button);
        goButton = findViewById(R.id.go_app_btn);
        closePhotoButton = findViewById(R.id.close_photo_btn);
        avatarView = findViewById(R.id.user_avatar_icon);


        closePhotoButton.setOnClickListener(this::onClosePhotoClicked);
        View.OnClickListener addPhotoListener = this::onAddPhotoClicked;
        uploadAvatarContainer = findViewById(R.id.upload_avatar_button_container);
        // The avatar area opens the picker only while no photo is finished; once a photo is shown,
        // tapping it does nothing.
        uploadAvatarContainer.setOnClickListener(v -> onAvatarClicked(addPhotoListener, v));
        // One listener is shared by the go button and both skip buttons. The skip buttons set
        // photoFinished first, so it takes the continue branch.
        View.OnClickListener goToAppListener = this::onContinueClicked;
        photoListener = new PhotoCallback() {
            // photoRef stores the photo that was current when the action started, so onFailure
            // deletes that photo even if the field has changed meanwhile.
            AtomicReference<Photo> photoRef = new AtomicReference<>();

            @Override
            public void onStart() {
                photoRef.set(photo);
            }

            @Override
            public void onSuccess() {
                // Clearing the field after a successful delete keeps the skip and close handlers
                // from deleting the same photo again.
                photo = null;
                goButton.setEnabled(true);
                goButton.setAlpha(1f);
            }

            @Override
            public void onFailure() {
                if (photoRef.get() != null) {
                    // On error the recorded photo is deleted again, passing no callback, so
                    // the delete is retried once.
                    ChocoApplication.getInstance().executePhotoAction(R.id.manage_photo_menu_delete_photo, photoRef.get(), null);
                }
            }
        };
        goButton.setOnClickListener(v -> onGoAppClicked(goToAppListener, v));
        // Sizes both the avatar image and its tap area to AVATAR_SIZE, so the circle bitmap built
        // in onPhotoUploaded fills the view exactly.
        avatarView.getLayoutParams().width = AVATAR_SIZE;
        avatarView.getLayoutParams().height = AVATAR_SIZE;
        uploadAvatarContainer.getLayoutParams().width = AVATAR_SIZE;
        uploadAvatarContainer.getLayoutParams().height = AVATAR_SIZE;

        //upload photo menu
        findViewById(R.id.make_selfie).setOnClickListener(this::onMakeSelfieClicked);
        findViewById(R.id.upload_from_gallery).setOnClickListener(this::onUploadFromGalleryClicked);
        findViewById(R.id.overlay_container_back).setOnClickListener(this::onOverlayBackClicked);

        LinkClickHelper.bindLinkClick("foto_url", findViewById(R.id.show_photo_requirements), "reg_step_photo_req");
        findViewById(R.id.skip_upload_btn).setOnClickListener((l) -> onSkipUploadClicked(goToAppListener, l));
        findViewById(R.id.skip_photo_btn).setOnClickListener((l) -> onSkipPhotoClicked(goToAppListener, l));
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.upload_photo_root), this::applyInsets);
        // Opens the notification prompt on top of this screen when app notifications or their
        // channel are disabled.
        if (!NotificationPermissions.areEnabled(this) || !NotificationPermissions.isChannelEnabled(this)) {
            Intent intent = new Intent(this, EnableNotificationsActivity.class);
            intent.putExtra("from", "reg_step");
            startActivity(intent);
        }
    }

    private void showMediaOverlay() {
        // Cancels any animation still running on either view before the show animations start.
        findViewById(R.id.overlay_container_back).clearAnimation();
        findViewById(R.id.upload_media_container).clearAnimation();
        FragmentOverlayManager.animateView(this, R.anim.fadeout, findViewById(R.id.overlay_container_back), 0, 0);
        FragmentOverlayManager.animateView(this, R.anim.slide_up, findViewById(R.id.upload_media_container), View.VISIBLE, View.VISIBLE);
    }

    private void hideMediaOverlay() {
        FragmentOverlayManager.animateView(this, R.anim.fadein, findViewById(R.id.overlay_container_back), View.VISIBLE, View.GONE);
        FragmentOverlayManager.animateView(this, R.anim.slide_down, findViewById(R.id.upload_media_container), View.VISIBLE, View.GONE);
    }

    private void onOverlayBackClicked(View view) {
        hideMediaOverlay();
    }

    private void onUploadFromGalleryClicked(View view) {
        AnalyticsTracker.logEventFrom(AnalyticsEvent.FROM_GALLERY_TRY, "reg_step_photo");
        openGalleryPicker();
    }

    private void onMakeSelfieClicked(View view) {
        AnalyticsTracker.logEventFrom(AnalyticsEvent.MAKE_A_SELFIE_TRY, "reg_step_photo");
        requestCameraPermission(this::openSelfieCamera);
    }

    private void openSelfieCamera() {
        hideMediaOverlay();
        takePhoto();
    }

    private void openGalleryPicker() {
        hideMediaOverlay();
        pickPhoto();
    }


    private void onContinueClicked(View view) {
        // Without a finished photo, the click is routed through the avatar container:
        // onAvatarClicked, then onAddPhotoClicked, which shows the source overlay only while
        // resumed.
        if (!photoFinished) {
            uploadAvatarContainer.performClick();
        } else {
            AnalyticsTracker.logEvent(AnalyticsEvent.REG_STEP_PHOTO_CONTINUE);
            // The go button is disabled so repeated taps cannot launch the home screen twice. The
            // login flags are written before that launch.
            goButton.setEnabled(false);
            AppPreferences.setFirstLaunch(false);
            AppPreferences.setLoggedIn(true);
            AppPreferences.setJustRegistered(true);
            startActivity(ChocoApplication.getInstance().getHomeIntent());
        }
    }

    /**
     * Forwards the click to the shared listener unchanged.
     */
    private static void onGoAppClicked(View.OnClickListener listener, View view) {
        listener.onClick(view);
    }

    private void onAvatarClicked(View.OnClickListener listener, View v) {
        if (!photoFinished) listener.onClick(v);
    }

    private WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insets) {
        Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        View inputContainer = findViewById(R.id.select_photo_source_container);
        // Pads the photo source panel by the bottom system bar inset so its buttons sit above the
        // navigation bar.
        inputContainer.setPadding(inputContainer.getPaddingLeft(), inputContainer.getPaddingTop(), inputContainer.getPaddingRight(), systemInsets.bottom);

        ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) findViewById(R.id.master_title).getLayoutParams();
        // Pushes the title below the status bar.
        titleParams.topMargin = systemInsets.top;

        ConstraintLayout.LayoutParams requirementsParams = (ConstraintLayout.LayoutParams) findViewById(R.id.show_photo_requirements).getLayoutParams();
        // The margin is the bottom inset minus dpToPx(24); an inset of 80 with dpToPx(24) of 60
        // gives 20.
        requirementsParams.bottomMargin = systemInsets.bottom - ChocoApplication.getInstance().dpToPx(24);
        return insets;
    }

    private void onSkipPhotoClicked(View.OnClickListener listener, View view) {
        if (photo != null) {
            ChocoApplication.getInstance().executePhotoAction(R.id.manage_photo_menu_delete_photo, photo, null);
        }
        // photoSkipped makes onPhotoUploaded delete any upload that completes after the skip instead
        // of showing it.
        photoSkipped = true;
        AnalyticsTracker.logEvent(AnalyticsEvent.REG_STEP_PHOTO_SKIP);
        // Setting photoFinished before calling the listener makes onContinueClicked take the
        // branch that opens the home screen.
        photoFinished = true;
        listener.onClick(view);
    }

    /**
     * Back also ends up here. Unlike onSkipPhotoClicked it leaves photoSkipped false, so an upload
     * that completes later is still handled normally by onPhotoUploaded.
     */
    private void onSkipUploadClicked(View.OnClickListener listener, View view) {
        if (photo != null) {
            ChocoApplication.getInstance().executePhotoAction(R.id.manage_photo_menu_delete_photo, photo, null);
        }
        AnalyticsTracker.logEvent(AnalyticsEvent.REG_STEP_PHOTO_CLOSE);
        photoFinished = true;
        listener.onClick(view);
    }

    private void registerPushReceiver() {
        // Below Android P the method returns early and pushReceiver stays null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        pushReceiver = new PowerSaveReceiver();
        IntentFilter intentFilter = new IntentFilter(NotificationManager.ACTION_NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED);
        intentFilter.addAction(NotificationManager.ACTION_APP_BLOCK_STATE_CHANGED);
        registerReceiver(pushReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        // Each value that getBlockedState emits is logged by onPushPermissionResult, tied to this
        // activity as lifecycle owner.
        this.pushReceiver.getBlockedState().observe(this, CreateUserMasterUploadPhoto::onPushPermissionResult);
    }

    private void onAddPhotoClicked(View view) {
        AnalyticsTracker.logEvent(AnalyticsEvent.REG_STEP_PHOTO_ADD);
        ChocoApplication.getInstance().hideSoftInput(this, 0);
        // While the activity is paused the click is logged, but no overlay is shown.
        if (resumed) {
            AnalyticsTracker.logEventFrom(AnalyticsEvent.SOURCE_SELECTION_SHOWN, "reg_step_photo");
            showMediaOverlay();
        }
    }

    /**
     * Returns the screen to its empty state. Deleting with photoListener lets onSuccess clear
     * photo and onFailure retry the delete.
     */
    private void onClosePhotoClicked(View view) {
        closePhotoButton.setVisibility(View.GONE);
        photoFinished = false;
        avatarView.setImageDrawable(null);
        if (photo != null) {
            AnalyticsTracker.logEvent(AnalyticsEvent.REG_STEP_PHOTO_DELETE);
            ChocoApplication.getInstance().executePhotoAction(R.id.manage_photo_menu_delete_photo, photo, photoListener);
        }
        progressBar.setVisibility(View.GONE);
        uploadButton.setVisibility(View.VISIBLE);
        goButton.setEnabled(false);
        goButton.setAlpha(0.5f);
        goButton.setText(R.string.str_create_master_upload_photo_title);
        uploadAvatarContainer.setVisibility(View.VISIBLE);
    }

    private static void onPushPermissionResult(Boolean granted) {
        // true logs PUSH_SUCCESS and false logs PUSH_CANCELED, both tagged "reg_step".
        AnalyticsTracker.logEventFrom(granted ? AnalyticsEvent.PUSH_SUCCESS : AnalyticsEvent.PUSH_CANCELED, "reg_step");
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }


    @Override
    public void onPhotoUploadStarted() {
        // Starting a new upload deletes the previously uploaded photo, so at most one photo from
        // this step is kept.
        if (photo != null) {
            ChocoApplication.getInstance().executePhotoAction(R.id.manage_photo_menu_delete_photo, photo, photoListener);
        }
        // The spinner appears only if the upload takes longer than 1.5 s; showLoader checks
        // photoFinished, so quick uploads never show it.
        ChocoApplication.mainHandler.postDelayed(loaderTask, 1500);
        uploadButton.setVisibility(View.GONE);
        goButton.setEnabled(false);
        goButton.setAlpha(0.5f);
        photoFinished = false;
        AnalyticsTracker.logEventFrom(AnalyticsEvent.PHOTO_SEND_TRY, "reg_step_photo");
    }

    private void showLoader() {
        // If the upload finished before the delay ran out, photoFinished is already true and the
        // spinner stays hidden.
        if (!photoFinished) progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPhotoUploaded(Photo photo) {
        // After the user skipped, a late upload is deleted at once instead of being displayed.
        if (photoSkipped) {
            ChocoApplication.getInstance().executePhotoAction(R.id.manage_photo_menu_delete_photo, photo, null);
            return;
        }
        photoFinished = true;
        // photoBitmap comes from PhotoCaptureActivity and is drawn as a circle at AVATAR_SIZE in
        // both dimensions.
        avatarView.setImageBitmap(ImageLoaderHelper.getInstance().createCircleBitmap(photoBitmap, 0, null, AVATAR_SIZE, AVATAR_SIZE, null, null));
        // The uploaded photo is kept so a later close, replace or skip can delete it.
        this.photo = photo;
        goButton.setText(R.string.str_create_master_continue_btn);
        goButton.setEnabled(true);
        goButton.setAlpha(1f);
        closePhotoButton.setVisibility(View.VISIBLE);
        AnalyticsTracker.logEventFrom(AnalyticsEvent.PHOTO_SEND_SUCCESS, "reg_step_photo");
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPhotoUploadFailed() {
        // Cancels a spinner that has not appeared yet; one already shown is hidden on the next
        // line.
        ChocoApplication.mainHandler.removeCallbacks(loaderTask);
        avatarView.setImageResource(0);
        progressBar.setVisibility(View.GONE);
        uploadButton.setVisibility(View.VISIBLE);
        goButton.setEnabled(false);
        goButton.setAlpha(0.5f);
        goButton.setText(R.string.str_create_master_upload_photo_title);
        uploadAvatarContainer.setVisibility(View.VISIBLE);
        AnalyticsTracker.logEventFrom(AnalyticsEvent.PHOTO_SEND_FAILED, "reg_step_photo");
        photoFinished = false;
    }

    @Override
    public void onBackPressed() {
        // Back only closes the overlay when it is open. Otherwise it acts as the skip-upload
        // button, which enters the app, so super.onBackPressed is never called here.
        if (findViewById(R.id.upload_media_container).getVisibility() == View.VISIBLE) {
            hideMediaOverlay();
        } else findViewById(R.id.skip_upload_btn).performClick();
    }

    private void requestCameraPermission(Runnable onGranted) {
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        // The native dialog event is logged only when camera permission is not yet granted;
        // Permissions.check still runs in both cases.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            AnalyticsTracker.logEventFrom(AnalyticsEvent.CAM_NATIVE_DIALOG_SHOWN, "reg_step_photo");
        }
        Permissions.check(this, permissions, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                AnalyticsTracker.logEventFrom(AnalyticsEvent.CAM_SUCCESS, "reg_step_photo");
                // onGranted runs the supplied action, here openSelfieCamera, which hides the
                // overlay and starts the capture.
                onGranted.run();
            }

            @Override
            public void onDenied(Context context, ArrayList<String> arrayList) {
                AnalyticsTracker.logEventFrom(AnalyticsEvent.CAM_CANCELED, "reg_step_photo");
            }

            @Override
            public boolean onBlocked(Context context, ArrayList<String> arrayList) {
                // When the permission is blocked, the app's system settings page is opened so the
                // user can allow the camera there.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                AnalyticsTracker.logEventFrom(AnalyticsEvent.CAM_CANCELED, "reg_step_photo");
                return true;
            }
        });
    }
}
