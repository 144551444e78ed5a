/*
 * Sends the app's requests to the server and keeps the signed-in user in memory. Each request
 * method builds a list of name/value parameters, sends it through one lazily created ApiClient to
 * an endpoint path on the shared base API URL, and returns the ApiResult. The current User comes
 * from memory, then the local database, then the server, and each change is posted through
 * userLiveData so observing screens refresh. The config and gift loaders put the server's JSON
 * into static fields of the application object and also save it in AppPreferences. Google Play
 * Billing purchases start in handleBillingPurchase and are then confirmed product by product with
 * the server, with delayed retries.
 */
package app.api;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.activeandroid.sebbia.app.Application;
import com.activeandroid.sebbia.query.Select;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.ChatMessage;
import com.dalsavel.data.Photo;
import com.dalsavel.data.user.OtherUser;
import com.dalsavel.data.user.User;
import com.dalsavel.ui.activity.NoConnectionActivity;
import com.dalsavel.ui.activity.UserHomeActivity;
import com.dalsavel.ui.activity.WorksOnServerStub;

import app.core.ApiClient;
import app.core.AppPreferences;
import app.core.NetworkMonitor;
import app.core.PersistentCookieManager;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import app.attachment.Attachment;
import app.attachment.PhotoAttachment;
import app.attachment.VideoAttachment;

import app.billing.BillingManager;

import logging.Logger;

import emoji.EmojiRegistry;

import api.ApiResult;
import model.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import purchase.PurchaseListener;

import media.MediaSettings;

public class ServerApi {
    private static final String TAG = ServerApi.class.getSimpleName();

    /**
     * Each endpoint is the base API URL plus a path. These are static finals, so they are computed
     * once when the class loads; a base URL changed after that is not picked up here.
     */
    private static final String authorizeUrl = ChocoApplication.apiUrl + "authorize";
    private static final String logoutUrl = ChocoApplication.apiUrl + "logout";
    private static final String getUserUrl = ChocoApplication.apiUrl + "get-user";
    private static final String clientEventUrl = ChocoApplication.apiUrl + "client-event";
    private static final String updateProfileUrl = ChocoApplication.apiUrl + "update-profile";
    private static final String searchApplyUrl = ChocoApplication.apiUrl + "search-apply";
    /**
     * This has the same path as updateProfileUrl; media deletions and main-photo changes go
     * through the profile update endpoint with photo_ or video_ keys.
     */
    private static final String updateMediaUrl = ChocoApplication.apiUrl + "update-profile";
    private static final String addWebPushUrl = ChocoApplication.apiUrl + "add-web-push";

    private static final String getContactsUrl = ChocoApplication.apiUrl + "get-contacts";
    private static final String createContactUrl = ChocoApplication.apiUrl + "create-contact";
    private static final String getContactUrl = ChocoApplication.apiUrl + "get-contact";
    private static final String blockContactUrl = ChocoApplication.apiUrl + "block-contact";
    private static final String unblockContactUrl = ChocoApplication.apiUrl + "unblock-contact";
    private static final String getMessagesUrl = ChocoApplication.apiUrl + "get-messages";
    private static final String sendMessageUrl = ChocoApplication.apiUrl + "send-message";
    private static final String sendPhotoUrl = ChocoApplication.apiUrl + "send-photo";
    private static final String sendVideoUrl = ChocoApplication.apiUrl + "send-video";

    private static final String updateLastActivityUrl = ChocoApplication.apiUrl + "update-last-activity-contact";


    private static final String approveAndroidPurchaseUrl = ChocoApplication.apiUrl + "approve-android-purchase";
    private static final String billGetInfoUrl = ChocoApplication.apiUrl + "bill-get-info";
    private static final String deleteProfileUrl = ChocoApplication.apiUrl + "delete-profile";

    private static final String reportSpamUrl = ChocoApplication.apiUrl + "report-spam";
    private static final String getNextUrl = ChocoApplication.apiUrl + "get-next";
    private static final String getAvailableForCallsUrl = ChocoApplication.apiUrl + "get-available-for-calls";
    private static final String voteUrl = ChocoApplication.apiUrl + "vote";
    private static final String purchaseCallMinuteUrl = ChocoApplication.apiUrl + "purchase-call-minute";
    private static final String getWalletLogUrl = ChocoApplication.apiUrl + "get-wallet-log";


    /**
     * These three are public, unlike the other endpoint constants, so code outside this class can
     * refer to them.
     */
    public static final String sendVideoCallUrl = ChocoApplication.apiUrl + "send-video-call";
    public static final String updateChannelParamsUrl = ChocoApplication.apiUrl + "update-channel-params";
    public static final String applyCreditsRewardUrl = ChocoApplication.apiUrl + "apply-credits-reward";

    private static final String billCreatePurchaseUrl = ChocoApplication.apiUrl + "bill-create-purchase";

    public static final String getProfileConfigUrl = ChocoApplication.apiUrl + "get-profile-config";
    private static final String getAppConfigUrl = ChocoApplication.apiUrl + "get-app-config";
    private static final String getGiftsUrl = ChocoApplication.apiUrl + "get-gifts";
    private static final String getSettingsUrl = ChocoApplication.apiUrl + "get-settings";
    private static final String updateSettingsUrl = ChocoApplication.apiUrl + "update-settings";

    private static final String getBindPasswordUrl = ChocoApplication.apiUrl + "get-bind-password";

    /**
     * Null until getCurrentUser, loadCurrentUser or a successful authorize fills it, and set back
     * to null by logout. Several methods below read the field directly instead of calling
     * getCurrentUser, so they see null until one of those has run.
     */
    public User currentUser;
    private ApiClient apiClient;
    /**
     * Created together with apiClient in getApiClient; isConnected reports offline while it is
     * still null.
     */
    private NetworkMonitor connectivity;
    /**
     * Updated only with postValue, so worker threads can publish a new user; observers get the
     * latest posted value on the main thread.
     */
    public MutableLiveData<User> userLiveData = new MutableLiveData<>();
    /**
     * Static and set once the offline screen has been requested. Nothing in this class clears it,
     * so later no-connection signals do nothing until other code resets it.
     */
    public static boolean noConnectionShown = false;

