/*
 * Runs the ringing stage of a video call. It shows the other user's blurred and round avatars,
 * plays a ringtone or vibration, and lets the user accept once camera and microphone permission is
 * granted. Events from the activity-shared VideoCallViewModel drive the screen. connectingEvent
 * shows the connecting progress, callStartedEvent leaves for the active call, and
 * inviteResultEvent either shows a busy state or ends the call. One main-looper handler holds the
 * 700 ms ringtone start and a 120 s timeout. endCall clears that handler, marks the call inactive
 * and asks the view model to finish. setUser, setInviteType and setChannelId belong before
 * display, since onCreateView reads the type and onViewCreated draws nothing without a user.
 */
package app.videocall;

import android.Manifest;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.activeandroid.sebbia.Model;
import com.bumptech.glide.Glide;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.AbstractUser;
import com.dalsavel.data.user.OtherUser;
import com.dalsavel.ui.activity.UserHomeActivity;

import app.videocall2.VideoCallActiveFragment;

import app.ui.binding.PrivacyConsentBinding;
import app.ui.binding.StartVideoCallBinding;

import app.core.AppPreferences;
import app.core.LinkClickHelper;
import app.core.OneShotEvent;
import app.core.RemoteConfigManager;

import app.ftf.BindingFragment;
import app.ftf.FtfFragment;

import app.navigation.VideoCallStarter;
import app.navigation2.FragmentNavigator;

import app.billing2.BillingViewModel;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;
import analytics.PermissionHelper;

import viewmodels.SearchUtils;

import app.videocall.VideoCallViewModel;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import image.BlurTransformation;

import java.util.ArrayList;

public class VideoCallFragment extends BindingFragment<StartVideoCallBinding> {
    private VideoCallViewModel viewModel;
    private BillingViewModel callViewModel;
    /**
     * Set by setUser or reloaded by id from saved state. While it is null, onViewCreated skips all
     * view setup, including the 120 s timeout.
     */
    private AbstractUser user;
    // 1: outgoing call, 2: incoming call
    private int inviteType = 1;
    private String channelId;

    /**
     * Set from the ringer mode in onCreateView, then overridden for type 1.
     */
    private boolean playSoundEnabled = true;
    private boolean vibrateEnabled = true;
    /**
     * Fetched in onCreateView. playSoundRepeat reads it before any vibration is started or
     * cancelled.
     */
    private Vibrator vibrator;

    /**
     * Replaced by a fresh player for each sound and set to null after release. It starts as an
     * unprepared player so the first playSound has something to release.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Cleared when the call ends or leaves this screen. While it is true, shouldShowMenu shows the
     * end-call dialog and returns false, and onResume may reschedule the ringtone.
     */
    private boolean callActive = true;

    /**
     * Gives the overlay a click listener that does nothing, so taps on it are consumed instead of
     * reaching the views beneath.
     */
    private static void onNoopClick(View view) {}
    /**
     * Main-looper handler that holds the 120 s timeout and the delayed ringtone start. It is
     * cleared in endCall, on the accept tap and in onDestroy.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ringtoneStarter = this::playRingtone;
    /**
     * True from scheduling until playRingtone runs. onResume uses it to reschedule a start that
     * onPause removed.
     */
    private boolean ringtonePending;

    public VideoCallFragment() {
        this.fullBleed = true;
        this.statusBarColor = Color.TRANSPARENT;
        this.navBarColor = Color.TRANSPARENT;
        this.lightStatusBar = false;
        this.lightNavBar = false;
        this.enterAnimation = 0;
    }

    /**
     * Shows a modal end-call confirmation. Confirm ends the call, and cancel only hides the dialog
     * again.
     */
    private void showControls() {
        if(binding == null) return;
        binding.endCallOverlay.setOnClickListener(VideoCallFragment::onNoopClick);
        binding.endCallOverlay.setVisibility(View.VISIBLE);
        binding.endCallDialog.setVisibility(View.VISIBLE);

        binding.btnEndCallConfirm.setOnClickListener(v -> onEndClick(v));
        binding.btnEndCallCancel.setOnClickListener(v -> hideControls(v));
    }

