/*
 * Registration step that asks for a display name and saves it to the profile. The field is
 * prefilled from the saved draft name or from a generated guest name. Each edit trims the text,
 * switches the Next button on or off and stores the draft in AppPreferences. Next sends the name
 * to updateProfile on Application.executorService. On success it opens CreateUserMasterGender from
 * that worker thread; on failure it posts an error to the main thread. In both cases the button is
 * re-enabled 500 ms later.
 */
package com.dalsavel.ui.activity.createmaster;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.activeandroid.sebbia.app.Application;
import com.google.android.material.textfield.TextInputLayout;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;

import app.core.AppPreferences;
import app.core.KeyboardListenerRegistry;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import java.util.ArrayList;

import api.ApiResult;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import photo.BaseActivity;

/**
 * Registers itself with KeyboardListenerRegistry in onCreate, so onKeyboardHeightChanged starts
 * receiving heights from then on.
 */
public class CreateUserMasterName extends BaseActivity implements KeyboardListenerRegistry.KeyboardListener {

    private EditText nickNameEdit;
    private TextInputLayout nickNameContainer;
    private Button nextButton;
    /**
     * Last keyboard visibility seen by onKeyboardInsets. It starts false, so repeated inset passes
     * log an event only when the visibility actually flips.
     */
    private boolean keyboardShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChocoApplication.getInstance().setApplicationStatus(1);
        AnalyticsTracker.logEvent(AnalyticsEvent.REG_STEP_NAME_SHOWN);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_left_low);
        // Nothing in this class sets any other result, so the caller always sees RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_create_user_master_name);

        setupWindow(true, true);
        KeyboardListenerRegistry.register(this, this);

        nickNameContainer = findViewById(R.id.nick_name_container);
        nickNameEdit = findViewById(R.id.nick_name);
        nickNameEdit.requestFocus();
        nickNameEdit.addTextChangedListener(new TextWatcher() {
            boolean hasText = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so a field of only spaces counts as empty: "  " disables
                // Next at half opacity, while " A " enables it.
                String name = s.toString().trim();
                // Any earlier server or empty-name error is cleared as soon as the user edits the
                // field.
                nickNameContainer.setErrorEnabled(false);
                if (name.length() >= 1) {
                    nextButton.setEnabled(true);
                    nextButton.setAlpha(1.0f);
                    if (!hasText) hasText = true;
                } else {
                    nextButton.setEnabled(false);
                    nextButton.setAlpha(0.5f);
                }
                // Every change is persisted, so an empty draft falls back to the guest name on the
                // next visit.
                AppPreferences.setRegMasterName(name);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // This is the same view as nickNameContainer. The leading non-breaking space in the helper
        // text is matched by the error text that sendName builds from the same string.
        TextInputLayout nameContainer = findViewById(R.id.nick_name_container);
        nameContainer.setHelperText("\u00A0" + getString(R.string.str_create_master_name_desc));

        // nextButton must be assigned before the setText call below, because setText fires the
        // watcher, and the watcher dereferences nextButton.
        nextButton = findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this::onNextClicked);

        String userId = String.valueOf(ChocoApplication.getInstance().getDataManager().getCurrentUser().uid);
        // With no saved draft, the name is "Guest " plus the last four digits of the uid. For
        // example, uid 1234567 gives "Guest 4567", and uid 42 is short enough to be kept whole,
        // giving "Guest 42".
        String username = TextUtils.isEmpty(AppPreferences.getRegMasterName()) ? "Guest " + (userId.length() >= 4 ? userId.substring(userId.length() - 4) : userId) : AppPreferences.getRegMasterName();
        nickNameEdit.setText(username);
        // Puts the cursor after the prefilled text so that typing appends to it.
        nickNameEdit.setSelection(nickNameEdit.getText().length());

        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), this::onKeyboardInsets);
        findViewById(R.id.left_action_container).setOnClickListener(this::onBackClicked);
    }

    private WindowInsetsCompat onKeyboardInsets(View view, WindowInsetsCompat insets) {
        // The keyboard counts as visible when the IME inset has a nonzero bottom.
        boolean keyboardVisible = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom > 0;
        if (keyboardShown != keyboardVisible) {
            keyboardShown = keyboardVisible;
            AnalyticsTracker.logEventFrom(keyboardVisible ? AnalyticsEvent.KEYBOARD_SHOWN : AnalyticsEvent.KEYBOARD_CLOSE, "reg_step_name");
        }
        return insets;
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for the keyboard every time the screen returns to the foreground, because the name
        // field already holds focus.
        ChocoApplication.toggleKeyboard(this, InputMethodManager.SHOW_IMPLICIT, 0);
    }

    private void onNextClicked(View view) {
        AnalyticsTracker.logEvent(AnalyticsEvent.REG_STEP_NAME_SEND_TRY);
        ChocoApplication.hideSoftInputForView(this, 0, nickNameEdit);
        String name = nickNameEdit.getText().toString().trim();
        // Writing back the trimmed text fires the watcher, which re-enables the button just before
        // the next lines disable it again.
        nickNameEdit.setText(name);
        nickNameEdit.setSelection(name.length());
        // The button is disabled after the watcher has run, so repeated taps cannot send the name
        // twice; it is enabled again by the delayed post in sendName, or by the watcher when the
        // user edits the field.
        view.setEnabled(false);
        view.setAlpha(0.5f);
        // An empty name is rejected locally without a network call. The button stays disabled
        // until the user edits the field.
        if (TextUtils.isEmpty(name)) {
            nickNameContainer.setError(getString(R.string.str_start_dating_name_error_empty));
            nickNameContainer.setErrorEnabled(true);
            AnalyticsTracker.logEvent(AnalyticsEvent.REG_STEP_NAME_SEND_FAILED);
        } else {
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new org.apache.http.message.BasicNameValuePair("name", name));
            // The profile update runs off the main thread, so sendName uses mainHandler for all of
            // its view changes.
            Application.executorService.execute(() -> sendName(params));
        }
    }

    /**
     * Runs on the executor thread. Only the error display and the button re-enable are posted to
     * the main thread; the success path calls startActivity directly from the worker.
     */
    private void sendName(ArrayList params) {
        ApiResult result = ChocoApplication.getInstance().getDataManager().updateProfile(params);
        if (!result.success) {
            AnalyticsTracker.logEvent(AnalyticsEvent.REG_STEP_NAME_SEND_FAILED);
            String errorText = result.message.toString();
            // For result code 9 the server message is replaced by the same helper description text
            // that onCreate shows.
            if (result.code == 9) errorText = "\u00A0" + getString(R.string.str_create_master_name_desc);
            String finalErrorText = errorText;
            ChocoApplication.mainHandler.post(() -> showNameError(finalErrorText));
        } else {
            AnalyticsTracker.logEvent(AnalyticsEvent.REG_STEP_NAME_SEND_SUCCESS);
            startActivity(new Intent(this, CreateUserMasterGender.class));
        }
        // Runs after both success and failure. The 500 ms delay stops a quick second tap from
        // sending the name again before the screen changes.
        ChocoApplication.mainHandler.postDelayed(() -> enableNextButton(), 500);
    }

    private void showNameError(String errorText) {
        nickNameContainer.setError(errorText);
        nickNameContainer.setErrorEnabled(true);
    }

    private void enableNextButton() {
        // Guards against nextButton not being assigned yet.
        if (nextButton == null) return;
        nextButton.setEnabled(true);
        nextButton.setAlpha(1f);
    }

    @Override
    public void onKeyboardHeightChanged(boolean keyboardVisible, int height) {
        // A height is stored only if it differs from the saved one and exceeds a fifth of the
        // screen height. On a 2000 px screen the threshold is 400, so 300 is ignored and 800 is
        // saved.
        if (ChocoApplication.getInstance().loadKeyboardHeight() != height && height > ChocoApplication.displayMetrics.heightPixels / 5) {
            ChocoApplication.getInstance().saveKeyboardHeight(height);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse slide animation is applied after super.onBackPressed finishes the activity.
        overridePendingTransition(R.anim.slide_in_right_low, R.anim.slide_in_right);
        AnalyticsTracker.logEvent(AnalyticsEvent.REG_STEP_NAME_BACK);
    }
}
