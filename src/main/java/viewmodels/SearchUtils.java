package viewmodels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.OtherUser;
import com.dalsavel.data.user.User;

import app.core.OneShotEvent;
import app.ftf.BaseFragment;
import app.navigation.Navigator;
import app.navigation2.FragmentNavigator;
import userlist.UserActionListener;

// State shared by the search screens: the taps on the user rows, handed on as one-shot events
public class SearchUtils extends ViewModel implements UserActionListener {

    // the lists start again from their first page
    public final MutableLiveData<OneShotEvent<Boolean>> resetEvent = new MutableLiveData<>();
    /**
     * postValue lets taps come from any thread. Observers get the value on the main thread, and of
     * several quick posts only the last.
     */
    public final MutableLiveData<OneShotEvent<OtherUser>> videoCallRequested = new MutableLiveData<>();
    // the row's report button
    public final MutableLiveData<OneShotEvent<OtherUser>> reportRequested = new MutableLiveData<>();
    public final MutableLiveData<OneShotEvent<OtherUser>> profileRequested = new MutableLiveData<>();

    // What the current user looks for (the profile's search_type), 0 when unknown
    public static int getSearchType() {
        ChocoApplication app = ChocoApplication.getInstance();
        // A missing app, data manager or current user all give 0.
        User user = app == null || app.getDataManager() == null ? null : app.getDataManager().getCurrentUser();
        return user == null ? 0 : user.searchType;
    }

    @Override
    public void onVideoCall(int position, OtherUser user) {
        // position is not passed on.
        videoCallRequested.postValue(new OneShotEvent<>(user));
    }

    @Override
    public void onReport(OtherUser user) {
        reportRequested.postValue(new OneShotEvent<>(user));
    }

    @Override
    public void onUserSelected(OtherUser user) {
        profileRequested.postValue(new OneShotEvent<>(user));
    }

    // The current user's own video calls are off: open the settings, as the match screen does
    public void showVideoCallSettingDisabled() {
        // With no fragment on top, nothing opens and the request is dropped.
        BaseFragment top = FragmentNavigator.getTopFragment();
        if (top != null) {
            Navigator.openSettings(top);
        }
    }

    // The other user takes no video calls: open the chat with them instead, as the match screen does
    public void showUserCallDisabled(OtherUser user) {
        BaseFragment top = FragmentNavigator.getTopFragment();
        // With no fragment on top or no user, nothing opens.
        if (top != null && user != null) {
            Navigator.openChat(top, user);
        }
    }
}
