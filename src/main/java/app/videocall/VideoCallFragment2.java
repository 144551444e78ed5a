/*
 * Shows the outgoing video call dialing screen: the other user's avatar and name, a repeating
 * progress animation, and a ringback sound. It waits for the shared VideoCallViewModel to report
 * connecting, started, or invite result events. It also ends the call on an answer timeout, a
 * cancel tap, or a confirmed hang-up. All delayed work runs on main-looper handlers:
 * timeoutHandler holds the ringback start and the answer timeout, and is cleared whenever a call
 * event arrives or the call ends. Sounds go through a single MediaPlayer field that each play
 * request releases and replaces.
 */
package app.videocall;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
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
import com.bumptech.glide.Glide;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.AbstractUser;
import com.dalsavel.data.user.OtherUser;
import com.dalsavel.ui.activity.UserHomeActivity;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import app.videocall2.VideoCallActiveFragment;

import app.ui.binding.StartRouletteVideoCallBinding;

import app.core.OneShotEvent;
import app.core.RemoteConfigManager;

import app.ftf.BindingFragment;
import app.ftf.FtfFragment;

import app.navigation2.FragmentNavigator;

import image.CircledBitmapTransformation;

import viewmodels.SearchUtils;

import app.videocall.VideoCallViewModel;

import app.match.MatchViewModel;

import app.billing2.BillingViewModel;

/**
 * The caller must set the other user and invite type through the setters before the view is
 * created. Otherwise onViewCreated returns early and arms no answer timeout.
 */
public class VideoCallFragment2 extends BindingFragment<StartRouletteVideoCallBinding> {

    private static final String INVITE_TYPE = "invite_type";
    private static final String CHANNEL_ID = "channel_id";

    private AbstractUser otherUser;
    private VideoCallViewModel callViewModel;
    private BillingViewModel inviteViewModel;
    private MatchViewModel mediaViewModel;

    /**
     * Kept across recreation through onSaveInstanceState and restored in onCreateView.
     */
    private int inviteType = 1;

    /**
     * Replaced on every playSoundRepeated call and left null after a request with no file name, so
     * it holds at most one active sound.
     */
    MediaPlayer player = new MediaPlayer();

    /**
     * While true, shouldShowMenu shows the hang-up confirmation overlay instead of the menu. It is
     * cleared by endCall and onCallConnected, and in onViewCreated when the fifteen-second
     * roulette test is on.
     */
    private boolean isConnecting = true;
    Handler animationHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the ringback start and the answer timeout. Clearing it with
     * removeCallbacksAndMessages(null) cancels both at once.
     */
    Handler timeoutHandler = new Handler(Looper.getMainLooper());

    private String channelId;

    public VideoCallFragment2() {
        fullBleed = true;
        statusBarColor = 0x7c000000;
        navBarColor = 0xfffafafa;
        lightStatusBar = false;
        lightNavBar = true;
        enterAnimation = 0;
    }

    /**
     * Shows the hang-up confirmation overlay. Yes ends the call back to home, and No hides the
     * overlay again.
     */
    private void setupButtons() {
        if (null == binding) return;
        // The backdrop gets a no-op listener so taps on it are consumed rather than reaching the
        // views below.
        binding.closeContainerBack.setOnClickListener(VideoCallFragment2::onPlaceholderClick);
        binding.closeContainerBack.setVisibility(View.VISIBLE);
        binding.closeVideoCallContainer.setVisibility(View.VISIBLE);
        binding.closeVideoCallYesButton.setOnClickListener(this::onHangupClick);
        binding.closeVideoCallNoButton.setOnClickListener(this::hideControls);

    }
    /**
     * The pending timeouts are cancelled first, so a late answer timeout cannot call endCall a
     * second time.
     */
    private void endCall(boolean backToHome) {
        timeoutHandler.removeCallbacksAndMessages(null);
        if (!backToHome)
            animateEnter = false;

        isConnecting = false;
        if (getActivity() != null) {
            // After 100 ms, popHomeScreen backs out only if the top fragment is a
            // VideoCallActiveFragment.
            ChocoApplication.mainHandler.postDelayed(VideoCallFragment2::popHomeScreen, 100);
        }

        // backToHome is passed through to the view model together with true.
        callViewModel.finishCall(true, backToHome);
    }

    /**
     * The "ftf" value comes from FtfFragment.profileViewCount for the "match_scr" channel key and
     * from the search type for "search_scr". Any other key gives an empty bundle.
     */
    private Bundle buildFtfArgs() {
        Bundle ftfArgs = new Bundle();
        if ("match_scr".equals(VideoCallActiveFragment.channelKey)) {
            ftfArgs.putInt("ftf", FtfFragment.profileViewCount);
        } else if ("search_scr".equals(VideoCallActiveFragment.channelKey)) {
            ftfArgs.putInt("ftf", SearchUtils.getSearchType());
        }
        return ftfArgs;
    }

    private void hideControls(View v)
    {

        binding.closeContainerBack.setVisibility(View.GONE);
        binding.closeVideoCallContainer.setVisibility(View.GONE);
    }

    private static void onPlaceholderClick(View ignored) {
        // eat the click
    }

