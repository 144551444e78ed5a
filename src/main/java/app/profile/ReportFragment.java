/*
 * Bottom sheet for reporting or blocking another user. It opens with a menu (reportType 0).
 * Choosing report (1) or block (2) hides the menu and shows a reasons list, and block adds an
 * absent reason. A reason is sent through the activity-scoped UserActionViewModel and the sheet
 * closes by back press. The user and reportType are saved, so recreation replays the same step by
 * clicking the matching button.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.OtherUser;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;
import app.core.FragmentOverlayManager;
import app.ftf.BindingFragment;
import app.match.viewmodel.UserActionViewModel;
import app.navigation.Navigator;
import app.ui.binding.ReportMenuBinding;

public class ReportFragment extends BindingFragment<ReportMenuBinding> {

  private OtherUser reportedUser;
  private UserActionViewModel reportViewModel;
  /**
   * 0 is the menu, 1 is report, 2 is block; choosing between the analytics events and the async
   * call depends on it.
   */
  private int reportType = 0;

  public ReportFragment() {
    // Ignores insets, uses transparent bars with dark icons, and enters with slide_down until a
    // choice switches it to fadein.
    ignoreInsets = true;
    fullBleed = true;
    statusBarColor = 0x0;
    navBarColor = 0x0;
    lightStatusBar = true;
    lightNavBar = true;
    enterAnimation = R.anim.slide_down;
  }

  private void hideMenu() {
    FragmentOverlayManager.animateView(
        binding.menuContainer.getContext(),
        R.anim.slide_down,
        binding.menuContainer,
        View.VISIBLE,
        View.GONE);
  }

  private boolean onOutsideTouch(View v, MotionEvent event) {
    // Only ACTION_DOWN closes the sheet; masking drops pointer-index bits, and other actions
    // return false so they pass on.
    if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_DOWN) return false;
    getActivity().onBackPressed();
    return true;
  }

  private void setupOutsideTouch() {
    // Posted 500 ms after onCreateView; it does nothing if the root view is gone by then.
    if (rootView == null) return;
    rootView.setOnTouchListener((v, event) -> onOutsideTouch(v, event));
  }

  @Override
  public ReportMenuBinding createBinding(LayoutInflater inflater, ViewGroup container) {
    return ReportMenuBinding.inflate(inflater, container, false);
  }

  /**
   * Static, so it is shared by every instance; it is used as the analytics source for all report
   * events.
   */
  public static String reportTargetName;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    reportViewModel = new ViewModelProvider(getActivity()).get(UserActionViewModel.class);
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey("other_user_id")) {
        if (reportedUser == null) {
          OtherUser otherUser =
              OtherUser.load(OtherUser.class, savedInstanceState.getLong("other_user_id", 0));
          if (otherUser != null) {
            otherUser.loadMediaFromDb();
            reportedUser = otherUser;
          }
        }
        reportType = savedInstanceState.getInt("reportType", 0);
      }
    }
    // Outside taps are wired 500 ms after creation, not immediately.
    ChocoApplication.mainHandler.postDelayed(() -> setupOutsideTouch(), 500);
    AnalyticsTracker.logEventFrom(AnalyticsEvent.REPORT_TRY, reportTargetName);
    AnalyticsTracker.logEventFrom(AnalyticsEvent.REPORT_MENU_SHOWN, reportTargetName);
    return rootView;
  }

  public void setReportedUser(OtherUser user) {
    reportedUser = user;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (reportedUser != null) {
      if (reportedUser.getId() == null) reportedUser.saveMedia();
      outState.putLong("other_user_id", reportedUser.getId());
    }
    outState.putInt("reportType", reportType);
  }

  private void onReportSelected(View view) {
    AnalyticsTracker.logEventFrom(AnalyticsEvent.REPORT_MENU_REPORT, reportTargetName);
    reportType = 1;
    binding.reasonsContainer.setVisibility(View.VISIBLE);
    binding.titleText.setText(R.string.str_report_report_title);
    hideMenu();
    enterAnimation = R.anim.fadein;
  }

  private void onBlockSelected(View view) {

    AnalyticsTracker.logEventFrom(AnalyticsEvent.REPORT_MENU_BLOCK, reportTargetName);
    reportType = 2;
    binding.reasonsContainer.setVisibility(View.VISIBLE);
    binding.titleText.setText(R.string.str_report_block_title);
    // The absent reason is offered only when blocking.
    binding.absentButton.setVisibility(View.VISIBLE);
    hideMenu();
    enterAnimation = R.anim.fadein;
  }

  private void onUnfriendlySend(View view) {
    // Type 1 logs the report variant and any other type logs the block variant.
    AnalyticsTracker.logEventFrom(
        reportType == 1
            ? AnalyticsEvent.REPORT_MENU_REPORT_UNFR_SEND
            : AnalyticsEvent.REPORT_MENU_BLOCK_UNFR_SEND, reportTargetName);
    submitReport(R.string.str_report_reason_unfriendly);
  }

  private void onSpamSend(View view) {
    AnalyticsTracker.logEventFrom(
        reportType == 1
            ? AnalyticsEvent.REPORT_MENU_REPORT_SPAM_SEND
            : AnalyticsEvent.REPORT_MENU_BLOCK_SPAM_SEND, reportTargetName);
    submitReport(R.string.str_report_reason_spam);
  }

  private void onAbsentSend(View view) {
    AnalyticsTracker.logEventFrom(AnalyticsEvent.REPORT_MENU_BLOCK_NR_SEND, reportTargetName);
    submitReport(R.string.str_report_reason_absent);
  }

  private void onCancel(View view) {
    AnalyticsTracker.logEventFrom(
        reportType == 1
            ? AnalyticsEvent.REPORT_MENU_REPORT_CANCEL
            : AnalyticsEvent.REPORT_MENU_BLOCK_CANCEL, reportTargetName);
    getActivity().onBackPressed();
  }

  private void submitReport(int reasonId) {
    // Report calls reportUserAsync and block calls blockUserAsync; the success text also depends
    // on reportType. The sheet closes right after dispatch without waiting for the result.
    String reason = getString(reasonId);
    // Report calls reportUserAsync and block calls blockUserAsync; the success text also depends on
    // reportType.
    if (reportType == 1) {
      reportViewModel.reportUserAsync(
          reportedUser, reason, Navigator.buildReportSuccessText(getActivity(), reportType));
    } else {
      reportViewModel.blockUserAsync(
          reportedUser, reason, Navigator.buildReportSuccessText(getActivity(), reportType));
    }
    getActivity().onBackPressed();
  }

  private void showMenu() {
    // Returns early while an animation runs or the menu is already visible, so repeated calls
    // never restart the slide.
    if (binding.menuContainer.getAnimation() != null
        || binding.menuContainer.getVisibility() == View.VISIBLE) return;
    binding.menuContainer.setVisibility(View.VISIBLE);
    FragmentOverlayManager.animateView(
        binding.menuContainer.getContext(),
        R.anim.slide_up,
        binding.menuContainer,
        View.GONE,
        View.VISIBLE);
  }

  @Override
  public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);
    binding.reportButton.setOnClickListener(view -> onReportSelected(view));
    binding.blockButton.setOnClickListener(view -> onBlockSelected(view));
    binding.unfriendlyButton.setOnClickListener(view -> onUnfriendlySend(view));
    binding.spamButton.setOnClickListener(view -> onSpamSend(view));
    binding.absentButton.setOnClickListener(view -> onAbsentSend(view));
    binding.cancelButton.setOnClickListener(view -> onCancel(view));
    // Fresh open shows the menu, with the report label followed by the user's name. A restored
    // type 1 or 2 replays the button click, which also logs that choice's analytics event again.
    if (reportType == 0) {
      binding.reportButton.setText(getString(R.string.str_report_report_title) + " " + reportedUser.userName);
      showMenu();
    } else if (reportType == 1) binding.reportButton.performClick();
    else if (reportType == 2) binding.blockButton.performClick();
  }

  @Override
  public void onInsetsApplied(WindowInsetsCompat insets) {
    ((ViewGroup.MarginLayoutParams) binding.blockButton.getLayoutParams()).bottomMargin =
        bottomInset;
  }

  @Override
  public void releaseResources() {}
}
