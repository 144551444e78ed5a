package app.feed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.core.OneShotEvent;

import com.dalsavel.data.user.OtherUser;

/**
 * Exposes one-shot user and UI events as read-only LiveData, with each backing source kept
 * private.
 */
public class UserEventsViewModel extends ViewModel {
    private final MutableLiveData<OneShotEvent<OtherUser>> openUserSource = new MutableLiveData<>();
    public LiveData<OneShotEvent<OtherUser>> openUserEvents = openUserSource;

    private final MutableLiveData<OneShotEvent<OtherUser>> selectUserSource = new MutableLiveData<>();
    public LiveData<OneShotEvent<OtherUser>> selectUserEvents = selectUserSource;

    private final MutableLiveData<OneShotEvent<OtherUser>> highlightUserSource = new MutableLiveData<>();
    public LiveData<OneShotEvent<OtherUser>> highlightUserEvents = highlightUserSource;

    private final MutableLiveData<OneShotEvent<Boolean>> refreshSource = new MutableLiveData<>();
    public LiveData<OneShotEvent<Boolean>> refreshEvents = refreshSource;

    private final MutableLiveData<OneShotEvent<Boolean>> dismissSource = new MutableLiveData<>();
    public LiveData<OneShotEvent<Boolean>> dismissEvents = dismissSource;

    private final MutableLiveData<OneShotEvent<Boolean>> closeSource = new MutableLiveData<>();
    public LiveData<OneShotEvent<Boolean>> closeEvents = closeSource;

    /**
     * Each call wraps its value in a new OneShotEvent so an observer can consume it once.
     */
    public void requestClose() {
        closeSource.l(new OneShotEvent<>(true));
    }

    public void selectUser(OtherUser user) {
        selectUserSource.l(new OneShotEvent<>(user));
    }

    public void highlightUser(OtherUser user) {
        highlightUserSource.l(new OneShotEvent<>(user));
    }

    public void requestDismiss() {
        dismissSource.l(new OneShotEvent<>(true));
    }

    public void requestRefresh() {
        refreshSource.l(new OneShotEvent<>(true));
    }

    public void openUser(OtherUser user) {
        openUserSource.l(new OneShotEvent<>(user));
    }
}
