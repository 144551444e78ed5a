/*
 * Page listener that drops failures and reports only how many users a page held; the view model's
 * preload uses it and stores nothing.
 */
package app.feed;

import java.util.List;

import api.ApiResult;

import paging.PageLoadListener;

class EmptyLoadCallback implements PageLoadListener {
    final UserFeedViewModel viewModel;

    EmptyLoadCallback(UserFeedViewModel model) {
        viewModel = model;
    }

    @Override
    public void onLoadFailed(ApiResult apiResult) {
    }

    @Override
    public int onPageLoaded(List users, int totalItems) {
        return users.size();
    }
}
