/*
 * Shows the current user's profile through ProfileFragment and adds a bottom overlay for adding
 * media. The overlay's upload-photo and new-story buttons both lead to the story camera, and a
 * separate button opens settings. showSourceMenu opens the overlay, either from an interaction
 * event or after recreation, and hideSourceMenu closes it after a backdrop tap or through
 * shouldShowMenu. The overlay's visibility is saved under "show_bottom_menu", and the app bar
 * stays hidden while the overlay is up. The media list follows the data manager's user LiveData,
 * and the user is reloaded on an executor when the fragment is shown again or insets are applied.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.sebbia.app.Application;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.User;
import com.dalsavel.ui.activity.UserHomeActivity;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import app.core.FragmentOverlayManager;
import app.core.OneShotEvent;
import app.navigation.AppConfig;
import app.navigation2.FragmentNavigator;
import app.navigation2.NavigationTag;
import app.settings.SettingsFragment;
import app.story.StoryCameraFragment;

public class AddMediaFragment extends ProfileFragment {

    /**
     * Sets the superclass bottom-padding flag in the constructor so it is in place before any
     * lifecycle callback reads it.
     */
    public AddMediaFragment() {

        useBottomPadding = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The current user is fetched before super.onCreateView runs, so user is already set
        // during the superclass view creation; the returned rootView is the one the superclass
        // built.
        user = ChocoApplication.getInstance().getDataManager().getCurrentUser();

        super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    @Override
    public void onDestroy() {
        AppConfig.clearMyProfileFragment();

        super.onDestroy();
    }

    /**
     * The event is not consumed here; each emission observed from interactionViewModel.booleans
     * opens the overlay.
     */
    private void onShowSourceMenu(final OneShotEvent event) {
        showSourceMenu();
    }

    /**
     * Presses back, then opens the story camera, then clears the ready state; because of the
     * isReady gate, the handler does nothing while the ready state is false.
     */
    private void onUploadPhotoClick(final View view) {
        if (isReady()) {
            AnalyticsTracker.logEvent(AnalyticsEvent.UPLOAD_PHOTO_TRY);

            getActivity().onBackPressed();

            openVideoRecorder();

            setReadyState(false);
        }
    }

    /**
     * Same sequence as the photo upload path with a different analytics event, ending in the same
     * story camera navigation.
     */
    private void onCreateStoryClick(final View view) {
        if (isReady()) {
            AnalyticsTracker.logEvent(AnalyticsEvent.CREATE_STORY_TRY);

            getActivity().onBackPressed();

            openVideoRecorder();

            setReadyState(false);
        }
    }

    /**
     * Set as the overlay container's click listener, which makes the container clickable so taps
     * on it are consumed instead of passing to views behind it.
     */
    private static void onNoOpClick(final View v) {

    }

    private void onSettingsClick(final View view) {
        if (isReady()) {
            AnalyticsTracker.logEvent(AnalyticsEvent.SETTINGS_OPEN);

            FragmentNavigator.navigateTo(UserHomeActivity.getInstance(), new SettingsFragment(), NavigationTag.SETTINGS_TAG, false);

            setReadyState(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hide and show transitions do not go through onResume, so when the fragment becomes
        // visible the balance, user and action bar are refreshed here.
        if (!hidden) {
            chatViewModel.reloadBalanceAsync();
            refreshUserAsync();
            setupActionBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setupActionBar();
        // The balance is reloaded only when the chat view model reports that it is not observing.
        if (!chatViewModel.isObserving()) {
            chatViewModel.reloadBalanceAsync();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // onViewCreated reads this key back: an overlay visible at save time gives true, and the
        // overlay is reopened after recreation.
        outState.putBoolean("show_bottom_menu", binding.uploadMediaContainer.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // A missing bundle or a missing key yields false, so the overlay starts closed.
        final boolean showMenu = savedInstanceState != null && savedInstanceState.containsKey("show_bottom_menu") ? savedInstanceState.getBoolean("show_bottom_menu") : false;

        interactionViewModel.booleans.observe(getViewLifecycleOwner(), this::onShowSourceMenu);

        binding.uploadNewPhotoBtn.setOnClickListener(this::onUploadPhotoClick);
        binding.uploadNewStoryBtn.setOnClickListener(this::onCreateStoryClick);
        binding.uploadMediaContainer.setOnClickListener(AddMediaFragment::onNoOpClick);

        binding.openSettingsBtn.setOnClickListener(this::onSettingsClick);

        ChocoApplication.getInstance().getDataManager().getUserLiveData().observe(getViewLifecycleOwner(), this::updatePhotos);

        if (showMenu) {
            showSourceMenu();
        }
    }

    @Override
    public void applyInsetPadding() {
        setupActionBar();
        refreshUserAsync();

        // Keeps the app bar hidden while the overlay is open, matching what showSourceMenu did.
        if (binding.uploadMediaContainer.getVisibility() == View.VISIBLE) {
            AppConfig.setBarVisible(false, true);
        }
    }

    private void updatePhotos(User updatedUser) {
        // The adapter may still be null when the first user value arrives, in which case that
        // value is skipped.
        if (adapter != null) {
            adapter.updateItems(updatedUser.getAllMedia());
        }
    }

    private void showSourceMenu() {
        AnalyticsTracker.logEvent(AnalyticsEvent.MY_PROFILE_PHOTO_ADD);
        AnalyticsTracker.logEvent(AnalyticsEvent.SOURCE_SELECTION_SHOWN);

        // The app bar is hidden before the backdrop and the sliding container animate in, and the
        // backdrop touch listener is installed last, so taps close only an overlay that is being
        // shown.
        AppConfig.setBarVisible(false, true);

        FragmentOverlayManager.animateView(binding.overlayContainerBack.getContext(), R.anim.fadeout, binding.overlayContainerBack, 0, View.VISIBLE);
        FragmentOverlayManager.animateView(binding.uploadMediaContainer.getContext(), R.anim.slide_up, binding.uploadMediaContainer, 0, View.VISIBLE);
        binding.overlayContainerBack.setOnTouchListener(this::onTouchHideSourceMenu);
    }

    private boolean onTouchHideSourceMenu(final View view, final MotionEvent event) {
        // Only ACTION_DOWN closes the overlay and is consumed; other actions return false and go
        // on to normal handling.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            hideSourceMenu();

            return true;
        }

        return false;
    }

    @Override
    public boolean shouldShowMenu() {
        // While the overlay is visible, the request only closes it and answers false in place of
        // the superclass answer.
        if (binding.uploadMediaContainer.getVisibility() == View.VISIBLE) {
            hideSourceMenu();
            return false;
        } else {
            return super.shouldShowMenu();
        }
    }

    private void hideSourceMenu() {
        FragmentOverlayManager.animateView(binding.uploadMediaContainer.getContext(), R.anim.fadein, binding.overlayContainerBack, 0, View.GONE);
        FragmentOverlayManager.animateView(binding.uploadMediaContainer.getContext(), R.anim.slide_down, binding.uploadMediaContainer, 0, View.GONE);
        // Removing the listener stops further backdrop touches from running the hide animation
        // again.
        binding.overlayContainerBack.setOnTouchListener(null);

        //Show main menu back if another fragment is not opened yet
        ChocoApplication.mainHandler.postDelayed(AddMediaFragment::showMainMenuIfVisible, 300);
    }

    /**
     * Static, so the runnable posted by hideSourceMenu holds no reference to a fragment instance
     * that may be destroyed by the time it runs.
     */
    private static void showMainMenuIfVisible() {
        if (FragmentNavigator.getTopFragment() instanceof AddMediaFragment) {
            AppConfig.setBarVisible(true, true);
        }
    }

    private void refreshUserAsync() {
        // Queues the current-user reload on Application.executorService instead of running it
        // inline.
        Application.executorService.execute(AddMediaFragment::markTutorialSeen);
    }

    private static void markTutorialSeen() {
        // The reload result is not returned here; the media list on this screen changes only
        // through the user LiveData observer.
        ChocoApplication.getInstance().getDataManager().loadCurrentUser(true);
    }

    private void openVideoRecorder() {
        // Shared by both upload buttons of the overlay.
        FragmentNavigator.navigateTo(UserHomeActivity.getInstance(), StoryCameraFragment.newInstance(), NavigationTag.VIDEO_RECORD_TAG, false);
    }

}
