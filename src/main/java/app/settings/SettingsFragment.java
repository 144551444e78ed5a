/*
 * Builds the main settings screen: it fills the name, birthday, credit balance and subscription
 * rows from the current user and opens the edit, filter, account and subscription screens through
 * FragmentNavigator. The user field is set in onCreateView, replaced on each user live-data
 * emission and read by bindUserInfo, so it must be set before onViewCreated runs. The
 * private-calls toggle updates the user at once, sends the change on a background executor and
 * reverts on failure back on the main thread. The activity-scoped BillingViewModel handles balance
 * reloads and the subscription offer.
 */
package app.settings;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.activeandroid.sebbia.app.Application;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.User;
import com.dalsavel.ui.activity.UserHomeActivity;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import api.ApiResult;

import app.ftf.BaseFragment;
import app.ftf.BindingFragment;

import app.billing2.BillingViewModel;

import app.core.LinkClickHelper;

import app.ui.binding.ActionBarCommonBinding;
import app.ui.binding.FragmentSettingsBinding;

import app.navigation2.FragmentNavigator;
import app.navigation2.NavigationTag;

import app.navigation.Navigator;

public class SettingsFragment extends BindingFragment<FragmentSettingsBinding> {

    /**
     * Current user shown on screen; replaced on every live-data emission, and its
     * isVideoCallEnabledFlag is written by the toggle.
     */
    private User user;
    /**
     * Taken from the activity's ViewModelProvider, so it is shared with other fragments of the
     * same activity.
     */
    protected BillingViewModel viewModel;

    public SettingsFragment() {
        this.fullBleed = false;
        this.statusBarColor = 0x7c000000;
        this.navBarColor = 0xfffafafa;
        this.lightStatusBar = false;
        this.lightNavBar = true;
    }

    /**
     * Each open method follows one rule: run only when isReady, push the new screen with its
     * navigation tag, then clear the ready state so a double tap doesn't push the screen twice.
     */
    private void openNameEdit(View view) {
        if (isReady()) {
            AnalyticsTracker.logEvent(AnalyticsEvent.NAME_EDIT_OPEN);
            NameEditFragment fragment = new NameEditFragment();
            FragmentNavigator.navigateTo(UserHomeActivity.getInstance(), fragment, NavigationTag.SETTINGS_EDIT_USER_NAME, false);
            setReadyState(false);
        }
    }

    private void openBirthdayEdit(View view) {
        if (isReady()) {
            AnalyticsTracker.logEvent(AnalyticsEvent.BIRTHDAY_EDIT_OPEN);
            BirthdayEditFragment fragment = new BirthdayEditFragment();
            FragmentNavigator.navigateTo(UserHomeActivity.getInstance(), fragment, NavigationTag.SETTINGS_EDIT_USER_BIRTHDAY, false);
            setReadyState(false);
        }
    }

    // On failure the toggle and the user's flag go back to the previous state.
    private void onNotificationUpdateResult(ApiResult result, boolean flag) {
        if (!result.success) {
            ChocoApplication.getInstance().showToastWithDuration(result.message.toString(), 0);
            // The change listener is detached while reverting so no further update request is sent.
            binding.toggleAllowPrivateCalls.setOnCheckedChangeListener(null);
            binding.toggleAllowPrivateCalls.setChecked(!flag);
            binding.toggleAllowPrivateCalls.setOnCheckedChangeListener((button, checked) -> onNotificationToggled(button, checked));
            user.isVideoCallEnabledFlag = !flag;
        }
        // The toggle is re-enabled in both cases, ending the disabled state set in
        // onNotificationToggled.
        binding.toggleAllowPrivateCalls.setEnabled(true);
    }

    /**
     * Executor thread: sends the settings update, then posts the result with the requested value,
     * so a failure can revert to its opposite.
     */
    private void updateNotificationSetting(boolean flag) {
        ApiResult result = ChocoApplication.getInstance().getDataManager().updateSettings();
        ChocoApplication.mainHandler.post(() -> onNotificationUpdateResult(result, flag));
    }

    /**
     * Optimistic update: the flag is set on the user before the request, and the toggle is
     * disabled so no second change starts until the result comes back.
     */
    private void onNotificationToggled(CompoundButton button, boolean flag) {
        user.isVideoCallEnabledFlag = flag;
        binding.toggleAllowPrivateCalls.setEnabled(false);
        Application.executorService.execute(() -> updateNotificationSetting(flag));
    }

