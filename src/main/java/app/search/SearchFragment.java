/*
 * Shows a paged two-column grid of other users with pull-to-refresh and endless scrolling, and
 * handles the per-user actions (video call, report, profile) that arrive as events from the
 * activity-scoped SearchUtils view model. Pages are requested by PageTaskRunner on a background
 * executor. SearchLoadCallback posts each result to the main thread, where the adapter is updated,
 * the stubs are switched and the loading flag is cleared. The loading flag is shared by loadMore,
 * resetAndLoad and the callback, and isLoading exposes it to the endless-scroll helper. A video
 * call request runs through a permission check, then a rules popup shown until the rules are
 * accepted, and only then reaches startVideoCall, which checks the video-call flags of both users.
 */
package app.search;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;
import analytics.PermissionHelper;
import analytics.ShopAnalytics;

import app.billing2.BillingViewModel;
import app.core.AppPreferences;
import app.core.LinkClickHelper;
import app.core.OneShotEvent;
import app.core.RemoteConfigManager;
import app.feed.UserEventsViewModel;
import app.ftf.BindingFragment;
import app.match.viewmodel.UserActionViewModel;
import app.navigation.AppConfig;
import app.navigation.Navigator;
import app.navigation.VideoCallStarter;
import app.navigation2.FragmentNavigator;
import app.navigation2.NavigationTag;
import app.profile.ProfileFragment;
import app.ui.binding.PrivacyConsentBinding;
import app.ui.binding.SearchListBinding;
import app.videocall2.VideoCallActiveFragment;

import com.activeandroid.sebbia.app.Application;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.OtherUser;
import com.dalsavel.data.user.User;
import com.dalsavel.ui.activity.UserHomeActivity;

import search.ui.UserAdapter;
import api.ApiResult;
import paging.PageLoadListener;
import paging.PageTaskRunner;
import ui.chat.ContactsFragment;
import viewmodels.SearchUtils;
import scroll.EndlessScrollHelper;
import app.videocall.VideoCallViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements PagingStateListener so the EndlessScrollHelper can ask whether a load is running and
 * whether more pages exist, and can request the next page.
 */
public class SearchFragment extends BindingFragment<SearchListBinding> implements EndlessScrollHelper.PagingStateListener {
    private SearchUtils searchVm;
    /**
     * Despite the field name, this is the BillingViewModel; it receives insufficient-balance posts
     * from the coins button and is passed into VideoCallStarter when a call is requested.
     */
    private BillingViewModel videoCallTracker;
    private UserActionViewModel userListVm;
    private VideoCallViewModel videoCallManager;

    private UserAdapter adapter;
    protected PageTaskRunner pager;
    private EndlessScrollHelper endlessScroll;
    /**
     * Set to true before a page request and cleared by the callback on success or failure, so
     * loadMore skips overlapping requests; it is read from both the executor thread and the main
     * thread.
     */
    private boolean loading = false;
    /**
     * Static, so every new instance rewrites it in the constructor; it is used as the source name
     * in shop analytics, insufficient-balance posts and report navigation.
     */
    public static String screenName;
    /**
     * Holds the user from the latest video-call event; startVideoCall reads it later, after the
     * permission grant and the rules popup, so it must be set first.
     */
    private OtherUser selectedUser;

    public SearchFragment() {
        useBottomPadding = true;
        drawBehind = true;
        screenName = "search_scr";
    }

    /**
     * Runs on the executor thread through loadMoreAsync. It returns when the view is gone, when
     * onViewCreated has not yet created the pager, or when a request is already in flight. The
     * flag stays true until SearchLoadCallback clears it.
     */
    private void loadMore() {
        if (rootView == null || pager == null || loading) return;
        loading = true;
        pager.loadPage(new SearchLoadCallback(this));
    }

    /**
     * The generic stub is hidden before reloading so it does not stay over fresh results;
     * resetAndLoad itself does nothing if a load is already running.
     */
    private void onRefresh() {
        if (rootView != null) {
            final View stub = rootView.findViewById(R.id.stub_container);
            if (stub != null) {
                stub.setVisibility(View.GONE);
            }
        }
        resetAndLoad();
    }

    /**
     * Writes the user's formatted balance into coinsAmount; it is observed from the user live data
     * only when the current user's sexId is "M".
     */
    private void showUserName(User user) {
        if (user == null) return;
        binding.coinsAmount.setText(user.getFormattedBalance());
    }

