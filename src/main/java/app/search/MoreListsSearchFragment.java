/*
 * Builds the search tab's pager from the search_tab_titles array, then observes the
 * activity-scoped SearchUtils events for video call, report and profile requests raised by its
 * pages. A video call request first passes a camera and microphone permission check. Once granted,
 * the call starts at once if the rules were already accepted; otherwise the rules popup is shown
 * and the call starts after agreement. The animateEnter flag is set in applyInsetPadding and
 * cleared when the tab is hidden or the rules are agreed to; it marks the first showing and
 * decides whether back closes the popup. VideoCallStarter.callEnabled is static state that is true
 * while the rules popup is up.
 */
package app.search;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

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
import app.navigation.AppConfig;
import app.navigation.Navigator;
import app.navigation.VideoCallStarter;
import app.navigation2.FragmentNavigator;
import app.navigation2.NavigationTag;
import app.profile.ProfileFragment;
import app.ui.binding.FragmentSearchTabsBinding;
import app.ui.binding.PrivacyConsentBinding;
import app.videocall.VideoCallViewModel;
import app.videocall2.VideoCallActiveFragment;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.OtherUser;
import com.dalsavel.data.user.User;
import com.dalsavel.ui.activity.UserHomeActivity;

import search.ui.TabsPagerAdapter;
import ui.chat.ContactsFragment;
import viewmodels.SearchUtils;

/**
 * Search tab with three lists (online, popular, all), each a UserGridFragment page. Shown instead
 * of SearchFragment when the more-lists experiment is on; taps on the rows of every page arrive
 * here through SearchUtils and are handled as in SearchFragment.
 */
public class MoreListsSearchFragment extends BindingFragment<FragmentSearchTabsBinding> {
    /**
     * Activity-scoped, so it carries the request events the list pages raise.
     */
    private SearchUtils searchVm;
    /**
     * Opens the shop through postInsufficientBalance and is handed to VideoCallStarter with each
     * call request.
     */
    private BillingViewModel videoCallTracker;
    /**
     * Read only for isRestricted before a call attempt.
     */
    private VideoCallViewModel videoCallManager;
    /**
     * Set by every video call request, even one that stops early, and read by startVideoCall once
     * permissions and rules are through.
     */
    private OtherUser selectedUser;

    /**
     * Sets the padding and draw-behind flags before any view exists, and the static
     * SearchFragment.screenName, which the shop and report calls below pass on.
     */
    public MoreListsSearchFragment() {
        useBottomPadding = true;
        drawBehind = true;
        SearchFragment.screenName = "search_scr";
    }

    @Override
    public FragmentSearchTabsBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        // Not attached here, because the fragment framework adds the root that onCreateView
        // returns.
        return FragmentSearchTabsBinding.inflate(inflater, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super call comes first, because binding, read at the return below, is not assigned
        // in this class.
        super.onCreateView(inflater, container, savedInstanceState);
        // All three view models come from the activity's store, so the pages and other screens of
        // the activity share the same instances.
        searchVm = new ViewModelProvider(requireActivity()).get(SearchUtils.class);
        videoCallTracker = new ViewModelProvider(requireActivity()).get(BillingViewModel.class);
        videoCallManager = new ViewModelProvider(requireActivity()).get(VideoCallViewModel.class);
        // Logged here for the first showing; onHiddenChanged logs it again on each later unhide.
        AnalyticsTracker.logEvent(AnalyticsEvent.SEARCH_SHOWN);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.centerTitle.setText(R.string.tab_search);
        // The child fragment manager keeps the page fragments scoped to this fragment.
        binding.searchTabList.setAdapter(new TabsPagerAdapter(getChildFragmentManager(), getResources().getStringArray(R.array.search_tab_titles)));
        binding.pagerTitleStrip.setupWithViewPager(binding.searchTabList);
        // Bound to the view lifecycle, so the observers detach when the view is destroyed and are
        // not doubled when a new view is created.
        searchVm.videoCallRequested.observe(getViewLifecycleOwner(), this::onVideoCallRequested);
        searchVm.reportRequested.observe(getViewLifecycleOwner(), this::onReportRequested);
        searchVm.profileRequested.observe(getViewLifecycleOwner(), this::onProfileRequested);
        // Only users with sexId "M" see the coin balance, as in SearchFragment
        if ("M".equals(ChocoApplication.getInstance().getDataManager().getCurrentUser().sexId)) {
            // Follows the current user live data; a null user leaves the last balance text
            // unchanged.
            ChocoApplication.getInstance().getDataManager().getUserLiveData().observe(getViewLifecycleOwner(), this::showBalance);
            binding.coinsAmount.setOnClickListener(this::openShop);
        } else {
            binding.coinsAmount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the home tabs only while this fragment is the navigator's top fragment.
        refreshHomeTab();
    }

    @Override
    public void onDestroy() {
        // Drops the AppConfig reference before the framework teardown in super.
        AppConfig.clearSearchFragment();
        super.onDestroy();
    }

    @Override
    public void applyInsetPadding() {
        // animateEnter stays true until the tab is hidden or the rules are agreed to;
        // onHiddenChanged reads it to skip the reload on the first show, and shouldShowMenu reads
        // it to let back close the rules popup.
        animateEnter = true;
        refreshHomeTab();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // As in SearchFragment, the lists reload on every show but the first one
            if (!animateEnter) {
                searchVm.resetEvent.postValue(new OneShotEvent<>(true));
            }
            AnalyticsTracker.logEvent(AnalyticsEvent.SEARCH_SHOWN);
        } else {
            // Hiding ends the first-show state and closes an open rules popup, so the popup is not
            // left up when the tab returns.
            animateEnter = false;
            if (VideoCallStarter.callEnabled) {
                binding.stubVideoCallRulesPopup.setVisibility(View.GONE);
                VideoCallStarter.callEnabled = false;
            }
        }
    }

