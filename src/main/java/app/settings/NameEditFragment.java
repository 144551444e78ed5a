/*
 * Edits the user's display name. The field is prefilled with the current name, and a watcher
 * enables the save button only when the trimmed text is non-empty. Saving trims the text, locks
 * the field and button, and sends "name" through updateProfile on the executor. handleNameResult
 * then runs on the main thread. A failure shows an error and unlocks the controls. A success
 * stores the name on the current user, saves it through the user storage, and goes back. Insets
 * drive keyboard-visibility analytics, lift the save button above the keyboard, and set the top
 * margin.
 */
package app.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.activeandroid.sebbia.app.Application;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.ui.activity.UserHomeActivity;

import app.ftf.BindingFragment;
import app.navigation2.FragmentNavigator;
import app.ui.binding.ActionBarCommonBinding;
import app.ui.binding.SettingsEditUserNameBinding;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import java.util.ArrayList;

import api.ApiResult;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NameEditFragment extends BindingFragment<SettingsEditUserNameBinding> {

    /**
     * Last IME visibility seen by onInsetsApplied, so keyboard events are logged only when it
     * changes.
     */
    private boolean keyboardShown;

    {
        fullBleed = false;
        statusBarColor = 0x7c000000;
        navBarColor = 0xfffafafa;
        lightStatusBar = false;
        lightNavBar = true;
    }

    public NameEditFragment() {
    }

    /**
     * Runs on the main thread via the post in sendNameUpdate. For error code 9, the server message
     * is replaced by the name description with the same non-breaking-space prefix as the helper
     * text.
     */
    private void handleNameResult(ApiResult res) {
        if (!res.success) {
            AnalyticsTracker.logEvent(AnalyticsEvent.NAME_EDIT_FAILED);
            String error = res.message.toString();
            if (res.code == 9) {
                error = "\u00A0" + (ChocoApplication.getInstance())
                        .getString(R.string.str_create_master_name_desc);
            }
            binding.nickNameContainer.setError(error);
            binding.nickNameContainer.setErrorEnabled(true);

            binding.saveUserBtn.setEnabled(true);
            binding.saveUserBtn.setAlpha(1.0f);
            binding.nickName.setEnabled(true);
        } else {
            AnalyticsTracker.logEvent(AnalyticsEvent.NAME_EDIT_SUCCESS);

            // The current user takes the accepted name, which the disabled field still shows
            // trimmed, and it is persisted.
            ChocoApplication.getInstance().getDataManager().getCurrentUser().userName = binding.nickName.getText().toString();
            ChocoApplication.getInstance().getDataManager().getUserStorage().save(
                    ChocoApplication.getInstance().getDataManager().getCurrentUser()
            );

            // The result can arrive after the fragment is detached, so the activity may be null.
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Blocks on the network on the executor thread; the result is always handed back through
     * mainHandler because handleNameResult touches views.
     */
    private void sendNameUpdate(ArrayList<NameValuePair> params) {
        ApiResult res = ChocoApplication.getInstance().getDataManager().updateProfile(params);
        ChocoApplication.mainHandler.post(() -> handleNameResult(res));
    }

    /**
     * The trimmed name reaches the current user only when the server accepts it.
     */
    private void onSaveClick(View view) {
        // Writing the trimmed text back fires the watcher, which enables the button for non-blank
        // text. The disabling below must come after this write, or the watcher would undo it. For
        // example, "  Ann " becomes "Ann" with the cursor at 3.
        String username = binding.nickName.getText().toString().trim();
        binding.nickName.setText(username);
        binding.nickName.setSelection(username.length());

        // Stays locked until handleNameResult unlocks it on failure; on success the controls stay
        // locked while the screen goes back.
        binding.saveUserBtn.setEnabled(false);
        binding.saveUserBtn.setAlpha(0.5f);
        binding.nickName.setEnabled(false);

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("name", username));

        AnalyticsTracker.logEvent(AnalyticsEvent.NAME_EDIT_TRY);
        Application.executorService.execute(() -> sendNameUpdate(params));
    }

    /**
     * Runs 100 ms after view creation, through the delayed post in onViewCreated.
     */
    private void focusNameField() {
        binding.nickName.requestFocus();
        ChocoApplication.toggleKeyboard(getActivity(), InputMethodManager.SHOW_IMPLICIT, 0);
    }


    private void onBackClick(View v) {
        if ( isReady() ) {
            UserHomeActivity.getInstance().onBackPressed();
            setReadyState(false);
        }
    }

    @Override
    public SettingsEditUserNameBinding createBinding(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container) {
        return SettingsEditUserNameBinding.inflate(inflater, container, false);
    }

    @Override
    public void applyInsetPadding() {
        showActionBar();
    }

    public void showActionBar() {
        if ( UserHomeActivity.getInstance() == null ) {
            return;
        }

        final Fragment currentFrg = FragmentNavigator.getTopFragment();

        if ( !(currentFrg instanceof NameEditFragment) ) {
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

        view.centerTitle.setText(R.string.str_settings_my_account_name);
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

        // The prefill happens before the watcher is attached, so the button's first state comes
        // from the layout, not from the watcher.
        binding.nickName.setText(ChocoApplication.getInstance().getDataManager().getCurrentUser().userName);
        binding.nickName.requestFocus();
        binding.nickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty, and any edit hides a previous error.
                String text = s.toString().trim();
                binding.nickNameContainer.setErrorEnabled(false);
                if (text.length() >= 1) {
                    binding.saveUserBtn.setEnabled(true);
                    binding.saveUserBtn.setAlpha(1.0f);
                } else {
                    binding.saveUserBtn.setEnabled(false);
                    binding.saveUserBtn.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        binding.nickNameContainer.setHelperText("\u00A0"
                + ChocoApplication.getInstance().getString(R.string.str_create_master_name_desc));

        binding.saveUserBtn.setOnClickListener(this::onSaveClick);
        ChocoApplication.mainHandler.postDelayed(this::focusNameField, 100L);
    }

    @Override
    public void onInsetsApplied(WindowInsetsCompat insets) {
        // Subtracting the base class's bottomInset moves the button only by the part of the
        // keyboard above that inset; for example, IME bottom 900 minus bottomInset 126 gives a
        // lift of 774 px.
        final boolean imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime());
        final int imeOffset = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom - bottomInset;
        if ( keyboardShown != imeVisible ) {
            keyboardShown = imeVisible;
            AnalyticsTracker.logEventFrom(
                    imeVisible ? AnalyticsEvent.KEYBOARD_SHOWN : AnalyticsEvent.KEYBOARD_CLOSE,
                    "name_edit"
            );
        }
        // Hiding the keyboard also drops focus from the field.
        if ( !imeVisible ) {
            binding.nickName.clearFocus();
        }
        if ( imeVisible ) {
            binding.saveUserBtn.setTranslationY(-imeOffset);
        } else if ( !imeVisible ) {
            binding.saveUserBtn.setTranslationY(0f);
        }
        ((ViewGroup.MarginLayoutParams) binding.editLayout.getLayoutParams()).topMargin = topInset + ChocoApplication.getInstance().getActionBarSize();
    }

    @Override
    public void releaseResources() {

    }

    /**
     * Logs the close event only while the save button is enabled, and always returns true.
     */
    @Override
    public boolean shouldShowMenu() {
        if ( binding.saveUserBtn.isEnabled() ) {
            AnalyticsTracker.logEvent(AnalyticsEvent.NAME_EDIT_CLOSE);
        }
        return true;
    }
}