    /**
     * Logs the shop-open event with the shop type, then posts an insufficient-balance event
     * through the billing view model, tagged with this screen.
     */
    private void openShop(View v) {
        ShopAnalytics.logShopEvent(AnalyticsEvent.SHOP_OPEN, screenName, ShopAnalytics.shopType, null);
        videoCallTracker.postInsufficientBalance(screenName);
    }

    /**
     * A null from consume() ends the handler. When the current user's sexId is "F", chat is opened
     * in place of a call. Otherwise the call needs the ready state and an unrestricted
     * VideoCallViewModel. The attempt is logged with the search type, and camera plus microphone
     * permissions are checked with a handler built by PermissionHelper around
     * VideoCallRulesListener.
     */
    private void onVideoCallRequested(OneShotEvent<OtherUser> userEvent) {
        selectedUser = userEvent.consume();
        if (selectedUser == null) return;
        if ("F".equals(ChocoApplication.getInstance().getDataManager().getCurrentUser().sexId)) {
            Navigator.openChat(this, selectedUser);
            return;
        }
        if (!isReady() || videoCallManager.isRestricted()) return;

        final String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // The static channel key is set before the permission check, because the same key is
        // passed to PermissionHelper in the next call.
        VideoCallActiveFragment.channelKey = "search_scr";
        Bundle data = new Bundle();
        data.putInt("search", SearchUtils.getSearchType());
        data.putString("from", "search_scr");
        AnalyticsTracker.logEventToAll(AnalyticsEvent.VIDEOCALL_OUT_TRY, data);
        // Uses the permissions library's check(context, permissions, rationale, options, handler);
        // rationale and options are left null.
        Permissions.check(requireActivity(),
                permissions,
                null, null, PermissionHelper.requestPermissions(requireActivity(), new VideoCallRulesListener(this), permissions, VideoCallActiveFragment.channelKey));
    }

    /**
     * Report opens only in the ready state, and afterwards the ready state is switched off through
     * setReadyStateDelayed(false, 1500), as the profile handler also does.
     */
    private void onReportRequested(OneShotEvent<OtherUser> userEvent) {
        OtherUser user = userEvent.consume();
        if (user == null || !isReady()) return;
        Navigator.showReportUser(this, user, screenName);
        setReadyStateDelayed(false, 1500);
    }

    /**
     * The remote-config gate returns before consume() is called, so when the test is off no
     * profile opens from search.
     */
    private void onProfileRequested(OneShotEvent<OtherUser> userEvent) {
        if (!RemoteConfigManager.isProfileFromSearchTest()) {
            return;
        }

        OtherUser user = userEvent.consume();
        if (user == null || !isReady()) return;
        openUserProfile(user);
        setReadyStateDelayed(false, 1500);
    }

    /**
     * Wraps the single user in a list so the bulk removal can be reused.
     */
    private void hideUser(OtherUser user) {
        if (user == null) return;
        removeUsers(new ArrayList<>(Arrays.asList(user)));
    }

    /**
     * PageTaskRunner.loadPage is kept off the main thread by running loadMore on the shared
     * executor.
     */
    private void loadMoreAsync() {
        Application.executorService.execute(this::loadMore);
    }

    /**
     * Opens the profile only in the ready state: it logs the event, pushes a ProfileFragment
     * through the home activity's navigator, and clears the ready state so repeated taps do
     * nothing.
     */
    private void openUserProfile(OtherUser user) {
        if (isReady()) {
            AnalyticsTracker.logEventFrom(AnalyticsEvent.STRANGER_PROFILE_OPEN, "search_scr");
            ProfileFragment fragment = new ProfileFragment();
            fragment.setUser(user);
            FragmentNavigator.navigateTo(UserHomeActivity.getInstance(), fragment, NavigationTag.VIEW_OTHER_USER_PROFILE_TAG, false);
            setReadyState(false);
        }
    }

