package com.dalsavel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ProgressBar;

import androidx.lifecycle.ViewModelProvider;

import com.activeandroid.sebbia.app.Application;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.backend.LongPollingClientService;
import com.dalsavel.data.ChatMessage;
import com.dalsavel.data.user.OtherUser;
import com.dalsavel.data.user.User;

import app.billing2.BillingViewModel;
import app.core.OneShotEvent;
import app.core.RemoteConfigManager;
import app.ftf.BaseFragment;
import app.ftf.FtfFragment;
import app.navigation.AppConfig;
import app.navigation.Navigator;
import app.navigation.VideoCallStarter;
import app.navigation2.FragmentNavigator;
import app.navigation2.NavigationTag;
import app.profile.AddMediaFragment;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import api.ApiResult;

import app.videocall.VideoCallViewModel;

import chat.ChatViewModel;

import photo.BaseActivity;

import ui.chat.ChatFragment;
import ui.chat.ContactsFragment;
import ui.roulette.RouletteFragment;

import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The home screen: hosts the tab screens and overlays, the bottom navigation and the long-polling
 * connection, and routes the push or incoming call that opened it.
 */
public class UserHomeActivity extends BaseActivity {

    /**
     * The running home activity. Only this same instance clears it in onDestroy, so a newer one is
     * never cleared by an older one.
     */
    private static UserHomeActivity instance;

    public static int newMessagesCount = 0;
    public static int topInset = 0;
    public static int bottomInset = 0;
    public static String fcmToken = null;

    // Push that opened the app (set from the intent, or by AfterPushLauncher while running)
    public boolean isStartedFromNotification = false;
    public int callType = 0;
    public long pushSenderId = 0;
    private String pushChannel = null;
    private boolean answeredByNotification = false;

    // Run once when the server reports the session as unauthorized
    public Runnable logoutTask;

    public View rulesOverlay;
    public ViewGroup overlayContainer;
    public View overlayContainerBack;

    private View profileRoot;
    private View snackbarAnchor;
    private ProgressBar uploadProgress;
    private BottomNavigationView bottomNavigation;
    private View coinOffer;
    private boolean tabsOpened = false;

    private final TabsController tabsController = new TabsController();
    private LongPollingClientService longPollingService;
    private final Observer longPollingObserver = (observable, data) -> onLongPollingData(data);

