/*
 * Shows a user's profile as a two-column media grid. A header overlay darkens as the grid scrolls,
 * and for another user a transparent action bar offers close and report. Events from
 * MatchActionViewModel drive the flow: an integer event opens the user's photos, a user event
 * either goes back or emits chat text depending on mode, and a select event starts the video-call
 * path. That path checks camera and microphone permissions and hands off to ProfileRulesListener.
 * The user, mode and overlay alpha survive recreation through the saved Bundle, with the user
 * reloaded by database id; handlers clear the ready flag after acting so repeated taps are
 * ignored.
 */
package app.profile;

import android.Manifest;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import app.billing2.BillingViewModel;
import app.core.OneShotEvent;
import app.feed.UserEventsViewModel;
import app.ftf.BindingFragment;
import app.match.viewmodel.MatchActionViewModel;
import app.match.viewmodel.MatchLiveDataViewModel;
import app.match.viewmodel.UserActionViewModel;
import app.navigation.AppConfig;
import app.navigation.Navigator;
import app.navigation.VideoCallStarter;
import app.navigation2.FragmentNavigator;
import app.ui.binding.ActionBarOtherUserBinding;
import app.ui.binding.FragmentOtherUserProfileBinding;
import app.videocall2.VideoCallActiveFragment;
import chat.ChatViewModel;
import de.ProfileMediaAdapter;
import de.SpacingItemDecoration;
import app.videocall.VideoCallViewModel;

public class ProfileFragment extends BindingFragment<FragmentOtherUserProfileBinding> {

  /**
   * The profile shown, either the current User or an OtherUser; instanceof checks throughout
   * choose own-profile or stranger behavior, and a null user closes the home screen in
   * onViewCreated.
   */
  protected AbstractUser user;

  /**
   * Stored from the select event in onVideoCallRequest and read later by startVideoCall, after
   * permissions and the rules popup are cleared.
   */
  private OtherUser selectedUser;

  /**
   * Set by setMode and saved in the Bundle; 1 makes the user-result event go back instead of
   * emitting chat text.
   */
  private int mode = 0;
  protected MatchActionViewModel interactionViewModel;

  protected ProfileMediaAdapter adapter;
  /**
   * Overlay alpha from 0, when the first grid item is fully visible, up to 0.5 when it is gone;
   * saved so the shade is restored after recreation.
   */
  protected float overlayAlpha;
  /**
   * Analytics source, also copied into VideoCallActiveFragment.channelKey when a video call is
   * tried.
   */
  private String source = "stranger_profile";
  private ChatViewModel callViewModel;
  private UserActionViewModel userViewModel;
  protected BillingViewModel chatViewModel;
  protected MatchLiveDataViewModel profileViewModel;

  /**
   * Full-bleed layout with a semi-transparent black status bar (alpha 0x7c) using light icons, and
   * a near-white navigation bar using dark icons.
   */
  public ProfileFragment() {
    fullBleed = true;
    statusBarColor = 0x7c00_0000;
    navBarColor = 0xfffa_fafa;
    lightStatusBar = false;
    lightNavBar = true;
  }

  // Accessors used by ProfileRulesListener
  static String getSource(ProfileFragment fragment) {
    return fragment.source;
  }

  /**
   * Lets ProfileRulesListener start the call once permissions are granted and the rules are
   * accepted.
   */
  static void loadUserExtras(ProfileFragment fragment) {
    fragment.startVideoCall();
  }

  /**
   * A null payload opens nothing but still clears the ready flag.
   */
  private void onLikeResult(OneShotEvent event) {
    if (!isReady()) return;
    Integer count = (Integer) event.consume();
    if (count != null) {
      interactionViewModel.openUserPhotos(user, count, mode);
    }
    setReadyState(false);
  }

