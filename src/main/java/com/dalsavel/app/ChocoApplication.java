/*
 * Process-wide Android application object that holds the singleton, shared static state (server
 * dictionaries, display metrics, status flags, keyboard heights) and helpers for toasts,
 * snackbars, soft keyboard, dates and HTTP clients. onCreate runs first in every process: it
 * records the locale and API address and, in the main process, measures the display and hands
 * slower SDK setup, cache creation, the cached dictionaries and the worker-thread start to
 * executorService. init2 is called later: it waits for the database, starts four server fetches
 * through the lazily built ServerApi and sets the application status from whether a current user
 * exists. Several helpers (isPortrait, dpToPx, getActionBarSize) read displayMetrics and so need
 * initDisplayMetrics to have run first.
 */
package com.dalsavel.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.activeandroid.sebbia.app.Application;
import com.activeandroid.sebbia.query.Delete;
import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nabinbhandari.android.permissions.PermissionsActivity;
import com.dalsavel.backend.image.ImageLoaderHelper;
import com.dalsavel.data.ChatMessage;
import com.dalsavel.data.Photo;
import com.dalsavel.data.user.AbstractUser;
import com.dalsavel.data.user.OtherUser;
import com.dalsavel.data.user.User;
import com.dalsavel.ui.activity.SplashActivity;
import com.dalsavel.ui.activity.UserHomeActivity;
import com.dalsavel.view.customsnackbar.Snackbar;

import app.core.AppPreferences;
import app.core.PersistentCookieManager;
import app.core.RemoteConfigManager;

import app.api.ServerApi;
import app.api.LongPollingObservable;

import analytics.AnalyticsTracker;

import app.billing.BillingManager;

import app.navigation.Navigator;

import app.ftf.CamMicPermissionFragment;

import videocache.VideoCacheFactory;

import io.agora.openlive.model.WorkerThread;

import java.net.CookiePolicy;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import api.ApiResult;
import model.MediaItem;

import callback.PhotoCallback;

import emoji.EmojiRegistry;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.request.transition.Transition;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Extends the database library's Application class, whose static dbIsInitialized flag is what
 * init2 polls before doing any work.
 */
public class ChocoApplication extends com.activeandroid.sebbia.app.Application {
    /**
     * Handler that allows us to post tasks on the UI thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled from a string resource at the start of onCreate, in every process.
     */
    public static String apiUrl = "";
    public static boolean playServicesAvailable = false;
    public static String deviceId = null;
    public static boolean debugMode = false;
    /**
     * The three dictionaries start as empty objects and are replaced, not edited, by onCreate's
     * background task when a cached copy exists in preferences.
     */
    public static JSONObject constantDictionary = new JSONObject();
    public static JSONObject profileDictionary = new JSONObject();
    public static JSONObject giftsDictionary = new JSONObject();

    /**
     * Null until initDisplayMetrics runs, which onCreate calls only in the main process;
     * isPortrait, dpToPx and getActionBarSize dereference it without a check.
     */
    public static DisplayMetrics displayMetrics;

    /**
     * Set as soon as saveKeyboardHeight queues the save for that orientation, before the
     * preferences write has actually run.
     */
    public static boolean portraitKeyboardSaved = false;
    public static boolean landscapeKeyboardSaved = false;

    public static boolean isTablet = false;
    public static double deviceDiagonalInches = 0;
    /**
     * Cleared by the constructor and set at the end of init2; after that, init2 returns the
     * current status without repeating the waits and fetches.
     */
    public static boolean initialized = false;
    public static boolean extraFlag = false;
    public static boolean splashStarted = false;
    public static boolean pushDisabled = false;
    // Startup offers and the intro prompts are shown once per app session
    public static boolean showStartupOffers = true;
    public static boolean introPending = true;
    // Long-polling endpoint and key given by the server
    public static String longPollingUrl = "";
    public static String longPollingKey = "";
    private boolean profileSyncNeeded = false;

    /**
     * Written only through setAuthenticated and read through isAuthenticated.
     */
    private final AtomicBoolean authenticated = new AtomicBoolean();

    /**
     * Starts at 0. init2 sets 1 or 2 depending on whether a current user exists,
     * setAuthenticated(true) sets 2, and setAuthenticated(false) turns any status of 2 or more
     * into 4.
     */
    private final AtomicInteger applicationStatus = new AtomicInteger(0);

