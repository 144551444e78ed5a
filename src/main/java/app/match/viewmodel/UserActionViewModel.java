/*
 * Blocks or reports another user off the main thread through Application.executorService. Both
 * paths call reportSpam and then blockOrUnblockContact with 1. When the gating call succeeds, a
 * snackbar is posted to the main handler, but only if the activity and its snackbar anchor exist
 * at that moment, and the user is posted to the snackbar stream. clearUser resets that stream to
 * null.
 */
package app.match.viewmodel;

import android.text.SpannableString;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.activeandroid.sebbia.app.Application;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.OtherUser;
import com.dalsavel.ui.activity.UserHomeActivity;

public class UserActionViewModel extends ViewModel {

    private final MutableLiveData<OtherUser> userLiveData = new MutableLiveData<>();
    public LiveData<OtherUser> user = userLiveData;

    private final MutableLiveData<OtherUser> snackbarLiveData = new MutableLiveData<>();
    public LiveData<OtherUser> snackbar = snackbarLiveData;

    private final MutableLiveData<OtherUser> actionLiveData = new MutableLiveData<>();
    public LiveData<OtherUser> action = actionLiveData;

    /**
     * Runs on the executor. Both calls are made, but only the blockOrUnblockContact result decides
     * whether the snackbar and the LiveData post follow; the reportSpam result is ignored.
     */
    private void blockUser(final OtherUser user, String id, SpannableString message) {
        ChocoApplication.getInstance().getDataManager().reportSpam(user.uid, id);
        if (ChocoApplication.getInstance().getDataManager().blockOrUnblockContact(user, 1).success) {
            if (UserHomeActivity.getInstance() != null && UserHomeActivity.getInstance().getSnackbarAnchor() != null) {
                // UI work is moved to the main handler because this code is off the main thread.
                // The LiveData post below happens even when no anchor is available.
                ChocoApplication.mainHandler.post(() -> showBlockSnackbar(user, message));
            }
            snackbarLiveData.postValue(user);
        }
    }

    public void blockUserAsync(final OtherUser user, String id, SpannableString message) {
        Application.executorService.execute(() -> blockUser(user, id, message));
    }

    private void reportUser(final OtherUser user, String id, SpannableString message) {
        // For a report, the order is reversed from blockUser: the report result gates the rest,
        // and the relation update result is ignored.
        if (ChocoApplication.getInstance().getDataManager().reportSpam(user.uid, id).success) {
            ChocoApplication.getInstance().getDataManager().blockOrUnblockContact(user, 1);
            if (UserHomeActivity.getInstance() != null && UserHomeActivity.getInstance().getSnackbarAnchor() != null) {
                ChocoApplication.mainHandler.post(() -> showReportSnackbar(user, message));
            }
            snackbarLiveData.postValue(user);
        }
    }

    public void reportUserAsync(final OtherUser user, String id, SpannableString message) {
        Application.executorService.execute(() -> reportUser(user, id, message));
    }

    /**
     * Observers of snackbar receive null after this, which they must treat as no pending snackbar.
     */
    public void clearUser() {
        snackbarLiveData.postValue(null);
    }

    /**
     * The avatar placeholder is the male drawable when sexId is "M" and the female one otherwise;
     * the small avatar URL is passed alongside it.
     */
    private static void showBlockSnackbar(OtherUser user, SpannableString message) {
        ChocoApplication.getInstance().showImageSnackbar(
                UserHomeActivity.getInstance(), UserHomeActivity.getInstance().getSnackbarAnchor(),
                R.layout.layout_snackbar,
                "M".equals(user.sexId) ?
                        R.drawable.ic_male_profile_no_photo :
                        R.drawable.ic_female_profile_no_photo,
                user.getSmallAvatarUrl(),
                message, null, null, 2,
                -434337);
    }

    private static void showReportSnackbar(OtherUser user, SpannableString message) {
        ChocoApplication.getInstance().showImageSnackbar(
                UserHomeActivity.getInstance(), UserHomeActivity.getInstance().getSnackbarAnchor(),
                R.layout.layout_snackbar,
                "M".equals(user.sexId) ?
                        R.drawable.ic_male_profile_no_photo :
                        R.drawable.ic_female_profile_no_photo,
                user.getSmallAvatarUrl(),
                message, null, null, 2,
                -434337);
    }
}
