/*
 * Shows the daily reward popup and marks today's day on an eight-day path from the current user's
 * counters. A claim disables the button, calls the server on the shared executor, and reloads the
 * user after a success. The result then goes back to the main thread, which either re-enables the
 * button and shows the server's message, or switches to the claimed view with the reward amount.
 * The source the popup was opened from survives recreation and is sent with every analytics event.
 */
package app.dailyreward;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.activeandroid.sebbia.app.Application;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.User;
import com.video18.dating.R;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import api.ApiResult;

import app.api.ServerApi;
import app.ftf.BindingFragment;
import app.ui.binding.DailyRewardBinding;

/**
 * The daily reward: the days claimed in a row (get-user counters) and the claim of today's coins
 * (apply-credits-reward). The server decides whether today's reward is still there.
 */
public class DailyRewardFragment extends BindingFragment<DailyRewardBinding> {

    /**
     * Empty unless setSourceFrom or a saved state supplies a value.
     */
    private String sourceFrom = "";
    /**
     * Blocks a second claim while one is running; it is read and written only on the main thread.
     */
    private boolean claiming = false;

    public void setSourceFrom(String from) {
        sourceFrom = from;
    }

    @Override
    public DailyRewardBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return DailyRewardBinding.inflate(inflater, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Restores the source after recreation so that the shown event is logged with the right
        // value.
        if (savedInstanceState != null && savedInstanceState.containsKey("from")) {
            sourceFrom = savedInstanceState.getString("from");
        }
        AnalyticsTracker.logEventFrom(AnalyticsEvent.DAILY_REWARD_POPUP_SHOWN, sourceFrom);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.closeBtn.setOnClickListener(this::onCloseClicked);
        binding.dailyRewardClaimBtn.setOnClickListener(this::onClaimClicked);
        // A tap anywhere on the claimed view closes the popup.
        binding.dailyRewardClaimedRoot.setOnClickListener(this::onCloseClicked);
        showToday(ChocoApplication.getInstance().getDataManager().getCurrentUser());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("from", sourceFrom);
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public boolean shouldShowMenu() {
        AnalyticsTracker.logEventFrom(AnalyticsEvent.DAILY_REWARD_POPUP_CLOSE, sourceFrom);
        return true;
    }

    // Marks today's day (1 to 8) on the path: the day after the last one claimed in a row, or the
    // last one when today's reward is taken
    private void showToday(User user) {
        View[] todayPins = {binding.dailyRewardPinToday1, binding.dailyRewardPinToday2, binding.dailyRewardPinToday3,
                binding.dailyRewardPinToday4, binding.dailyRewardPinToday5, binding.dailyRewardPinToday6,
                binding.dailyRewardPinToday7, binding.dailyRewardPinToday8};
        // Example: 3 days claimed in a row with today's reward still available gives day 4; once
        // today's reward is taken it stays 3. The clamp to 1..8 means a counter of 0 with nothing
        // available still marks day 1, and counts above 8 mark day 8.
        int day = user.dailyRewardConsistentRewardCounter + (user.dailyGiftTodayrewardAvailable ? 1 : 0);
        day = Math.max(1, Math.min(todayPins.length, day));
        for (int i = 0; i < todayPins.length; i++) {
            todayPins[i].setVisibility(i == day - 1 ? View.VISIBLE : View.GONE);
        }
    }

    private void onClaimClicked(View view) {
        if (claiming) {
            return;
        }
        claiming = true;
        // The button is also disabled so the user sees at once that the claim is running.
        binding.dailyRewardClaimBtn.setEnabled(false);
        AnalyticsTracker.logEventFrom(AnalyticsEvent.DAILY_REWARD_CLAIM_TRY, sourceFrom);
        Application.executorService.execute(this::claimReward);
    }

    // Off the main thread: claims the reward, then reloads the user for the new balance and counters
    private void claimReward() {
        ServerApi api = ChocoApplication.getInstance().getDataManager();
        ApiResult result = api.applyCreditsReward();
        if (result.success) {
            // The user is reloaded on this worker thread, so showToday reads the new counters once
            // the result reaches the main thread.
            api.loadCurrentUser(true);
        }
        // Views are touched only on the main thread.
        ChocoApplication.mainHandler.post(() -> onClaimResult(result));
    }

    private void onClaimResult(ApiResult result) {
        // Cleared before the view check, so a later claim is allowed even when the view has gone.
        claiming = false;
        // The fragment may have been closed while the request was running.
        if (!isAdded() || getView() == null) {
            return;
        }
        if (!result.success) {
            AnalyticsTracker.logEventFrom(AnalyticsEvent.DAILY_REWARD_CLAIM_FAILED, sourceFrom);
            binding.dailyRewardClaimBtn.setEnabled(true);
            ChocoApplication.getInstance().showToastWithDuration(result.message, Toast.LENGTH_SHORT);
            return;
        }
        AnalyticsTracker.logEventFrom(AnalyticsEvent.DAILY_REWARD_CLAIM_SUCCESS, sourceFrom);
        showToday(ChocoApplication.getInstance().getDataManager().getCurrentUser());
        // The amount comes from the reply's reward field and shows 0 when that field is absent.
        binding.claimedRewardTitle.setText(getString(R.string.str_daily_reward_coins, result.json.optInt("reward")));
        binding.dailyRewardRoot.setVisibility(View.GONE);
        binding.dailyRewardClaimedRoot.setVisibility(View.VISIBLE);
    }

    private void onCloseClicked(View view) {
        if (getActivity() != null) {
            // Closing goes through the activity's back handling.
            getActivity().onBackPressed();
        }
    }
}
