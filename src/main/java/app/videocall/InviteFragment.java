/*
 * Shows an invite screen for one OtherUser, either incoming (type 1, accept or decline) or
 * outgoing (type 2, send). onCreateView restores user, type and channel from saved state, then
 * primes the activity-shared VideoCallViewModel. The call type, the channel and which side is
 * primary or secondary all follow the invite type. The send button pops this screen. For type 1 it
 * then starts the call directly; for any other type it asks for camera and microphone permission,
 * and InvitePermissionListener.onGranted requests the video call. A channel of "prom_income" marks
 * a fake invite with a two-minute timeout, which releaseResources cancels.
 */
package app.videocall;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.activeandroid.sebbia.Model;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.backend.image.ImageLoaderHelper;
import com.dalsavel.data.user.OtherUser;

import app.ui.binding.InviteBinding;

import app.core.OneShotEvent;

import app.feed.UserEventsViewModel;

import app.navigation.VideoCallStarter;

import app.billing2.BillingViewModel;

import app.ftf.BindingFragment;

import analytics.PermissionHelper;

import app.videocall.VideoCallViewModel;

public class InviteFragment extends BindingFragment<InviteBinding> {
    private UserEventsViewModel inviteManager;
    private VideoCallViewModel viewModel;
    /**
     * Not read by this fragment itself; it is only passed on to VideoCallStarter.requestVideoCall
     * once permission is granted.
     */
    private BillingViewModel callViewModel;
    private OtherUser user;
    // 1: incoming invite, 2: outgoing invite
    private int inviteType = 2;
    /**
     * Handed to the view model as the channel name. The value "prom_income" also flags the invite
     * as fake.
     */
    private String channelId;
    private boolean isPromInvite = false;
    /**
     * Main-looper handler that holds only the fake-invite timeout, so releaseResources can clear
     * it wholesale.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public InviteFragment() {
        this.fullBleed = true;
        this.hideActionBar = true;
        this.statusBarColor = Color.TRANSPARENT;
        this.navBarColor = Color.TRANSPARENT;
        this.lightStatusBar = false;
        this.lightNavBar = false;
    }


    @Override
    public InviteBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return InviteBinding.inflate(inflater, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        inviteManager = new ViewModelProvider(getActivity()).get(UserEventsViewModel.class);
        callViewModel = new ViewModelProvider(getActivity()).get(BillingViewModel.class);
        viewModel = new ViewModelProvider(getActivity()).get(VideoCallViewModel.class);

        if (savedInstanceState != null) {
            if (user == null && savedInstanceState.containsKey("other_user_id")) {
                OtherUser loadedUser = Model.load(OtherUser.class, savedInstanceState.getLong("other_user_id", 0));
                if (loadedUser != null) {
                    loadedUser.loadMediaFromDb();
                    user = loadedUser;
                }
            }
            // The defaults keep the current field values when a key is absent, e.g. inviteType
            // stays 2.
            inviteType = savedInstanceState.getInt("invite_type", inviteType);
            channelId = savedInstanceState.getString("channel_id", channelId);
        }

        binding.btnBack.setOnClickListener(this::onBackClick);
        // Type 2 maps to call type 1 and anything else maps to 2. With type 2 the current user is
        // primary and the invited user secondary; for any other type the two roles swap.
        viewModel.setCallType(inviteType == 2
                ? 1
                : 2);
        viewModel.setChannelName(channelId);
        viewModel.setPrimaryUser(inviteType == 2
                ? ChocoApplication.getInstance().getDataManager().getCurrentUser()
                : user);
        viewModel.setSecondaryUser(inviteType == 2
                ? user
                : ChocoApplication.getInstance().getDataManager().getCurrentUser());
        // Comparing from the constant side tolerates a null channel, which simply means the invite
        // is not fake.
        isPromInvite = "prom_income".equals(channelId);
        viewModel.setFakeCall(isPromInvite);

        if (isPromInvite) {
            // 120 * 1000 ms is two minutes, after which onTimeout leaves the screen if it is still
            // attached.
            handler.postDelayed(this::onTimeout, 120 * 1000);
        }

        viewModel.inviteResultEvent.observe(getViewLifecycleOwner(), this::onCallEnded);
        return rootView;
    }

    private void onBackClick(View view) {
        getActivity().onBackPressed();
    }

    private void onTimeout() {
        // The timeout acts only while getActivity() is non-null and isAdded() holds.
        if (getActivity() != null && isAdded()) {
            getActivity().onBackPressed();
        }
    }

    private void onCallEnded(OneShotEvent event) {
        // A null payload or a false first flag leaves the screen open. The second flag is not read
        // here.
        Pair<Boolean, Boolean> data = (Pair<Boolean, Boolean>) event.consume();
        if (data != null && data.first) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        applyStatusBarStyle();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (user != null) {
            if (user.getId() == null) {
                user.saveMedia();
            }
            outState.putLong("other_user_id", user.getId());
        }
        outState.putInt("invite_type", inviteType);
        outState.putString("channel_id", channelId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no user there is nothing to render, e.g. when setUser was never called and no id
        // was saved, so the screen backs out instead.
        if (user == null) {
            getActivity().onBackPressed();
            return;
        }
        ImageLoaderHelper.getInstance().loadImage(user.getLargeAvatarUrl(), binding.ivAvatar, 0, false, 0, null, null, 5);
        // Age is appended only from 18 up, e.g. "name, 24". A lower age shows the name alone.
        binding.tvName.setText(user.userName + (user.age >= 18 ? ", " + user.age : ""));

        // Type 1 shows the inviting-you text. Other types pick the him text when sexId is "M", and
        // the her text for any other value, including null.
        binding.tvInviteText.setText(inviteType == 1
                ? R.string.str_inviting_you
                : "M".equals(user.sexId)
                ? R.string.str_invite_him
                : R.string.str_invite_her);

        binding.btnAction.setText(inviteType == 1
                ? R.string.str_allow_invite
                : R.string.str_send_invite);

        binding.btnDecline.setVisibility(inviteType == 1 ? View.VISIBLE : View.GONE);
        binding.btnBack.setVisibility(inviteType == 1 ? View.GONE : View.VISIBLE);

        // The decline button, visible only for type 1, rejects the call through onAllowClick.
        // btnAction either accepts or sends, depending on the type.
        binding.btnDecline.setOnClickListener(this::onAllowClick);
        binding.btnAction.setOnClickListener(this::onSendClick);
    }

    private void onAllowClick(View view) {
        viewModel.rejectCall(false);
    }

    private void onSendClick(View view) {
        // animateEnter is cleared before leaving so that shouldShowMenu skips requestClose and
        // cancelCall for this exit. Otherwise the call started below could be cancelled by that
        // check.
        this.animateEnter = false;
        getActivity().onBackPressed();
        if (inviteType == 1) {
            // Type 1 starts the call with the stored channel id, and no permission check runs on
            // this path.
            VideoCallStarter.startOutgoingCall(user, channelId, viewModel, false);
        } else {
            String[] perms = new String[] {
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
            };
            // The listener keeps the fragment reference and reads its fields when onGranted fires,
            // after this screen has already been popped above.
            Permissions.check(getActivity(),
                    perms,
                    null,
                    null,
                    PermissionHelper.requestPermissions(getActivity(),
                            new InvitePermissionListener(this),
                            perms,
                            "invite"));
        }
    }

    @Override
    public void onInsetsApplied(WindowInsetsCompat insets) {
        ViewGroup.MarginLayoutParams btnParams = (ViewGroup.MarginLayoutParams) binding.btnBack.getLayoutParams();
        // Keeps the back button 12 dp below the top inset and the bottom panel 24 dp above the
        // bottom inset. topInset and bottomInset are fields of the base fragment.
        btnParams.topMargin = topInset + ChocoApplication.getInstance().dpToPx(12);

        ViewGroup.MarginLayoutParams btnAllowParams = (ViewGroup.MarginLayoutParams) binding.bottomPanel.getLayoutParams();
        btnAllowParams.bottomMargin = bottomInset + ChocoApplication.getInstance().dpToPx(24);
    }

    @Override
    public void releaseResources() {
        // Cancels a pending fake-invite timeout so onTimeout cannot fire after the resources are
        // released.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean shouldShowMenu() {
        // Runs only while animateEnter is still set, i.e. when the screen is left by any path
        // other than the send button. In that case the invite is closed and the call cancelled.
        if (this.animateEnter) {
            inviteManager.requestClose();
            viewModel.cancelCall();
        }
        return true;
    }

    /**
     * A static nested class, so its only link to the fragment is the explicit reference it holds.
     */
    private static class InvitePermissionListener extends PermissionHandler {
        final InviteFragment fragment;
        InvitePermissionListener(InviteFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public void onGranted() {
            // Reads the user and all three view models from the fragment at grant time, not at
            // request time.
            VideoCallStarter.requestVideoCall(fragment.user, fragment.viewModel, fragment.inviteManager, fragment.callViewModel);
        }
    }
}
