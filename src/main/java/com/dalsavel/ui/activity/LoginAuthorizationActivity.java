/*
 * Signs a user in with a login and password, prefilled from the values saved on the previous
 * attempt. Two text watchers keep the button enabled only while both fields hold more than three
 * characters, and onCreate applies the same check once. The button or the keyboard's Done action
 * calls submitCredentials, which saves the trimmed values and hands attemptLogin to the shared
 * executor. attemptLogin clears the session and database, authorizes, and then either launches the
 * splash intent or posts the error back to the main thread. Going back resets the session in the
 * background.
 */
package com.dalsavel.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.activeandroid.sebbia.app.Application;
import com.google.android.material.textfield.TextInputLayout;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;

import app.core.AppPreferences;
import app.core.KeyboardListenerRegistry;
import app.core.PersistentCookieManager;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import api.ApiResult;

import photo.BaseActivity;

public class LoginAuthorizationActivity extends BaseActivity implements KeyboardListenerRegistry.KeyboardListener {
	private EditText loginField;
	private EditText passwordField;
	private Button loginButton;

    /**
     * Last keyboard visibility seen by onKeyboardInsets, so only open/closed transitions are
     * logged.
     */
    private boolean keyboardShown;

	/**
	 * Runs on the executor after back is pressed: it drops the stored session, authorizes with
	 * all-null arguments, and only then reloads cookies and the current user, in that order.
	 */
	private static void clearSession() {
		PersistentCookieManager.getInstance().clearSession();
		ChocoApplication.getInstance().getDataManager().authorize(null, null, null);
		PersistentCookieManager.getInstance().loadCookies();
		ChocoApplication.getInstance().getDataManager().loadCurrentUser(true);
	}

    /**
     * Only IME_ACTION_DONE submits; returning false leaves the event unconsumed for the editor's
     * default handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitCredentials();
        }
        
        return false;
    }

	/**
	 * The button is greyed and disabled before submitting to stop repeated taps; in this class
	 * only the text watchers re-enable it, so after a failed attempt it stays off until a field is
	 * edited.
	 */
	private void onLoginClick(View view) {
		loginButton.setEnabled(false);
		loginButton.setAlpha(0.5f);
        submitCredentials();
	}

