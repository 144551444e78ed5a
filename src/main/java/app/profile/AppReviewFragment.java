/*
 * Full-screen prompt asking the user to rate the app, with close, later, skip and rate actions.
 * Each action logs an analytics event tagged with a source string picked from the integer type,
 * which comes from setType or from saved state. Close and later record a prompt date for the type,
 * skip turns prompting off, and rate runs the Play in-app review chain onRateClicked,
 * onRateTaskComplete, onUserLoaded. The type is saved under "type" so it survives recreation.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.tasks.Task;

import com.dalsavel.app.ChocoApplication;
import com.dalsavel.ui.activity.UserHomeActivity;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;
import app.ftf.BindingFragment;
import app.core.AppPreferences;
import app.ui.binding.AskAppReviewFragmentBinding;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class AppReviewFragment extends BindingFragment<AskAppReviewFragmentBinding> {
    private String source;
    /**
     * Maps to source in onCreateView: 0 gives "reg_step", 1 gives "msg_send_success", 2 gives
     * "videocall_active", and any other value leaves source null.
     */
    private int type;

    public AppReviewFragment() {
        this.drawBehind = true;
        this.statusBarColor = 0;
        this.navBarColor = 0;
        this.lightStatusBar = true;
        this.lightNavBar = true;
    }

    private void onCloseClicked(View view) {
        AnalyticsTracker.logEventFrom(AnalyticsEvent.RATE_APP_SCR_CLOSE, this.source);
        // Records a date for this type rather than disabling prompts, unlike the skip button.
        AppPreferences.setAskAppReviewDate(this.type);
        getActivity().onBackPressed();
    }

    private void onLaterClicked(View view) {
        AnalyticsTracker.logEventFrom(AnalyticsEvent.RATE_APP_SCR_LATER, this.source);
        AppPreferences.setAskAppReviewDate(this.type);
        getActivity().onBackPressed();
    }

    private void onSkipClicked(View view) {
        AnalyticsTracker.logEventFrom(AnalyticsEvent.RATE_APP_SCR_SKIP, this.source);
        // Turns prompting off entirely instead of recording a date.
        AppPreferences.setAskAppReviewEnabled(false);
        getActivity().onBackPressed();
    }

    private static void onUserLoaded(Task task, Task launchTask) {
        // The first argument is the request task captured in onRateTaskComplete, which only
        // reaches here after success; launchTask is not read.
        if (!task.isSuccessful()) {
            ChocoApplication.getInstance().openPlayStore();
        }
    }

    /**
     * Prompts are turned off whatever the outcome. When task.isSuccessful() is false, the screen closes and
     * the store page opens. On success with no UserHomeActivity instance, the screen stays open.
     */
    private void onRateTaskComplete(ReviewManager reviewManager, Task task) {
        AppPreferences.setAskAppReviewEnabled(false);
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
            if (UserHomeActivity.getInstance() != null) {
                // The review flow runs on the home activity, not on this fragment's activity, and
                // the screen closes right after starting it, without waiting for the launch to
                // finish.
                reviewManager.launchReviewFlow(UserHomeActivity.getInstance(), reviewInfo).addOnCompleteListener(launchTask -> onUserLoaded(task, launchTask));
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        } else {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            ChocoApplication.getInstance().openPlayStore();
        }
    }

    private void onRateClicked(View view) {
        AnalyticsTracker.logEventFrom(AnalyticsEvent.RATE_APP_SCR_RATE, this.source);
        // With no home activity instance, the tap only logs the event.
        if (UserHomeActivity.getInstance() != null) {
            ReviewManager reviewManager = ReviewManagerFactory.create(UserHomeActivity.getInstance());
            // The listener captures this manager, so the same instance launches the flow once
            // ReviewInfo arrives.
            reviewManager.requestReviewFlow().addOnCompleteListener(task -> onRateTaskComplete(reviewManager, task));
        }
    }

    @Override
    public AskAppReviewFragmentBinding createBinding(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return AskAppReviewFragmentBinding.inflate(layoutInflater, viewGroup, false);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // A saved "type" overrides any value set through setType, so a recreated screen keeps its
        // first source.
        if (bundle != null && bundle.containsKey("type")) {
            this.type = bundle.getInt("type");
        }
        int currentType = this.type;
        if (currentType != 0) {
            if (currentType != 1) {
                if (currentType == 2) {
                    this.source = "videocall_active";
                }
            } else {
                this.source = "msg_send_success";
            }
        } else {
            this.source = "reg_step";
        }
        // Runs on every view creation, so a recreated screen logs the shown event again.
        AnalyticsTracker.logEventFrom(AnalyticsEvent.RATE_APP_SCR_SHOWN, this.source);
        binding.closeBtn.setOnClickListener(v -> onCloseClicked(v));
        return this.rootView;
    }

    /**
     * Must be called before the view is created, because onCreateView reads type to choose the
     * source.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onResume() {
        super.onResume();
        applyStatusBarStyle();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Same key that onCreateView reads back.
        bundle.putInt("type", this.type);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The close button gets its listener in onCreateView; the other three are wired here,
        // after the view exists.
        binding.askLaterBtn.setOnClickListener(v -> onLaterClicked(v));
        binding.askRejectBtn.setOnClickListener(v -> onSkipClicked(v));
        binding.askOkBtn.setOnClickListener(v -> onRateClicked(v));
    }

    /**
     * Adds the top and bottom insets to fixed margins of 7dp and 24dp, so the close and later
     * buttons keep that spacing beyond the system bars.
     */
    @Override
    public void onInsetsApplied(WindowInsetsCompat insets) {
        ((ViewGroup.MarginLayoutParams) binding.closeBtn.getLayoutParams()).topMargin = this.topInset + ChocoApplication.getInstance().dpToPx(7);
        ((ViewGroup.MarginLayoutParams) binding.askLaterBtn.getLayoutParams()).bottomMargin = this.bottomInset + ChocoApplication.getInstance().dpToPx(24);
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public boolean shouldShowMenu() {
        // Each call records the prompt date for the type, the same as the close and later buttons
        // do, before allowing the menu.
        AppPreferences.setAskAppReviewDate(this.type);
        return true;
    }
}
