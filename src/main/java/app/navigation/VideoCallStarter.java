/*
 * Starts video calls, guarded by the static requestInProgress flag. requestVideoCall checks VIP
 * status or balance, then runs fetchAndStartCall on the executor. That sends the call request,
 * reads the contact's permission status and stores the user and the call message. It then either
 * opens the call screen or queues a finish job and highlights the user. startOutgoingCall only
 * fills the view model and fragment for role 2 and shows the screen once the view model is ready.
 */
package app.navigation;

import android.widget.Toast;

import com.activeandroid.sebbia.app.Application;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.ChatMessage;
import com.dalsavel.data.user.AbstractUser;
import com.dalsavel.data.user.OtherUser;
import com.dalsavel.ui.activity.UserHomeActivity;
import com.dalsavel.util.workmanager.VideoCallFinishWorker;

import app.billing2.BillingViewModel;
import app.core.RemoteConfigManager;
import app.feed.UserEventsViewModel;
import app.navigation2.FragmentNavigator;
import app.navigation2.NavigationTag;
import app.videocall2.VideoCallActiveFragment;

import api.ApiResult;

import ui.chat.ContactsFragment;

import app.videocall.VideoCallViewModel;

public class VideoCallStarter {
    public static boolean callEnabled = false;
    private static boolean requestInProgress = false;

    public static boolean isRequestInProgress() {
        return requestInProgress;
    }

    /**
     * Navigates only if the view model is ready and a VideoCallActiveFragment is not already on
     * top; otherwise nothing is shown and nothing retries.
     */
    private static void startCallWhenVisible(VideoCallViewModel viewModel, VideoCallActiveFragment callFragment) {
        if (viewModel.isReady() && (!(FragmentNavigator.getTopFragment() instanceof VideoCallActiveFragment))) {
            FragmentNavigator.navigateTo(UserHomeActivity.getInstance(), callFragment, NavigationTag.VIDEO_CALL_TAG, false);
        }
    }

    private static void launchCallScreen(VideoCallActiveFragment callFragment) {
        FragmentNavigator.navigateTo(UserHomeActivity.getInstance(), callFragment, NavigationTag.VIDEO_CALL_TAG, false);
    }

    /**
     * Runs on the executor because both data-manager calls return synchronously. Each path ends by
     * clearing requestInProgress, and navigation is posted to the main handler.
     */
    private static void fetchAndStartCall(AbstractUser selectedUser, UserEventsViewModel eventsModel, VideoCallViewModel viewModel) {
        ApiResult result = ChocoApplication.getInstance().getDataManager().sendVideoCallRequest(selectedUser.uid, VideoCallActiveFragment.channelKey);
        if (result.success) {
            ApiResult callStatusResult = ChocoApplication.getInstance().getDataManager().getContact(selectedUser.uid);
            if (callStatusResult.success) {
                // Only statusIn 2 opens the call screen; any other value, including the default 0
                // when the key is absent, takes the finish-job branch.
                int statusIn = callStatusResult.json.optInt("videocall_permission_status_out", 0);
                boolean giftsAvailable = callStatusResult.json.optBoolean("gifts_available", false);
                boolean hasCallDialog = callStatusResult.json.optBoolean("videocall_dialogs", false);
                ChatMessage callMessage = new ChatMessage();
                callMessage.otherUser = (OtherUser) selectedUser;
                callMessage.otherUser.giftsAvailable = giftsAvailable;
                callMessage.otherUser.videoCallDialogs = hasCallDialog;
                // The message row refers to the user's row, so a user from the feed is stored first.
                callMessage.otherUser.save();
                callMessage.updateFromJson(result.json, false);
                callMessage.save();
                if (callMessage.attachments.isEmpty()) {
                    viewModel.hideLoading();
                    ChocoApplication.getInstance().showToastWithDuration(result.json.optString("error", ChocoApplication.getInstance().getString(R.string.err_message_user_not_found)), Toast.LENGTH_LONG);
                } else {
                    // The channel name is the first attachment's URL resolved with "0"; an empty
                    // list means no channel and ends with the server error or the not-found text.
                    String channelName = callMessage.attachments.get(0).resolveUrl("0");
                    // Loading is not hidden here because the call screen takes over, with role 1,
                    // call type 1, auto-start off and the current user as local and primary.
                    if (statusIn == 2) {
                        VideoCallActiveFragment callFragment = new VideoCallActiveFragment();
                        callFragment.setChannelName(channelName);
                        VideoCallActiveFragment.setCallTimestamp(callMessage.muid);
                        callFragment.setCallRole(1);
                        callFragment.setLocalUser(ChocoApplication.getInstance().getDataManager().getCurrentUser());
                        callFragment.setRemoteUser(selectedUser);
                        callFragment.setKeepAlive(true);
                        viewModel.setAutoStart(false);
                        viewModel.setCallType(1);
                        viewModel.setChannelName(channelName);
                        viewModel.setPrimaryUser(ChocoApplication.getInstance().getDataManager().getCurrentUser());
                        viewModel.setSecondaryUser(selectedUser);
                        ChocoApplication.mainHandler.post(() -> launchCallScreen( callFragment));
                    } else {
                        // Without permission, a finish job is queued for this channel and the user
                        // is highlighted through the events view model instead.
                        VideoCallFinishWorker.enqueue(selectedUser.uid, channelName, 0);

                        ContactsFragment.shopSource = "not_operator";
                        eventsModel.highlightUser((OtherUser) selectedUser);
                        viewModel.hideLoading();
                        requestInProgress = false;
                    }
                }
            } else {
                // Code 12 shows no toast. Any code other than 12 and 18 toasts the error text from
                // the first request's JSON, falling back to the not-found string.
                int code = callStatusResult.code;
                if (code != 12) {
                    if (code == 18) {
                        UserHomeActivity.getInstance();
                    } else {
                        ChocoApplication.getInstance().showToastWithDuration(result.json.optString("error", ChocoApplication.getInstance().getString(R.string.err_message_user_not_found)), Toast.LENGTH_LONG);
                    }
                }
                viewModel.hideLoading();
            }
        } else {
            viewModel.hideLoading();
            ChocoApplication.getInstance().showToastWithDuration(result.json.optString("error", ChocoApplication.getInstance().getString(R.string.err_message_user_not_found)), Toast.LENGTH_LONG);
        }
        requestInProgress = false;
    }

