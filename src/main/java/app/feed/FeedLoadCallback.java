/*
 * Turns page results into the feed state held by UserFeedViewModel, sharing its loadInProgress,
 * pendingLoad and userQueue fields. A page is appended to the queue, which the first page creates
 * while posting onReady to the main thread. Its images are then warmed on the executor, and the
 * next load is scheduled at once. A failure clears the in-progress state and schedules a retry
 * unless the feed is paused.
 */
package app.feed;

import android.text.TextUtils;

import com.activeandroid.sebbia.app.Application;
import com.bumptech.glide.Glide;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.OtherUser;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import api.ApiResult;

import paging.PageLoadListener;

import imaging.GlideRequestOptions;

class FeedLoadCallback implements PageLoadListener {
    final UserFeedViewModel viewModel;
    final UserFeedViewModel.FeedListener listener;

    FeedLoadCallback(UserFeedViewModel model, UserFeedViewModel.FeedListener aListener) {
        viewModel = model;
        listener = aListener;
    }

    private static void notifyReady(UserFeedViewModel.FeedListener fl) {
        fl.onReady();
    }

    private static void notifyEmpty(UserFeedViewModel.FeedListener fl) {
        fl.onEmpty();
    }

    /**
     * Runs on the executor. For each user it warms Glide's cache with the video preview, when
     * there is one, and with the large avatar, sized to the thumbnail when either dimension is
     * non-zero. The 20 ms sleep spaces the requests; an interrupt is swallowed and the loop goes
     * on.
     */
    private void prefetchImages(List<OtherUser> users) {
        for (OtherUser user : users) {
            if (user.mainVideo != null && !TextUtils.isEmpty(user.mainVideo.getPreviewUrl())) {
                Glide.with(ChocoApplication.getInstance()).load(user.mainVideo.getPreviewUrl())
                        .diskCacheStrategy(GlideRequestOptions.DEFAULT)
                        .preload();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
            if (viewModel.thumbWidth != 0 || viewModel.thumbHeight != 0) {
                Glide.with(ChocoApplication.getInstance()).load(user.getLargeAvatarUrl())
                        .centerCrop()
                        .diskCacheStrategy(GlideRequestOptions.SIZED)
                        .preload(viewModel.thumbWidth, viewModel.thumbHeight);
            } else {
                Glide.with(ChocoApplication.getInstance()).load(user.getLargeAvatarUrl())
                        .diskCacheStrategy(GlideRequestOptions.DEFAULT)
                        .preload();
            }
        }
    }

    @Override
    public void onLoadFailed(ApiResult apiResult) {
        viewModel.loadInProgress = false;
        viewModel.pendingLoad = null;
        if (!UserFeedViewModel.readPaused(viewModel))
            viewModel.scheduleLoad(listener);
    }

    @Override
    public int onPageLoaded(List list, int totalItems) {
        // This is cleared first so the scheduleLoad call below is not simply deferred; while
        // paused the page is dropped and 0 is reported.
        viewModel.loadInProgress = false;
        if (UserFeedViewModel.readPaused(viewModel))
            return 0;
        UserFeedViewModel.setPageIndex(viewModel, 0);
        if (viewModel.userQueue == null) {
            viewModel.userQueue = new ConcurrentLinkedQueue<>(list);
            ChocoApplication.mainHandler.post(() -> notifyReady(listener));
        } else {
            viewModel.userQueue.addAll(list);
            // Only an empty page arriving on a queue that has already drained reaches onEmpty,
            // which also resets pendingAdds.
            if (viewModel.userQueue != null && viewModel.userQueue.isEmpty()) {
                viewModel.pendingAdds = 0;
                ChocoApplication.mainHandler.post(() -> notifyEmpty(listener));
            }
        }
        Application.executorService.execute(() -> {
            prefetchImages(list);
        });

        UserFeedViewModel.setPageIndex(viewModel, 0);
        viewModel.pendingLoad = null;
        viewModel.scheduleLoad(listener);
        return list.size();
    }
}
