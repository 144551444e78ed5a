package app.match;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.core.OneShotEvent;
import app.core.RemoteConfigManager;
import app.feed.UserFeedViewModel;

/**
 * The roulette search: the queue of users to call (loaded as for the feed) and the outcome of
 * each roulette call, which tells the roulette screen to go on with the next user (false) or to
 * open the coin shop (true).
 */
public class MatchViewModel extends UserFeedViewModel {
    private final MutableLiveData<OneShotEvent<Boolean>> searchResult = new MutableLiveData<>();
    /**
     * Only the read-only LiveData is public, so finishRoulette is the one place that emits
     * results.
     */
    public LiveData<OneShotEvent<Boolean>> searchResultEvent = searchResult;

    private boolean matchPending = false;

    // A found user waits for the confirm step
    public void setMatchPending(boolean matchPending) {
        this.matchPending = matchPending;
    }

    // The fifteen-second roulette calls the found user without the confirm step
    public boolean isAutoCallEnabled() {
        return RemoteConfigManager.isFifteenSecRouletteTest();
    }

    // Drops the users found so far; the next search loads afresh
    public void refreshSearch() {
        resetLoading();
    }

    // Starts loading users for the roulette screen
    public void setFeedListener(FeedListener listener) {
        scheduleLoad(listener);
    }

    // The roulette call is over; showShop asks for the coin shop instead of the next user
    public void finishRoulette(boolean showShop) {
        // LiveData.setValue may only run on the main thread. From other threads postValue delivers
        // later, and of several posts made before delivery only the last arrives.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            searchResult.setValue(new OneShotEvent<>(showShop));
        } else {
            searchResult.postValue(new OneShotEvent<>(showShop));
        }
    }
}