    private void onHangupClick(View view) {
        endCall(true);
    }

    private static void popHomeScreen() {
        if (UserHomeActivity.getInstance() != null && (FragmentNavigator.getTopFragment() instanceof VideoCallActiveFragment)) {
            UserHomeActivity.getInstance().onBackPressed();
        }
    }

    /**
     * Each event handler acts only when the consumed value is non-null and true, or for results,
     * when the pair's first value is true.
     */
    private void onCallConnecting(OneShotEvent event) {
        Boolean connecting = (Boolean) event.consume();
        if (connecting != null && connecting) {
            timeoutHandler.removeCallbacksAndMessages(null);
            // With repeats of zero, playSoundRepeated loops the clip, so this sound keeps playing
            // until another play request or the view is destroyed.
            playSound("connected.mp3", false);
            AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_CONNECTING_SCR_SHOWN);
        }
    }

    private void onCallConnected(OneShotEvent event) {
        Boolean connected = (Boolean) event.consume();
        if (connected != null && connected) {
            timeoutHandler.removeCallbacksAndMessages(null);
            playSound(null, false);

            // animateEnter is cleared before backing out so the screen closes without its enter
            // animation. The active-call analytics then carry the same "ftf" bundle used when the
            // screen was shown.
            animateEnter = false;
            isConnecting = false;
            getActivity().onBackPressed();

            AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_CONNECTING_SCR_CLOSE);

            Bundle ftfArgs = buildFtfArgs();
            AnalyticsTracker.logEventToAll(AnalyticsEvent.VIDEOCALL_ACTIVE_SCR_SHOWN, ftfArgs);
        }
    }

    private void onCallResult(OneShotEvent event) {
        Pair<Boolean, Boolean> result = (Pair<Boolean, Boolean>) event.consume();
        if (result != null && result.first) {
            timeoutHandler.removeCallbacksAndMessages(null);
            if (RemoteConfigManager.isFifteenSecRouletteTest())
                mediaViewModel.setPaused(false);

            // For call type 1, when checkRouletteBalance returns true, the busy screen is shown.
            // In every other case the call ends, and the pair's second value decides whether to go
            // back to home.
            if (callViewModel.getCallType() == 1 && inviteViewModel.checkRouletteBalance(false, VideoCallActiveFragment.channelKey)) {
                showBusyScreen();
            } else {
                endCall(result.second);
            }
        }
    }

    private void playRingback() {
        playSound("connected.mp3", true);
    }

    private void onAnswerTimeout() {
        if (RemoteConfigManager.isFifteenSecRouletteTest())
            mediaViewModel.setPaused(false);

        endCall(true);
    }

    private void onCancelClick(View button) {
        endCall(true);
    }

    private void onBusyTimeout() {
        endCall(true);
    }

    /**
     * Takes the busy screen's own handler so its 3-second auto-end is cancelled before the call is
     * ended by hand.
     */
    private void onBusyRetryClick(Handler timeoutHandler, View ignored) {
        timeoutHandler.removeCallbacksAndMessages(null);
        endCall(true);
    }

    private void showBusyScreen() {
        playSound(null, false);
        // Three plays of the busy tone: the first start plus two restarts from the completion
        // listener.
        playSoundRepeated("line_is_busy.mp3", false, 3);

        // A separate handler, so clearing timeoutHandler does not cancel the busy auto-end after
        // 3000 ms.
        Handler busyTimeoutHandler = new Handler(Looper.getMainLooper());
        busyTimeoutHandler.postDelayed(this::onBusyTimeout, 3000);

        binding.connectStatus.setText(R.string.str_video_call_busy);
        binding.connectStatusDesc.setVisibility(View.GONE);
        binding.lineIsBusyButton.setVisibility(View.VISIBLE);
        binding.connectionProgressBar.setVisibility(View.GONE);
        binding.lineIsBusyButton.setOnClickListener(v -> onBusyRetryClick(busyTimeoutHandler, v));

        AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_BUSY_SCR_SHOWN);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Scoped to the activity, so these view models are the same instances that other fragments
        // in this activity use.
        callViewModel = new ViewModelProvider(getActivity()).get(VideoCallViewModel.class);
        inviteViewModel = new ViewModelProvider(getActivity()).get(BillingViewModel.class);
        mediaViewModel = new ViewModelProvider(getActivity()).get(MatchViewModel.class);

        // After recreation, the other user is reloaded from the database by the id stored in
        // onSaveInstanceState, and its media is loaded from the database too.
        if (savedInstanceState != null) {
            if (otherUser == null && savedInstanceState.containsKey("other_user_id")) {
                OtherUser user = Model.load(OtherUser.class, savedInstanceState.getLong("other_user_id", 0L));
                if (user != null) {
                    user.loadMediaFromDb();
                    otherUser = user;
                }
            }
            inviteType = savedInstanceState.getInt(INVITE_TYPE, inviteType);
            channelId = savedInstanceState.getString(CHANNEL_ID, channelId);
        }
        AnalyticsTracker.logEventToAll(AnalyticsEvent.VIDEOCALL_OUT_SCR_SHOWN, buildFtfArgs());

        // Every 1000 ms the progress bar resets to 0 and animates to 100 over 1000 ms, then
        // reschedules itself. It stops only when onDestroyView clears animationHandler.
        animationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                binding.connectionProgressBar.setProgressPercentage(0, false);
                binding.connectionProgressBar.setAnimationLength(1000);
                binding.connectionProgressBar.setProgressPercentage(100, true);
                animationHandler.postDelayed(this, 1000);
            }
        }, 1000);

        // Observed with the view lifecycle owner so the handlers stop receiving events once the
        // view is destroyed.
        callViewModel.connectingEvent.observe(getViewLifecycleOwner(), this::onCallConnecting);
        callViewModel.callStartedEvent.observe(getViewLifecycleOwner(), this::onCallConnected);
        callViewModel.inviteResultEvent.observe(getViewLifecycleOwner(), this::onCallResult);

        // Ringback starts 700 milliseconds after the view is created, on timeoutHandler, so
        // endCall and onDestroyView cancel it.
        timeoutHandler.postDelayed(this::playRingback, 700);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the current player and cancels every pending ringback, timeout, and animation
        // callback.
        playSound(null, false);
        timeoutHandler.removeCallbacksAndMessages(null);
        animationHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public StartRouletteVideoCallBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return StartRouletteVideoCallBinding.inflate(inflater, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A file name of null only stops and releases the current player.
        playSound(null, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        applyStatusBarStyle();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Only the database id is saved; onCreateView rebuilds the user from it. saveMedia is
        // called first when the id is still null.
        if (otherUser != null) {
            if (otherUser.getId() == null)
                otherUser.saveMedia();
            bundle.putLong("other_user_id", otherUser.getId());
        }
        bundle.putInt(INVITE_TYPE, inviteType);
        bundle.putString(CHANNEL_ID, channelId);
    }


    public void playSound(String fileName, boolean looping) {
        playSoundRepeated(fileName, looping, 0);
    }

    /**
     * With repeats above zero, a completion listener restarts the clip until it has played that
     * many times. For example, with 3, a counter at 0 restarts and becomes 1, then at 1 restarts
     * and becomes 2, then at 2 stops: three plays in total. With repeats of zero the clip loops
     * whatever the looping argument is. Any failure, such as a missing asset, is only printed, and
     * the screen goes on without sound.
     */
    public void playSoundRepeated(String fileName, boolean looping, int repeats) {
        try {
            // A player that is currently playing is stopped, and any existing player is released
            // before the new instance below replaces it.
            if (player != null) {
                if (player.isPlaying())
                    player.stop();
                player.release();
                player = null;
            }
            if (fileName != null) {
                player = new android.media.MediaPlayer();
                AssetFileDescriptor descriptor = getActivity().getAssets().openFd(fileName);
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                // The descriptor can be closed once setDataSource has taken its offset and length.
                // prepare then runs synchronously before start.
                descriptor.close();
                player.prepare();
                player.setVolume(1f, 1f);
                if (repeats > 0) {
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        int played = 0;

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (played < (repeats - 1)) {
                                mp.start();
                                played++;
                            }
                        }
                    });
                } else {
                    player.setLooping(true);
                }
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (otherUser == null)
            return;

        Glide.with(this)
                .load(otherUser.getSmallAvatarUrl())
                .transform(new CircledBitmapTransformation())
                .into(binding.videocallAvatar);

        // An age of 18 or more is appended, so 25 gives "Name, 25". Lower ages show the name
        // alone.
        String age = otherUser.age >= 18 ? (", " + otherUser.age) : "";
        binding.userName.setText(otherUser.userName + age);

        // A configured dial time outside 5 to 60 seconds falls back to 7. Under the fifteen-second
        // test, 10 gives a 10000 ms timeout and an out-of-range 90 gives 7000 ms. Without the test
        // the timeout is always 30000 ms.
        int callTimer = RemoteConfigManager.fifteenSecRouletteDialTimeout();
        if (callTimer < 5 || callTimer > 60)
            callTimer = 7;

        int callTimeout = RemoteConfigManager.isFifteenSecRouletteTest() ?
                callTimer * 1000 : 30000;

        timeoutHandler.postDelayed(this::onAnswerTimeout, callTimeout);
        binding.cancelCallButton.setOnClickListener(this::onCancelClick);

        if (RemoteConfigManager.isFifteenSecRouletteTest()) {
            isConnecting = false;
        }
    }

    @Override
    public void releaseResources() {
    }

    public void setOtherUser(AbstractUser otherUser) {
        this.otherUser = otherUser;
    }

    public void setInviteType(int type) {
        this.inviteType = type;
    }

    @Override
    public void onInsetsApplied(WindowInsetsCompat insetsCompat) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.cancelCallButton.getLayoutParams();
        // Keeps the cancel button 10 dp below the top system inset.
        params.topMargin = topInset + ChocoApplication.getInstance().dpToPx(10);
    }

    @Override
    public boolean shouldShowMenu() {
        if (isConnecting) {
            setupButtons();
            return false;
        } else {
            return true;
        }
    }
}
