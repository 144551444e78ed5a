/*
 * Shows a user's media in a full-screen ViewPager, decided in onCreateView: own mode (ownerMode 0)
 * when currentUser is a User, other-user mode otherwise. currentUser comes from setUser or, after
 * recreation, from a database id that onSaveInstanceState stores together with the start page and
 * the entry mode. In own mode a bottom menu offers delete and set-as-main, both handed to
 * executePhotoAction. In other-user mode the chat and video-call buttons post to
 * MatchActionViewModel, whose events return through onChatRequested and onVideoCallRequested, and
 * the latter continues in PermissionRulesHandler. The action bar is rebuilt as a custom view
 * showing page and count whenever the page, resume or insets change.
 */
package app.profile;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.activeandroid.sebbia.Model;
import com.nabinbhandari.android.permissions.Permissions;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.AbstractUser;
import com.dalsavel.data.user.OtherUser;
import com.dalsavel.data.user.User;
import com.dalsavel.ui.activity.UserHomeActivity;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;
import analytics.PermissionHelper;

import app.ftf.BindingFragment;
import app.billing2.BillingViewModel;
import app.videocall.VideoCallViewModel;
import chat.ChatViewModel;
import app.core.FragmentOverlayManager;
import app.core.OneShotEvent;
import app.ui.binding.UserViewPhotosBinding;
import effects.PageTransformer;
import app.feed.UserEventsViewModel;
import app.match.viewmodel.MatchActionViewModel;
import app.match.viewmodel.UserActionViewModel;
import model.MediaItem;
import app.navigation.Navigator;
import app.navigation.VideoCallStarter;
import pager.PhotoPagerAdapter;
import app.navigation2.FragmentNavigator;
import app.videocall2.VideoCallActiveFragment;

import java.util.ArrayList;
import java.util.List;

public class FullscreenPhotoFragment extends BindingFragment<UserViewPhotosBinding> {
    private boolean busy;
    /**
     * Holds the initial page, then the last selected page: onPageSelected overwrites it, and
     * refreshPhotos and restorePosition read it.
     */
    private int startPos = 0;
    /**
     * Media list indexed by pager position for delete and set-as-main; replaced by setUser and
     * onPhotosLoaded.
     */
    private List<MediaItem> photos = new ArrayList<>();
    private AbstractUser currentUser;
    protected MatchActionViewModel actionViewModel;
    private int ownerMode = 0; // 0 - own photos, 1 - from another user
    /**
     * Set by setMode and saved under "mode"; the value 1 makes a chat request press back twice
     * instead of emitting through the chat view model.
     */
    private int entryMode = 0;
    private UserActionViewModel userViewModel;

    /**
     * Source of the photo open event for the analytics
     */
    String source = "fullscr_photo_stranger";
    private ChatViewModel chatViewModel;
    private PhotoPagerAdapter adapter;

    /**
     * Window styling flags are set in the constructor so the superclass has them before the view
     * is created: edge to edge, transparent bars, light bar styles off, content drawn behind the
     * bars.
     */
    public FullscreenPhotoFragment() {
        fullBleed = true;
        statusBarColor = Color.TRANSPARENT;
        navBarColor = Color.TRANSPARENT;
        lightStatusBar = false;
        lightNavBar = false;
        drawBehind = true;
    }