    /**
     * Synchronized so that threads racing on the first call still create a single client. The
     * listener passed here turns server and network signals into app reactions: logout on an
     * unauthorized reply, an offline screen, re-authorization as a fallback, and a maintenance
     * screen.
     */
    public synchronized ApiClient getApiClient() {
        if (apiClient == null) {
            apiClient = new ApiClient(new ApiClient.ApiListener() {
                @Override
                public synchronized void onUnauthorized() {
                    // Unauthorized replies are ignored until the application status reaches 2 or
                    // more.
                    if (ChocoApplication.getInstance().getApplicationStatus() < 2) return;

                    // Cancels in-flight HTTP calls before the logout task runs.
                    clearCaches();

                    // The logout task is queued at most once, because the field is cleared right
                    // after it is handed to the executor; a second unauthorized reply finds it
                    // null.
                    if (UserHomeActivity.getInstance() != null && UserHomeActivity.getInstance().logoutTask != null) {
                        Application.executorService.execute(UserHomeActivity.getInstance().logoutTask);
                        UserHomeActivity.getInstance().logoutTask = null;
                    }
                }

                @Override
                public synchronized void onNoConnection() {
                    // Together with the static flag, this lets only the first no-connection signal
                    // start the offline screen.
                    if (noConnectionShown) {
                        return;
                    }
                    noConnectionShown = true;
                    // Checks whether the offline screen is already on top. Any failure here, such
                    // as an empty task list, is swallowed and the screen is launched anyway.
                    try {
                        ActivityManager manager = (ActivityManager) ChocoApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
                        if (NoConnectionActivity.class.getCanonicalName().equals(taskInfo.get(0).topActivity.getClassName())) {
                            return;
                        }
                    } catch (Exception ignore) {
                    }

                    Intent intent = new Intent(ChocoApplication.getInstance(), NoConnectionActivity.class);
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not from an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ChocoApplication.getInstance().startActivity(intent);
                }

                @Override
                public ApiResult getFallbackResponse() {
                    // Re-authorizes with no explicit credentials, so authorize falls back to the
                    // credentials saved in AppPreferences, or to a signature over the device id
                    // alone.
                    return ChocoApplication.getInstance().getDataManager().authorize(null, null, null);
                }

                // Server actions delivered with responses get no handling from this listener.
                @Override
                public void onActionsReceived(JSONObject actions) {
                }

                @Override
                public void onServerWorking() {
                    clearCaches();
                    // Runs unless the status is already -1 and no home activity exists. Setting
                    // the status to -1 means a repeated signal after the home screen is gone does
                    // not launch the stub again.
                    if (!(ChocoApplication.getInstance().getApplicationStatus() == -1) || !(UserHomeActivity.getInstance() == null)) {
                        ChocoApplication.getInstance().setApplicationStatus(-1);
                        // startActivity is posted to the main looper, because this callback can
                        // arrive on a network thread.
                        new Handler(Looper.getMainLooper()).post(() -> openWorksOnServer());
                    }
                }

                private static void openWorksOnServer() {
                    Intent intent = new Intent(ChocoApplication.getInstance(), WorksOnServerStub.class);
                    // CLEAR_TASK with NEW_TASK removes the existing back stack, so the stub
                    // becomes the only screen in the task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ChocoApplication.getInstance().startActivity(intent);
                }

            });
            // Created only on the first call, in the same step as the client.
            connectivity = new NetworkMonitor(ChocoApplication.getInstance());
        }
        return apiClient;
    }

    /**
     * These three wrappers drop the returned ApiResult so they can run as executor tasks.
     */
    private void loadSettingsInBackground() {
        loadSettings();
    }

    private void loadGiftsInBackground() {
        loadGifts();
    }

    /**
     * Asks for counters too, so the new-message count is refreshed along with the profile.
     */
    private void loadUserInBackground() {
        loadCurrentUser(true);
    }

    /**
     * Blocking call. A successful reply replaces the static profile dictionary and is saved as a
     * string in AppPreferences. A failed reply leaves both as they were.
     */
    public ApiResult loadProfileConfig() {
        ApiResult result = getApiClient().requestSafely(
                getProfileConfigUrl,
                null,
                -1,
                "",
                "un_cancelable_tag",
                false);

        if (result.success) {
            ChocoApplication.profileDictionary = result.json;
            AppPreferences.setProfileDictionary(ChocoApplication.profileDictionary.toString());
        }

        return result;
    }

    public void fetchProfileConfigAsync() {
        Application.executorService.execute(this::loadProfileConfig);
    }

    /**
     * Blocking call. A successful reply only switches isVideoCallEnabledFlag on; the reply body is
     * not stored here.
     */
    public ApiResult loadSettings() {
        ApiResult result = getApiClient().requestSafely(
                getSettingsUrl,
                null,
                -1,
                "",
                "un_cancelable_tag",
                false);

        if (result.success) {
            getCurrentUser().isVideoCallEnabledFlag = true;
        }

        return result;
    }

    public void fetchSettingsAsync() {
        Application.executorService.execute(this::loadSettingsInBackground);
    }

    /**
     * Looks in three places, in order: the in-memory user, then the newest User row in the
     * database, then, if the application status is above 0, a blank placeholder while the real
     * profile is fetched in the background. With no row and a status of 0 or less it returns null.
     * Synchronized so two threads cannot each create a user.
     */
    public synchronized User getCurrentUser() {
        if (currentUser == null) {
            // Ordering by _id descending picks the most recently inserted row if several users are
            // stored.
            User user = new Select().from(User.class).orderBy("_id DESC").executeSingle();
            if (user != null) {
                currentUser = user;
                // Media is loaded separately after the row, so the cached user has its photos and
                // videos before anyone sees it.
                currentUser.loadMediaFromDb();
                userLiveData.postValue(currentUser);
            } else if (ChocoApplication.getInstance().getApplicationStatus() > 0) {
                // The placeholder gives callers an object at once. loadCurrentUser keeps an
                // existing instance and fills it from the server, so observers holding this object
                // see it updated.
                currentUser = new User();
                userLiveData.postValue(currentUser);
                Application.executorService.execute(this::loadUserInBackground);
            }
        }
        return currentUser;
    }

    public synchronized MutableLiveData<User> getUserLiveData() {
        return userLiveData;
    }

    // The current user's store: both names lead to the same object
    public ServerApi getUserStore() {
        return this;
    }