  /**
   * Acts only while a ProfileFragment is the top fragment, so a profile hidden lower in the stack
   * ignores the event; the ready flag is cleared only when it acts.
   */
  private void onVideoCallResult(OneShotEvent event) {
    if (!isReady()) return;
    if (FragmentNavigator.getTopFragment() instanceof ProfileFragment) {
      OtherUser otherUser = (OtherUser) event.consume();
      if (otherUser == null) return;
      // Mode 1 just logs a chat open and backs out of the profile; otherwise the chat model
      // receives the user with the source.
      if (mode == 1) {
        AnalyticsTracker.logEventFrom(AnalyticsEvent.CHAT_OPEN, source);
        getActivity().onBackPressed();
      } else {
        callViewModel.emitUserText(otherUser, source);
      }
      setReadyState(false);
    }
  }

  private void onVideoCallRequest(OneShotEvent event) {
    // Stored before any check, so startVideoCall can read it after the asynchronous permission and
    // rules steps.
    selectedUser = (OtherUser) event.consume();
    if (selectedUser == null) return;
    // When the current user's sexId is "F", chat opens instead of a call, and the ready check is
    // skipped.
    if ("F".equals(ChocoApplication.getInstance().getDataManager().getCurrentUser().sexId)) {
      Navigator.openChat(this, selectedUser);
      return;
    }
    if (!isReady()) return;
    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    source = VideoCallActiveFragment.channelKey = source;
    AnalyticsTracker.logEventFrom(AnalyticsEvent.VIDEOCALL_OUT_TRY, source);
    // The handler built by PermissionHelper wraps a ProfileRulesListener, which on grant either
    // shows the rules popup or starts the call.
    Permissions.check(
        getActivity(),
        permissions,
        null,
        null,
        PermissionHelper.requestPermissions(
            getActivity(), new ProfileRulesListener(this), permissions, VideoCallActiveFragment.channelKey));
  }

  /**
   * Pops this profile only when the user emitted by the snackbar event has the same uid as the
   * shown OtherUser; own profiles and other uids are ignored.
   */
  private void onBlockedUser(OtherUser otherUser) {
    if (user != null && user instanceof OtherUser) {
      if (otherUser != null && otherUser.uid == user.uid)
        FragmentNavigator.popFragment(UserHomeActivity.getInstance(), true, false, this);
    }
  }

  /**
   * Does nothing when there is no UserHomeActivity instance.
   */
  private static void closeHome() {
    if (UserHomeActivity.getInstance() != null) UserHomeActivity.getInstance().onBackPressed();
  }

  private void startVideoCall() {
    // Both flags must be set, the current user's isVideoCallEnabledFlag and the selected user's
    // videoCallsEnabled; otherwise nothing happens. The call models are activity-scoped.
    if (ChocoApplication.getInstance().getDataManager().getCurrentUser().isVideoCallEnabledFlag) {
      OtherUser otherUser = selectedUser;
      if (otherUser.videoCallsEnabled) {
        VideoCallStarter.requestVideoCall(
            otherUser,
            new ViewModelProvider(getActivity()).get(VideoCallViewModel.class),
            new ViewModelProvider(getActivity()).get(UserEventsViewModel.class),
            chatViewModel);
      }
    }
  }