    /**
     * Returns false after closing the popup and true otherwise; the popup counts as open only
     * while animateEnter and callEnabled are both true.
     */
    @Override
    public boolean shouldShowMenu() {
        // Back first closes the rules popup
        if (animateEnter && VideoCallStarter.callEnabled) {
            AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_RULES_CLOSE);
            binding.stubVideoCallRulesPopup.setVisibility(View.GONE);
            VideoCallStarter.callEnabled = false;
            return false;
        }
        return true;
    }

    @Override
    public void releaseResources() {
    }

    public void refreshHomeTab() {
        // Does nothing when the home activity has no instance or another fragment is on top of the
        // navigator.
        if (UserHomeActivity.getInstance() != null && FragmentNavigator.getTopFragment() instanceof MoreListsSearchFragment) {
            UserHomeActivity.getInstance().getTabsController().refresh();
        }
    }

    private void showBalance(User user) {
        if (user == null) return;
        binding.coinsAmount.setText(user.getFormattedBalance());
    }

    private void openShop(View v) {
        // Logs the shop opening under the shared screen name, then posts an insufficient-balance
        // event with the same name.
        ShopAnalytics.logShopEvent(AnalyticsEvent.SHOP_OPEN, SearchFragment.screenName, ShopAnalytics.shopType, null);
        videoCallTracker.postInsufficientBalance(SearchFragment.screenName);
    }

    private void onVideoCallRequested(OneShotEvent<OtherUser> userEvent) {
        // A null from consume() ends the request before anything else runs.
        selectedUser = userEvent.consume();
        if (selectedUser == null) return;
        // Users with sexId "F" are sent to chat instead of a call
        if ("F".equals(ChocoApplication.getInstance().getDataManager().getCurrentUser().sexId)) {
            Navigator.openChat(this, selectedUser);
            return;
        }
        // Calls are dropped while the fragment is not ready or while a call is open or being
        // requested (isRestricted is active or loading); the chat route above runs regardless.
        if (!isReady() || videoCallManager.isRestricted()) return;

        final String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // The static channelKey is also passed to the permission helper as the source of this
        // attempt.
        VideoCallActiveFragment.channelKey = "search_scr";
        Bundle data = new Bundle();
        data.putInt("search", SearchUtils.getSearchType());
        data.putString("from", "search_scr");
        AnalyticsTracker.logEventToAll(AnalyticsEvent.VIDEOCALL_OUT_TRY, data);
        // No rationale or options are given; the handler comes from PermissionHelper, which
        // receives a new VideoCallRulesListener and the channel key.
        Permissions.check(requireActivity(),
                permissions,
                null, null, PermissionHelper.requestPermissions(requireActivity(), new VideoCallRulesListener(), permissions, VideoCallActiveFragment.channelKey));
    }

    private void onReportRequested(OneShotEvent<OtherUser> userEvent) {
        // The event is consumed before the checks, so a request that meets a not-ready fragment is
        // dropped for good.
        OtherUser user = userEvent.consume();
        if (user == null || !isReady()) return;
        Navigator.showReportUser(this, user, SearchFragment.screenName);
        setReadyStateDelayed(false, 1500);
    }

    private void onProfileRequested(OneShotEvent<OtherUser> userEvent) {
        // With the profile-from-search test off, the event is left unconsumed; with it on, the
        // event is consumed even when the fragment is not ready.
        if (!RemoteConfigManager.isProfileFromSearchTest()) {
            return;
        }
        OtherUser user = userEvent.consume();
        if (user == null || !isReady()) return;
        AnalyticsTracker.logEventFrom(AnalyticsEvent.STRANGER_PROFILE_OPEN, "search_scr");
        ProfileFragment fragment = new ProfileFragment();
        fragment.setUser(user);
        FragmentNavigator.navigateTo(UserHomeActivity.getInstance(), fragment, NavigationTag.VIEW_OTHER_USER_PROFILE_TAG, false);
        setReadyStateDelayed(false, 1500);
    }

    private void startVideoCall() {
        // There are three outcomes: if the current user's own video call setting is off, the
        // setting-disabled notice is shown; if the callee has calls off, the call-disabled notice
        // is shown with the shop source set; otherwise the request goes to VideoCallStarter.
        // selectedUser was checked as non-null before permissions were asked.
        if (!ChocoApplication.getInstance().getDataManager().getCurrentUser().isVideoCallEnabledFlag) {
            AnalyticsTracker.logEvent(AnalyticsEvent.UNVLBL_FOR_VC_SETTING_SHOWN);
            searchVm.showVideoCallSettingDisabled();
            return;
        }
        if (selectedUser.videoCallsEnabled) {
            VideoCallStarter.requestVideoCall(
                    selectedUser,
                    new ViewModelProvider(requireActivity()).get(VideoCallViewModel.class),
                    new ViewModelProvider(requireActivity()).get(UserEventsViewModel.class),
                    videoCallTracker
            );
        } else {
            ContactsFragment.shopSource = "search_videocall_disabled";
            searchVm.showUserCallDisabled(selectedUser);
        }
    }

    /**
     * Permission callback for one call attempt; it is an inner class so it can reach binding,
     * animateEnter and startVideoCall.
     */
    class VideoCallRulesListener extends PermissionHandler {
        /**
         * Records that the rules were shown so later grants skip the popup, hides it, and clears
         * animateEnter so back no longer targets it; then it starts the call.
         */
        private void onRulesAgree(PrivacyConsentBinding popup, View v) {
            VideoCallStarter.callEnabled = false;
            AppPreferences.setRulesShown(true);
            popup.container.setVisibility(View.GONE);
            animateEnter = false;
            startVideoCall();
            AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_RULES_AGREE);
        }

        /**
         * Hides both the popup container and the stub; the stub stays inflated, so the next grant
         * shows it again through the else branch of onGranted.
         */
        private void onRulesDecline(PrivacyConsentBinding popup, View v) {
            VideoCallStarter.callEnabled = false;
            popup.container.setVisibility(View.GONE);
            binding.stubVideoCallRulesPopup.setVisibility(View.GONE);
            AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_RULES_CLOSE);
        }

        @Override
        public void onGranted() {
            setReadyState(false);
            // Once the rules were accepted, the call starts without the popup.
            if (AppPreferences.isRulesShown()) {
                startVideoCall();
                return;
            }
            AnalyticsTracker.logEventFrom(AnalyticsEvent.VIDEOCALL_RULES_SHOWN, "search_scr");
            // Reset to false by hiding the tab, back, agree and decline.
            VideoCallStarter.callEnabled = true;
            // The stub is bound on its first showing only
            if (binding.stubVideoCallRulesPopup.getParent() != null) {
                // A ViewStub leaves its parent when inflated, so a non-null parent means first
                // showing, and the listeners are bound once on the inflated popup.
                final PrivacyConsentBinding popup = PrivacyConsentBinding.bind(binding.stubVideoCallRulesPopup.inflate());
                LinkClickHelper.bindLinkClick("terms_url", popup.showTerms, "search_scr");
                LinkClickHelper.bindLinkClick("privacy_url", popup.showPrivacy, "search_scr");
                // An empty click listener makes the container take the taps, so they do not reach
                // the list beneath it.
                popup.container.setOnClickListener(v -> { });
                popup.btnAgree.setOnClickListener(v -> onRulesAgree(popup, v));
                popup.btnReject.setOnClickListener(v -> onRulesDecline(popup, v));
            } else {
                // setVisibility on an already inflated ViewStub applies to the view it became.
                binding.stubVideoCallRulesPopup.setVisibility(View.VISIBLE);
            }
        }
    }
}
