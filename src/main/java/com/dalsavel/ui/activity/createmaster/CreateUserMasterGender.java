/*
 * Lets the user choose male or female as the code "M" or "F". Each tap is saved at once as the
 * registration gender draft and shown on the two buttons. showGender is the one place that sets
 * the current field, the button backgrounds and whether next is enabled; onCreate calls it with
 * the saved draft, so a return visit shows the earlier choice. Next asks for confirmation in a
 * dialog, and only its positive button opens the age step, which reads the draft from
 * AppPreferences.
 */
package com.dalsavel.ui.activity.createmaster;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.video18.dating.R;

import app.core.AppPreferences;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import photo.BaseActivity;

/**
 * Registration step 2: the user picks a gender and confirms it. The choice is kept as a draft in
 * AppPreferences and sent with the birthday by the age step.
 */
public class CreateUserMasterGender extends BaseActivity {

    private Button maleButton;
    private Button femaleButton;
    private Button nextButton;
    /**
     * Null until a button is tapped or a draft is restored, then "M" or "F".
     */
    private String gender;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.logEvent(AnalyticsEvent.REG_STEP_GENDER_SHOWN);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_left_low);
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_create_user_master_gender);

        setupWindow(true, true);

        maleButton = findViewById(R.id.gender_male);
        femaleButton = findViewById(R.id.gender_female);
        nextButton = findViewById(R.id.next_btn);
        maleButton.setOnClickListener(v -> onGenderClicked("M"));
        femaleButton.setOnClickListener(v -> onGenderClicked("F"));
        nextButton.setOnClickListener(this::onNextClicked);
        findViewById(R.id.left_action_container).setOnClickListener(this::onBackClicked);

        // A draft from an earlier visit is shown chosen again.
        showGender(AppPreferences.getRegMasterGender());
    }

    private void onGenderClicked(String gender) {
        AnalyticsTracker.logEvent(AnalyticsEvent.REG_STEP_GENDER_CHOOSEN);
        // Saved before next is confirmed, so even a canceled confirmation leaves the draft for the
        // age step and for a later visit.
        AppPreferences.setRegMasterGender(gender);
        showGender(gender);
    }

    /**
     * Marks the chosen button; the next button is enabled only once a gender is chosen.
     */
    private void showGender(String gender) {
        this.gender = gender;
        // Any value other than "M" or "F", null included, leaves both buttons in the secondary
        // style.
        maleButton.setBackgroundResource("M".equals(gender) ? R.drawable.bg_button : R.drawable.bg_button_secondary);
        femaleButton.setBackgroundResource("F".equals(gender) ? R.drawable.bg_button : R.drawable.bg_button_secondary);
        nextButton.setEnabled(gender != null);
        nextButton.setAlpha(gender != null ? 1f : 0.5f);
    }

    private void onNextClicked(View view) {
        // Backs up the disabled state, so nothing happens while no gender is chosen.
        if (gender == null) return;
        AnalyticsTracker.logEvent(AnalyticsEvent.REG_STEP_GENDER_NEXT);
        // The gender cannot be edited later, so it is confirmed first.
        AnalyticsTracker.logEvent(AnalyticsEvent.GENDER_CONFIRM_SHOWN);
        new AlertDialog.Builder(this)
                .setMessage(R.string.str_create_master_gender_confirm)
                .setNegativeButton(R.string.lbl_cancel_btn, (dialog, which) -> onConfirmCancel())
                .setPositiveButton(R.string.lbl_next_btn, (dialog, which) -> onConfirmNext())
                .show();
    }

    /**
     * Cancel leaves both the screen and the saved draft as they are.
     */
    private void onConfirmCancel() {
        AnalyticsTracker.logEvent(AnalyticsEvent.GENDER_CONFIRM_CANCEL);
    }

    private void onConfirmNext() {
        AnalyticsTracker.logEvent(AnalyticsEvent.GENDER_CONFIRM_NEXT);
        // This screen is not finished, so back from the age step returns here with the choice
        // still shown.
        startActivity(new Intent(this, CreateUserMasterAge.class));
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that the reverse slide replaces the default exit animation.
        overridePendingTransition(R.anim.slide_in_right_low, R.anim.slide_in_right);
        AnalyticsTracker.logEvent(AnalyticsEvent.REG_STEP_GENDER_BACK);
    }
}
