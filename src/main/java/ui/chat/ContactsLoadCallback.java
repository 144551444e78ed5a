/*
 * Receives page results from UserListLoader and applies them to ContactsFragment on the main
 * thread through the fragment's package-private accessors. Each finished load clears the
 * fragment's refreshing flag. If a load adds fewer than ten rows, the callback requests another
 * page, or disables the paginator once the loader reports no more.
 */
package ui.chat;

import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;

import app.chat.adapter.UserListAdapter;

import com.dalsavel.app.ChocoApplication;

import java.util.ArrayList;
import java.util.List;

import paging.PageLoadListener;

import api.ApiResult;

class ContactsLoadCallback implements PageLoadListener
{
    final ContactsFragment fragment;

    ContactsLoadCallback(ContactsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onLoadFailed(ApiResult result)
    {
        fragment.setRefreshing(false);

        // The spinner and overlay are touched on the main thread, while the flag is cleared on the
        // calling thread.
        ChocoApplication.mainHandler.post(this::onRefreshDone);
    }

    @Override
    public int onPageLoaded(List loadedData, int page)
    {
        ChocoApplication.mainHandler.post(() -> onContactsLoaded(loadedData));

        // Returns the raw page size; the adapter merge itself happens later on the main thread.
        return loadedData.size();
    }

    private void onContactsLoaded(List contacts)
    {
        UserListAdapter adapter = fragment.getAdapter();
        if (adapter == null || fragment.getRefreshLayout() == null) return;

        int oldCount = adapter.getItemCount();
        // An empty list before merging means this is the first data, so the view jumps to the top.
        boolean toTop = fragment.getAdapter().getItemCount() == 0;

        fragment.getAdapter().mergeUsers(new ArrayList<>(contacts), fragment.getRefreshLayout().isRefreshing());

        // On the first page, the loading stub gives way to the list, and animations come back
        // after the delay.
        if (fragment.getLoadingStub().getVisibility() == View.VISIBLE)
        {
            fragment.getRefreshLayout().setVisibility(View.VISIBLE);
            fragment.getLoadingStub().setVisibility(View.GONE);
            ChocoApplication.mainHandler.postDelayed(this::restoreItemAnimator, 700);
        }

        if (toTop || fragment.getRefreshLayout().isRefreshing()) fragment.getContactsList().scrollToPosition(0);
        if (fragment.getRefreshLayout() != null && fragment.getRefreshLayout().isRefreshing()) fragment.getRefreshLayout().setRefreshing(false);
        fragment.setRefreshing(false);

        // A load that adds few rows asks for more right away. For example, going from 20 to 25
        // rows adds 5, which is under 10, so another page is requested while canLoadMore holds.
        if (fragment.getAdapter().getItemCount() - oldCount < 10)
        {
            if (fragment.getLoader().canLoadMore())
            {
                fragment.requestRefresh();
            }
            else
            {
                fragment.getPaginator().setEnabled(false);
            }
        }

        fragment.refreshEmptyOverlay();
    }

    private void onRefreshDone()
    {
        if (fragment.getRefreshLayout() != null && fragment.getRefreshLayout().isRefreshing()) fragment.getRefreshLayout().setRefreshing(false);

        fragment.refreshEmptyOverlay();
    }

    private void restoreItemAnimator()
    {
        if (fragment.getContactsList() != null) fragment.getContactsList().setItemAnimator(new DefaultItemAnimator());
    }
}
