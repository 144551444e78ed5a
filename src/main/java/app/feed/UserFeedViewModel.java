/*
 * Holds the queue of feed users and throttles the page loads that fill it. scheduleLoad either
 * re-posts itself every 50 ms on the main handler or, once allowed, runs startLoad on the
 * executor, which hands a FeedLoadCallback to the PageTaskRunner. That callback fills userQueue
 * and calls scheduleLoad again, so loading loops while no more than ten users wait. resetLoading
 * stops the loop.
 */
package app.feed;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ViewModel;

import com.activeandroid.sebbia.app.Application;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.OtherUser;

import java.util.Queue;

import paging.PageTaskRunner;

public class UserFeedViewModel extends ViewModel {
    Runnable pendingLoad;
    private PageTaskRunner pageTaskRunner = new PageTaskRunner();
    public boolean loadInProgress;
    private boolean paused;
    Queue<OtherUser> userQueue;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private long lastLoadTime = System.currentTimeMillis();
    private int pageIndex = 0;

    public int thumbWidth = 0;
    public int thumbHeight = 0;
    public int maxCount = 0;
    public int pendingCount = 0;

    int pendingAdds = 0;

    public interface FeedListener {
        void onReady();
        void onEmpty();
    }

    private void retryLoad(FeedListener listener) {
        scheduleLoad(listener);
    }

    public Queue<OtherUser> getQueue() {
        return userQueue;
    }

    public boolean isPaused() {
        return paused;
    }

    private void startLoad(FeedListener listener) {
        loadInProgress = true;
        pageTaskRunner.loadPage(new FeedLoadCallback(this, listener));
    }

    /**
     * Example: a load finished 300 ms ago and pendingLoad is null, so each call re-posts after 50
     * ms until a second has passed. The removeCallbacksAndMessages call that follows then cancels
     * the retries piled up by earlier calls.
     */
    public void scheduleLoad(FeedListener listener) {
        // Retry shortly while a load runs, while paused, or within a second of the last load
        if (loadInProgress || paused || (pendingLoad == null && System.currentTimeMillis() - lastLoadTime < 1000)) {
            mainHandler.postDelayed(() -> {
                retryLoad(listener);
            }, 50);
            return;
        }

        mainHandler.removeCallbacksAndMessages(null);

        lastLoadTime = System.currentTimeMillis();

        if (!paused && userQueue != null) {
            // With more than ten users queued, the recursive call hits the one-second guard, since
            // lastLoadTime was just set. It therefore polls every 50 ms and re-checks the size a
            // second later.
            if (userQueue.size() > 10) {
                scheduleLoad(listener);
                return;
            }
        }
        pendingLoad = () -> startLoad(listener);
        Application.executorService.execute(pendingLoad);
    }

    static boolean readPaused(UserFeedViewModel uf) {
        return uf.paused;
    }

    static void setPageIndex(UserFeedViewModel uf, int val) {
        uf.pageIndex = val;
    }

    private void preloadUsers() {
        new PageTaskRunner().loadPage(new EmptyLoadCallback(this));
    }

    public void startPreload() {
        Application.executorService.execute(() -> {
            preloadUsers();
        });
    }

    /**
     * Clears the flags and the queue, cancels the runner and rewinds its page to 0, then drops
     * every pending retry post so the load loop stops.
     */
    public void resetLoading() {

        loadInProgress = false;
        pendingLoad = null;
        pageIndex = 0;
        if (userQueue != null) {
            userQueue.clear();
            userQueue = null;
        }
        pageTaskRunner.cancel();
        pageTaskRunner.page = 0;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void setPaused(boolean aPaused) {
        paused = aPaused;
    }

    private static void updateUserPosition(OtherUser other, int position) {
        ChocoApplication.getInstance().getDataManager().voteUser(other.uid, position);
    }

    /**
     * A null user is ignored; otherwise the vote is counted in pendingAdds and sent on the
     * executor.
     */
    public void setUserPosition(OtherUser other, int position, FeedListener listener) {
        if (other == null) return;
        pendingAdds++;
        Application.executorService.execute(() -> {
            updateUserPosition(other, position);
        });
    }
}