    private void refreshPhotos() {
        // Does nothing until the adapter exists, the fragment is attached and a user is known.
        if (adapter != null && isAdded() && getActivity() != null && currentUser != null) {
            adapter.setItems(currentUser.getAllMedia());
            adapter.notifyDataSetChanged();
            // Selects startPos without smooth scrolling, falling back to page 0 when startPos is
            // past the end; with startPos 3 and 2 items, page 0 is shown.
            binding.profileMediaListPager.setCurrentItem(startPos < adapter.getCount() ? startPos : 0, false);
            adapter.notifyDataSetChanged();

            // After 50 ms the adapter's active position is set from startPos, giving the pager
            // time to apply the item change.
            ChocoApplication.mainHandler.postDelayed(this::restorePosition, 50);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // userViewModel and chatViewModel are scoped to the activity and so are shared with other
        // fragments, while actionViewModel belongs to this fragment alone.
        userViewModel = new ViewModelProvider(getActivity()).get(UserActionViewModel.class);
        actionViewModel = new ViewModelProvider(this).get(MatchActionViewModel.class);
        chatViewModel = new ViewModelProvider(getActivity()).get(ChatViewModel.class);

        // Restores state written by onSaveInstanceState. The "startPos" key serves as the marker that a full save
        // happened.
        if (savedInstanceState != null && savedInstanceState.containsKey("startPos")) {
            startPos = savedInstanceState.getInt("startPos", startPos);
            entryMode = savedInstanceState.getInt("mode", 0);
            // A missing id key reads as 0L; the User table is tried first, and OtherUser only if
            // that load returns null.
            AbstractUser savedUser = Model.load(User.class, savedInstanceState.getLong("user_id", 0L));

            if (savedUser == null) {
                savedUser = Model.load(OtherUser.class, savedInstanceState.getLong("other_user_id", 0L));
            }
            if (savedUser != null) {
                savedUser.loadMediaFromDb();
                currentUser = savedUser;
            }
        }

        // Computed after the restore so that a restored user decides the mode; a null currentUser
        // falls into mode 1.
        ownerMode = currentUser instanceof User ? 0 : 1;
        busy = false;

        if (currentUser instanceof User) {
            AnalyticsTracker.logEvent(AnalyticsEvent.FULLSCR_PHOTO_OWN_OPEN);
        }

        AnalyticsTracker.logEvent(currentUser instanceof User ? AnalyticsEvent.FULLSCR_PHOTO_OWN_SHOWN : AnalyticsEvent.FULLSCR_PHOTO_STRANGER_SHOWN);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // adapter is created in onViewCreated, so this relies on the view having been created.
        adapter.pause();
    }

    @Override
    public UserViewPhotosBinding createBinding(LayoutInflater inflater,
                                               ViewGroup container) {
        return UserViewPhotosBinding.inflate(inflater, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateActionBar();

        // Marks the pager's current page as active again when the screen resumes.
        adapter.setActivePosition(binding.profileMediaListPager.getCurrentItem());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("startPos", startPos);
        outState.putInt("mode", entryMode);

        if (currentUser != null) {
            // The id is what gets saved, so saveMedia is called first when the user has no
            // database id yet.
            if (currentUser.getId() == null) {
                currentUser.saveMedia();
            }

            // The key records the user type, which onCreateView uses to choose the model class to
            // load.
            outState.putLong(currentUser instanceof User ? "user_id" : "other_user_id", currentUser.getId());
        }

        // Saves manage-menu visibility; onViewCreated reopens the menu when this was true.
        outState.putBoolean("show_bottom_menu", binding.manageMediaContainer.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        boolean showBottomMenu = savedInstanceState != null && savedInstanceState.containsKey("show_bottom_menu") ? savedInstanceState.getBoolean("show_bottom_menu") : false;

        // Each emitted OtherUser goes to onUserLoaded, which may close this screen.
        userViewModel.snackbar.observe(getViewLifecycleOwner(), this::onUserLoaded);

        // Other-user wiring: btnOpenChat posts to actionViewModel.users, handled by
        // onChatRequested, and btnStartVideoCall posts to userSelects, handled by
        // onVideoCallRequested.
        if (ownerMode == 1) {
            actionViewModel.users.observe(getViewLifecycleOwner(), this::onChatRequested);
            actionViewModel.userSelects.observe(getViewLifecycleOwner(), this::onVideoCallRequested);

            final Animation anim = AnimationUtils.loadAnimation(binding.startVideoCallAnim.getContext(), R.anim.video_call_btn_shadow_anim);
            binding.startVideoCallAnim.startAnimation(anim);

            binding.btnOpenChat.setOnClickListener(this::onLikeClick);
            binding.btnStartVideoCall.setOnClickListener(this::onDislikeClick);

            binding.otherUserButtonsGroup.setVisibility(View.VISIBLE);
        }

        // Giving the menu container a click listener makes it clickable, so taps on it are
        // consumed rather than passing to views behind it.
        binding.manageMediaContainer.setOnClickListener(FullscreenPhotoFragment::onNoOpClick);

        // The adapter is built with ownerMode and exists only from here on; onPause, onResume and
        // updateActionBar use it without a null check.
        adapter = new PhotoPagerAdapter(ownerMode);

        binding.profileMediaListPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                updateActionBar();

                // The active page is set 250 ms later, letting the page transition finish first;
                // the lambda captures this position, not the one current when it runs.
                ChocoApplication.mainHandler.postDelayed(() -> setAdapterPage(position), 250);

                updateMenuButton(position);

                // Analytics fire only on forward moves: going from page 1 to 2 logs an event,
                // going from 2 to 1 does not; startPos is then overwritten with the new page.
                if (position > startPos) {

                    AnalyticsTracker.logEvent(currentUser instanceof User ? AnalyticsEvent.FULLSCR_PHOTO_OWN_ZOOM : AnalyticsEvent.FULLSCR_PHOTO_STRANGER_SCROLL);
                }

                startPos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            private void setAdapterPage(final int position) {
                adapter.setActivePosition(position);
            }
        });
        binding.profileMediaListPager.setPageTransformer(false, new PageTransformer());
        binding.profileMediaListPager.setAdapter(adapter);

        // Fills the adapter now that it is attached to the pager; a null currentUser leaves it
        // empty.
        refreshPhotos();

        updateActionBar();

        binding.deleteMediaBtn.setOnClickListener(this::onDeletePhotoClick);
        binding.setAsMainBtn.setOnClickListener(this::onSetMainClick);

        updateMenuButton(startPos);

        // Media changes for the current user arrive here; onPhotosLoaded ignores them in
        // other-user mode.
        ChocoApplication.getInstance().getDataManager().getUserLiveData().observe(getViewLifecycleOwner(), this::onPhotosLoaded);

        if (showBottomMenu) {
            setBottomMenuVisible(true);
        }
    }

    /**
     * Applies the top and bottom insets as margins of the media container, and applies the bottom
     * inset to the set-as-main button as well.
     */
    @Override
    public void onInsetsApplied(WindowInsetsCompat insets) {

        ((ViewGroup.MarginLayoutParams) binding.profileMediaListContainer.getLayoutParams()).topMargin = topInset;
        ((ViewGroup.MarginLayoutParams) binding.profileMediaListContainer.getLayoutParams()).bottomMargin = bottomInset;
        ((ViewGroup.MarginLayoutParams) binding.setAsMainBtn.getLayoutParams()).bottomMargin = bottomInset;
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void applyInsetPadding() {
        updateActionBar();
    }

    private void onUserLoaded(final OtherUser user) {
        // Acts only in other-user mode: when the emitted user has the same uid as the one shown,
        // this fragment is popped from the navigator.
        if (currentUser instanceof OtherUser) {
            if (user != null && user.uid == currentUser.uid) {
                FragmentNavigator.popFragment(UserHomeActivity.getInstance(), true, false, this);
            }
        }
    }

    private void onChatRequested(final OneShotEvent event) {
        if (isReady()) {
            // A null user from consume ends the handler without clearing the ready state.
            OtherUser user = (OtherUser) event.consume();

            if (user == null) {
                return;
            }

            // Entry mode 1 logs the chat open and presses back twice; any other mode hands the
            // user and source to the chat view model.
            if (entryMode == 1) {
                AnalyticsTracker.logEventFrom(AnalyticsEvent.CHAT_OPEN, source);

                getActivity().onBackPressed();
                getActivity().onBackPressed();
            } else {
                chatViewModel.emitUserText(user, source);
            }

            setReadyState(false);
        }
    }

    private OtherUser targetUser;

    private void onVideoCallRequested(final OneShotEvent event) {
        // Stored in a field, before the ready check, because startVideoCall runs later from
        // PermissionRulesHandler and needs the target.
        targetUser = (OtherUser) event.consume();

        if (targetUser == null) {
            return;
        }

        // When the current user's sexId is "F", the chat opens instead and no permissions are
        // requested; otherwise the ready gate applies.
        if ("F".equals(ChocoApplication.getInstance().getDataManager().getCurrentUser().sexId)) {
            Navigator.openChat(this, targetUser);
        } else if (isReady()) {
            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            // channelKey is a static field of VideoCallActiveFragment, set to this screen's source
            // before the permission flow so the same value reaches PermissionHelper.
            VideoCallActiveFragment.channelKey = source;
            AnalyticsTracker.logEventFrom(AnalyticsEvent.VIDEOCALL_OUT_TRY, source);
            // Camera and microphone are requested together; PermissionHelper.requestPermissions
            // receives a PermissionRulesHandler for this fragment, and its result is the handler
            // given to Permissions.check.
            Permissions.check(getActivity(), // context
                    permissions, // permissions
                    null, // rationale
                    null, // options
                    PermissionHelper.requestPermissions(getActivity(), new PermissionRulesHandler(this), permissions, VideoCallActiveFragment.channelKey)
            );
        }
    }

    /**
     * Package-private for PermissionRulesHandler; a call is requested only when both the current
     * user's and the target's video-call flags are set, and targetUser must already be set by
     * onVideoCallRequested.
     */
    void startVideoCall() {
        if (ChocoApplication.getInstance().getDataManager().getCurrentUser().isVideoCallEnabledFlag && targetUser.videoCallsEnabled) {
            VideoCallStarter.requestVideoCall(targetUser,
                    new ViewModelProvider(getActivity()).get(VideoCallViewModel.class),
                    new ViewModelProvider(getActivity()).get(UserEventsViewModel.class),
                    new ViewModelProvider(getActivity()).get(BillingViewModel.class)
            );
        }
    }

    /**
     * The cast assumes currentUser is an OtherUser; this listener is attached only when ownerMode
     * is 1.
     */
    private void onLikeClick(final View v) {
        actionViewModel.postUser((OtherUser) currentUser);
    }

    /**
     * Posts the shown user to userSelects, which leads to onVideoCallRequested.
     */
    private void onDislikeClick(final View v) {
        actionViewModel.postUserSelect((OtherUser) currentUser);
    }

    private static void onNoOpClick(final View v) {

    }

    private void onDeletePhotoClick(final View v) {
        if (isReady()) {
            // Presses back before opening the confirmation dialog, which is shown on whatever
            // fragment is then on top.
            getActivity().onBackPressed();
            showDeleteDialog();

            setReadyState(false);
        }
    }

    private void onSetMainClick(final View view) {
        if (isReady()) {
            getActivity().onBackPressed();
            setAsMainPhoto();

            setReadyState(false);
        }
    }

    private void onPhotosLoaded(final User user) {
        // Applies in own mode only: an empty media list leaves the screen with a back press,
        // otherwise photos is replaced and the pager refilled.
        if (ownerMode != 0) {
            return;
        }

        if (user.getAllMedia().size() == 0) {
            getActivity().onBackPressed();
        } else {
            photos = user.getAllMedia();

            refreshPhotos();
        }
    }

    public void setMode(int mode) {
        entryMode = mode;
    }

    private static void restoreActionBar(final ActionBar bar) {
        bar.show();
    }

    private void onCloseClick(final View view) {
        if (isReady()) {
            UserHomeActivity.getInstance().onBackPressed();

            setReadyState(false);
        }
    }

    private void onMenuClick(final View view) {
        // Ignored while not ready or busy; both branches end by clearing the ready state.
        if (!isReady() || busy) {
            return;
        }

        if (ownerMode == 0) { //own pics
            AnalyticsTracker.logEvent(AnalyticsEvent.FULLSCR_PHOTO_OWN_MENU_SHOWN);

            setBottomMenuVisible(true);
        } else {
            // Other users get a report screen with a fixed source string rather than the source
            // field.
            Navigator.showReportUser(this, (OtherUser) currentUser, "fullscr_photo_stranger");
        }

        setReadyState(false);
    }

    private boolean onTouchHideMenu(final View view, final MotionEvent event) {
        // Only ACTION_DOWN closes the manage menu and is consumed; other actions return false.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            hideBottomMenu();

            return true;
        }

        return false;
    }

    public void setStartPos(int startPos) {
        // Clamps against photos, so setUser must run first. With 3 photos and a matching adapter,
        // 5 becomes 2, and 3 stays 3, which refreshPhotos then shows as page 0. With no photos,
        // any value above 0 becomes 0.
        this.startPos = startPos > photos.size() ? (photos.size() != 0 ? photos.size() - 1 : 0) : startPos;
    }

    private static void logDeleteCancelled() {
        AnalyticsTracker.logEvent(AnalyticsEvent.FULLSCR_PHOTO_OWN_MENU_DELETE_NO);

    }

    private void deleteCurrentPhoto() {
        AnalyticsTracker.logEvent(AnalyticsEvent.FULLSCR_PHOTO_OWN_MENU_DELETE_YES);
        // The pager index is checked against the adapter count but the item is read from photos,
        // so both lists must hold the same media; an index past the adapter count deletes nothing.
        final MediaItem mediaItem = binding.profileMediaListPager.getCurrentItem() < adapter.getCount() ? photos.get(binding.profileMediaListPager.getCurrentItem()) : null;

        if (mediaItem != null) {
            // The photo action is selected by the menu item id passed to executePhotoAction.
            ChocoApplication.getInstance().executePhotoAction(R.id.manage_photo_menu_delete_photo, mediaItem, null);
        }
    }

    private void restorePosition() {
        if (adapter != null) {
            adapter.setActivePosition(startPos);
        }
    }

    private void setAsMainPhoto() {
        if (busy) {
            return;
        }

        AnalyticsTracker.logEvent(AnalyticsEvent.FULLSCR_PHOTO_OWN_MENU_MAIN);

        // Reset to 0 so the next refreshPhotos opens on the first page.
        startPos = 0;

        ChocoApplication.getInstance().executePhotoAction(R.id.manage_photo_menu_set_as_main_photo, photos.get(binding.profileMediaListPager.getCurrentItem()), null);
    }

    /**
     * Disables the set-as-main button for items that can not become the main photo.
     *
     * @param pos position of the current photo in the adapter
     */
    private void updateMenuButton(int pos) {
        MediaItem mediaItem = adapter.getItemAt(pos);

        // A null item, for a position past the adapter's end, leaves the button enabled.
        if (mediaItem != null && (mediaItem.isMain() || !mediaItem.canBeMain())) {
            binding.setAsMainBtn.setEnabled(false);
            binding.setAsMainBtn.setAlpha(0.5f);
        } else {
            binding.setAsMainBtn.setEnabled(true);
            binding.setAsMainBtn.setAlpha(1.0f);
        }
    }

    private void setBottomMenuVisible(boolean visible) {
        // Acts only when no animation is running on the container and, when showing, the container
        // is not already visible, so repeated calls during the slide do nothing.
        if (binding.manageMediaContainer.getAnimation() == null && (!visible || binding.manageMediaContainer.getVisibility() != View.VISIBLE) && (visible || binding.manageMediaContainer.getVisibility() != View.GONE)) {
            // The light navigation bar style is applied while the menu is up; shouldShowMenu
            // resets it when closing.
            lightNavBar = true;
            applyStatusBarStyle();
            binding.manageMediaContainer.setVisibility(View.VISIBLE);
            FragmentOverlayManager.animateView(binding.overlayContainerBack.getContext(), R.anim.fadeout, binding.overlayContainerBack, 0, View.VISIBLE);
            FragmentOverlayManager.animateView(binding.manageMediaContainer.getContext(), R.anim.slide_up, binding.manageMediaContainer, 0, View.VISIBLE);
            binding.overlayContainerBack.setOnTouchListener(this::onTouchHideMenu);
        }
    }

    private void hideBottomMenu() {
        // Animates the backdrop and the menu to GONE and removes the backdrop listener so later
        // touches pass through.
        FragmentOverlayManager.animateView(binding.overlayContainerBack.getContext(), R.anim.fadein, binding.overlayContainerBack, 0, View.GONE);
        FragmentOverlayManager.animateView(binding.manageMediaContainer.getContext(), R.anim.slide_down, binding.manageMediaContainer, 0, View.GONE);
        binding.overlayContainerBack.setOnTouchListener(null);
    }

    private void showDeleteDialog() {
        AnalyticsTracker.logEvent(AnalyticsEvent.FULLSCR_PHOTO_OWN_MENU_DELETE);

        // Yes runs deleteCurrentPhoto and no runs logDeleteCancelled.
        FragmentOverlayManager.showDialogByResIds(FragmentNavigator.getTopFragment(), 0, R.string.str_profile_delete_photo_title, R.string.str_profile_delete_media_yes, R.string.str_profile_delete_media_no, this::deleteCurrentPhoto, FullscreenPhotoFragment::logDeleteCancelled);
    }

    public void updateActionBar() {
        // Nothing is done without an activity instance, or when the top fragment is not a
        // FullscreenPhotoFragment, so a screen underneath does not replace the bar.
        if (UserHomeActivity.getInstance() == null) {
            return;
        }

        if (!(FragmentNavigator.getTopFragment() instanceof FullscreenPhotoFragment)) {
            return;
        }

        final LayoutInflater inflater = (LayoutInflater) ChocoApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ActionBar bar = UserHomeActivity.getInstance().getSupportActionBar();

        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setDisplayShowCustomEnabled(true);

        bar.setBackgroundDrawable(null);

        // The pager index is 0-based, so the label is made 1-based: index 0 of 4 items shows "1"
        // and "4" through str_photoalbum_count.
        final int position = binding.profileMediaListPager.getCurrentItem() + 1 /*offset*/;
        final int count = adapter.getCount();

        // A new custom view is inflated on every call and replaces the previous one.
        final ViewGroup decorView = (ViewGroup) inflater.inflate(R.layout.action_bar_other_user, null);

        final View barRoot = decorView.findViewById(R.id.action_bar_root);
        barRoot.setBackgroundResource(android.R.color.transparent);

        bar.setCustomView(decorView);

        // The bar is shown 250 ms later; the runnable holds the ActionBar fetched here.
        ChocoApplication.mainHandler.postDelayed(() -> restoreActionBar(bar), 250);

        final ImageView icon = decorView.findViewById(R.id.left_action_icon);

        icon.setImageResource(R.drawable.ic_close_view_media);
        ((View) icon.getParent()).setOnClickListener(this::onCloseClick);
        ((View) icon.getParent()).setVisibility(View.VISIBLE);

        final String text = getString(R.string.str_photoalbum_count, String.valueOf(position), String.valueOf(count));

        ((TextView) decorView.findViewById(R.id.user_photo_count)).setText(text);

        final ImageView menu = decorView.findViewById(R.id.right_action_icon);

        ((View) menu.getParent()).setVisibility(View.VISIBLE);
        // The right icon opens the own-photo menu in mode 0 and the report screen otherwise, both
        // through onMenuClick.
        menu.setImageResource(ownerMode == 0 ? R.drawable.ic_dot_menu : R.drawable.ic_report_profile);
        ((View) menu.getParent()).setOnClickListener(this::onMenuClick);

        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public boolean shouldShowMenu() {
        // With the manage menu open, a request only closes it, restores the navigation bar style
        // and rebuilds the bar, answering false; otherwise the close is logged and true is
        // returned.
        if (binding.manageMediaContainer.getVisibility() == View.VISIBLE) {
            lightNavBar = false;
            applyStatusBarStyle();
            hideBottomMenu();
            updateActionBar();
            return false;
        } else {
            AnalyticsTracker.logEvent(currentUser instanceof User ? AnalyticsEvent.FULLSCR_PHOTO_OWN_CLOSE : AnalyticsEvent.FULLSCR_PHOTO_STRANGER_CLOSE);

            return true;
        }
    }

    public void setUser(AbstractUser target) {
        // target must be non-null; photos is taken from it here so that setStartPos can clamp
        // against it.
        currentUser = target;
        photos = target.getAllMedia();
    }

}