    /**
     * Works on a copy of the adapter's list and then replaces it in one call. Each requested user
     * removes only the first entry with a matching uid, and users not in the list are ignored.
     * Example: for the list [7, 9, 7] and a request for uid 7, the result is [9, 7].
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
     * A linear scan by uid that returns the first match, or -1 when the list is null or holds no
     * such uid.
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

    /**
     * Expects selectedUser to be set. If the current user's video-call flag is off, it logs the
     * event and shows the setting-disabled message. If the flag is on and the other user allows
     * calls, the call is requested. Otherwise shopSource is marked and the "user call disabled"
     * message is shown.
     */
    private void startVideoCall() {
        if (!ChocoApplication.getInstance().getDataManager().getCurrentUser().isVideoCallEnabledFlag) {
            AnalyticsTracker.logEvent(AnalyticsEvent.UNVLBL_FOR_VC_SETTING_SHOWN);
            searchVm.showVideoCallSettingDisabled();
            return;
        }
        if (ChocoApplication.getInstance().getDataManager().getCurrentUser().isVideoCallEnabledFlag &&
                selectedUser.videoCallsEnabled) {
            // The view models are taken from the activity scope, so they are the same instances
            // other screens in this activity use.
            VideoCallStarter.requestVideoCall(
                    selectedUser,
                    new ViewModelProvider(requireActivity()).get(VideoCallViewModel.class),
                    new ViewModelProvider(requireActivity()).get(UserEventsViewModel.class),
                    videoCallTracker
            );
        } else {
            // Sets the static shopSource on ContactsFragment before the disabled-call message for
            // this user is shown.
            ContactsFragment.shopSource = "search_videocall_disabled";
            searchVm.showUserCallDisabled(selectedUser);
        }
    }