    private void onEndClick(View view) {
        endCall(true);
    }

    private void endCall(boolean callEnding) {
        // Removing every callback cancels both the 120 s timeout and any ringtone start still
        // pending.
        handler.removeCallbacksAndMessages(null);
        animateEnter = false;
        callActive = false;
        if (getActivity() != null) {
            // goBack runs 100 ms later on the app's main handler. It pops only when
            // VideoCallActiveFragment is on top, so nothing is popped while another fragment is
            // there.
            ChocoApplication.mainHandler.postDelayed(VideoCallFragment::goBack, 100);
        }
        viewModel.finishCall(true, callEnding);
    }

    private void hideControls(View v) {
        binding.endCallOverlay.setVisibility(View.GONE);
        binding.endCallDialog.setVisibility(View.GONE);
    }

    /**
     * Static, and reads UserHomeActivity.getInstance() afresh, so the delayed call keeps no
     * fragment reference.
     */
    private static void goBack() {
        if (UserHomeActivity.getInstance() != null && FragmentNavigator.getTopFragment() instanceof VideoCallActiveFragment) {
            UserHomeActivity.getInstance().onBackPressed();
        }
    }

    private void onConnectedEvent(OneShotEvent event) {
        // Only a true payload switches to the connecting layout. Null or false is ignored.
        Boolean connected = (Boolean) event.consume();
        if (connected != null && connected) {
            playSound("connected.mp3", false);
            binding.outgoingControls.setVisibility(View.GONE);
            binding.incomingControls.setVisibility(View.GONE);
            binding.connectingLayout.setVisibility(View.VISIBLE);
            binding.tvStatus.setText(R.string.str_video_call_connecting);

            binding.connectingProgress.setVisibility(View.VISIBLE);
            binding.connectingProgress.setAnimationLength(1000);
            binding.connectingProgress.setProgressPercentage(100, true);
            AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_CONNECTING_SCR_SHOWN);
        }
    }

    private void onClosedEvent(OneShotEvent event) {
        Boolean closed = (Boolean) event.consume();
        if (closed != null && closed) {
            // Passing null stops the current sound and vibration without starting a new one.
            playSound(null, false);
            // callActive is cleared before going back, so the callActive branch of shouldShowMenu
            // no longer turns this exit into the end-call dialog.
            animateEnter =  false;
            callActive = false;
            getActivity().onBackPressed();
            AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_CONNECTING_SCR_CLOSE);
            // Type 2 logs the active screen plainly. Every other type logs it to all trackers with
            // the source bundle.
            if (inviteType == 2) {
                AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_ACTIVE_SCR_SHOWN);
            } else {
                AnalyticsTracker.logEventToAll(AnalyticsEvent.VIDEOCALL_ACTIVE_SCR_SHOWN, buildAnalyticsBundle());
            }
        }
    }

    /**
     * Adds an ftf value only for two channel keys. "match_scr" stores
     * FtfFragment.profileViewCount, "search_scr" stores SearchUtils.getSearchType(), and any other
     * key yields an empty bundle.
     */
    private Bundle buildAnalyticsBundle() {
        Bundle bundle = new Bundle();
        if ("match_scr".equals(VideoCallActiveFragment.channelKey)) {
            bundle.putInt("ftf", FtfFragment.profileViewCount);
        } else if ("search_scr".equals(VideoCallActiveFragment.channelKey)) {
            bundle.putInt("ftf", SearchUtils.getSearchType());
        }
        return bundle;
    }

    private void onCallAcceptedEvent(OneShotEvent event) {
        Pair<Boolean, Boolean> data = (Pair<Boolean, Boolean>) event.consume();
        if (data != null && data.first) {
            // For call type 1, the busy state is shown when the billing check returns true. That
            // check is checkCallMinutes normally, or checkConnectionPrice when the paid-connection
            // test is on. Every other case ends the call, passing data.second as endCall's
            // callEnding flag.
            if (viewModel.getCallType() == 1 && (!RemoteConfigManager.isPaidConnectionTest() && callViewModel.checkCallMinutes(false, VideoCallActiveFragment.channelKey) || RemoteConfigManager.isPaidConnectionTest() && callViewModel.checkConnectionPrice(false, VideoCallActiveFragment.channelKey))) {
                showBusy();
            } else {
                endCall(data.second);
            }
        }
    }

    private boolean isIncomingCall() {
        // True for type 1. Callers use it to pick the ringtone asset, to force sound on with
        // vibration off, and to skip every vibrator call.
        return inviteType == 1;
    }


    private void playRingtone() {
        // Cleared first so a later onResume does not schedule the ringtone again.
        ringtonePending = false;
        playSound(isIncomingCall() ? "outgoing_call.mp3" : "incoming_call.mp3", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        viewModel = new ViewModelProvider(getActivity()).get(VideoCallViewModel.class);
        callViewModel = new ViewModelProvider(getActivity()).get(BillingViewModel.class);

        if (savedInstanceState != null) {
            if (user == null && savedInstanceState.containsKey("other_user_id")) {
                // The saved id is always loaded as an OtherUser, so a restored user has that
                // subtype.
                AbstractUser loadedUser = Model.load(OtherUser.class, savedInstanceState.getLong("other_user_id", 0));
                if (loadedUser != null) {
                    loadedUser.loadMediaFromDb();
                    user = loadedUser;
                }
            }
            inviteType = savedInstanceState.getInt("invite_type", inviteType);
            channelId = savedInstanceState.getString("channel_id", channelId);
        }

        // Exactly one screen-shown event is logged, checked in order: fake call, push_external
        // source, type 2, then everything else with the source bundle.
        if (viewModel.isFakeCall()) {
            AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_IN_F_SCR_SHOWN);
        } else if ("push_external".equals(VideoCallActiveFragment.channelKey)) {
            AnalyticsTracker.logEventFrom(AnalyticsEvent.VIDEOCALL_IN_SCR_SHOWN, VideoCallActiveFragment.channelKey);
        } else if (inviteType == 2) {
            AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_IN_SCR_SHOWN);
        } else {
            AnalyticsTracker.logEventToAll(AnalyticsEvent.VIDEOCALL_OUT_SCR_SHOWN, buildAnalyticsBundle());
        }

        // Observing with the view lifecycle owner detaches these observers when the view is
        // destroyed, so no handler touches a dead binding.
        viewModel.connectingEvent.observe(getViewLifecycleOwner(), this::onConnectedEvent);
        viewModel.callStartedEvent.observe(getViewLifecycleOwner(), this::onClosedEvent);
        viewModel.inviteResultEvent.observe(getViewLifecycleOwner(), this::onCallAcceptedEvent);

        AudioManager audioManager = (AudioManager) ChocoApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        // Normal mode enables sound and vibration, silent disables both, and vibrate mode keeps
        // only vibration. Any other mode leaves both fields at their default of true.
        switch(audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                playSoundEnabled = true;
                vibrateEnabled = true;
                break;
            case AudioManager.RINGER_MODE_SILENT:
                playSoundEnabled = false;
                vibrateEnabled = false;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                playSoundEnabled = false;
                vibrateEnabled = true;
                break;
        }

        // For type 1 the ringer mode is overridden, with sound on and vibration off regardless of
        // the switch above. Only other types get the incoming-call status text.
        if (isIncomingCall()) {
            playSoundEnabled = true;
            vibrateEnabled = false;
        } else {
            binding.tvStatus.setText(R.string.str_video_call_incoming_call);
        }

        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // Posted on this.handler, so removeCallbacksAndMessages here also cancels the 700 ms
        // ringtone start.
        ringtonePending = true;
        // The first ringtone starts 700 ms after the view is created. If onPause removes this
        // start before it runs, onResume posts it again.
        handler.postDelayed(ringtoneStarter, 700);

        return rootView;
    }

    @Override
    public void releaseResources() {

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any sound and vibration, then drops every pending callback so neither the timeout
        // nor the ringtone fires after destruction.
        playSound(null, false);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public StartVideoCallBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return StartVideoCallBinding.inflate(inflater, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the ringtone start is removed here, so the 120 s timeout keeps running while the
        // screen is paused.
        handler.removeCallbacks(ringtoneStarter);
        playSound(null, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        applyStatusBarStyle();
        // Restarts the full 700 ms countdown only when the ringtone has not played yet and the
        // call is still active.
        if (ringtonePending && callActive) {
            handler.removeCallbacks(ringtoneStarter);
            handler.postDelayed(ringtoneStarter, 700);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (user != null) {
            // A null id means the user is not yet persisted. saveMedia runs first so an id can be
            // stored and reloaded in onCreateView.
            if (user.getId() == null) {
                user.saveMedia();
            }
            outState.putLong("other_user_id", user.getId());
        }
        outState.putInt("invite_type", inviteType);
        outState.putString("channel_id", channelId);
    }

    /**
     * Ends the call when permission is blocked or denied. On grant it stops ringing and either
     * accepts at once or first shows the rules consent.
     */
    private static class CallPermissionListener extends PermissionHandler {
        final VideoCallFragment fragment;
        CallPermissionListener(VideoCallFragment fragment) {
            super();
            this.fragment = fragment;
        }

        private static void onNoopClick(View view) {}

        @Override
        public boolean onBlocked(Context ctx, ArrayList<String> permissions) {
            fragment.endCall(true);
            return true;
        }

        @Override
        public void onDenied(Context ctx, ArrayList<String> permissions) {
            fragment.endCall(true);
        }

        @Override
        public void onGranted() {
            fragment.playSound(null, false);
            AnalyticsTracker.logEvent(fragment.viewModel.isFakeCall() ? AnalyticsEvent.VIDEOCALL_IN_F_SCR_ACCEPT : AnalyticsEvent.VIDEOCALL_IN_SCR_ACCEPT);
            if (AppPreferences.isRulesShown()) {
                fragment.viewModel.acceptCall();
            } else {
                AnalyticsTracker.logEventFrom(AnalyticsEvent.VIDEOCALL_RULES_SHOWN, VideoCallActiveFragment.channelKey);
                // callEnabled stays true while the rules panel is up. shouldShowMenu uses it to
                // close the panel instead of showing the end-call dialog.
                VideoCallStarter.callEnabled = true;
                // A ViewStub has a parent only until its first inflate. The first grant therefore
                // inflates and wires the consent view, and later grants just make it visible
                // again.
                if (fragment.binding.rulesStub.getParent() != null) {
                    PrivacyConsentBinding privacyConsentBinding = PrivacyConsentBinding.bind(fragment.binding.rulesStub.inflate());
                    LinkClickHelper.bindLinkClick("terms_url", privacyConsentBinding.showTerms, "match_scr");
                    LinkClickHelper.bindLinkClick("privacy_url", privacyConsentBinding.showPrivacy, "match_scr");
                    privacyConsentBinding.container.setOnClickListener(CallPermissionListener::onNoopClick);
                    privacyConsentBinding.btnAgree.setOnClickListener(this::onAgreeClick);
                    privacyConsentBinding.btnReject.setOnClickListener(this::onDeclineClick);
                } else {
                    fragment.binding.rulesStub.setVisibility(View.VISIBLE);
                }
            }
        }

        private void onAgreeClick(View view) {
            // Agreeing stores the rules as shown, so later grants go straight to acceptCall.
            VideoCallStarter.callEnabled = false;
            AppPreferences.setRulesShown(true);
            fragment.binding.rulesStub.setVisibility(View.GONE);
            fragment.viewModel.acceptCall();
            AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_RULES_AGREE);
        }

        private void onDeclineClick(View view) {
            // Declining leaves the rules-shown flag unset, so the consent appears again on the
            // next grant, and it ends this call.
            VideoCallStarter.callEnabled = false;
            fragment.binding.rulesStub.setVisibility(View.GONE);
            AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_RULES_CLOSE);
            fragment.endCall(true);
        }
    }

    private void onTimeout() {
        endCall(true);
    }

    private void onOverlayClick(View view) {
        showControls();
    }

    private void onSwitchClick(View view) {
        showControls();
    }

    private void onMuteClick(View view) {
        showControls();
    }

    private void onCameraPermissionClick(View view) {
        if (!isReady()) {
            return;
        }

        // Clears the 120 s timeout and any pending ringtone start, so the call cannot time out
        // while the permission prompt is up. The permission outcome then decides whether it ends
        // or is accepted.
        handler.removeCallbacksAndMessages(null);
        String[] perms = new String[] {
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
        };
        Permissions.check(getActivity(),
                perms,
                null,
                null,
                PermissionHelper.requestPermissionsWithCallback(getActivity(),
                        new CallPermissionListener(this),
                        perms,
                        VideoCallActiveFragment.channelKey,
                        true,
                        true));
        setReadyStateDelayed(false, 2000);
    }

    /**
     * The busy timeout lives on its own local handler, which endCall does not clear, so it is
     * cancelled here explicitly.
     */
    private void onBusyCloseClick(Handler localHandler, View view) {
        localHandler.removeCallbacksAndMessages(null);
        endCall(true);
    }

    private void onBusyTimeout() {
        endCall(true);
    }


    /**
     * Stops the ringtone, plays the busy tone, hides both control sets, and ends the call after 3
     * s unless btnBusyClose ends it first.
     */
    private void showBusy() {
        playSound(null, false);
        // With a repeat of 3, the completion listener restarts playback twice, giving three plays
        // in total.
        playSoundRepeat("line_is_busy.mp3", false, 3);
        Handler localHandler = new Handler(Looper.getMainLooper());
        localHandler.postDelayed(this::onBusyTimeout, 3000);
        binding.tvStatus.setText(R.string.str_video_call_busy);
        binding.outgoingControls.setVisibility(View.GONE);
        binding.incomingControls.setVisibility(View.GONE);
        binding.btnBusyClose.setVisibility(View.VISIBLE);
        binding.btnBusyClose.setOnClickListener(v -> onBusyCloseClick(localHandler, v));
        AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_BUSY_SCR_SHOWN);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (user == null) return;

        // The background loads the small avatar at one sixth of the screen size, e.g. 180x400 on a
        // 1080x2400 display, and applies BlurTransformation(3) to it.
        Glide.with(this)
                .load(user.getSmallAvatarUrl())
                .transform(new BlurTransformation(3))
                .override(ChocoApplication.displayMetrics.widthPixels/6, ChocoApplication.displayMetrics.heightPixels/6)
                .into(binding.ivBackground);

        Glide.with(this)
                .load(user.getSmallAvatarUrl())
                .transform(new CircleCrop())
                .into(binding.ivAvatar);

        binding.tvUserName.setText(user.userName);

        // Type 1 shows the outgoing controls and type 2 the incoming ones. Any other value hides
        // both.
        binding.outgoingControls.setVisibility(inviteType == 1 ? View.VISIBLE : View.GONE);
        binding.incomingControls.setVisibility(inviteType == 2 ? View.VISIBLE : View.GONE);

        // Two-minute ring timeout that calls endCall on expiry. Accepting clears it in
        // onCameraPermissionClick.
        handler.postDelayed(this::onTimeout, 120 * 1000);

        // Hang-up, the connecting layout and the close button all open the end-call confirmation
        // instead of ending the call directly. Only btnAccept starts the accept flow.
        binding.btnHangUp.setOnClickListener(this::onOverlayClick);

        binding.connectingLayout.setOnClickListener(this::onSwitchClick);
        binding.btnClose.setOnClickListener(this::onMuteClick);
        binding.btnAccept.setOnClickListener(this::onCameraPermissionClick);
    }

    @Override
    public void onInsetsApplied(WindowInsetsCompat insets) {
        ViewGroup.MarginLayoutParams btnParams = (ViewGroup.MarginLayoutParams) binding.btnClose.getLayoutParams();
        // Keeps the close button 10 dp below the top inset.
        btnParams.topMargin = topInset + ChocoApplication.getInstance().dpToPx(10);
    }

    /**
     * A repeat of 0 makes the sound loop until the next playSound call replaces or stops it.
     */
    public void playSound(final String fileName, boolean vibrate) {
        playSoundRepeat(fileName, vibrate, 0);
    }

    public void playSoundRepeat(final String fileName, boolean vibrate, int repeat) {
        try {
            // The old player is stopped when it is playing and released, only when sound is
            // enabled. Once set to null, this check is skipped until a new player exists.
            if(playSoundEnabled && mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }

            // Vibration is only touched for non-type-1 calls with vibration enabled. Any running
            // pattern is cancelled before a new sound starts.
            if(!isIncomingCall() && vibrateEnabled && vibrator.hasVibrator()) {
                vibrator.cancel();
            }

            if (fileName != null) {
                if (!isIncomingCall() && vibrateEnabled && vibrator.hasVibrator()) {
                    if (vibrate) {
                        // The timings are 0 ms off, 100 ms on and 500 ms off. Repeat index 0 loops
                        // the pattern until vibrator.cancel is called.
                        long[] pattern = {0, 100, 500};
                        vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0));
                    } else {
                        vibrator.cancel();
                    }
                }

                // With sound disabled or the fragment detached, the method stops after the
                // vibration step and creates no player.
                if (!playSoundEnabled || getActivity() == null) {
                    return;
                }

                mediaPlayer = new MediaPlayer();
                // Sound files are opened by name from the app's assets. A missing file throws
                // before prepare, and the catch below only logs it.
                AssetFileDescriptor afd = getActivity().getAssets().openFd(fileName);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();

                mediaPlayer.prepare();
                mediaPlayer.setVolume(1f, 1f);

                // a positive repeat count plays the sound that many times instead of looping
                if(repeat > 0) {
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        int playCount = 0;

                        @Override
                        public void onCompletion(MediaPlayer currentPlayer) {
                            // playCount counts restarts. With a repeat of 3, it restarts at counts
                            // 0 and 1 and then stops after the third play.
                            if (playCount < repeat - 1) {
                                currentPlayer.start();
                                playCount++;
                            }
                        }
                    });
                } else {
                    mediaPlayer.setLooping(true);
                }

                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setUser(AbstractUser user) {
        this.user = user;
    }

    /**
     * Read in onCreateView for the ringer override and the analytics choice, so it has to be set
     * before the view is created.
     */
    public void setInviteType(int type) {
        this.inviteType = type;
    }

    @Override
    public boolean shouldShowMenu() {
        // Checked in order. While the rules panel is open it closes the panel and returns false.
        // While the call is active it shows the end-call dialog and returns false. Only after both
        // are cleared does it return true.
        if (VideoCallStarter.callEnabled) {
            AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_RULES_CLOSE);
            binding.rulesStub.setVisibility(View.GONE);
            VideoCallStarter.callEnabled = false;
            return false;
        } else if (callActive) {
            showControls();
            return false;
        }
        return true;
    }
}