    public static UserHomeActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_user_home);

        profileRoot = findViewById(R.id.profile_root);
        overlayContainer = findViewById(R.id.overlay_container);
        overlayContainerBack = findViewById(R.id.overlay_container_back);
        rulesOverlay = findViewById(R.id.rules_overlay);
        snackbarAnchor = findViewById(R.id.snackbar_anchor);
        uploadProgress = findViewById(R.id.upload_progress);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        coinOffer = findViewById(R.id.coin_offer);
        coinOffer.setOnClickListener(this::onCoinOfferClicked);
        findViewById(R.id.home_root).setOnApplyWindowInsetsListener(this::onApplyInsets);

        // Extras are only stored here; onResume opens the push.
        readPushExtras(getIntent());
        // The restart is posted to the main thread, whatever thread runs logoutTask.
        logoutTask = () -> ChocoApplication.mainHandler.post(this::restartFromSplash);

        AppConfig.setupBottomNavigation(bottomNavigation);
        new ViewModelProvider(this).get(ChatViewModel.class).userText.observe(this, this::openChat);
        new ViewModelProvider(this).get(BillingViewModel.class).subscriptionResultLiveData.observe(this, this::onSubscriptionResult);
        new ViewModelProvider(this).get(BillingViewModel.class).subscriptionOpenLiveData.observe(this, this::onSubscriptionOpen);
        new ViewModelProvider(this).get(BillingViewModel.class).insufficientBalanceLiveData.observe(this, this::onInsufficientBalance);

        // The settings outlive the activity, so onDestroy removes this observer again.
        ChocoApplication.getInstance().getAppSettings().addObserver(longPollingObserver);
        startLongPolling();

        ChocoApplication.getInstance().checkSubscription();
        // After a log-in the splash opens home at once, with the empty user that authorize left
        User user = ChocoApplication.getInstance().getDataManager().getCurrentUser();
        // A uid of 0 marks the empty user; the real user is loaded off the main thread.
        if (user != null && user.uid == 0) {
            Application.executorService.execute(() -> ChocoApplication.getInstance().getDataManager().loadCurrentUser(true));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current, and onResume, which follows, opens the new push.
        setIntent(intent);
        readPushExtras(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The story camera starts its video preview from here (1010); the result goes to the screen on top
        if (requestCode == 1010 && FragmentNavigator.getTopFragment() != null) {
            FragmentNavigator.getTopFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tab screens can only be shown once the activity is started
        if (!tabsOpened) {
            tabsOpened = true;
            AppConfig.selectMenuItemById(AppConfig.selectedItemId);
        }
        AppConfig.updateBadgeVisibility();
        // Push extras read in onCreate or onNewIntent are acted on here, once the activity is
        // resumed.
        if (isStartedFromNotification) {
            openPush();
        }
    }

    @Override
    protected void onDestroy() {
        ChocoApplication.getInstance().getAppSettings().deleteObserver(longPollingObserver);
        // A newer instance may already have replaced this one, and then it is left as it is.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        FragmentNavigator.handleBackPress(this);
    }

    // The subscribe buttons of my profile and the settings open the subscription screen
    private void onSubscriptionOpen(OneShotEvent<Pair<Boolean, String>> event) {
        Pair<Boolean, String> open = event.consume();
        // A false first opens nothing; second is passed on to the screen.
        if (open != null && open.first) {
            Navigator.showBuySubscriptionVip(FragmentNavigator.getTopFragment(), open.second);
        }
    }

    // The coin buttons, and a balance too low for a call or a gift, open the coin store
    private void onInsufficientBalance(OneShotEvent<Pair<Boolean, String>> event) {
        Pair<Boolean, String> open = event.consume();
        if (open != null && open.first) {
            new ViewModelProvider(this).get(BillingViewModel.class).purchaseWithCredits(FragmentNavigator.getTopFragment(), open.second);
        }
    }

    // The reward prompt (after sign-up, or the daily reward block of my profile) opens the daily reward
    private void onSubscriptionResult(OneShotEvent<Pair<Boolean, String>> event) {
        Pair<Boolean, String> result = event.consume();
        // The daily reward opens only while the daily reward test is on in remote config.
        if (result != null && result.first && RemoteConfigManager.isDailyRewardTest()) {
            Navigator.showDailyReward(FragmentNavigator.getTopFragment(), result.second);
        }
    }

    private WindowInsets onApplyInsets(View view, WindowInsets insets) {
        // The insets are returned without being consumed, so child views still receive them.
        topInset = insets.getSystemWindowInsetTop();
        bottomInset = insets.getSystemWindowInsetBottom();
        AppConfig.setBottomMargin(bottomInset);
        return insets;
    }

    private void readPushExtras(Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        // Only intents flagged isStartedFromNotification are read; any other intent leaves the
        // push fields unchanged.
        if (extras == null || !extras.getBoolean("isStartedFromNotification")) {
            return;
        }
        isStartedFromNotification = true;
        callType = extras.getInt("type");
        String sender = extras.getString("sender");
        try {
            // A missing, empty or non-numeric sender becomes 0, and openPush then opens no call.
            pushSenderId = sender != null && !sender.isEmpty() ? Long.parseLong(sender) : 0L;
        } catch (NumberFormatException ex) {
            pushSenderId = 0L;
        }
        pushChannel = extras.getString("channel");
        answeredByNotification = extras.getBoolean("answeredbynotification");
    }

    /**
     * Type 17 answers the incoming video call, type 1 (message) opens the messages tab.
     */
    private void openPush() {
        // The flag is cleared first, so each push opens only once, however often onResume runs.
        isStartedFromNotification = false;
        // A call push needs both a channel and a sender; without them nothing opens.
        if (callType == 17 && pushChannel != null && pushSenderId != 0) {
            openIncomingCall(pushSenderId, pushChannel, answeredByNotification);
        } else if (callType == 1) {
            AppConfig.selectMenuItemById(R.id.action_messages);
        }
        pushChannel = null;
        answeredByNotification = false;
    }

    /**
     * Opens the chat with the user a screen asked for (contact list, profile, match).
     */
    private void openChat(OneShotEvent<Pair<OtherUser, String>> event) {
        // A null event, or one consume() gives null for, is skipped.
        Pair<OtherUser, String> userText = event == null ? null : event.consume();
        if (userText == null || userText.first == null) {
            return;
        }
        ChatFragment chat = new ChatFragment();
        chat.setOtherUser(userText.first);
        FragmentNavigator.navigateTo(this, chat, NavigationTag.OPEN_CHAT_TAG, false);
    }

    /**
     * A new message from the long poll goes to the open chat and the contact list.
     */
    private void onMessageEvent(JSONObject event) {
        OtherUser sender = new OtherUser();
        sender.updateFromJson(event.optJSONObject("user"));
        // the contact list counts this message itself
        sender.newMessageCount = 0;
        ChatMessage message = new ChatMessage();
        message.otherUser = sender;
        message.sent = true;
        message.parseFromJson(event.optJSONObject("message"));
        // a sender new to the contact list shows this as her last message
        sender.lastChatMessage = message;
        new ViewModelProvider(this).get(ChatViewModel.class).selectMessage(message);
    }

    private void openIncomingCall(long senderId, String channel, boolean autoStart) {
        VideoCallViewModel callViewModel = new ViewModelProvider(this).get(VideoCallViewModel.class);
        // The caller's profile is loaded off the main thread; if the load fails, no call screen
        // opens.
        Application.executorService.execute(() -> {
            OtherUser caller = new OtherUser();
            caller.uid = senderId;
            ApiResult result = ChocoApplication.getInstance().getDataManager().loadOtherUser(caller);
            if (result.success) {
                // autoStart is the answered-by-notification flag for a push and false for a call
                // from the long poll.
                VideoCallStarter.startOutgoingCall(caller, channel, callViewModel, autoStart);
            }
        });
    }

    /**
     * Connects to the long-polling server named by the app config, loading the config first when
     * it has not arrived yet. The connection follows this activity's start and stop.
     */
    private void startLongPolling() {
        // The posted retry comes back here; an existing service or a closing activity stops it.
        if (longPollingService != null || isFinishing() || isDestroyed()) {
            return;
        }
        if (ChocoApplication.longPollingUrl == null || ChocoApplication.longPollingUrl.isEmpty()) {
            // Without a URL, the config is loaded off the main thread and the start is tried once
            // more; if the config still has no URL, it stops there.
            Application.executorService.execute(() -> {
                ChocoApplication.getInstance().getDataManager().loadAppConfig();
                if (ChocoApplication.longPollingUrl != null && !ChocoApplication.longPollingUrl.isEmpty()) {
                    ChocoApplication.mainHandler.post(this::startLongPolling);
                }
            });
            return;
        }
        longPollingService = new LongPollingClientService(getLifecycle());
        getLifecycle().addObserver(longPollingService);
    }

    /**
     * Long-polling reply: the unread counter and incoming video calls.
     */
    private void onLongPollingData(Object data) {
        try {
            // data is read through its string form; anything that is not JSON is logged and
            // dropped.
            JSONObject json = new JSONObject(String.valueOf(data));
            JSONObject counters = json.optJSONObject("counters");
            if (counters != null) {
                // A reply without the counter keeps the current newMessagesCount.
                AppConfig.setUnreadCount(counters.optInt("new_message_counter", newMessagesCount));
            }
            JSONArray events = json.optJSONArray("events");
            for (int i = 0; events != null && i < events.length(); i++) {
                JSONObject event = events.optJSONObject(i);
                // optString turns numbers into text, so a numeric 17 in the JSON matches as well.
                if (event != null && "17".equals(event.optString("type")) && "videocall".equals(event.optString("event"))) {
                    openIncomingCall(event.optLong("sender"), event.optString("channel"), false);
                } else if (event != null && "1".equals(event.optString("type")) && event.optJSONObject("message") != null) {
                    onMessageEvent(event);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The session was refused (banned, deleted or signed out): the splash authorizes again and
     * opens the screen that fits.
     */
    private void restartFromSplash() {
        resetCallState();
        ChocoApplication.initialized = false;
        ChocoApplication.getInstance().setApplicationStatus(0);
        Intent intent = new Intent(this, SplashActivity.class);
        // CLEAR_TASK together with NEW_TASK ends every activity of the task, this one included.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public View getProfileRoot() {
        return profileRoot;
    }

    public View getSnackbarAnchor() {
        return snackbarAnchor;
    }

    // The floating coin offer on the home screen
    public void setCoinOfferVisible(boolean visible) {
        coinOffer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // A tap expands the offer into the special offer over the screen on top
    private void onCoinOfferClicked(View view) {
        AnalyticsTracker.logEvent(AnalyticsEvent.MAIN_SCR_OFFER_EXPAND_OPEN);
        Navigator.showCoinsOfferPromo(FragmentNavigator.getTopFragment(), "main_scr_offer");
    }

    public void setBottomBarHidden(boolean hidden) {
        AppConfig.setBarVisible(!hidden, true);
    }

    public void toggleBottomBar(boolean visible) {
        AppConfig.setBarVisible(visible, false);
    }

    /**
     * Marks the tab that owns the fragment as selected without navigating again.
     */
    public void selectBottomTab(BaseFragment fragment) {
        // A null fragment, or no navigation bar, leaves the selection as it is.
        if (fragment == null || bottomNavigation == null) {
            return;
        }
        int itemId;
        if (fragment instanceof FtfFragment) {
            itemId = R.id.action_game;
        } else if (fragment instanceof ContactsFragment) {
            itemId = R.id.action_messages;
        } else if (fragment instanceof RouletteFragment) {
            itemId = R.id.action_roulette;
        } else if (fragment instanceof AddMediaFragment) {
            itemId = R.id.action_my_profile;
        } else if (fragment.useBottomPadding) {
            itemId = R.id.action_search;
        } else {
            // Screens without bottom padding keep the tab that is selected now.
            return;
        }
        MenuItem item = bottomNavigation.getMenu().findItem(itemId);
        if (item != null) {
            AppConfig.selectedItemId = itemId;
            AppConfig.selectMenuItem(item, false);
        }
    }

    public void refreshState() {
        AppConfig.updateBadgeVisibility();
        BaseFragment top = FragmentNavigator.getTopFragment();
        // Only screens with bottom padding change the tab selection.
        if (top != null && top.useBottomPadding) {
            selectBottomTab(top);
        }
    }

    /**
     * Back on a tab screen (nothing left on the back stack) leaves the app; the home stays.
     */
    public void exitOnBack(boolean exitAnimation, int stackCount) {
        // Both stacks must be empty to leave. The task moves to the back and this activity is not
        // finished.
        if (stackCount == 0 && FragmentNavigator.getBackStack().isEmpty()) {
            moveTaskToBack(true);
        } else if (exitAnimation && stackCount > 0) {
            // the navigator leaves an animated pop to the fragment back stack
            getSupportFragmentManager().popBackStack();
        }
    }

    public TabsController getTabsController() {
        return tabsController;
    }

    public void syncMessages() {
        BaseFragment messages = AppConfig.getMessagesFragment();
        // AppConfig must give a ContactsFragment here, or the cast fails; only an added fragment
        // refreshes.
        if (messages.isAdded()) {
            ((ContactsFragment) messages).refreshContacts(false);
        }
    }

    public void resetCallState() {
        // Every push field is cleared, so the next onResume opens nothing.
        isStartedFromNotification = false;
        callType = 0;
        pushSenderId = 0;
        pushChannel = null;
        answeredByNotification = false;
    }

    public void setUploadProgress(float percent) {
        // The work is posted to the main thread, so this may be called from any thread.
        ChocoApplication.mainHandler.post(() -> {
            uploadProgress.setProgress((int) percent);
            // The percent is truncated, so 99.9 shows as 99. Zero or less hides the bar, and 100
            // leaves it showing.
            if (percent <= 0f) {
                uploadProgress.setVisibility(View.GONE);
            }
        });
    }

    public void showUploadProgress() {
        // The bar is reset to 0 before it is shown, so a new upload starts from empty.
        ChocoApplication.mainHandler.post(() -> {
            uploadProgress.setProgress(0);
            uploadProgress.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Refreshes the bottom tabs for the screen on top: its tab selected, the unread badge.
     */
    public class TabsController {
        public void refresh() {
            refreshState();
        }
    }
}
