/*
 * Carries one-shot UI events about feed users (open, select, highlight) and about the screen
 * (refresh, dismiss, close). Each is held in a private MutableLiveData and exposed read-only.
 * Every method wraps its argument in a OneShotEvent and uses postValue, so it may be called from a
 * background thread. If several posts land before the main thread runs, observers see only the
 * last.
 */
package app.feed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.core.OneShotEvent;

import com.dalsavel.data.user.OtherUser;

public class UserEventsViewModel extends ViewModel {
    /**
     * The public LiveData field aliases the mutable source, so posters and observers share one
     * stream per event kind.
     */
    private final MutableLiveData<OneShotEvent<OtherUser>> openUserSource = new MutableLiveData<>();
    public LiveData<OneShotEvent<OtherUser>> openUserEvents = openUserSource;

    private final MutableLiveData<OneShotEvent<OtherUser>> selectUserSource = new MutableLiveData<>();
    public LiveData<OneShotEvent<OtherUser>> selectUserEvents = selectUserSource;

    private final MutableLiveData<OneShotEvent<OtherUser>> highlightUserSource = new MutableLiveData<>();
    public LiveData<OneShotEvent<OtherUser>> highlightUserEvents = highlightUserSource;

    /**
     * Boolean events only ever carry true; the value just marks that the event happened.
     */
    private final MutableLiveData<OneShotEvent<Boolean>> refreshSource = new MutableLiveData<>();
    public LiveData<OneShotEvent<Boolean>> refreshEvents = refreshSource;

    private final MutableLiveData<OneShotEvent<Boolean>> dismissSource = new MutableLiveData<>();
    public LiveData<OneShotEvent<Boolean>> dismissEvents = dismissSource;

    private final MutableLiveData<OneShotEvent<Boolean>> closeSource = new MutableLiveData<>();
    public LiveData<OneShotEvent<Boolean>> closeEvents = closeSource;

    public void requestClose() {
        closeSource.postValue(new OneShotEvent<>(true));
    }

    public void selectUser(OtherUser user) {
        selectUserSource.postValue(new OneShotEvent<>(user));
    }

    public void highlightUser(OtherUser user) {
        highlightUserSource.postValue(new OneShotEvent<>(user));
    }

    public void requestDismiss() {
        dismissSource.postValue(new OneShotEvent<>(true));
    }

    public void requestRefresh() {
        refreshSource.postValue(new OneShotEvent<>(true));
    }

    public void openUser(OtherUser user) {
        openUserSource.postValue(new OneShotEvent<>(user));
    }
}