    /**
     * The given profile becomes the local and primary user and the current user the remote one,
     * with role and call type 2 and auto-start taken from isSmash. The screen is opened from the
     * main thread through startCallWhenVisible.
     */
    public static void startOutgoingCall(AbstractUser profile, String callId, VideoCallViewModel viewModel, boolean isSmash) {
        viewModel.setCallType(2);
        viewModel.setChannelName(callId);
        viewModel.setPrimaryUser(profile);
        viewModel.setSecondaryUser(ChocoApplication.getInstance().getDataManager().getCurrentUser());
        viewModel.setAutoStart(isSmash);
        VideoCallActiveFragment callFragment = new VideoCallActiveFragment();
        callFragment.setChannelName(callId);
        callFragment.setCallRole(2);
        callFragment.setLocalUser(profile);
        callFragment.setRemoteUser(ChocoApplication.getInstance().getDataManager().getCurrentUser());
        ChocoApplication.mainHandler.post(() -> startCallWhenVisible(viewModel, callFragment));
    }

    /**
     * Example: for a non-VIP user with the paid connection test on, the first check is
     * checkConnectionPrice(false, ...). If that passes, a user whose sexId is "M" must also pass
     * the same check with true, while other users skip it. If the first check fails, the call
     * request overlay is shown instead. Nothing happens for a null user or while a request is
     * running.
     */
    public static void requestVideoCall(AbstractUser selectedUser, VideoCallViewModel viewModel, UserEventsViewModel eventsModel, BillingViewModel billingModel) {
        // Without VIP mode the user needs enough balance for the current pricing model
        if (viewModel.isVipMode() || RemoteConfigManager.isPaidConnectionTest() && billingModel.checkConnectionPrice(false, VideoCallActiveFragment.channelKey) || !RemoteConfigManager.isPaidConnectionTest() && billingModel.checkCallMinutes(false, VideoCallActiveFragment.channelKey)) {

            if (selectedUser != null && !requestInProgress) {
                if (!"M".equals(ChocoApplication.getInstance().getDataManager().getCurrentUser().sexId) || viewModel.isVipMode() || RemoteConfigManager.isPaidConnectionTest() && billingModel.checkConnectionPrice(true, VideoCallActiveFragment.channelKey) || !RemoteConfigManager.isPaidConnectionTest() && billingModel.checkCallMinutes(true, VideoCallActiveFragment.channelKey)) {
                    // The flag and loading state are set on the calling thread before the task
                    // starts, so a second request is refused at once.
                    viewModel.setLoading(true);
                    requestInProgress = true;
                    Application.executorService.execute(() -> fetchAndStartCall(selectedUser, eventsModel, viewModel));
                }
            }
        } else {
            Navigator.showVideoCallRequest(null, selectedUser);
        }
    }
}
