/*
 * Shows the account's login and secret, offers account deletion behind a confirmation dialog, and
 * puts a back-arrow action bar on top. After the view is created, fetchAccountInfo runs
 * loadAccountInfo on a background executor. A successful result is posted to the main handler to
 * fill the two text fields; a failure shows a toast instead. The delete and back taps are gated by
 * the base class's ready flag, and each clears it after acting. The action bar is rebuilt on every
 * resume and every applyInsetPadding call, but only while this fragment is the top fragment.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.activeandroid.sebbia.app.Application;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.ui.activity.UserHomeActivity;

import app.core.FragmentOverlayManager;
import app.ftf.BindingFragment;
import app.navigation.Navigator;
import app.navigation2.FragmentNavigator;
import app.ui.binding.ActionBarCommonBinding;
import app.ui.binding.FragmentAccountSettingsBinding;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import api.ApiResult;

public class AccountSettingsFragment extends BindingFragment<FragmentAccountSettingsBinding> {
    {
        // Window styling read by the base class: translucent black status bar (alpha 0x7c) with
        // light icons off, and an opaque near-white navigation bar with dark icons.
        fullBleed = false;
        statusBarColor = 0x7c000000;
        navBarColor = 0xfffafafa;
        lightStatusBar = false;
        lightNavBar = true;
    }

    public AccountSettingsFragment() {
    }

    /**
     * Confirm callback of the delete dialog: it logs the delete event, then fades out the home
     * screen through Navigator.
     */
    private static void onDeleteConfirmed() {
        AnalyticsTracker.logEvent(AnalyticsEvent.ACCOUNT_DELETE_DELETE);
        Navigator.fadeOutHomeScreen();
    }

    private static void onDeleteCancelled() {
        AnalyticsTracker.logEvent(AnalyticsEvent.ACCOUNT_DELETE_CANCEL);
    }

    /**
     * Clearing the ready flag after the dialog is shown makes further taps do nothing, so a double
     * tap cannot stack two dialogs.
     */
    private void onDeleteClick(View view) {
        if ( isReady() ) {
            AnalyticsTracker.logEvent(AnalyticsEvent.ACCOUNT_DELETE);
            // The dialog is shown over whatever fragment FragmentNavigator reports as top. The
            // arguments are the title, description, confirm label, cancel label, confirm callback
            // and cancel callback.
            FragmentOverlayManager.showDialogByResIds(
                    FragmentNavigator.getTopFragment(),
                    R.string.str_account_delete_account_title,
                    R.string.str_account_delete_account_delete_dialog_desc,
                    R.string.str_account_delete_account_dialog_delete,
                    R.string.str_delete_contact_dialog_cancel,
                    AccountSettingsFragment::onDeleteConfirmed,
                    AccountSettingsFragment::onDeleteCancelled
            );
            setReadyState(false);
        }
    }

    /**
     * Touches views, so callers reach it through ChocoApplication.mainHandler.
     */
    private void showAccountInfo(final String login, final String password) {
        binding.showLogin.setText(login);
        binding.showPassword.setText(password);
    }


    /**
     * Runs on the executor thread and blocks on getBindPassword. A missing "user_id" or "secret"
     * key becomes an empty string. On failure the text fields keep their layout contents.
     */
    private void loadAccountInfo() {
        ApiResult res = ChocoApplication.getInstance().getDataManager().getBindPassword();

        if (!res.success) {
            ChocoApplication.getInstance().showToastWithDuration(res.message.toString(), Toast.LENGTH_SHORT);
        } else {
            String login = res.json.optString("user_id", "");
            String password = res.json.optString("secret", "");
            ChocoApplication.mainHandler.post(() -> showAccountInfo(login, password));
        }
    }


    /**
     * The ready flag stops a quick second tap from popping a second screen.
     */
    private void onBackClick(View v) {
        if ( isReady() ) {
            UserHomeActivity.getInstance().onBackPressed();
            setReadyState(false);
        }
    }

    private void fetchAccountInfo() {
        Application.executorService.execute(this::loadAccountInfo);
    }

    @Override
    public FragmentAccountSettingsBinding createBinding(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container) {
        return FragmentAccountSettingsBinding.inflate(inflater, container, false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        AnalyticsTracker.logEvent(AnalyticsEvent.ACCOUNT_SHOWN);
        return rootView;
    }

    /**
     * Applies no padding itself; the content offset is set in onInsetsApplied.
     */
    @Override
    public void applyInsetPadding() {
        showActionBar();
    }

    /**
     * Returns early when there is no home activity, or when another fragment is on top, so a
     * covered fragment cannot replace the top fragment's bar. Each call inflates a fresh bar
     * layout and swaps it in as the custom view. The click listener and visibility are set on the
     * arrow icon's parent view.
     */
    public void showActionBar() {
        if ( UserHomeActivity.getInstance() == null ) {
            return;
        }

        final Fragment currentFrg = FragmentNavigator.getTopFragment();

        if ( !(currentFrg instanceof AccountSettingsFragment) ) {
            return;
        }

        final ActionBarCommonBinding view = ActionBarCommonBinding.inflate(getLayoutInflater(), null, false);

        final ActionBar ab = UserHomeActivity.getInstance().getSupportActionBar();
        ab.show();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setCustomView(view.getRoot());

        view.centerTitle.setText(R.string.str_account_settings_title);
        view.leftActionIcon.setImageResource(R.drawable.ic_arrow_back);

        ((View) view.leftActionIcon.getParent()).setOnClickListener(this::onBackClick);
        ((View) view.leftActionIcon.getParent()).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        showActionBar();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fetchAccountInfo();
        binding.deleteAccountBtn.setOnClickListener(this::onDeleteClick);
    }

    /**
     * Pushes the content below both the status bar and the overlaid action bar; for example,
     * topInset 63 px plus a 147 px bar gives a 210 px margin.
     */
    @Override
    public void onInsetsApplied(WindowInsetsCompat insets) {
        ((ViewGroup.MarginLayoutParams) binding.settingsLayout.getLayoutParams()).topMargin = topInset + ChocoApplication.getInstance().getActionBarSize();
    }

    @Override
    public void releaseResources() {

    }

    /**
     * Logs the close event on every call and always returns true.
     */
    @Override
    public boolean shouldShowMenu() {
        AnalyticsTracker.logEvent(AnalyticsEvent.ACCOUNT_CLOSE);
        return true;
    }
}
