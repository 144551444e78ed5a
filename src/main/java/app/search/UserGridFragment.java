/*
 * One page of a tabbed user grid. Its page-number argument chooses the list type given to
 * PageTaskRunner: "online" for 0, "popular" for 1 and "all" otherwise. Loads run on the shared
 * executor, and GridLoadCallback applies each page on the main thread. Each reset raises
 * pager.requestId, and the callback drops any page whose id no longer matches. During a pull
 * refresh, scrolling is switched off on the custom layout manager until a page arrives or the load
 * fails. A full reload can also be triggered from outside through the reset event of the shared
 * SearchUtils view model.
 */
package app.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import app.core.OneShotEvent;
import app.ftf.BindingFragment;
import app.match.viewmodel.UserActionViewModel;
import app.ui.binding.SearchPageBinding;

import com.activeandroid.sebbia.app.Application;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.OtherUser;
import com.dalsavel.view.CustomGridLayoutManager;

import search.ui.UserAdapter;
import api.ApiResult;
import paging.PageLoadListener;
import paging.PageTaskRunner;
import viewmodels.SearchUtils;
import scroll.EndlessScrollHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserGridFragment extends BindingFragment<SearchPageBinding> implements EndlessScrollHelper.PagingStateListener {
    private SearchUtils searchVm;

    private UserActionViewModel userListVm;

    private UserAdapter adapter;
    protected PageTaskRunner pager;
    private EndlessScrollHelper endlessScroll;
    private boolean loading = false;
    /**
     * Kept as a field so refresh handling can switch scrolling off and on.
     */
    private CustomGridLayoutManager layoutManager;

    public UserGridFragment() {
        // Marks the fragment as embedded for BindingFragment, since it lives as a page inside a
        // parent screen.
        isEmbedded = true;
    }

    /**
     * The page number is stored in the arguments Bundle, so it survives the fragment being
     * recreated by the system.
     */
    public static UserGridFragment newInstance(int pageNumber) {
        UserGridFragment fragment = new UserGridFragment();
        Bundle args = new Bundle();
        args.putInt("arg_page_number", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on the executor thread and returns only when the view or the pager is missing; loading
     * stays true until GridLoadCallback clears it.
     */
    private void loadMore() {
        if (rootView == null || pager == null) return;
        loading = true;
        pager.loadPage(new GridLoadCallback(this));
    }

    private void onRefresh() {
        if (rootView != null) {
            final View stub = rootView.findViewById(R.id.stub_container);
            if (stub != null) {
                stub.setVisibility(View.GONE);
            }
        }
        // Scrolling is blocked during a pull refresh and re-enabled in onPageLoaded once a
        // refreshed page arrives, or in onLoadFailed if the request fails.
        layoutManager.setScrollEnabled(false);
        resetAndLoad();
    }

    /**
     * Wraps the single user in a list so the bulk removal can be reused.
     */
    private void hideUser(OtherUser user) {
        if (user == null) return;
        removeUsers(new ArrayList<>(Arrays.asList(user)));
    }

    private void loadMoreAsync() {
        Application.executorService.execute(this::loadMore);
    }

    /**
     * Works on a copy of the adapter's list and then replaces it; each requested user removes only
     * the first entry with a matching uid, and absent users are ignored.
     */
    private void removeUsers(ArrayList<OtherUser> users) {
        if (adapter != null) {
            ArrayList<OtherUser> list = new ArrayList<>(adapter.getUsers());
            int removeAt;
            for (OtherUser user: users) {
                removeAt = indexOfUser(list, user.uid);
                if (removeAt >= 0) {
                    list.remove(removeAt);
                }
            }
            adapter.setUsers(list);
        }
    }

    /**
     * A linear scan by uid that returns the first match, or -1 for a null list or no match.
     */
    private int indexOfUser(ArrayList<OtherUser> users, long id) {
        int index = -1;
        if (users != null) {
            for (int i = 0; i < users.size(); ++i) {
                if (id == users.get(i).uid) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    private void observeViewModels() {
        userListVm.snackbar.observe(getViewLifecycleOwner(), this::hideUser);
        // An anonymous class is used because event.observe(this) must receive this observer;
        // inside a lambda, this would be the fragment. A non-null value shows the loading stub,
        // hides the list and its container, and reloads.
        searchVm.resetEvent.observe(getViewLifecycleOwner(), new Observer<OneShotEvent<Boolean>>() {
            @Override
            public void onChanged(OneShotEvent<Boolean> event) {
                final Boolean reset = event.observe(this);
                if (reset != null) {
                    binding.firstLoadingStub.setVisibility(View.VISIBLE);
                    binding.searchList.setVisibility(View.INVISIBLE);
                    binding.pullToRefreshContainer.setVisibility(View.INVISIBLE);
                    resetAndLoad();
                }
            }
        });
    }

    @Override
    public SearchPageBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return SearchPageBinding.inflate(inflater, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Both view models are activity-scoped, so resets and hide events from other screens reach
        // every page.
        searchVm = new ViewModelProvider(requireActivity()).get(SearchUtils.class);
        userListVm = new ViewModelProvider(requireActivity()).get(UserActionViewModel.class);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // The listener and the scroll helper are released before super so they no longer refer to
        // this fragment after the view goes away.
        if (binding.pullToRefreshContainer != null) {
            binding.pullToRefreshContainer.setOnRefreshListener(null);
        }
        if (endlessScroll != null) {
            endlessScroll.release();
            endlessScroll = null;
        }
        super.onDestroyView();
    }

    public void resetAndLoad() {
        // The request id is raised first so pages from earlier requests are rejected. Example: if
        // the id goes from 3 to 4, a page returning later with 3 is dropped in GridLoadCallback.
        ++pager.requestId;
        loading = true;
        binding.searchList.scrollToPosition(0);
        binding.pullToRefreshContainer.setRefreshing(true);
        pager.offset = 0;
        pager.refreshing = true;
        pager.start();
        loading = false;
        loadMoreAsync();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        observeViewModels();
        final Bundle args = getArguments();
        // Missing arguments or any other page number keep "all". Example: page number 2 gives
        // "all".
        String pageType = "all";
        if (args != null) {
            int pageNumber = args.getInt("arg_page_number", 0);
            switch (pageNumber) {
                case 0:
                    pageType = "online";
                    break;
                case 1:
                    pageType = "popular";
                    break;
                default:
                    break;
            }
        }
        pager = new PageTaskRunner(2, pageType);
        adapter = new UserAdapter(searchVm);
        binding.pullToRefreshContainer.setColorSchemeColors(-7386921, -7386921, -7386921);
        layoutManager = new CustomGridLayoutManager(requireActivity(), 2);
        binding.searchList.setLayoutManager(layoutManager);
        binding.searchList.setItemAnimator(null);
        binding.searchList.setAdapter(adapter);
        binding.pullToRefreshContainer.setOnRefreshListener(this::onRefresh);
        // The helper is built enabled and then turned off until the first page shows, through
        // hasMoreUsers, that more pages exist.
        endlessScroll = EndlessScrollHelper.create(binding.searchList, this)
                .threshold(4)
                .setEnabled(true)
                .listener(new EndlessScrollListener())
                .build();
        endlessScroll.setEnabled(false);
    }

    @Override
    public void onLoadMoreRequested() {
        loadMoreAsync();
    }

    @Override
    public boolean hasMoreUsers() {
        // Reports false before the pager exists and after PageTaskRunner reports the last page.
        return pager != null && !pager.isLastPage();
    }

    @Override
    public void releaseResources() {
    }

    /**
     * Applies pages for this grid on the main thread and restores scrolling after a refresh or a
     * failure.
     */
    class GridLoadCallback implements PageLoadListener<OtherUser> {
        final UserGridFragment userGridFragment;
        GridLoadCallback(UserGridFragment userGridFragment) {
            this.userGridFragment = userGridFragment;
        }

        /**
         * Re-enables scrolling, which onRefresh turned off, so a failed refresh does not leave the
         * grid frozen.
         */
        private void hideRefresh() {
            userGridFragment.binding.pullToRefreshContainer.setRefreshing(false);
            userGridFragment.layoutManager.setScrollEnabled(true);
        }

        @Override
        public void onLoadFailed(ApiResult result) {
            userGridFragment.loading = false;
            new Handler(Looper.getMainLooper()).post(this::hideRefresh);
        }

        /**
         * Also returns if the view or adapter is gone. The refresh state tells the adapter that
         * this page follows a reset; the empty stub depends on the count after filtering.
         */
        private void onPageLoaded(int requestId, List<OtherUser> list) {
            // Pages belonging to a superseded request are dropped
            if (userGridFragment.binding == null || userGridFragment.adapter == null || pager.requestId != requestId) return;
            userGridFragment.adapter.filterAndSetUsers(new ArrayList<>(list), userGridFragment.binding.pullToRefreshContainer.isRefreshing());
            userGridFragment.binding.pullToRefreshContainer.setVisibility(View.VISIBLE);
            userGridFragment.binding.firstLoadingStub.setVisibility(View.GONE);
            userGridFragment.binding.searchList.setVisibility(View.VISIBLE);
            if (userGridFragment.adapter.getItemCount() == 0) {
                userGridFragment.binding.stubEmptyList.setVisibility(View.VISIBLE);
                AnalyticsTracker.logEvent(AnalyticsEvent.SEARCH_EMPTY);
            }
            if (!list.isEmpty()) {
                Bundle data = new Bundle();
                data.putInt("offset", userGridFragment.pager.offset);
                AnalyticsTracker.logEventToAll(AnalyticsEvent.SEARCH_OFFSET, data);
            }
            if (userGridFragment.rootView == null) return;
            final View stub = userGridFragment.rootView.findViewById(R.id.stub_container);
            if (stub != null) {
                stub.setVisibility(userGridFragment.adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
            // The first page after a refresh scrolls to the top, stops the indicator and gives
            // scrolling back to the user.
            if (userGridFragment.binding.pullToRefreshContainer.isRefreshing()) {
                userGridFragment.binding.searchList.scrollToPosition(0);
                userGridFragment.binding.pullToRefreshContainer.setRefreshing(false);
                userGridFragment.layoutManager.setScrollEnabled(true);
            }
            userGridFragment.loading = false;
            userGridFragment.endlessScroll.setEnabled(userGridFragment.hasMoreUsers());
        }

        @Override
        public int onPageLoaded(List<OtherUser> list, int requestId) {
            ChocoApplication.mainHandler.post(() -> this.onPageLoaded(requestId, list));
            return list.size();
        }
    }
}