  @Override
  public FragmentOtherUserProfileBinding createBinding(LayoutInflater inflater, ViewGroup parent) {
    return FragmentOtherUserProfileBinding.inflate(inflater, parent, false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // After recreation the user is reloaded, with its media, from the id saved in
    // onSaveInstanceState; a user already set by setUser is kept. Alpha and mode are restored only
    // when an id was saved, else they keep their defaults.
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey("other_user_id")) {
        if (user == null) {
          OtherUser otherUser =
              OtherUser.load(OtherUser.class, savedInstanceState.getLong("other_user_id", 0));
          if (otherUser != null) {
            otherUser.loadMediaFromDb();
            user = otherUser;
          }
        }
        overlayAlpha = savedInstanceState.getFloat("overlay_alpha", 0f);
        mode = savedInstanceState.getInt("mode", 0);
      }
    }
    // Profile and interaction models are scoped to this fragment, the rest to the activity, so
    // those are shared with other screens.
    profileViewModel = new ViewModelProvider(this).get(MatchLiveDataViewModel.class);
    interactionViewModel = new ViewModelProvider(this).get(MatchActionViewModel.class);
    chatViewModel = new ViewModelProvider(getActivity()).get(BillingViewModel.class);
    userViewModel = new ViewModelProvider(getActivity()).get(UserActionViewModel.class);
    callViewModel = new ViewModelProvider(getActivity()).get(ChatViewModel.class);
    // Observers are tied to the view lifecycle, so they detach when the view is destroyed.
    interactionViewModel.integers.observe(getViewLifecycleOwner(), event -> onLikeResult(event));
    interactionViewModel.users.observe(getViewLifecycleOwner(), event -> onVideoCallResult(event));
    interactionViewModel.userSelects.observe(getViewLifecycleOwner(), event -> onVideoCallRequest(event));
    userViewModel.snackbar.observe(getViewLifecycleOwner(), user -> onBlockedUser(user));
    AnalyticsTracker.logEvent(
        user instanceof User
            ? AnalyticsEvent.MY_PROFILE_SHOWN
            : AnalyticsEvent.STRANGER_PROFILE_SHOWN);
    return rootView;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  /**
   * Runs only when a user exists and this profile is on top. Another user's profile gets a custom
   * bar with close and report, while the own profile hides the activity bar and shows
   * profileActionBar from the layout.
   */
  public void setupActionBar() {
    if (user == null || UserHomeActivity.getInstance() == null) return;
    if (!(FragmentNavigator.getTopFragment() instanceof ProfileFragment)) return;
    ActionBarOtherUserBinding actionBarBinding =
        ActionBarOtherUserBinding.inflate(
            (LayoutInflater)
                ChocoApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE),
            null,
            false);
    ActionBar actionBar = UserHomeActivity.getInstance().getSupportActionBar();
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setDisplayHomeAsUpEnabled(false);
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setBackgroundDrawable(null);
    actionBarBinding.barContainer.setBackgroundResource(android.R.color.transparent);
    actionBar.setCustomView(actionBarBinding.getRoot());
    if (!(user instanceof User)) {
      actionBar.show();
      actionBarBinding.leftActionIcon.setImageResource(R.drawable.ic_close_profile);
      ((View) actionBarBinding.leftActionIcon.getParent())
          .setOnClickListener(
              view -> {
                // Tap guard: one close per ready period.
                if (!isReady()) return;
                if (UserHomeActivity.getInstance() != null) {
                  UserHomeActivity.getInstance().onBackPressed();
                }
                setReadyState(false);
              });
      ((View) actionBarBinding.leftActionIcon.getParent()).setVisibility(View.VISIBLE);
      ((View) actionBarBinding.rightActionIcon.getParent()).setVisibility(View.VISIBLE);
      actionBarBinding.rightActionIcon.setImageResource(R.drawable.ic_report_profile);
      ((View) actionBarBinding.rightActionIcon.getParent())
          .setOnClickListener(
              view -> {
                if (!isReady()) return;
                Navigator.showReportUser(this, (OtherUser) user, "stranger_profile");
                setReadyState(false);
              });
    } else {
      actionBar.hide();
    }
    // Rebuilds the options menu for the new bar state.
    getActivity().supportInvalidateOptionsMenu();
  }

  public void setUser(AbstractUser user) {
    this.user = user;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Rebuilds the bar on return, since another screen may have changed it.
    setupActionBar();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (user != null) {
      // A user without a database id gets saveMedia first; the id is then stored for onCreateView
      // to reload.
      if (user.getId() == null) user.saveMedia();
      outState.putLong("other_user_id", user.getId());
    }
    outState.putFloat("overlay_alpha", overlayAlpha);
    outState.putInt("mode", mode);
  }

  @Override
  public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);
    // Nothing to show, for example after recreation without a saved id; closeHome is posted 50 ms
    // later instead of running inside this callback.
    if (user == null) {
      ChocoApplication.mainHandler.postDelayed(() -> closeHome(), 50);
      return;
    }

    adapter = new ProfileMediaAdapter(user, interactionViewModel, chatViewModel);
    adapter.updateItems(user.getAllMedia());
    binding.mediaList.setAdapter(adapter);
    // 8 dp gaps between grid items.
    binding.mediaList.addItemDecoration(new SpacingItemDecoration(ChocoApplication.getInstance().dpToPx(8)));
    GridLayoutManager layoutManager = new GridLayoutManager(this.getActivity(), 2);
    layoutManager.setSpanSizeLookup(
        new GridLayoutManager.SpanSizeLookup() {
          // View types 0 and 1 fill the whole row, type 2 takes one of two columns
          @Override
          public int getSpanSize(int position) {
            switch (adapter.getItemViewType(position)) {
              case 0:
              case 1:
                return 2;
              case 2:
                return 1;
            }
            return -1;
          }
        });
    binding.mediaList.setLayoutManager(layoutManager);
    // No item animator, so media updates apply without change animations.
    binding.mediaList.setItemAnimator(null);
    if (user instanceof User) {
      binding.profileActionBar.setVisibility(View.VISIBLE);
    }
    // Both header bars are sized to the app's action bar height.
    binding.profileActionBar.getLayoutParams().height =
        ChocoApplication.getInstance().getActionBarSize();
    binding.profileActionBarOverlay.getLayoutParams().height =
        ChocoApplication.getInstance().getActionBarSize();
    binding.profileActionBarOverlay.setAlpha(overlayAlpha);
    binding.mediaList.addOnScrollListener(
        new RecyclerView.OnScrollListener() {
          // Darkens the overlay as the first item scrolls out of view
          @Override
          public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Position 0 has a view only while laid out; once recycled off screen this is null,
            // and the alpha keeps its last value. For example, a 600 px item with 450 px visible
            // gives percent 75 and alpha (25 / 100) / 2 = 0.125.
            View view = layoutManager.findViewByPosition(0);
            if (view != null) {
              Rect frame = new Rect();
              view.getDrawingRect(frame);
              Rect rect = new Rect();
              view.getGlobalVisibleRect(rect);
              float percent = (rect.height() * 100.0f / frame.height());
              overlayAlpha = ((100 - percent) / 100f) / 2;
              binding.profileActionBarOverlay.setAlpha(overlayAlpha);
            }
          }
        });
  }

  @Override
  public void onInsetsApplied(WindowInsetsCompat insets) {
    // Only the own profile shifts its bar below the top inset and lifts the upload button above
    // the bottom inset.
    if (user instanceof User) {
      ((ViewGroup.MarginLayoutParams) binding.profileActionBar.getLayoutParams()).topMargin =
          topInset;
      ((ViewGroup.MarginLayoutParams) binding.uploadNewStoryBtn.getLayoutParams()).bottomMargin =
          bottomInset;
    }
    ((ViewGroup.MarginLayoutParams) binding.profileActionBarOverlay.getLayoutParams()).topMargin =
        topInset;
    // When useBottomPadding is set, navigationHeight is added so the last row scrolls clear of the
    // bottom navigation.
    binding.mediaList.setPadding(
        binding.mediaList.getPaddingLeft(),
        binding.mediaList.getPaddingTop(),
        binding.mediaList.getPaddingRight(),
        useBottomPadding ? bottomInset + AppConfig.navigationHeight : bottomInset);
  }

  @Override
  public void applyInsetPadding() {
    // Inset changes only rebuild the action bar here.
    setupActionBar();
  }

  @Override
  public void releaseResources() {
    adapter = null;
  }

  @Override
  public boolean shouldShowMenu() {
    // Logs the stranger-profile close event as a side effect; it always returns true.
    if (user instanceof OtherUser)
      AnalyticsTracker.logEvent(AnalyticsEvent.STRANGER_PROFILE_CLOSE);
    return true;
  }
}