    /**
     * Returns the same object as getUserStore.
     */
    public ServerApi getUserStorage() {
        return getUserStore();
    }

    // Saves the user and tells the screens that observe it
    public void save(User user) {
        // Saves to the database first, then posts, so observers never get a user that is not yet
        // stored.
        user.save();
        userLiveData.postValue(user);
    }

    /**
     * Blocking call. The balance comes from the wallet-log reply, with the cached user's balance
     * as the fallback both when the request fails and when the balance key is missing. Example: a
     * reply of {"balance": 40} gives 40, and a failed request gives currentUser.balance.
     */
    public int getBalance() {
        ApiResult result = sendRequest(getWalletLogUrl, null, true);
        if (result.success) {
            return result.json.optInt("balance", getCurrentUser().balance);
        } else {
            return getCurrentUser().balance;
        }
    }

    /**
     * Like sendRequest, but the caller picks the string resource used as the error message.
     */
    public ApiResult sendRequestWithMessage(String url, ArrayList<NameValuePair> params, int error_msg_id, boolean showRequestErrors) {
        return getApiClient().requestWithErrorCode(
                url,
                params,
                error_msg_id,
                showRequestErrors);
    }

    /**
     * Plain path for requests: the ApiClient's default error message, and errors shown on screen
     * only when showRequestErrors is true.
     */
    public ApiResult sendRequest(String url, ArrayList<NameValuePair> params, boolean showRequestErrors) {
        return getApiClient().requestWithDefaultError(
                url,
                params,
                showRequestErrors);
    }