    private void openSearchFilters(View view) {
        if (isReady()) {
            AnalyticsTracker.logEvent(AnalyticsEvent.SEARCH_FILTERS_OPEN);
            final AgeRangeFragment fragment = new AgeRangeFragment();
            FragmentNavigator.navigateTo(UserHomeActivity.getInstance(), fragment, NavigationTag.SEARCH_SETTINGS_TAG, false);
            setReadyState(false);
        }
    }

    private void openAccount(View view) {
        if (isReady()) {
            AnalyticsTracker.logEvent(AnalyticsEvent.ACCOUNT_OPEN);
            final AccountSettingsFragment fragment = new AccountSettingsFragment();
            FragmentNavigator.navigateTo(UserHomeActivity.getInstance(), fragment, NavigationTag.ACCOUNT_SETTINGS_TAG, false);
            setReadyState(false);
        }
    }

    /**
     * Unlike the other open methods, this one logs no analytics event.
     */
    private void openSubscriptions(View view) {
        if (isReady()) {
            final SubscriptionSettingsFragment fragment = new SubscriptionSettingsFragment();
            FragmentNavigator.navigateTo(UserHomeActivity.getInstance(), fragment, NavigationTag.SETTINGS_MANAGE_SUBSCRIPTIONS, false);
            setReadyState(false);
        }
    }

    /**
     * Live-data observer; replaces the held user and redraws the user rows.
     */
    private void onUserLoaded(User user) {
        this.user = user;
        bindUserInfo();
    }

    /**
     * Forwards the subscribe tap to the shared view model with the source "settings".
     */
    private void openSubscribe(View view) {
        viewModel.postSubscriptionOpen("settings");
    }

    /**
     * Add-credits tap opens the buy-credits flow through Navigator, tagged with the source
     * "settings".
     */
    private void openPaywall(View view) {
        Navigator.showBuyCredits(this, 1, "settings");
    }

    private void onBackClick(View view) {
        if (isReady()) {
            UserHomeActivity.getInstance().onBackPressed();
            setReadyState(false);
        }
    }