    private TextInputLayout passwordLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AnalyticsTracker.logEvent(AnalyticsEvent.LOGIN_SHOWN);

		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_left_low);

		setContentView(R.layout.activity_login_auth_user);

		// Defaults the result to canceled so leaving by back reports no login; attemptLogin sets
		// RESULT_OK only on success.
		setResult(Activity.RESULT_CANCELED);

        KeyboardListenerRegistry.register(this, this);

        passwordLayout = findViewById(R.id.user_password_text_layout);
        
		loginField = findViewById(R.id.user_login);
		String login = AppPreferences.getLastUserLogin().trim();
		loginField.setText(login);
		loginField.requestFocus();

		// Any exception from moving the cursor to the end of the login is swallowed so the screen
		// still opens.
		try {
			loginField.setSelection(loginField.length());
		}
		catch (Exception e) { }
        
		passwordField = findViewById(R.id.user_password);
		String password = AppPreferences.getLastUserPassword().trim();
		passwordField.setText(password);
		passwordField.setOnEditorActionListener(this::onEditorAction);
		
		loginButton = findViewById(R.id.login_auth_btn_ok);
		loginButton.setOnClickListener(this::onLoginClick);
		loginField.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable edit) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence reg, int start, int before, int count) {

				// Each field needs at least four characters: login "abc" keeps the button disabled
				// whatever the password, while "abcd" with "1234" enables it. The password watcher
				// mirrors this check.
				if (reg.toString().length() > 3 && passwordField.getText().length() > 3) {

					loginButton.setEnabled(true);
					loginButton.setAlpha(1.0f);

				} else {

					loginButton.setEnabled(false);
					loginButton.setAlpha(0.5f);

				}
			}
		});
      
		
		passwordField.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {


			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence reg, int start, int before, int count) {

				if (reg.toString().length() > 3 && loginField.getText().length() > 3) {

					loginButton.setEnabled(true);
					loginButton.setAlpha(1.0f);

				} else {

					loginButton.setEnabled(false);
					loginButton.setAlpha(0.5f);

				}
			}
		});


        loginField.setOnFocusChangeListener(this::onLoginFocusChanged);

		passwordField.setOnFocusChangeListener(this::onPasswordFocusChanged);

		// Applies the same rule to the prefilled values, because setText ran before the watchers
		// were attached.
		if(loginField.getText().length() > 3 && passwordField.getText().length() > 3){

			loginButton.setEnabled(true);
			loginButton.setAlpha(1.0f);

		}

		ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), this::onKeyboardInsets);

        findViewById(R.id.left_action_container).setOnClickListener(this::onBackClick);
	}

    private void onLoginFocusChanged(View view, boolean hasFocus) {
        if (hasFocus){
            passwordLayout.setErrorEnabled(false);
            AnalyticsTracker.logEvent(AnalyticsEvent.LOGIN_FOCUS);
        }
    }

    /**
     * Unlike the login handler, this logs the analytics event on both gaining and losing focus.
     */
    private void onPasswordFocusChanged(View view, boolean hasFocus) {
		if (hasFocus){
			passwordLayout.setErrorEnabled(false);
		}

        AnalyticsTracker.logEvent(AnalyticsEvent.PASS_FOCUS);
    }

    private WindowInsetsCompat onKeyboardInsets(View view, WindowInsetsCompat windowInsets) {
		Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
        // A bottom IME inset above zero counts as the keyboard being open; the insets are returned
        // unchanged so they still reach the views.
        boolean keyboardOpen = insets.bottom > 0;
        if (keyboardShown != keyboardOpen) {
            keyboardShown = keyboardOpen;
            AnalyticsTracker.logEventFrom(keyboardOpen ? AnalyticsEvent.KEYBOARD_SHOWN : AnalyticsEvent.KEYBOARD_CLOSE, "login");
        }
     
        return windowInsets;
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

	@Override
	public void onKeyboardHeightChanged(boolean open, int keyboardSize) {
		// Saves the height only when it differs from the stored one and exceeds a fifth of the
		// screen height; on a 2000-pixel-tall display, anything up to 400 pixels is ignored.
		if(ChocoApplication.getInstance().loadKeyboardHeight() != keyboardSize && keyboardSize > ChocoApplication.displayMetrics.heightPixels/5){
			ChocoApplication.getInstance().saveKeyboardHeight(keyboardSize);

		}
	}

    /**
     * Runs on the executor. The session and local database are cleared before authorizing, so
     * neither survives a failed attempt. Empty input, or any exception from authorize, becomes an
     * ApiResult with code -1 and the empty-credentials message.
     */
    private void attemptLogin(String login, String password) {
        ApiResult result = null;

        PersistentCookieManager.getInstance().clearSession();
        ChocoApplication.clearDatabase();

        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
            try {
                result = ChocoApplication.getInstance().getDataManager()
                    .authorize(login, password, null);
            }
            catch (Exception e) {
                result = new ApiResult(-1, getString(R.string.err_username_password_null), null);
            }
        }
        else {
            result = new ApiResult(-1, getString(R.string.err_username_password_null), null);
        }

        if (result.success) {
            AnalyticsTracker.logEvent(AnalyticsEvent.LOGIN_SUCCESS);
            AppPreferences.setFirstLaunch(false);
            AppPreferences.setLoggedIn(true);

            Intent splashIntent = ChocoApplication.getInstance().getSplashIntent();

            startActivity(splashIntent);
            setResult(Activity.RESULT_OK);
            finish();
        }
        else {
            AnalyticsTracker.logEvent(AnalyticsEvent.LOGIN_FAILED);
            ApiResult finalResult = result;
            // This branch runs on the executor thread, so the error is posted to the main handler
            // before the password layout is touched; finalResult exists because the lambda needs
            // an effectively final variable.
            ChocoApplication.mainHandler.post(() -> showLoginError(finalResult));
        }
    }

    private void showLoginError(ApiResult finalResult) {
        passwordLayout.setError(finalResult.message.toString());
        passwordLayout.setErrorEnabled(true);
    }

    /**
     * Hides the keyboard and clears focus from both fields, then saves the trimmed login and
     * password before validating them, so even empty values are saved and prefilled next time.
     * Non-empty input goes to attemptLogin on the executor; otherwise a toast and the same error
     * on the password layout appear at once.
     */
    private void submitCredentials() {
            AnalyticsTracker.logEvent(AnalyticsEvent.LOGIN_TRY);
            ChocoApplication.hideSoftInputForView(this, 0, loginField);
            ChocoApplication.hideSoftInputForView(this, 0, passwordField);
            loginField.clearFocus();
            passwordField.clearFocus();
            passwordLayout.setErrorEnabled(false);
            final String login = loginField.getText().toString().trim();
            final String password = ((EditText)findViewById(R.id.user_password)).getText().toString().trim();
            loginField.setText(login);
            AppPreferences.setLastUserLogin(login);
            AppPreferences.setLastUserPassword(password);

            if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
                Application.executorService.execute(() -> attemptLogin(login, password));
            } else {
                Toast.makeText(ChocoApplication.getInstance(), R.string.err_username_password_null, Toast.LENGTH_LONG).show();

                passwordLayout.setErrorEnabled(true);
                passwordLayout.setError(getString(R.string.err_username_password_null));
            }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_right_low, R.anim.slide_in_right);
        // The session reset runs on the executor, off the main thread, after the back navigation
        // has started.
        Application.executorService.execute(LoginAuthorizationActivity::clearSession);
        AnalyticsTracker.logEvent(AnalyticsEvent.LOGIN_BACK);
    }
}