    /**
     * Fetches another user's profile and, on success, updates the given object and stores its
     * media. A null user is sent as user_id 0. Exceptions thrown while updating are only printed,
     * and the server result is returned as it came.
     */
    public ApiResult loadOtherUser(OtherUser otherUser) {
        ArrayList <NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id",
                String.valueOf(
                        otherUser != null ? otherUser.uid : 0)));

        ApiResult result = sendRequest(getUserUrl, params, false);
        if (result.success) {
            try {
                // The result is replaced by what updateFromJson returns, so a reply that cannot be
                // applied is reported through it.
                result = otherUser.updateFromJson(result.json);
                otherUser.saveMedia();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Blocking call. Makes sure a user object exists, sends pending local profile edits, then
     * fetches the current user and applies the reply to the same instance. The sync-needed flag is
     * cleared right after updateProfileInfo returns, whether or not that update succeeded.
     */
    public ApiResult loadCurrentUser(boolean withCounters) {
        if (currentUser == null) {
            currentUser = new User();
            userLiveData.postValue(currentUser);
        }
        if (ChocoApplication.getInstance().isProfileSyncNeeded()) {
            updateProfileInfo();
            ChocoApplication.getInstance().setProfileSyncNeeded(false);
        }

        ArrayList <NameValuePair> params = new ArrayList<>();
        // Adds with_counters=1 only when asked; without it, the counters block is not requested
        // and the new-message count stays as it was.
        if (withCounters)
            params.add(new BasicNameValuePair("with_counters", String.valueOf(1)));

        ApiResult result = sendRequest(getUserUrl, params, false);
        if (result.success) {
            try {
                if (result.json != null) {
                    if (result.json.has("counters")) {
                        JSONObject countersObj = result.json.optJSONObject("counters");
                        if (countersObj != null) {
                            // An absent new_message_counter keeps the current count, because the
                            // old value is the default for optInt.
                            UserHomeActivity.newMessagesCount = countersObj.optInt("new_message_counter", UserHomeActivity.newMessagesCount);
                        }
                    }
                }
                result = currentUser.updateFromJson(result.json);
                currentUser.saveMedia();
                userLiveData.postValue(currentUser);
                // Both analytics and crash reports are tagged with the server uid once the profile
                // has been applied.
                FirebaseAnalytics.getInstance(ChocoApplication.getInstance()).setUserId(String.valueOf(currentUser.uid));
                FirebaseCrashlytics.getInstance().setUserId(String.valueOf(currentUser.uid));
            } catch (Exception e) {
                // Any exception while applying the reply gives a generic failure with code -1,
                // keeping only the request id of the server result.
                return new ApiResult(-1, ChocoApplication.getInstance().getString(R.string.err_unknown), result.requestId);
            }
        }
        return result;
    }


//------------------------------cache clean--------------------------------------------------------

    public void clearCaches() {
        // Cancels every queued and running call on the shared HTTP client's dispatcher; no stored
        // data is touched.
        ChocoApplication.getHttpClient().dispatcher().cancelAll();
    }

//-------------------------------------------------------------------------------------------------
//------------------------------misc-------------------------------------------------------------
//-------------------------------------------------------------------------------------------------

    public boolean isConnected(boolean showErrors) {
        // Reports offline both before getApiClient has created the monitor and when the monitor
        // sees no network. A short toast is shown only when showErrors is true.
        if (connectivity == null || !connectivity.isNetworkOnline()) {
            if (showErrors) {
                ChocoApplication.getInstance().showToastWithDuration(ChocoApplication.getInstance().getString(R.string.err_connection_gone), Toast.LENGTH_SHORT);
            }
            return false;
        }
        return true;
    }

//-------------------------------------------------------------------------------------------------
//------------------------------chat-------------------------------------------------------------
//-------------------------------------------------------------------------------------------------

    public ApiResult getContacts(int offset, int limit, String tag) {
        // Pages through contacts by offset and limit. Each contact always comes with its last
        // message (with_last_message=1), and errors are not shown on screen.
        ArrayList <NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
        params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        params.add(new BasicNameValuePair("with_last_message", String.valueOf(1)));

        return sendRequest(getContactsUrl, params, false);
    }

    public ApiResult getMessages(long userId, int offset, int limit) {
        // Pages through the conversation with one user; user_id_to names the other side.
        ArrayList <NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id_to", String.valueOf(userId)));
        params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
        params.add(new BasicNameValuePair("limit", String.valueOf(limit)));

        return sendRequest(getMessagesUrl, params, true);
    }

//-------------------------------------------------------------------------------------------------
//------------------------------browse-----------------------------------------------------------
//-------------------------------------------------------------------------------------------------

    public ApiResult getAvailableUsers(int offset, int limit, String sex) {
        // The sex argument is sent under the key "sort", and only when it is not empty.
        ArrayList <NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
        params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        if (!TextUtils.isEmpty(sex)) {
            params.add(new BasicNameValuePair("sort", String.valueOf(sex)));
        }
        String url;
        // The endpoint depends on the current user. Any sexId other than "M", including null, goes
        // to get-next. "M", or no user in memory, goes to get-available-for-calls. Example: sexId
        // "F" leads to get-next, and currentUser == null leads to get-available-for-calls.
        if (currentUser != null && !"M".equals(currentUser.sexId)) {
            //for women
            url = getNextUrl;
        } else {
            //for men
            url = getAvailableForCallsUrl;
        }
        return sendRequest(url, params, true);
    }

//-------------------------------------------------------------------------------------------------

    public ApiResult logout() {
        // Clearing the field first means the next getCurrentUser reads from the database again.
        currentUser = null;

        ArrayList <NameValuePair> params = new ArrayList<>();
        ApiResult result = sendRequest(logoutUrl, params, false);

        // Session cookies and the saved user id and secret are cleared after the request has been
        // sent, whatever its result.
        PersistentCookieManager.getInstance().clearSession();
        AppPreferences.setDeepUserId(null);
        AppPreferences.setDeepSecret(null);
        return result;
    }

    /**
     * Runs the confirmation on the executor. tryCount is the number of attempts left, counting
     * this one.
     */
    public void confirmPurchaseAsync(Purchase purchase, int tryCount, PurchaseListener listener) {
        Application.executorService.execute(() -> {
            confirmPurchase(purchase, listener, tryCount);
        });
    }

    private void retryPurchaseConfirm(int tryCount, Purchase purchase, PurchaseListener listener) {
        Logger.tag("TEST").log("try to RECONFIRM purchase - tryCount:%s", tryCount);

        // Each retry starts with one attempt fewer than the run that scheduled it.
        confirmPurchaseAsync(purchase, tryCount - 1, listener);
    }

    /**
     * Confirms every product in the purchase with the server, one at a time. On success it
     * refreshes the user, passes the purchase to BillingManager, posts onPurchaseSuccess on the
     * main thread and moves to the next product. On failure it logs analytics, posts
     * onPurchaseFailure and shows a toast. Unless the code is 24, it then schedules a retry of the
     * whole purchase and goes on to the next product.
     */
    private void confirmPurchase(Purchase purchase, PurchaseListener listener, int tryCount) {
        ApiResult result;
        int i = 0;
        for (String sku : purchase.getProducts()) {
            result = purchaseProduct(sku, purchase.getPurchaseToken());
            Logger.tag("TEST").log("SKU:" + sku + " makePaymentConfirmation answer:" + result.requestId);
            if (result.success) {
                loadCurrentUser(true);
                BillingManager.processPurchase(purchase);
                if (listener != null) {
                    ChocoApplication.mainHandler.post(listener::onPurchaseSuccess);
                }
                continue;
            }
            // Keeps the failure code of the product that just failed.
            i = result.code;

            // One failure event is logged for every product in the purchase, not only the failed
            // one, each with the request id as its comment.
            for (String skuArg : purchase.getProducts()) {
                Bundle params = new Bundle();
                params.putString("sku", skuArg);
                params.putString("comment", "ANSWER:" + result.requestId);
                AnalyticsTracker.logEventToAll(AnalyticsEvent.PACK_PURCH_FAILED, params);
            }

            if (listener != null) {
                ChocoApplication.mainHandler.post(listener::onPurchaseFailure);
            }

            // With code 24, only the token-error toast is shown and the method returns. No retry
            // is scheduled, and the remaining products are not tried.
            if (i == 24) {
                ChocoApplication.getInstance().showResToastWithDuration(R.string.err_market_token_error, Toast.LENGTH_LONG);
                return;
            }

            // The server message can hold HTML, so it is converted to plain text for the toast; an
            // empty message falls back to the token-error text.
            String errorMessage = result.message.toString();
            if (errorMessage.length() > 0) {
                ChocoApplication.getInstance().showToastWithDuration(Html.fromHtml(errorMessage).toString(), Toast.LENGTH_LONG);
            } else {
                ChocoApplication.getInstance().showResToastWithDuration(R.string.err_market_token_error, Toast.LENGTH_LONG);
            }

            // Example with tryCount 3: the first failure schedules a retry with 2 after 5 seconds,
            // that run's failure schedules one with 1, and that run's failure gives 0, so no more
            // are scheduled. That makes three attempts in all.
            int newTryCount = tryCount - 1;
            if (newTryCount > 0) {
                ChocoApplication.mainHandler.postDelayed(() -> retryPurchaseConfirm(tryCount, purchase, listener), 5000L);
            }
        }
    }

//------------------------------------------------------------------------------------------------

    public ApiResult blockOrUnblockContact(OtherUser user, int blocked) {
        // If no contact exists yet, one is created first; if that fails, its result is returned
        // and no block request is sent. blocked == 1 blocks, and any other value unblocks.
        long userId = user.uid;
        if (!user.hasContactEstablished) {
            ApiResult result = ChocoApplication.getInstance().getDataManager().ensureContact(user.uid);
            if (!result.success) {
                return result;
            }
        }
        ArrayList <NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id_to", String.valueOf(userId)));

        return sendRequest(blocked == 1 ? blockContactUrl : unblockContactUrl, params, true);
    }

//------------------------------------------------------------------------------------------------

    public ApiResult updateLastActivityContact(long userId) {
        // Sends only the other user's id; errors are shown on screen.
        ArrayList <NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id_to", String.valueOf(userId)));

        return sendRequest(updateLastActivityUrl, params, true);
    }

//------------------------------------------------------------------------------------------------

    public ApiResult addWebPush(String pushRegId) {
        ArrayList <NameValuePair> params = new ArrayList<>();
        // Registers the push id with the fixed id "android"; on failure the err_remind text is
        // used as the message.
        params.add(new BasicNameValuePair("push_id", pushRegId));
        params.add(new BasicNameValuePair("id", "android"));

        return sendRequestWithMessage(addWebPushUrl, params, R.string.err_remind, true);
    }

//-------------------------------------------------------------------------------------------------

    public ApiResult updateProfileInfo() {
        // Sends the current user's name and birth date, with the date as JSON such as
        // {"year":1990,"month":5,"day":12}. If building the JSON fails, only the name is sent. The
        // request goes through the data manager's updateProfile.
        ArrayList <NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("name", getCurrentUser().userName));
        try {
            JSONObject birth = new JSONObject();
            birth.put("year", getCurrentUser().birthYear);
            birth.put("month", getCurrentUser().birthMonth);
            birth.put("day", getCurrentUser().birthDay);

            params.add(new BasicNameValuePair("birth", birth.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ChocoApplication.getInstance().getDataManager().updateProfile(params);
    }

    //-------------------------------------------------------------------------------------------------

    public ApiResult loadAppConfig() {
        // Blocking call. Code 11 is accepted as well as success. In either case the app constants
        // are replaced and saved, and the long-polling URL and key are updated, each keeping its
        // old value when the reply leaves it out.
        ApiResult result = getApiClient().requestSafely(
                getAppConfigUrl,
                null,
                -1,
                "",
                "un_cancelable_tag",
                false);

        if (result.success || result.code == 11) {
            ChocoApplication.constantDictionary = result.json;
            AppPreferences.setConstDictionary(ChocoApplication.constantDictionary.toString());
            ChocoApplication.longPollingUrl = result.json.optString("long_polling_url", ChocoApplication.longPollingUrl);
            ChocoApplication.longPollingKey = result.json.optString("long_polling_key", ChocoApplication.longPollingKey);
        }

        return result;
    }

    public void loadAppConfigAsync() {
        // Loads the app config on the executor and discards the result.
        Application.executorService.execute(this::loadAppConfig);
    }

//-------------------------------------------------------------------------------------------------

    public ApiResult ensureContact(long userId) {
        // Creates the contact with the given user; blockOrUnblockContact relies on this step
        // through the data manager.
        ArrayList <NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id_to", String.valueOf(userId)));

        return sendRequest(createContactUrl, params, true);
    }

    public ApiResult getContact(long userId) {
        // Fetches one contact by the other user's id.
        ArrayList <NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id_to", String.valueOf(userId)));

        return sendRequest(getContactUrl, params, true);
    }

//------------------------------------------------------------------------------------------------

    public ApiResult reportSpam(long userId, String spamMessage) {
        // Sends the id of the user being reported.
        ArrayList <NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", String.valueOf(userId)));

        // A non-empty reason is sent as a one-element JSON array: "fake profile" becomes ["fake
        // profile"]. A null or empty reason leaves the key out.
        if (!TextUtils.isEmpty(spamMessage)) {
            JSONArray reasonArr = new JSONArray();
            reasonArr.put(spamMessage);
            params.add(new BasicNameValuePair("reason", reasonArr.toString()));
        }

        return sendRequest(reportSpamUrl, params, true);
    }

//------------------------------------------------------------------------------------------------

    public ApiResult getBillInfo() {
        // Blocking call for the user's billing info; errors are shown on screen.
        return sendRequest(billGetInfoUrl, null, true);
    }

    // Succeeds only when the bill info says the user is VIP
    public ApiResult checkVipStatus() {
        ApiResult result = getBillInfo();
        // Example: a successful reply with "is_vip": false, with no is_vip key or with no JSON
        // becomes a failure with code -1 that keeps the message, request id, JSON and actions. A
        // failed request is returned unchanged.
        if (result.success && (result.json == null || !result.json.optBoolean("is_vip"))) {
            return new ApiResult(-1, result.message, result.requestId, result.json, result.actions);
        }
        return result;
    }

    public ApiResult applyCreditsReward() {
        // Sends no parameters; errors are shown on screen.
        return sendRequest(applyCreditsRewardUrl, null, true);
    }

    /**
     * First of two calls to bill-create-purchase for a gift. It sends category "gift" with no
     * order id. The category argument goes into extra as gift_id, and the recipient id is sent as
     * a string. If building the JSON fails, extra is left out.
     */
    public ApiResult purchaseGift(long userIdTo, String category, String channelId) {
        ArrayList <NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("category", "gift"));
        if (!TextUtils.isEmpty(channelId)) {
            params.add(new BasicNameValuePair("channel_id", channelId));
        }

        try {
            JSONObject body = new JSONObject();
            body.put("to_user_id", String.valueOf(userIdTo));
            body.put("gift_id", String.valueOf(category));
            params.add(new BasicNameValuePair("extra", body.toString()));
        } catch (Exception ignore) {
        }

        return sendRequest(billCreatePurchaseUrl, params, true);
    }

    /**
     * Second call for a gift. The category argument is sent as order_id, and extra carries pay
     * "true" (a string) and itemId as gift_id. Here to_user_id is put as a number, while
     * purchaseGift sends it as a string.
     */
    public ApiResult payGift(long userIdTo, String category, String itemId, String channelId) {
        ArrayList <NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("category", "gift"));
        params.add(new BasicNameValuePair("order_id", category));
        params.add(new BasicNameValuePair("purchase_item_id", "gift"));
        if (!TextUtils.isEmpty(channelId)) {
            params.add(new BasicNameValuePair("channel_id", channelId));
        }

        try {
            JSONObject body = new JSONObject();
            body.put("to_user_id", userIdTo);
            body.put("pay", String.valueOf(true));
            body.put("gift_id", itemId);
            params.add(new BasicNameValuePair("extra", body.toString()));
        } catch (Exception ignore) {
        }

        return sendRequest(billCreatePurchaseUrl, params, true);
    }

    /**
     * Asks the server to approve a Play purchase of one sku. The token key is sent only when a
     * token is given.
     */
    public ApiResult purchaseProduct(String sku, String purchaseToken) {
        ArrayList <NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("sku", sku));
        if (purchaseToken != null)
            params.add(new BasicNameValuePair("token", purchaseToken));

        Logger.tag("TEST").log("PURCHASE params:%s", params);

        ApiResult result = sendRequest(approveAndroidPurchaseUrl, params, true);

        Logger.tag("TEST").log("PURCHASE response:%s", result.requestId);


        return result;
    }

    public ApiResult purchaseRouletteCall(long userIdTo, String purchaseToken) {
        // First step for a roulette call: category call_time and item video_call_roulette. extra
        // holds both user ids as strings, and the purchaseToken argument is sent as channel_id.
        ArrayList <NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("category", "call_time"));
        params.add(new BasicNameValuePair("purchase_item_id", "video_call_roulette"));

        try {
            JSONObject extra = new JSONObject();
            extra.put("user_id_to", String.valueOf(userIdTo));
            extra.put("user_id_from", String.valueOf(currentUser.uid));
            extra.put("channel_id", purchaseToken);

            params.add(new BasicNameValuePair("extra", extra.toString()));
        } catch (Exception ignore) {
        }

        return sendRequest(billCreatePurchaseUrl, params, true);
    }

    public ApiResult payRouletteCall(long userIdTo, String purchaseId, String purchaseToken) {
        // Second step for a roulette call: purchaseId is sent as order_id, and extra carries only
        // pay "true".
        ArrayList <NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("category", "call_time"));
        params.add(new BasicNameValuePair("purchase_item_id", "video_call_roulette"));
        params.add(new BasicNameValuePair("order_id", purchaseId));

        try {
            JSONObject extra = new JSONObject();
            extra.put("pay", String.valueOf(true));
            params.add(new BasicNameValuePair("extra", extra.toString()));
        } catch (Exception ignore) {
        }

        return sendRequest(billCreatePurchaseUrl, params, true);
    }

    public ApiResult purchaseVideoCallConnect(long userIdTo, String purchaseToken) {
        // First step for a video-call connection, with the same extra layout as the roulette call:
        // both user ids, plus the purchaseToken argument as channel_id.
        ArrayList <NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("category", "video_call_connect"));
        params.add(new BasicNameValuePair("purchase_item_id", "video_call_connect"));
        try {
            JSONObject extra = new JSONObject();
            extra.put("user_id_to", String.valueOf(userIdTo));
            extra.put("user_id_from", String.valueOf(currentUser.uid));
            extra.put("channel_id", purchaseToken);

            params.add(new BasicNameValuePair("extra", extra.toString()));
        } catch (Exception ignore) {
        }

        return sendRequest(billCreatePurchaseUrl, params, true);
    }

    public ApiResult payVideoCallConnect(String purchaseToken) {
        // Second step for a video-call connection: the argument is sent as order_id, and extra
        // holds only pay "true".
        ArrayList <NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("category", "video_call_connect"));
        params.add(new BasicNameValuePair("purchase_item_id", "video_call_connect"));
        params.add(new BasicNameValuePair("order_id", purchaseToken));
        try {
            JSONObject extra = new JSONObject();
            extra.put("pay", String.valueOf(true));
            params.add(new BasicNameValuePair("extra", extra.toString()));
        } catch (Exception ignore) {
        }
        return sendRequest(billCreatePurchaseUrl, params, true);
    }

    public ApiResult purchaseRemainderMinute(long userIdTo, String purchaseToken) {
        // First step for a remaining call minute, under category call_time; extra holds both user
        // ids and the token as channel_id.
        ArrayList <NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("category", "call_time"));
        params.add(new BasicNameValuePair("purchase_item_id", "video_call_remainder_minute"));
        try {
            JSONObject extra = new JSONObject();
            extra.put("user_id_to", String.valueOf(userIdTo));
            extra.put("user_id_from", String.valueOf(currentUser.uid));
            extra.put("channel_id", purchaseToken);

            params.add(new BasicNameValuePair("extra", extra.toString()));
        } catch (Exception ignore) {
        }

        return sendRequest(billCreatePurchaseUrl, params, true);
    }

    public ApiResult payRemainderMinute(String purchaseToken) {
        // Second step for a remaining call minute: the token argument is sent as order_id, with
        // pay "true" in extra.
        ArrayList <NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("category", "call_time"));
        params.add(new BasicNameValuePair("purchase_item_id", "video_call_remainder_minute"));
        params.add(new BasicNameValuePair("order_id", purchaseToken));
        try {
            JSONObject extra = new JSONObject();
            extra.put("pay", String.valueOf(true));
            params.add(new BasicNameValuePair("extra", extra.toString()));
        } catch (Exception ignore) {
        }
        return sendRequest(billCreatePurchaseUrl, params, true);
    }

    public ApiResult uploadPhoto(File photoFile, int cropX1, boolean hidden, MediaSettings settings) {
        // The result starts as an internet-failure error. It is returned unchanged when the app
        // constants have no photo_write_server or when any exception is thrown.
        String photoWriteServer = "";
        ApiResult result = new ApiResult(-1, ChocoApplication.getInstance().getString(R.string.err_internet_failed), "");
        try {
            if (ChocoApplication.constantDictionary != null && ChocoApplication.constantDictionary.has("photo_write_server")) {
                photoWriteServer = ChocoApplication.constantDictionary.optString("photo_write_server");
            }
            if (!photoWriteServer.isEmpty()) {
                if (cropX1 > 0) {
                    photoWriteServer = photoWriteServer + "&" + "album_id" + "=" + cropX1;
                }

                if (hidden) {
                    photoWriteServer = photoWriteServer + "&hidden=1";
                }

                result = apiClient.upload("https://" + photoWriteServer, new Object[]{"file", photoFile}, settings);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Works like uploadPhoto but reads video_write_server and has no hidden option. The result
     * starts as an internet-failure error and is returned as is if no server is configured.
     */
    public ApiResult uploadVideo(File f, int cropX1, MediaSettings settings) {
        String photoWriteServer = "";

        ApiResult result = new ApiResult(-1, ChocoApplication.getInstance().getString(R.string.err_internet_failed), "");
        try {
            if (ChocoApplication.constantDictionary != null && ChocoApplication.constantDictionary.has("video_write_server")) {
                photoWriteServer = ChocoApplication.constantDictionary.optString("video_write_server");
            }

            if (!photoWriteServer.isEmpty()) {
                if (cropX1 > 0) {
                    photoWriteServer = photoWriteServer + "&" + "album_id" + "=" + cropX1;
                }

                result = apiClient.upload("https://" + photoWriteServer, new Object[]{"file", f}, settings);

                // When a successful upload reply includes a "user" object, it is applied to the
                // current user, the media is stored and the user is posted. Failures in that step
                // are only printed and do not change the returned result.
                if (result.success && result.json.has("user")) {
                    try {
                        currentUser.updateFromJson(result.json);
                        currentUser.saveMedia();
                        userLiveData.postValue(currentUser);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public ApiResult updateProfile(ArrayList <NameValuePair> params) {
        // Profile edits use err_internet_failed as their error message and are shown on screen.
        return sendRequestWithMessage(updateProfileUrl, params, R.string.err_internet_failed, true);
    }

    public ApiResult applySearch(ArrayList <NameValuePair> params) {
        // Sends search filters with the same error handling as updateProfile.
        return sendRequestWithMessage(searchApplyUrl, params, R.string.err_internet_failed, true);
    }

    public ApiResult authorize(String userId, String secret, String affiliateRef) {
        ArrayList <NameValuePair> params = new ArrayList<>();
        String url = authorizeUrl;

        String androidId = ChocoApplication.deviceId;
        // By default the signature covers the device id alone; it is replaced below whenever a
        // user id and secret are available.
        String sig = ChocoApplication.md5(androidId + "YOUR_AUTH_SALT");

        // Explicit credentials are saved for later calls. Without them, the saved pair is reused,
        // but only when both parts are present. With neither, only the device signature and
        // android_id are sent.
        if (userId != null && secret != null) {
            params.add(new BasicNameValuePair("user_id", userId));
            params.add(new BasicNameValuePair("secret", secret));
            sig = ChocoApplication.md5(androidId + userId + secret + "YOUR_AUTH_SALT");
            AppPreferences.setDeepUserId(userId);
            AppPreferences.setDeepSecret(secret);
        } else {
            userId = AppPreferences.getDeepUserId();
            secret = AppPreferences.getDeepSecret();
            if (userId != null && secret != null) {
                sig = ChocoApplication.md5(androidId + userId + secret + "YOUR_AUTH_SALT");
                params.add(new BasicNameValuePair("user_id", userId));
                params.add(new BasicNameValuePair("secret", secret));
            }
        }
        if (!TextUtils.isEmpty(affiliateRef)) {
            params.add(new BasicNameValuePair("affiliate_ref", affiliateRef));
        }
        params.add(new BasicNameValuePair("sig", sig));
        params.add(new BasicNameValuePair("android_id", androidId));

        try {
            JSONObject deviceInfo = new JSONObject();
            // Manufacturer and model are joined with no separator, and os is the Android release
            // string.
            deviceInfo.put("model", Build.MANUFACTURER + Build.MODEL);
            deviceInfo.put("os", Build.VERSION.RELEASE);
            params.add(new BasicNameValuePair("device_info", deviceInfo.toString()));

        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiResult result = sendRequestWithMessage(url, params, R.string.err_internet_failed, true);
        // Code 100 keeps its code, and its message is replaced by the connection-gone text.
        // Success swaps in a blank User, which is neither saved nor posted. Any other failure
        // drops the saved credentials, so the next call falls back to the device signature. Code
        // 100 keeps them.
        if (result.code == 100) {
            return new ApiResult(result.code,
                    ChocoApplication.getInstance().getString(R.string.err_connection_gone),
                    result.requestId);

        } else if (result.success) {
            currentUser = new User();
        } else {
            AppPreferences.setDeepUserId(null);
            AppPreferences.setDeepSecret(null);
        }

        // The returned result carries only code, message and request id; the reply's JSON is not
        // passed on.
        return new ApiResult(result.code,
                result.message,
                result.requestId);
    }

    public ApiResult deletePhoto(MediaItem media) {
        // Deletes one photo or video by sending its id as a one-element JSON array. The key is
        // photo_delete for a Photo and video_delete otherwise. Success reloads the user so the
        // media list matches the server.
        JSONArray photos = new JSONArray();
        try {
            photos.put(media.getMediaId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList <NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(media instanceof Photo ? "photo_delete" : "video_delete", photos.toString()));

        ApiResult result = sendRequest(updateMediaUrl, params, true);
        if (result.success) {
            loadCurrentUser(true);
        }
        return result;
    }

    public ApiResult setMainPhoto(MediaItem media) {
        ArrayList <NameValuePair> params = new ArrayList<>();
        // Marks the media as main, using photo_main for a Photo and video_main for anything else,
        // then reloads the user on success.
        params.add(new BasicNameValuePair(media instanceof Photo ? "photo_main" : "video_main", String.valueOf(media.getMediaId())));

        ApiResult result = sendRequest(updateMediaUrl, params, true);
        if (result.success) {
            loadCurrentUser(true);
        }
        return result;
    }

    public ApiResult sendMessage(long userId, ChatMessage message) {
        ArrayList <NameValuePair> params = new ArrayList<>();

        // The first photo or video attachment picks the endpoint and adds its id parameter, and
        // the loop stops there. Attachments of other types are skipped, and only one attachment is
        // ever sent.
        String url = sendMessageUrl;
        if(message.attachments != null && message.attachments.size() > 0) {
            for(Attachment att : message.attachments) {
                if(att instanceof PhotoAttachment) {
                    url = sendPhotoUrl;
                    params.add(new BasicNameValuePair("photo_id", String.valueOf(((PhotoAttachment)att).getCount())));
                    break;
                } else if(att instanceof VideoAttachment) {
                    url = sendVideoUrl;
                    params.add(new BasicNameValuePair("video_id", String.valueOf(((VideoAttachment)att).getDuration())));
                    break;
                }
            }
        }

        // Text is sent only when no attachment parameter was added. Example: "see [1]" is sent as
        // "see §LSB§1§RSB§". user_id_to is added in both cases.
        if(params.size() == 0) {
            // square brackets are sent as escape markers
            String messageStr = message.message;
            messageStr = messageStr.replace("[", "§LSB§");
            messageStr = messageStr.replace("]", "§RSB§");
            params.add(new BasicNameValuePair("message", messageStr));
        }
        params.add(new BasicNameValuePair("user_id_to", String.valueOf(userId)));

        return sendRequest(url, params, true);
    }

    public ApiResult voteUser(long userId, int vote) {
        // Sends the target id and the vote value as they are given.
        ArrayList <NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("to_id", String.valueOf(userId)));
        params.add(new BasicNameValuePair("vote", String.valueOf(vote)));

        return sendRequest(voteUrl, params, true);
    }

    public ApiResult deleteProfile(int reasonId, String comment) {
        // Without a current user, a default ApiResult is returned and nothing is sent.
        if (getCurrentUser() == null) {
            return new ApiResult();
        }
        ArrayList <NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", String.valueOf(getCurrentUser().uid)));
        params.add(new BasicNameValuePair("reason", String.valueOf(reasonId)));
        params.add(new BasicNameValuePair("text", comment));

        return sendRequest(deleteProfileUrl, params, true);
    }


    public ApiResult sendVideoCallRequest(long userId, String callId) {
        // force is always "1", and the call id goes under the key "type".
        ArrayList <NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id_to", String.valueOf(userId)));
        params.add(new BasicNameValuePair("force", "1"));
        params.add(new BasicNameValuePair("type", callId));

        return sendRequest(sendVideoCallUrl, params, true);
    }

    public ApiResult purchaseCallMinute() {
        // Sends an empty parameter list; errors are shown on screen.
        ArrayList <NameValuePair> params = new ArrayList<>();
        return sendRequest(purchaseCallMinuteUrl, params, true);
    }

    public ApiResult updateVideoCall(String callId, long otherUserId, int incomingUid, int duration, boolean canceled, boolean isButtonStopPressed) {
        // A null or empty call id returns a default ApiResult without any request.
        if (callId == null || callId.isEmpty()) {
            return new ApiResult();
        }
        ArrayList <NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("channel", callId));
        params.add(new BasicNameValuePair("user_id_to", String.valueOf(otherUserId)));

        JSONObject update = new JSONObject();
        try {
            update.put("duration", duration);

            // duration is always sent. canceled takes precedence over finished, so with both flags
            // set only canceled is added. Example: duration 30, canceled and stop pressed gives
            // {"duration":30,"canceled":true}, and neither flag gives {"duration":30}.
            if (canceled) {
                update.put("canceled", true);
            }
            else if(isButtonStopPressed) {
                update.put("finished", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        params.add(new BasicNameValuePair("update", update.toString()));

        return sendRequest(updateChannelParamsUrl, params, true);
    }


    public ApiResult logEvent(String eventName, Bundle params) {
        ArrayList <NameValuePair> requestParams = new ArrayList<>();
        requestParams.add(new BasicNameValuePair("name", eventName));

        // Bundle entries are copied into a JSON object under their own keys. A null or empty
        // bundle sends only the event name, and an error while copying leaves params out.
        if (params != null && params.size() > 0) {
            JSONObject jo = new JSONObject();

            try {
                for (String key : params.keySet()) {
                    jo.put(key, params.get(key));
                }
                requestParams.add(new BasicNameValuePair("params", jo.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return getApiClient().requestWithStringRes(
                clientEventUrl,
                requestParams,
                0,
                R.string.err_unknown,
                "lp",
                true
        );
    }

    public ApiResult loadGifts() {
        // Blocking call. It accepts success or code 11, stores and saves the gifts JSON, and loads
        // the emoji registry from the same reply.
        ApiResult result = getApiClient().requestSafely(
                getGiftsUrl,
                null,
                -1,
                "",
                "un_cancelable_tag",
                false);

        if (result.success || result.code == 11) {
            ChocoApplication.giftsDictionary = result.json;
            AppPreferences.setGiftsDictionary(ChocoApplication.giftsDictionary.toString());
            EmojiRegistry.loadFromJson(result.json);
        }

        return result;
    }

    public ApiResult updateSettings() {
        // With no user in memory, it returns a failure with code -1 and an empty message, without
        // any request.
        if (currentUser == null) {
            return new ApiResult(-1, "", "");
        }
        JSONObject json = new JSONObject();

        try {
            // Only the video-call flag is sent, as {"use_videocalls": true} or false, inside the
            // settings parameter.
            json.put("use_videocalls", getCurrentUser().isVideoCallEnabledFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList <NameValuePair> params = new ArrayList  <>();
        params.add(new BasicNameValuePair("settings", json.toString()));

        return sendRequest(updateSettingsUrl, params, true);
    }

    public void fetchGiftsAsync() {
        // Loads gifts on the executor and discards the result.
        Application.executorService.execute(this::loadGiftsInBackground);
    }

    public void handleBillingPurchase(ProductDetails productDetails, PurchaseListener listener) {

        // Only one billing flow runs at a time; while one is in progress, a wait toast is shown
        // and nothing else happens.
        if (BillingManager.purchaseProcessing) {
            ChocoApplication.getInstance().showResToast(R.string.str_wallet_wait_async_operation);
            return;
        }

        // With no billing client or no product details, it starts connecting and notifies the
        // callback already pending, if any. The listener passed in is not called on this path.
        if ((BillingManager.billingClient == null) || productDetails == null) {
            BillingManager.connect(ChocoApplication.getInstance());
            if (BillingManager.pendingCallback != null) {
                BillingManager.pendingCallback.onPurchaseFailure();
            }
            return;
        }

        // The product id is recorded before the flow is launched.
        BillingManager.pendingSku = productDetails.getProductId();
        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);

        // Subscriptions need an offer token. It is set on the builder, which is built again in the
        // next step.
        if (BillingManager.isSubscription(productDetails.getProductId())) {
            productDetailsParamsBuilder.setOfferToken(BillingManager.getOfferToken(productDetails)).build();
        }

        List <BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Collections.singletonList(productDetailsParamsBuilder.build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // Launching needs the home activity; if there is none, nothing happens and no callback is
        // called.
        UserHomeActivity activity = UserHomeActivity.getInstance();
        if (activity != null) {
            // Response code 0 is the billing library's OK. Only then is the listener kept as the
            // pending callback and the flow marked as processing. Any other code clears both and
            // fails the listener right away.
            if (BillingManager.billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode() == 0) {
                BillingManager.pendingCallback = listener;
                BillingManager.purchaseProcessing = true;
            } else {
                BillingManager.purchaseProcessing = false;
                BillingManager.pendingCallback = null;
                if (listener != null) {
                    listener.onPurchaseFailure();
                }
            }
        }
    }

    /** Marks that the user has the roulette open (RouletteFragment); no endpoint of the API carries it. */
    public void setRouletteActive(boolean active) {
        rouletteActive = active;
    }

    /**
     * Volatile, so a value set on one thread is seen by reads on other threads.
     */
    public volatile boolean rouletteActive;

    public ApiResult getBindPassword() {
        // Fetches the bind password; errors are shown on screen.
        return sendRequest(getBindPasswordUrl, null, true);
    }
}