    /**
     * Skipped when getActivity() is null, as this also runs from live-data callbacks.
     */
    private void bindUserInfo() {
        // Skipped when detached, since live-data callbacks can also reach it.
        if (getActivity() == null)
            return;
        binding.settingUserName.setText(user.userName);
        binding.settingUserBirthday.setText(user.getBirthDateString());
        binding.ownedCredits.setText(String.valueOf(user.balance));
        binding.addCreditsButton.setOnClickListener(view -> openPaywall(view));
        // Three cases by sex id and elite status: "F" hides the subscribe row, others without
        // elite see the offer with a gradient and a click handler, and elite users see the active
        // label with no handler and no shader.
        if ("F".equals(user.sexId))
            binding.buySubsBtn.setVisibility(View.GONE);
        else if (!user.isEliteActive()) {
            binding.subscribeStatus.setText(R.string.str_settings_subscribe);
            binding.subscribeArrow.setVisibility(View.VISIBLE);
            try {
                // The gradient runs across the measured width of the label text and down over its
                // text size, so it spans the label; a failure here is ignored and the text keeps
                // its plain paint.
                Shader shader = new LinearGradient(0,
                        0,
                        binding.subscribeStatus.getPaint().measureText(binding.subscribeStatus.getText().toString()),
                        binding.subscribeStatus.getTextSize(),
                        new int[]{0xffa948d7, 0xffd3306b, 0xff8f48d7, 0xfff19dff},
                        new float[]{0, 1, 0, 1},
                        Shader.TileMode.CLAMP);
                binding.subscribeStatus.getPaint().setShader(shader);
            } catch (Exception ignored) {
            }
            binding.buySubsBtn.setOnClickListener(view -> openSubscribe(view));
        } else {
            binding.subscribeStatus.setText(R.string.str_settings_subscribe_active);
            binding.subscribeArrow.setVisibility(View.GONE);
            binding.buySubsBtn.setOnClickListener(null);
            try {
                // Clears the shader, because the same TextView may still carry the gradient from
                // an earlier bind before the user became elite.
                binding.subscribeStatus.getPaint().setShader(null);
            } catch (Exception ignored) {
            }
        }
        // The manage-subscriptions row appears only for "M" users with an active elite status.
        binding.manageSubsBtn.setVisibility("M".equals(user.sexId) && user.isEliteActive() ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup vg, Bundle bundle) {
        super.onCreateView(layoutInflater, vg, bundle);
        // Read here, before onViewCreated, which needs user.isVideoCallEnabledFlag and user.uid.
        user = ChocoApplication.getInstance().getDataManager().getCurrentUser();
        viewModel = new ViewModelProvider(getActivity()).get(BillingViewModel.class);
        AnalyticsTracker.logEvent(AnalyticsEvent.SETTINGS_SHOWN);
        return rootView;
    }

    @Override
    public FragmentSettingsBinding createBinding(LayoutInflater layoutInflater, ViewGroup vg) {
        return FragmentSettingsBinding.inflate(layoutInflater, vg, false);
    }

    @Override
    public void onHiddenChanged(boolean flag) {
        // Reloads the balance each time the fragment becomes visible again.
        if (!(flag))
            viewModel.reloadBalanceAsync();
    }

    /**
     * Same guarded toolbar setup as the other settings screens: it does nothing unless this
     * fragment is on top of FragmentNavigator.
     */
    public void setupToolbar() {
        if (UserHomeActivity.getInstance() == null || !(FragmentNavigator.getTopFragment() instanceof SettingsFragment))
            return;
        ActionBarCommonBinding actionbarBinding = ActionBarCommonBinding.inflate(getLayoutInflater(), null, false);
        ActionBar actionBar = UserHomeActivity.getInstance().getSupportActionBar();
        actionBar.show();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionbarBinding.getRoot());
        actionbarBinding.centerTitle.setText(R.string.str_settings_title);
        actionbarBinding.leftActionIcon.setImageResource(R.drawable.ic_arrow_back);
        ((View) actionbarBinding.leftActionIcon.getParent()).setOnClickListener(view -> onBackClick(view));
        ((View) actionbarBinding.leftActionIcon.getParent()).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupToolbar();
        // The balance is reloaded on every resume as well as on unhide.
        viewModel.reloadBalanceAsync();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        binding.openEditUserName.setOnClickListener(view1 -> openNameEdit(view1));
        binding.openEditBirthday.setOnClickListener(view1 -> openBirthdayEdit(view1));
        // The checked state is set before the listener is attached, so the initial value sends no
        // update request.
        binding.toggleAllowPrivateCalls.setChecked(user.isVideoCallEnabledFlag);
        binding.toggleAllowPrivateCalls.setOnCheckedChangeListener((button, flag) -> onNotificationToggled(button, flag));
        binding.filtersBtn.setOnClickListener(view1 -> openSearchFilters(view1));
        // Binds each link button to its url key and the source "settings".
        LinkClickHelper.bindLinkClick("privacy_url", binding.privacyPolicyBtn, "settings");
        LinkClickHelper.bindLinkClick("terms_url", binding.termsBtn, "settings");
        LinkClickHelper.bindLinkClick("support_url", binding.supportBtn, "settings");
        binding.accountSettingsBtn.setOnClickListener(view1 -> openAccount(view1));
        binding.manageSubsBtn.setOnClickListener(view1 -> openSubscriptions(view1));
        // The version text is the fixed string "1.8.6" plus the user's uid.
        binding.versionLoginString.setText(getString(R.string.str_version_login_string,
                "1.8.6",
                String.valueOf(user.uid)));

        // Observes with getViewLifecycleOwner() as lifecycle owner. The direct bindUserInfo call fills the views
        // before the first emission arrives.
        ChocoApplication.getInstance().getDataManager().getUserLiveData().observe(getViewLifecycleOwner(), user -> onUserLoaded(user));
        // Fills the views right away instead of waiting for the first live-data emission.
        bindUserInfo();
    }

    /**
     * Only the action bar height is used here, while the edit screens also add topInset.
     */
    @Override
    public void onInsetsApplied(WindowInsetsCompat windowinsetscompat) {
        ((ViewGroup.MarginLayoutParams) binding.settingContainer.getLayoutParams()).topMargin = ChocoApplication.getInstance().getActionBarSize();
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void applyInsetPadding() {
        setupToolbar();
    }

    @Override
    public void onChildAttached(BaseFragment basefragment) {
        // An attached child re-runs setupToolbar; the top-fragment guard decides whether this
        // screen's bar is installed.
        setupToolbar();
    }

    @Override
    public boolean shouldShowMenu() {
        // Logs the close event every time, then lets the menu show.
        AnalyticsTracker.logEvent(AnalyticsEvent.SETTINGS_CLOSE);
        return true;
    }
}