    public static Locale locale;
    public static Configuration configuration;
    private boolean updating = false;
    public static String packageName = "com.video18.dating";
    /**
     * Wall-clock time of the most recent setUpdating call, whether it set or cleared the flag.
     */
    public long lastUpdateMillis = 0;

    /**
     * Last heights per orientation; saveKeyboardHeight fills them before queuing the write, and
     * loadKeyboardHeight refreshes them from preferences.
     */
    private int portraitKeyboardHeight = 0;
    private int landscapeKeyboardHeight = 0;
    /**
     * Contains OKHttp client instance.
     */
    private static OkHttpClient okHttpClient;

    private static boolean sessionFlag = false;

    /**
     * Returns the object stored by the constructor, so static callers such as performPhotoAction
     * and sendUserInfo can reach it even before onCreate has finished.
     */
    public static ChocoApplication getInstance() {
        return instance;
    }
    /**
     * Instance of provider.
     */
    public ServerApi dataManager;
    /**
     * Created and started lazily by startWorkerThread, guarded by this object's monitor.
     */
    private WorkerThread workerThread;
    /**
     * Built lazily by getAppSettings under the same monitor.
     */
    private LongPollingObservable appSettings;
    /**
     * Assigned only inside onCreate's background task, so it stays null until that task reaches
     * it, and in any process other than the main one.
     */
    public VideoCacheFactory httpCache;

    /**
     * Instance of application.
     */
    private static ChocoApplication instance;


    /**
     * Runs before onCreate; it publishes the instance and clears initialized so that the first
     * init2 call does the full work.
     */
    public ChocoApplication() {
        super();
        timber.log.Timber.tag("TEST").d("*** ChocoApplication started %s", this);
        initialized = false;
        instance = this;
        setUp();
    }

    public static long getUtcTimeMillis() {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();

        int msOffset = tz.getRawOffset();
        if (tz.inDaylightTime(new Date())) {
            msOffset += tz.getDSTSavings();
        }
        int minOffset = msOffset / 1000 / 60;

        int hrs = minOffset / 60;
        int min = minOffset % 60;

        cal.add(Calendar.HOUR_OF_DAY, -hrs);
        cal.add(Calendar.MINUTE, -min);

        return cal.getTime().getTime();
    }


    /**
     * Synchronous initialization: waits for the database, starts loading the dictionaries
     * and settings, and returns the application status.
     */
    public int init2() {
        if (initialized) {
            return getApplicationStatus();
        }
        // Blocks the calling thread, checking every 200 ms, until the database library reports it
        // is ready; nothing below runs before that.
        while (!Application.dbIsInitialized) {
            try {
                Thread.sleep(200);
            } catch (Exception ex) {
            }
        }
        timber.log.Timber.tag("TEST").d("*** ChocoApplication.init() started");
        long ts = System.currentTimeMillis();
        timber.log.Timber.tag("TEST").i("init() getApplicationStatus():%s", getApplicationStatus());
        timber.log.Timber.tag("TEST").d("about to call getConstantDictionaryAsync()");
        // init2 uses no value returned by these four calls; the status set below depends only on
        // getCurrentUser.
        getDataManager().loadAppConfigAsync();

        timber.log.Timber.tag("TEST").d("about to call getProfileDictionaryAsync()");
        getDataManager().fetchProfileConfigAsync();

        timber.log.Timber.tag("TEST").d("about to call getSettingsAsync()");
        getDataManager().fetchSettingsAsync();

        timber.log.Timber.tag("TEST").d("about to call getGiftsDictionaryAsync()");
        getDataManager().fetchGiftsAsync();


        User user = getDataManager().getCurrentUser();
        timber.log.Timber.tag("TEST").d("Settings.getUser(this) %s", user);
        // Example: a stored user gives status 2; no stored user gives 1.
        setApplicationStatus(user != null ? 2 : 1);


        timber.log.Timber.tag("TEST").d("*** ChocoApplication.init() completed in " + (System.currentTimeMillis() - ts) + " ms, status " + applicationStatus);

        initialized = true;
        return applicationStatus.get();
    }

