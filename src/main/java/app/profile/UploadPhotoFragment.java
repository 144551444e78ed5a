/*
 * Screen for uploading a profile photo: the user opens a slide-up panel, picks a picture from the
 * camera or the gallery, and sees it as a circular preview. The base media picker reports progress
 * through onUploadStarted, onUploadFailed and onUploadComplete, which switch the progress
 * indicator, upload button and continue button; hasPhoto and photo carry the result to the delete
 * and submit handlers. A replaced or deleted photo is removed through a photo action with
 * uploadCallback, which remembers the photo acted on so that a failed action issues one more
 * delete. Whether the panel is open is saved across recreation.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.WindowInsetsCompat;

import com.nabinbhandari.android.permissions.Permissions;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.backend.image.ImageLoaderHelper;
import com.dalsavel.data.Photo;
import com.dalsavel.ui.activity.UserHomeActivity;

import analytics.PermissionHelper;
import app.ftf.MediaPickerFragment;
import callback.PhotoCallback;
import app.core.FragmentOverlayManager;
import app.ui.binding.UploadPhotoBinding;
import logging.Logger;
import app.navigation.AppConfig;

import java.util.concurrent.atomic.AtomicReference;

public class UploadPhotoFragment extends MediaPickerFragment<UploadPhotoBinding> {
    /**
     * True only from onUploadComplete until a delete, a new upload or a failure; it gates both the
     * submit button and opening the panel.
     */
    private boolean hasPhoto;
    /**
     * Preview edge is 60% of screen width, truncated: a 1080 px wide screen gives 648 px. It sizes
     * the avatar, the continue button and the upload container.
     */
    private final int previewSize = ((int) (((float) ChocoApplication.displayMetrics.widthPixels) * 0.6f));
    /**
     * Last uploaded photo, set in onUploadComplete and cleared by the callback's onSuccess; a
     * non-null value is what a later upload or delete will remove.
     */
    private Photo photo;
    private PhotoCallback uploadCallback;

    public UploadPhotoFragment() {
        this.drawBehind = true;
        this.statusBarColor = 16777215;
        this.navBarColor = 16448250;
        this.lightStatusBar = true;
        this.lightNavBar = true;
    }

    private void hidePreview() {
        // Backdrop and panel both end GONE; the touch listener is dropped so the hidden backdrop
        // no longer reacts to touches.
        FragmentOverlayManager.animateView(binding.uploadMediaContainer.getContext(), R.anim.fadein, binding.overlayContainerBack, View.VISIBLE, View.GONE);
        FragmentOverlayManager.animateView(binding.uploadMediaContainer.getContext(), R.anim.slide_down, binding.uploadMediaContainer, View.VISIBLE, View.GONE);
        binding.overlayContainerBack.setOnTouchListener(null);
    }

    private void onBackClicked(View view) {
        getActivity().onBackPressed();
    }

    private void onDeleteClicked(View view) {
        // Returns every control to the state shown before any upload, the same reset that
        // onUploadFailed performs.
        binding.closePhotoBtn.setVisibility(View.GONE);
        this.hasPhoto = false;
        binding.userAvatarIcon.setImageDrawable(null);
        Photo currentPhoto = this.photo;
        // The delete action runs only when a photo was uploaded; the local image is cleared either
        // way.
        if (currentPhoto != null) {
            ChocoApplication.getInstance().executePhotoAction(R.id.manage_photo_menu_delete_photo, currentPhoto, this.uploadCallback);
        }
        binding.photoLoaderProgress.setVisibility(View.GONE);
        binding.uploadButton.setVisibility(View.VISIBLE);
        binding.goAppBtn.setEnabled(false);
        binding.goAppBtn.setAlpha(0.5f);
        binding.goAppBtn.setText(R.string.str_create_master_upload_photo_title);
        binding.uploadAvatarButtonContainer.setVisibility(View.VISIBLE);
    }

    private void onPreviewClicked(View view) {
        ChocoApplication.hideSoftInput(getActivity(), 0);
        // The panel opens only while no upload is pending and no photo is held, so taps during or
        // after an upload do nothing.
        if (!this.uploadPending && !this.hasPhoto) {
            showPreview();
        }
    }

    private void onSubmitClicked(View view) {
        // Without a photo, submit acts as a tap on the upload area, so it opens the panel under
        // the same checks as onPreviewClicked.
        if (!this.hasPhoto) {
            binding.uploadAvatarButtonContainer.performClick();
            return;
        }
        // Disabled before going back so a second tap cannot trigger another back press.
        binding.goAppBtn.setEnabled(false);
        getActivity().onBackPressed();
    }

    private void onCameraPermissionGranted() {
        hidePreview();
        launchCamera();
    }

    private void onCameraClicked(View view) {
        // The camera opens only after the CAMERA permission is granted.
        requestPermissionThen(() -> onCameraPermissionGranted());
    }

    private void onGalleryPermissionGranted() {
        hidePreview();
        launchGalleryPicker();
    }

    private void onGalleryClicked(View view) {
        // The gallery path calls the granted handler directly, with no permission request.
        onGalleryPermissionGranted();
    }

    private boolean onPreviewTouched(View view, MotionEvent motionEvent) {
        // The mask drops pointer-index bits so only the action kind is compared; any event other
        // than a first touch down passes through unhandled.
        if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_DOWN) {
            return false;
        }
        // A touch down on the backdrop closes the panel and consumes the event.
        hidePreview();
        return true;
    }

    /**
     * The camera requests only the CAMERA permission; the runnable runs only from the onGranted()
     * override.
     */
    private void requestPermissionThen(Runnable runnable) {
        String[] permissions = {"android.permission.CAMERA"};
        Permissions.check(getActivity(), permissions, null, null, PermissionHelper.requestPermissions(getActivity(), new com.nabinbhandari.android.permissions.PermissionHandler() {
            @Override
            public void onGranted() {
                runnable.run();
            }
        }, permissions, "upload_photo"));
    }

    private void showPreview() {
        // Backdrop and panel both end VISIBLE, and the backdrop gets a touch listener so that
        // tapping outside the panel closes it.
        FragmentOverlayManager.animateView(binding.uploadMediaContainer.getContext(), R.anim.fadeout, binding.overlayContainerBack, View.VISIBLE, View.VISIBLE);
        FragmentOverlayManager.animateView(binding.uploadMediaContainer.getContext(), R.anim.slide_up, binding.uploadMediaContainer, View.VISIBLE, View.VISIBLE);
        binding.overlayContainerBack.setOnTouchListener((v, event) -> onPreviewTouched(v, event));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Assigned before the super call so it is already in place while the base fragment builds
        // the view.
        this.currentUser = ChocoApplication.getInstance().getDataManager().getCurrentUser();
        super.onCreateView(layoutInflater, viewGroup, bundle);
        return this.rootView;
    }

    @Override
    public UploadPhotoBinding createBinding(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return UploadPhotoBinding.inflate(layoutInflater, viewGroup, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the action bar and bottom bar on each resume, as onFragmentShown does.
        UserHomeActivity.getInstance().getSupportActionBar().hide();
        AppConfig.setBarVisible(false, true);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // 0 is View.VISIBLE, so true means the panel was open when saved.
        bundle.putBoolean("show_bottom_menu", binding.uploadMediaContainer.getVisibility() == 0);
    }

    @Override
    public void onUploadStarted() {
        // A new pick replaces the earlier upload, so the earlier photo is deleted first.
        if (this.photo != null) {
            ChocoApplication.getInstance().executePhotoAction(R.id.manage_photo_menu_delete_photo, this.photo, this.uploadCallback);
        }
        // Shows the picked bitmap as a previewSize square circle at once, before the upload
        // finishes.
        binding.userAvatarIcon.setImageBitmap(ImageLoaderHelper.getInstance().createCircleBitmap(this.pickedBitmap, 0, null, this.previewSize, this.previewSize, null, null));
        binding.photoLoaderProgress.setVisibility(View.VISIBLE);
        binding.uploadButton.setVisibility(View.GONE);
        binding.goAppBtn.setEnabled(false);
        binding.goAppBtn.setAlpha(0.5f);
        // Stays false until onUploadComplete, so submit and the panel wait for the result.
        this.hasPhoto = false;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        boolean showBottomMenu;
        super.onViewCreated(view, bundle);
        // No bundle or no key means first creation, so the panel starts closed.
        if (bundle == null || !bundle.containsKey("show_bottom_menu")) {
            showBottomMenu = false;
        } else {
            showBottomMenu = bundle.getBoolean("show_bottom_menu");
        }
        binding.closeUploadPhoto.setOnClickListener(v -> onBackClicked(v));
        binding.closePhotoBtn.setOnClickListener(v -> onDeleteClicked(v));
        View.OnClickListener previewListener = v -> onPreviewClicked(v);
        binding.uploadAvatarButtonContainer.setOnClickListener(previewListener);
        // Built here so it can reach the fragment's photo and binding; every delete action in this
        // class that passes a callback passes this one.
        this.uploadCallback = new PhotoCallback() {
            // Mutable holder for the photo captured at the start of an action.
            final AtomicReference<Photo> savedPhoto = new AtomicReference<>();

            @Override
            public void onStart() {
                // Captures the photo now because the field may change before the outcome arrives.
                this.savedPhoto.set(UploadPhotoFragment.this.photo);
            }

            @Override
            public void onSuccess() {
                // Clearing photo keeps the deleted photo from being deleted again; continue
                // becomes usable.
                UploadPhotoFragment.this.photo = null;
                UploadPhotoFragment.this.binding.goAppBtn.setEnabled(true);
                UploadPhotoFragment.this.binding.goAppBtn.setAlpha(1.0f);
            }

            @Override
            public void onFailure() {
                // The retry passes a null callback, so its own failure does not reach this method
                // again.
                if (this.savedPhoto.get() != null) {
                    ChocoApplication.getInstance().executePhotoAction(R.id.manage_photo_menu_delete_photo, this.savedPhoto.get(), null);
                }
            }
        };
        binding.goAppBtn.setOnClickListener(v -> onSubmitClicked(v));
        // Avatar, continue button and upload container all take the previewSize edge, so they line
        // up on the same width.
        binding.userAvatarIcon.getLayoutParams().width = this.previewSize;
        binding.userAvatarIcon.getLayoutParams().height = this.previewSize;
        binding.goAppBtn.getLayoutParams().width = this.previewSize;
        binding.uploadAvatarButtonContainer.getLayoutParams().width = this.previewSize;
        binding.uploadAvatarButtonContainer.getLayoutParams().height = this.previewSize;
        binding.makeSelfie.setOnClickListener(v -> onCameraClicked(v));
        binding.uploadFromGallery.setOnClickListener(v -> onGalleryClicked(v));
        // Reopens the panel if it was open when the state was saved.
        if (showBottomMenu) {
            showPreview();
        }
    }

    /**
     * The top inset moves the close button down, and the bottom inset lifts both the button row
     * and the panel.
     */
    @Override
    public void onInsetsApplied(WindowInsetsCompat insets) {
        ((ViewGroup.MarginLayoutParams) binding.closeUploadPhoto.getLayoutParams()).topMargin = this.topInset;
        ((ViewGroup.MarginLayoutParams) binding.btnContainer.getLayoutParams()).bottomMargin = this.bottomInset;
        ((ViewGroup.MarginLayoutParams) binding.uploadMediaContainer.getLayoutParams()).bottomMargin = this.bottomInset;
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void onUploadFailed() {
        Logger.tag("TEST").log("onPhotoUploadFailed");
        // Resource id 0 clears the image instead of loading one.
        binding.userAvatarIcon.setImageResource(0);
        binding.photoLoaderProgress.setVisibility(View.GONE);
        binding.uploadButton.setVisibility(View.VISIBLE);
        binding.goAppBtn.setEnabled(false);
        binding.goAppBtn.setAlpha(0.5f);
        binding.goAppBtn.setText(R.string.str_create_master_upload_photo_title);
        binding.uploadAvatarButtonContainer.setVisibility(View.VISIBLE);
        this.hasPhoto = false;
    }

    @Override
    public void onFragmentShown() {
        UserHomeActivity.getInstance().getSupportActionBar().hide();
        AppConfig.setBarVisible(false, true);
    }

    @Override
    public void onUploadComplete(Photo uploadedPhoto) {
        // Kept so the next upload or delete can remove it.
        this.photo = uploadedPhoto;
        binding.photoLoaderProgress.setVisibility(View.GONE);
        binding.goAppBtn.setText(R.string.str_create_master_continue_btn);
        this.hasPhoto = true;
        binding.goAppBtn.setEnabled(true);
        binding.goAppBtn.setAlpha(1.0f);
        binding.closePhotoBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldShowMenu() {
        // With the panel hidden this returns true; with it open, it closes the panel and returns
        // false.
        if (binding.uploadMediaContainer.getVisibility() != 0) {
            return true;
        }
        hidePreview();
        return false;
    }
}