    /**
     * While the rules popup is open (callEnabled set) and animateEnter is true, this closes the
     * popup, logs the close, resets callEnabled and returns false. In every other case it returns
     * true.
     */
    @Override
    public boolean shouldShowMenu() {
        if (animateEnter && VideoCallStarter.callEnabled) {
            AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_RULES_CLOSE);
            binding.stubVideoCallRulesPopup.setVisibility(View.GONE);
            VideoCallStarter.callEnabled = false;
            return false;
        } else {
            return true;
        }
    }

    /**
     * Permission callback that, once camera and microphone are granted, either starts the call at
     * once or first shows the video-call rules popup.
     */
    static class VideoCallRulesListener extends PermissionHandler {
        final SearchFragment searchFragment;
        VideoCallRulesListener(SearchFragment searchFragment) {
            this.searchFragment = searchFragment;
        }
        /**
         * Saves that the rules were shown so later grants skip the popup, hides it, clears
         * animateEnter and starts the call for the stored selectedUser.
         */
        private void onRulesAgree(PrivacyConsentBinding binding, View v) {
            VideoCallStarter.callEnabled = false;
            AppPreferences.setRulesShown(true);
            binding.container.setVisibility(View.GONE);
            searchFragment.animateEnter = false;
            searchFragment.startVideoCall();
            AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_RULES_AGREE);
        }

        /**
         * Hides both the inflated container and the stub without saving anything, so the popup
         * appears again on the next grant.
         */
        private void onRulesDecline(PrivacyConsentBinding binding, View v) {
            VideoCallStarter.callEnabled = false;
            binding.container.setVisibility(View.GONE);
            searchFragment.binding.stubVideoCallRulesPopup.setVisibility(View.GONE);
            AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_RULES_CLOSE);
        }

        // Swallows clicks on the popup background
        private static void ignoreClick(View v) {
        }

        /**
         * A ViewStub keeps a parent only until it is inflated. The first popup therefore inflates
         * the layout and binds the link and button listeners. Later popups only make the stub
         * visible, which shows the already-inflated layout with its existing listeners. The link
         * clicks are tagged "match_scr".
         */
        @Override
        public void onGranted() {
            searchFragment.setReadyState(false);
            if (AppPreferences.isRulesShown()) {
                searchFragment.startVideoCall();
                return;
            } else {
                AnalyticsTracker.logEventFrom(AnalyticsEvent.VIDEOCALL_RULES_SHOWN, "search_scr");
                VideoCallStarter.callEnabled = true;
                if (searchFragment.binding.stubVideoCallRulesPopup.getParent() != null) {
                    final PrivacyConsentBinding binding = PrivacyConsentBinding.bind(searchFragment.binding.stubVideoCallRulesPopup.inflate());
                    LinkClickHelper.bindLinkClick("terms_url", binding.showTerms, "match_scr");
                    LinkClickHelper.bindLinkClick("privacy_url", binding.showPrivacy, "match_scr");
                    binding.container.setOnClickListener(VideoCallRulesListener::ignoreClick);
                    binding.btnAgree.setOnClickListener((v) -> onRulesAgree(binding, v));
                    binding.btnReject.setOnClickListener((v) -> onRulesDecline(binding, v));
                } else {
                    searchFragment.binding.stubVideoCallRulesPopup.setVisibility(View.VISIBLE);
                }
            }
            searchFragment.setReadyState(false);
        }
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    /**
     * Does nothing while a load is running. Otherwise it scrolls to the top, shows the
     * first-loading stub, hides the list, shows the refresh indicator, and resets the pager to
     * offset 0 in refreshing mode. loading is cleared just before loadMoreAsync because loadMore
     * returns early while it is true.
     */
    public void resetAndLoad() {
        if (loading) return;
        loading = true;
        binding.searchList.scrollToPosition(0);
        binding.firstLoadingStub.setVisibility(View.VISIBLE);
        binding.searchList.setVisibility(View.INVISIBLE);

        binding.pullToRefreshContainer.setRefreshing(true);
        pager.offset = 0;
        pager.refreshing = true;
        pager.start();
        loading = false;
        loadMoreAsync();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        searchVm = new ViewModelProvider(requireActivity()).get(SearchUtils.class);
        videoCallTracker = new ViewModelProvider(requireActivity()).get(BillingViewModel.class);
        userListVm = new ViewModelProvider(requireActivity()).get(UserActionViewModel.class);
        videoCallManager = new ViewModelProvider(requireActivity()).get(VideoCallViewModel.class);
        AnalyticsTracker.logEvent(AnalyticsEvent.SEARCH_SHOWN);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // Clears the search-fragment entry held by AppConfig before the fragment goes away.
        AppConfig.clearSearchFragment();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshHomeTab();
    }

    @Override
    public void onDestroyView() {
        // The refresh listener and the scroll helper are released before super so they no longer
        // refer to this fragment after its view is destroyed.
        if (binding.pullToRefreshContainer != null) {
            binding.pullToRefreshContainer.setOnRefreshListener(null);
        }
        if (endlessScroll != null) {
            endlessScroll.release();
            endlessScroll = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public SearchListBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return SearchListBinding.inflate(inflater, container, false);
    }

    @Override
    public void applyInsetPadding() {
        // Marks animateEnter, which makes onHiddenChanged skip the reload and lets shouldShowMenu
        // close the rules popup.
        animateEnter = true;
        refreshHomeTab();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When shown without animateEnter, the list container is hidden and a full reload starts;
        // the callback shows it again. When hidden, animateEnter is cleared and any open rules
        // popup is closed.
        if (!hidden) {
            if (!animateEnter) {
                binding.pullToRefreshContainer.setVisibility(View.INVISIBLE);
                resetAndLoad();
            }
            AnalyticsTracker.logEvent(AnalyticsEvent.SEARCH_SHOWN);
        } else {
            animateEnter = false;
            if (VideoCallStarter.callEnabled) {
                binding.stubVideoCallRulesPopup.setVisibility(View.GONE);
                VideoCallStarter.callEnabled = false;
            }
        }
    }

    public void refreshHomeTab() {
        // Refreshes the tabs only while this fragment is on top of the navigator and the home
        // activity exists.
        if (UserHomeActivity.getInstance() != null && FragmentNavigator.getTopFragment() instanceof SearchFragment) {
            UserHomeActivity.getInstance().getTabsController().refresh();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: observeViewModels needs the view models from onCreateView, and the pager
        // and adapter must exist before the first load. The scroll helper is built enabled and
        // then turned off until a page reports more users through hasMoreUsers.
        super.onViewCreated(view, savedInstanceState);
        observeViewModels();
        pager = new PageTaskRunner(2);
        adapter = new UserAdapter(searchVm);
        binding.pullToRefreshContainer.setColorSchemeColors(-7386921, -7386921, -7386921);
        final GridLayoutManager manager = new GridLayoutManager(requireActivity(), 2);
        binding.searchList.setLayoutManager(manager);
        binding.searchList.setItemAnimator(null);
        binding.searchList.setAdapter(adapter);
        binding.pullToRefreshContainer.setOnRefreshListener(this::onRefresh);
        endlessScroll = EndlessScrollHelper.create(binding.searchList, this)
                .threshold(16)
                .setEnabled(true)
                .listener(new EndlessScrollListener())
                .build();
        endlessScroll.setEnabled(false);
        setupGenderUi();
    }

    @Override
    public void onLoadMoreRequested() {
        loadMoreAsync();
    }

    @Override
    public boolean hasMoreUsers() {
        // Reports false before the pager is created and after PageTaskRunner marks its last page.
        return pager != null && !pager.isLastPage();
    }

    private void setupGenderUi() {
        // Only users with sexId "M" see the coins balance, which updates live and opens the shop
        // on tap; for others the view is removed from layout.
        if ("M".equals(ChocoApplication.getInstance().getDataManager().getCurrentUser().sexId)) {
            ChocoApplication.getInstance().getDataManager().getUserLiveData().observe(getViewLifecycleOwner(), this::showUserName);
            binding.coinsAmount.setOnClickListener(this::openShop);
        } else {
            binding.coinsAmount.setVisibility(View.GONE);
        }
    }

    private void observeViewModels() {
        // The observers are bound to the view lifecycle, so they detach in onDestroyView and
        // attach again when the view is recreated.
        searchVm.videoCallRequested.observe(getViewLifecycleOwner(), this::onVideoCallRequested);
        searchVm.reportRequested.observe(getViewLifecycleOwner(), this::onReportRequested);
        searchVm.profileRequested.observe(getViewLifecycleOwner(), this::onProfileRequested);
        userListVm.snackbar.observe(getViewLifecycleOwner(), this::hideUser);
    }
    @Override
    public void releaseResources() {
    }

    /**
     * Receives each page from PageTaskRunner and applies it to this fragment's views on the main
     * thread.
     */
    class SearchLoadCallback implements PageLoadListener<OtherUser> {
        final SearchFragment searchFragment;
        SearchLoadCallback(SearchFragment searchFragment) {
            this.searchFragment = searchFragment;
        }

        private void hideRefresh() {
            searchFragment.binding.pullToRefreshContainer.setRefreshing(false);
        }
        @Override
        public void onLoadFailed(ApiResult result) {
            searchFragment.loading = false;
            new Handler(Looper.getMainLooper()).post(this::hideRefresh);
        }

        /**
         * Runs on the main thread and returns if the view or adapter is gone. The refresh state is
         * passed to the adapter: it is true for the first page after resetAndLoad or a pull
         * refresh, and is cleared only further down, after the stubs are updated.
         */
        private void onPageLoaded(List<OtherUser> list) {
            if (searchFragment.binding == null || searchFragment.adapter == null) return;
            searchFragment.adapter.filterAndSetUsers(new ArrayList<>(list), searchFragment.binding.pullToRefreshContainer.isRefreshing());
            searchFragment.binding.pullToRefreshContainer.setVisibility(View.VISIBLE);
            searchFragment.binding.firstLoadingStub.setVisibility(View.GONE);
            searchFragment.binding.searchList.setVisibility(View.VISIBLE);
            // The empty stub and analytics event depend on the adapter's count after filtering, so
            // a page whose users are all filtered out still counts as empty.
            if (searchFragment.adapter.getItemCount() == 0) {
                searchFragment.binding.stubEmptyList.setVisibility(View.VISIBLE);
                AnalyticsTracker.logEvent(AnalyticsEvent.SEARCH_EMPTY);
            }
            if (list.size() > 0) {
                Bundle data = new Bundle();
                data.putInt("offset", searchFragment.pager.offset);
                AnalyticsTracker.logEventToAll(AnalyticsEvent.SEARCH_OFFSET, data);
            }
            if (searchFragment.rootView == null) return;
            final View stub = searchFragment.rootView.findViewById(R.id.stub_container);
            if (stub != null) {
                stub.setVisibility(searchFragment.adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
            // On a refresh page, the list returns to the top and the indicator is stopped.
            if (searchFragment.binding.pullToRefreshContainer.isRefreshing()) {
                searchFragment.binding.searchList.scrollToPosition(0);
                searchFragment.binding.pullToRefreshContainer.setRefreshing(false);
            }
            searchFragment.loading = false;
            // The helper is enabled only while the pager reports more pages.
            searchFragment.endlessScroll.setEnabled(searchFragment.hasMoreUsers());
        }

        @Override
        public int onPageLoaded(List<OtherUser> list, int offset) {
            // onPageLoaded runs off the main thread, so view work is posted to the main handler;
            // the returned count is taken from the raw list.
            ChocoApplication.mainHandler.post(() -> this.onPageLoaded(list));
            return list.size();
        }
    }
}