    /**
     * Builds a new client on every call, unlike getHttpClient's shared one. It uses a 15 s connect
     * timeout, a 40 s read timeout, no HTTP cache, and cookies kept in the shared persistent
     * cookie manager, whose policy is first set to accept all. Being static synchronized, it
     * shares the class lock with getHttpClient.
     */
    public static synchronized OkHttpClient createHttpClient() {

        PersistentCookieManager.getInstance().setCookiePolicy(CookiePolicy.ACCEPT_ALL);

        int timeOut = 15 * 1000;
        OkHttpClient ok = new OkHttpClient.Builder()
                .connectTimeout(timeOut, TimeUnit.MILLISECONDS)
                .readTimeout(40 * 1000, TimeUnit.MILLISECONDS)
                .cookieJar(new JavaNetCookieJar(PersistentCookieManager.getInstance()))
                .cache(null)
                .build();

        return ok;
    }

    /**
     * The first call blocks until the new worker signals ready; later calls return the same
     * instance.
     */
    public synchronized WorkerThread getWorkerThread() {
        startWorkerThread();
        return workerThread;
    }

    public synchronized void startWorkerThread() {
        try {
            // If the constructor throws, the field stays null, getWorkerThread returns null and
            // the next call tries again.
            if (workerThread == null) {
                workerThread = new WorkerThread(this);
                workerThread.start();
                workerThread.waitForReady();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Uses displayMetrics as last filled by initDisplayMetrics; a square screen counts as
     * landscape because the comparison is strict.
     */
    public boolean isPortrait() {
        return displayMetrics.heightPixels > displayMetrics.widthPixels;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public boolean isUpdating() {
        return updating;
    }

    public boolean isSessionFlag() {
        return sessionFlag;
    }

    /**
     * Example: ("Anna", " liked you", RED) gives chars 0–4 bold and chars 4–14 red. Neither
     * argument may be null.
     */
    public SpannableStringBuilder buildStyledText(String boldText, String colouredText, int color) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(boldText + colouredText);
        ssb.setSpan(
                new StyleSpan(Typeface.BOLD),
                0,
                boldText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.setSpan(
                new ForegroundColorSpan(color),
                boldText.length(),
                boldText.length() + colouredText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Runs on the executor. It makes the server call chosen by the menu id, then reports back
     * through mainHandler, posting success with a 10 ms delay and failure immediately. Any other
     * action id keeps the initial result built with code -1, which goes through the same success
     * check.
     */
    private static void performPhotoAction(int action, final MediaItem photo, final PhotoCallback callback) {
        ApiResult result = new ApiResult(-1, "", null);

        final int ACTION_DELETE_PHOTO = com.video18.dating.R.id.manage_photo_menu_delete_photo;
        final int ACTION_MAKE_PRIMARY_PHOTO = com.video18.dating.R.id.manage_photo_menu_set_as_main_photo;
        switch (action) {
            case ACTION_DELETE_PHOTO: {
                result = ChocoApplication.getInstance().getDataManager().deletePhoto(photo);
                break;
            }
            case ACTION_MAKE_PRIMARY_PHOTO: {
                result = ChocoApplication.getInstance().getDataManager().setMainPhoto(photo);
                break;
            }
        }
        if (result.success) {
            if (callback != null) {
                mainHandler.postDelayed(() -> callback.onSuccess(), 10);
            }
        } else if (callback != null) {
            mainHandler.post(() -> callback.onFailure());
        }
    }

    /**
     * onStart runs on the caller's thread before the work is queued; onSuccess or onFailure later
     * arrives on the main thread through performPhotoAction. A null callback only skips the
     * notifications.
     */
    public void executePhotoAction(int action, MediaItem photo, PhotoCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        executorService.execute(() -> performPhotoAction(action, photo, callback));
    }

    private static void onLightProcessStart() {
    }

    /**
     * Takes the window token from the activity's currently focused view; if no view has focus or
     * the view has no token, nothing is hidden. Errors are printed and swallowed.
     */
    public static void hideSoftInput(Activity activity, int flags) {
        if (activity == null)
            return;

        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null)
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), flags);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Like hideSoftInput, but takes the token from the given view whether or not it has focus; a
     * null view ends in the caught exception.
     */
    public static void hideSoftInputForView(Activity activity, int flags, View view) {
        if (activity == null)
            return;

        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && view.getWindowToken() != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), flags);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setUp() {
    }

    /**
     * The intent is started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
     * required. If no app handles the market link, the exception is swallowed and nothing opens.
     */
    public void openPlayStore() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.video18.dating"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void setApplicationStatus(int status) {
        applicationStatus.set(status);
    }

    /**
     * isPortrait decides which key of the "keyboard" preferences file gets the height. The field
     * is assigned before the write is queued because the background task reads the field, not a
     * captured value, so a second call before the task runs makes it write the newer height.
     */
    public void saveKeyboardHeight(int keyboardHeight) {
        if (isPortrait()) {
            this.portraitKeyboardHeight = keyboardHeight;
            executorService.execute(() -> savePortraitKeyboardHeight());
            portraitKeyboardSaved = true;
        } else {
            this.landscapeKeyboardHeight = keyboardHeight;
            executorService.execute(() -> saveLandscapeKeyboardHeight());
            landscapeKeyboardSaved = true;
        }
    }

    /**
     * Runs on the executor; apply() commits to disk asynchronously, and loadKeyboardHeight reads
     * the same key.
     */
    private void savePortraitKeyboardHeight() {
        SharedPreferences sp = getSharedPreferences("keyboard", Context.MODE_PRIVATE);
        sp.edit()
                .putInt("keyboardHeightPortrait", this.portraitKeyboardHeight)
                .apply();
    }

    private void saveLandscapeKeyboardHeight() {
        SharedPreferences sp = getSharedPreferences("keyboard", Context.MODE_PRIVATE);
        sp.edit()
                .putInt("keyboardHeightLandscape", this.landscapeKeyboardHeight)
                .apply();
    }

    /**
     * While PermissionsActivity.permissionHandler or CamMicPermissionFragment.permissionAction is
     * non-null, the preference is forced to true whatever enabled is; with both null it takes
     * enabled.
     */
    private static void applySkipIncomingPush(boolean enabled) {
        if (PermissionsActivity.permissionHandler == null && CamMicPermissionFragment.permissionAction == null) {
            AppPreferences.setSkipIncomingPush(enabled);
        } else {
            AppPreferences.setSkipIncomingPush(true);
        }
    }

    /**
     * Stamps lastUpdateMillis on every call, whether setting or clearing the flag.
     */
    public void setUpdating(boolean updating) {
        this.updating = updating;
        this.lastUpdateMillis = System.currentTimeMillis();
    }


    /**
     * The push preference is written on the executor, while the flag and status change at once.
     * Example: status 2 with authenticated false gives 4; status 1 stays 1; authenticated true
     * always sets 2, even over 4.
     */
    public void setAuthenticated(boolean authenticated) {
        executorService.execute(() -> applySkipIncomingPush(authenticated));
        this.authenticated.set(authenticated);
        if (!authenticated) {
            if (getApplicationStatus() >= 2) {
                setApplicationStatus(4);
            }
        } else {
            setApplicationStatus(2);
        }
    }

    public boolean isAuthenticated() {
        return authenticated.get();
    }

    /**
     * Adds the status bar height to the snackbar view's top padding and keeps the other three
     * paddings.
     */
    public void showSnackbar(AppCompatActivity activity, View layout, int dp, int message, String str) {
        Snackbar snackbar = Snackbar
                .make(activity, layout, dp, message, str, 0);
        snackbar.getView().
                setPadding(
                        snackbar.getView().getPaddingLeft(),
                        snackbar.getView().getPaddingTop() + getStatusBarHeight(activity),
                        snackbar.getView().getPaddingRight(),
                        snackbar.getView().getPaddingBottom());
        snackbar.show();
    }

    /**
     * Must run on the main thread; showToastWithDuration posts it there.
     */
    private void displayToast(String text, int duration) {
        Toast.makeText(ChocoApplication.this, text, duration).show();
    }

    /**
     * Hashes the string's bytes in the platform default charset and writes each digest byte as two
     * lowercase hex digits, 32 characters in all. Returns null only when MD5 is unavailable; a
     * null argument throws.
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns byte -1 into 255, which prints as "ff" instead of a
                // sign-extended "ffffffff"; byte 0x0A gives "a", which the loop pads to "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }


    public void showResToast(int resId) {
        showResToastWithDuration(resId, Toast.LENGTH_SHORT);
    }

    /**
     * An unknown resource id makes getText throw; the exception is printed and no toast appears.
     */
    public void showResToastWithDuration(int resId, int duration) {
        try {
            CharSequence str = getText(resId);
            showToastWithDuration(str.toString(), duration);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showToast(String text) {
        showToastWithDuration(text, Toast.LENGTH_SHORT);
    }

    /**
     * Any failure, including a missing current user, is swallowed, so nothing is sent.
     */
    public static void sendUserInfo(boolean isClient) {
        try {
            AbstractUser currentUser = ChocoApplication.getInstance().getDataManager().getCurrentUser();
            String userCountry = Navigator.getCountryCode(ChocoApplication.getInstance());
            AnalyticsTracker.setUserProperties(String.valueOf(currentUser.uid), currentUser.sexId, userCountry, isClient);
        } catch (Exception ex) {
        }
    }

    /**
     * The task fetches billing info off the main thread and may show a dialog on the home screen;
     * AsyncTask.execute must itself be called on the main thread.
     */
    public void checkSubscription() {
        new SubscriptionChecker(this).execute();
    }

    /**
     * Can be called from any thread. Null or blank text and negative durations are dropped, and
     * the toast itself is posted to the main handler.
     */
    public void showToastWithDuration(final String text, final int duration) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        if (duration < 0) {
            return;
        }
        mainHandler.post(() -> displayToast(text, duration));
    }

    /**
     * Rounds up, so any positive dp gives at least 1 px. Example: density 2.75 turns 2 dp into 5.5
     * and then 6.
     */
    public int dpToPx(int dp) {
        return (int) Math.ceil(dp * displayMetrics.density);
    }

    /**
     * Initialize metrics after application start.
     */
    public void initDisplayMetrics() {
        displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // getRealMetrics reports the full screen size, including areas used by system bars, not
        // just the app window.
        display.getRealMetrics(displayMetrics);

        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        ChocoApplication.isTablet = getResources().getBoolean(com.video18.dating.R.bool.is_tablet);
        // Example: 1080×1920 px at 400 dpi on both axes gives 2.7 × 4.8 in and a diagonal of about
        // 5.51 in.
        float widthInches = widthPixels / displayMetrics.xdpi;
        float heightInches = heightPixels / displayMetrics.ydpi;
        ChocoApplication.deviceDiagonalInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
        timber.log.Timber.tag("TEST").i("isTablet:" + isTablet + " deviceDiagonalInInch:" + deviceDiagonalInches);

    }


    /**
     * Lazily creates the single ServerApi under this object's lock, so concurrent first callers
     * get the same instance.
     */
    public synchronized ServerApi getDataManager() {
        if (dataManager == null) {
            dataManager = new ServerApi();
        }
        return dataManager;
    }

    /**
     * Returns 0 when the theme defines no action bar size; otherwise converts the dimension using
     * the captured displayMetrics.
     */
    public int getActionBarSize() {
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, displayMetrics);
        } else {
            return 0;
        }
    }


    public int getApplicationStatus() {
        return applicationStatus.get();
    }

    /**
     * Display metrics and the device id are set before onCreate returns. Remote config, crash
     * reporting, billing, the HTTP cache, image loader, cached dictionaries and the worker thread
     * are set up afterwards on executorService, so fields such as httpCache, playServicesAvailable
     * and the dictionaries are filled later. A process named with the ":light" suffix only queues
     * an empty hook.
     */
    @Override
    public void onCreate() {
        long ts = System.currentTimeMillis();
        timber.log.Timber.tag("TEST").d("*** ChocoApplication.onCreate() started %s", this);
        super.onCreate();
        locale = getResources().getConfiguration().locale;
        apiUrl = getString(com.video18.dating.R.string.BASE_SERVER_API_URL);

        if (isMainProcess()) {
            AnalyticsTracker.init(this);
            initDisplayMetrics();
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            timber.log.Timber.tag("TEST").i("ChocoApplication.android_id:%s", deviceId);
            timber.log.Timber.tag("TEST").i("getResources().getConfiguration().locale:%s", locale);
            timber.log.Timber.tag("TEST").i("current getResources().getConfiguration().locale:%s", getResources().getConfiguration().locale);

            // The steps in this block run one after another on a background thread, each starting
            // only when the one before it returns.
            executorService.execute(() -> {
                RemoteConfigManager.getInstance();
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

                // 0 is the success result of the availability check, so the flag becomes true only
                // when services are usable.
                playServicesAvailable = com.google.android.gms.common.GooglePlayServicesUtilLight.isGooglePlayServicesAvailable(ChocoApplication.this) == 0;

                BillingManager.connect(this);

                httpCache = new VideoCacheFactory(ChocoApplication.this, 256 * 1024 * 1024, 15 * 1024 * 1024);

                ImageLoaderHelper.getInstance();

                // A null cached entry keeps the empty default; the gifts JSON also feeds
                // EmojiRegistry. Any exception here skips the remaining steps, including the
                // worker-thread start.
                try {
                    String json = AppPreferences.getConstDictionary();
                    if (json != null) {
                        constantDictionary = new JSONObject(json);
                        timber.log.Timber.tag("TEST").i("Get constant dictionary from preferences");
                    }
                    json = AppPreferences.getProfileDictionary();
                    if (json != null) {
                        profileDictionary = new JSONObject(json);
                        timber.log.Timber.tag("TEST").i("Get profile dictionary from preferences");
                    }
                    json = AppPreferences.getGiftsDictionary();
                    if (json != null) {
                        giftsDictionary = new JSONObject(json);
                        EmojiRegistry.loadFromJson(giftsDictionary);
                        timber.log.Timber.tag("TEST").i("Get gifts dictionary from preferences");
                    }

                    // Starts the worker thread and blocks this background task until it is ready.
                    getWorkerThread();
                } catch (Exception ex) {
                }
            });
        } else if ((this.getPackageName() + ":light").equals(getProcessNameVL())) {
            executorService.execute(() -> onLightProcessStart());
        }

        timber.log.Timber.tag("TEST").d("*** ChocoApplication.onCreate() completed in " + (System.currentTimeMillis() - ts) + " ms");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        BillingManager.disconnectBilling();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Uses the platform's status_bar_height dimension when it resolves to a positive size.
     * Otherwise it falls back to a fixed value by density bucket: low 19, high 38, medium and
     * every other bucket 25, so an xxhdpi device without the resource gets 25. If displayMetrics
     * is null, the fallback's exception is caught and 0 is returned.
     */
    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        try {
            int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resId > 0) {
                result = activity.getResources().getDimensionPixelSize(resId);
            }
            if (result > 0) {
                return result;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            switch (ChocoApplication.displayMetrics.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    result = 19;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    result = 38;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                default:
                    result = 25;
            }
        } catch (Exception ex) {
            timber.log.Timber.tag("TEST").e(ex);
        }
        return result;
    }

    /**
     * Clears the current task so the splash screen starts a fresh stack, and adds the extra
     * init=true.
     */
    public Intent getSplashIntent() {
        Intent intent = new Intent(ChocoApplication.this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("init", true);

        return intent;
    }

    /**
     * Same task-clearing flags as getSplashIntent, without extras.
     */
    public Intent getHomeIntent() {
        Intent intent = new Intent(ChocoApplication.this, UserHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    /**
     * Loads the avatar with Glide and shows the snackbar in either outcome. On failure it uses
     * layoutId as given. On success it passes the bitmap to createCircleBitmap with avatarSizeDp
     * and avatarBorder, and uses the fixed circle_white_button drawable in place of layoutId. Both
     * paths attach the non-null click listeners, pad the top by the status bar height and swallow
     * any exception.
     */
    public static void showImageSnackbar(AppCompatActivity activity, View layout, int dp, int layoutId, String avatarUrl, SpannableString text, View.OnClickListener onClickListener1, View.OnClickListener onClickListener2, int avatarSizeDp, int avatarBorder) {
        // Glide.with throws for a destroyed activity, so this check has to come first.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Glide.with(activity).asBitmap().load(avatarUrl).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                // The activity may have finished while the image was loading, so each callback
                // checks it again.
                if (activity == null || activity.isFinishing() || layout == null) {
                    return true;
                }
                try {
                    Snackbar snackbar = Snackbar
                            .make(activity, layout, dp, layoutId, text, 0);
                    if (onClickListener1 != null) {
                        snackbar.setPrimaryClickListener(onClickListener1);
                    }
                    if (onClickListener2 != null) {
                        snackbar.setSecondaryClickListener(onClickListener2);
                    }
                    snackbar.getView().
                            setPadding(
                                    snackbar.getView().getPaddingLeft(),
                                    snackbar.getView().getPaddingTop() + getStatusBarHeight(activity),
                                    snackbar.getView().getPaddingRight(),
                                    snackbar.getView().getPaddingBottom());
                    snackbar.show();
                } catch (Exception ex) {

                }
                // Returning true marks the failure as handled, so Glide does not pass it on to the
                // target.
                return true;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                // Returning false lets the load continue to the target onResourceReady() callback below.
                return false;
            }
        }).into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (activity == null || activity.isFinishing() || layout == null) {
                    return;
                }
                try {
                    // 60 dp converted to pixels is passed as both the width and height arguments.
                    int size = ChocoApplication.getInstance().dpToPx(60);
                    Bitmap img = ImageLoaderHelper.getInstance().createCircleBitmap(resource, ChocoApplication.getInstance().dpToPx(avatarSizeDp), avatarBorder, size, size, null, Glide.get(ChocoApplication.getInstance()).getBitmapPool());

                    Snackbar snackbar = Snackbar
                            .make(activity, layout, dp, com.video18.dating.R.drawable.circle_white_button, text, 0);
                    snackbar.setImage(img);

                    if (onClickListener1 != null) {
                        snackbar.setPrimaryClickListener(onClickListener1);
                    }
                    if (onClickListener2 != null) {
                        snackbar.setSecondaryClickListener(onClickListener2);
                    }
                    snackbar.getView().
                            setPadding(
                                    snackbar.getView().getPaddingLeft(),
                                    snackbar.getView().getPaddingTop() + getStatusBarHeight(activity),
                                    snackbar.getView().getPaddingRight(),
                                    snackbar.getView().getPaddingBottom());
                    snackbar.show();
                } catch (Exception ex) {
                }
            }

            // Nothing to release: the target keeps no reference to the loaded bitmap.
            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });

    }

    public int getSmallPaddingPx() {
        return dpToPx(2);
    }

    /**
     * Reads the height for the current orientation from the keys saveKeyboardHeight writes and
     * caches it in the matching field; 0 means nothing has been saved. A read right after
     * saveKeyboardHeight can still return the old value because the write runs on the executor.
     */
    public int loadKeyboardHeight() {
        if (isPortrait()) {
            SharedPreferences sp = getSharedPreferences("keyboard", Context.MODE_PRIVATE);
            portraitKeyboardHeight = sp.getInt("keyboardHeightPortrait", 0);
            return portraitKeyboardHeight;
        } else {
            SharedPreferences sp = getSharedPreferences("keyboard", Context.MODE_PRIVATE);
            landscapeKeyboardHeight = sp.getInt("keyboardHeightLandscape", 0);
            return landscapeKeyboardHeight;
        }
    }

    public boolean isProfileSyncNeeded() {
        return profileSyncNeeded;
    }

    public void setProfileSyncNeeded(boolean profileSyncNeeded) {
        this.profileSyncNeeded = profileSyncNeeded;
    }

    /**
     * The flags go straight to toggleSoftInput; a null context does nothing.
     */
    public static void toggleKeyboard(Context context, int showFlags, int hideFlags) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(showFlags, hideFlags);
        }
    }

    /**
     * Lazily creates one LongPollingObservable under this object's lock; later calls reuse it.
     */
    public synchronized LongPollingObservable getAppSettings() {
        if (appSettings == null) {
            appSettings = new LongPollingObservable(this);
        }
        return appSettings;
    }

    /**
     * Deletes every row of the four tables in this order, each delete run separately on the
     * calling thread.
     */
    public static void clearDatabase() {
        new Delete().from(Photo.class).execute();
        new Delete().from(ChatMessage.class).execute();
        new Delete().from(OtherUser.class).execute();
        new Delete().from(User.class).execute();
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and locale; text that does not parse,
     * or null, gives null.
     */
    public static Date parseDateTime(String date) {
        SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date result = null;
        try {
            result = dateFormatLocal.parse(date);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Expects a numeric offset such as +0300 at the end of the text. The calendar is in UTC; an
     * empty string or unparsable text leaves it at the current time, and a null string throws.
     */
    public static Calendar parseIsoCalendar(String date) {
        Calendar localCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.getDefault());
        SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        if (!date.isEmpty()) {
            try {
                Date utcTime = dateFormatLocal.parse(date);
                utcTime.setHours(utcTime.getHours());
                localCalendar.setTime(utcTime);
            } catch (Exception ex) {
            }
        }
        return localCalendar;
    }

    /**
     * Same steps as parseIsoCalendar, but the pattern has no offset, so the text is read in the
     * default time zone before being stored in the UTC calendar.
     */
    public static Calendar parseDateCalendar(String date) {
        Calendar localCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.getDefault());
        SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        if (!date.isEmpty()) {
            try {
                Date utcTime = dateFormatLocal.parse(date);
                utcTime.setHours(utcTime.getHours());
                localCalendar.setTime(utcTime);
            } catch (Exception ex) {
            }
        }
        return localCalendar;
    }

    /**
     * Lazily builds one shared client with much shorter timeouts than createHttpClient (2 s
     * connect, 5 s read), redirects followed, no cache and the same persistent cookie store. If
     * building throws, the field stays null, null is returned and the next call retries.
     */
    public static synchronized OkHttpClient getHttpClient() {
        if (okHttpClient == null) {
            timber.log.Timber.tag("TEST").d("about to create OKHttp client");
            PersistentCookieManager.getInstance().setCookiePolicy(CookiePolicy.ACCEPT_ALL);

            try {
                int timeOut = 2 * 1000;
                okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(timeOut, TimeUnit.MILLISECONDS)
                        .readTimeout(5 * 1000, TimeUnit.MILLISECONDS)
                        .cookieJar(new JavaNetCookieJar(PersistentCookieManager.getInstance()))
                        .followRedirects(true)
                        .cache(null)
                        .build();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return okHttpClient;
    }

    /**
     * unixTime is read as epoch milliseconds in the default time zone. Branches are tried in order
     * on the gap to now. Under 1 h gives the "recently" string, and so does any future time. Under
     * 2 h gives the one-hour string. Later the same day gives an hours count. Then come yesterday
     * with its clock time, day.month with time for this year, and day.month.year with time for
     * earlier years.
     */
    public String formatRelativeTime(long unixTime) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(unixTime);
        int msg_day = calendar.get(Calendar.DAY_OF_YEAR);
        int msg_year = calendar.get(Calendar.YEAR);
        int msg_hrs = calendar.get(Calendar.HOUR_OF_DAY);
        int msg_min = calendar.get(Calendar.MINUTE);
        // Calendar.MONTH counts from 0, so 1 is added for display.
        int msg_month = calendar.get(Calendar.MONTH) + 1;
        int msg_date = calendar.get(Calendar.DATE);
        long currentTimeMillis = System.currentTimeMillis();

        calendar.setTimeInMillis(currentTimeMillis);
        int today = calendar.get(Calendar.DAY_OF_YEAR);
        int yr = calendar.get(Calendar.YEAR);
        int hrs = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        long diffMillis = currentTimeMillis - unixTime;
        String timeStr;

        if (diffMillis < 1 * 60 * 60 * 1000) {
            timeStr = getInstance().getString(com.video18.dating.R.string.str_recently);
        } else if (diffMillis < 2 * 60 * 60 * 1000) {
            timeStr = getInstance().getString(com.video18.dating.R.string.str_hour_ago);
        } else if (yr == msg_year && today == msg_day) {
            // This is the difference in hour of day, not elapsed hours: now 15:05 and a message at
            // 10:55 give 5. Values up to 4 use one string resource and 5 or more use the other.
            int diffHours = hrs - msg_hrs;
            String text = diffHours <= 4 ? getInstance().getString(com.video18.dating.R.string.str_N_hours_ago) : getInstance().getString(com.video18.dating.R.string.str_NN_hours_ago);
            timeStr = String.format(text, diffHours);
        } else if (diffMillis < 24 * 60 * 60 * 1000 + min * 60 * 1000 + hrs * 60 * 60 * 1000) {
            String text = getInstance().getString(com.video18.dating.R.string.str_yesterday);
            timeStr = String.format("%s, %02d:%02d", text, msg_hrs, msg_min);
        } else if (yr == msg_year) {
            // for other days from this year output format is "dd.mm, hh:mm"
            timeStr = String.format("%02d.%02d, %02d:%02d", msg_date, msg_month, msg_hrs, msg_min);
        } else {
            timeStr = String.format("%02d.%02d.%d, %02d:%02d", msg_date, msg_month, msg_year, msg_hrs, msg_min);
        }
        return timeStr;
    }
}
