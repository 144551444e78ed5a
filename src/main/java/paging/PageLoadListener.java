package paging;

import java.util.List;

import api.ApiResult;

/**
 * Callback of the paged list loaders; both methods run on the loader's thread.
 */
public interface PageLoadListener<T> {

    // Returns the number of items taken from the page
    int onPageLoaded(List<T> list, int page);

    /**
     * Called instead of onPageLoaded when the page could not be loaded or read.
     */
    void onLoadFailed(ApiResult result);
}
