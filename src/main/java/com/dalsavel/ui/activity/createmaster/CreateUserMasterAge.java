/*
 * Collects the registration birthday. The date starts 19 years back, or at a saved draft that
 * parses. It is picked in a spinner dialog limited to between 80 and 18 years ago and shown as
 * day/month/year text, which is also the stored draft. A tap on next saves that draft, packs the
 * saved gender and a birth JSON into form parameters and hands them to the shared executor, where
 * sendProfile calls updateProfile. A failure shows the server message as the field's error; a
 * success refreshes the local user and opens the photo step. Either way, the next button comes
 * back half a second later.
 */
package com.dalsavel.ui.activity.createmaster;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.view.ContextThemeWrapper;

import com.activeandroid.sebbia.app.Application;
import com.google.android.material.textfield.TextInputLayout;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.User;

import app.core.AppPreferences;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import api.ApiResult;

import dialogs.CustomDatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import photo.BaseActivity;

/**
 * Registration step 3: the birthday. It is sent with the gender chosen in the step before, then
 * the photo step follows. year, month and day hold the shown date, with a zero-based month.
 */
public class CreateUserMasterAge extends BaseActivity {

    private TextInputLayout birthdayContainer;
    private EditText birthdayValue;
    private Button nextButton;
    /**
     * Built once in onCreate and reused, so each opening first loads the current fields into it
     * with updateDate.
     */
    private CustomDatePickerDialog datePickerDialog;
    /**
     * Written by onCreate, restoreDraft and onDatePickerOk, and read by showDate, the picker and
     * the birth JSON, so these three fields are the single source of the date.
     */
    private int year;
    private int month;
    private int day;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.logEvent(AnalyticsEvent.REG_STEP_AGE_SHOWN);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_left_low);
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_create_user_master_age);

        setupWindow(true, true);

        // As in the birthday editor: 19 years ago by default, 80 years back at most, and no date
        // less than 18 years ago.
        Calendar calendar = Calendar.getInstance();
        // The default is set before restoreDraft runs, so a parsable draft overrides it and an
        // unparsable one leaves it in place.
        calendar.add(Calendar.YEAR, -19);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        restoreDraft(AppPreferences.getRegMasterBirthday());
        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.YEAR, -80);
        Calendar maxDate = Calendar.getInstance();
        maxDate.add(Calendar.YEAR, -18);

        birthdayContainer = findViewById(R.id.birthday_container);
        birthdayContainer.setHelperText(getString(R.string.str_create_master_age_desc));
        birthdayValue = findViewById(R.id.birthday_value);
        showDate();

        // The listener is null because the OK and cancel buttons set below do the work;
        // onDatePickerOk reads the picker directly.
        datePickerDialog = new CustomDatePickerDialog(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog), null, year, month, day);
        datePickerDialog.setCustomTitle(getLayoutInflater().inflate(R.layout.view_custom_datepicker_title, null));
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), (dialog, which) -> onDatePickerCancel());
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), (dialog, which) -> onDatePickerOk());
        DatePicker datePicker = datePickerDialog.getDatePicker();
        datePicker.setSpinnersShown(true);
        datePicker.setCalendarViewShown(false);
        // The earliest selectable day is 80 years back and the latest 18 years back, so the
        // spinner cannot give an age under 18.
        datePicker.setMinDate(minDate.getTimeInMillis());
        datePicker.setMaxDate(maxDate.getTimeInMillis());

        birthdayValue.setOnClickListener(this::onBirthdayClicked);
        nextButton = findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this::onNextClicked);
        findViewById(R.id.left_action_container).setOnClickListener(this::onBackClicked);
    }

    /**
     * The draft is the shown text, day/month/year with a one-based month; one that does not parse
     * leaves the default date.
     */
    private void restoreDraft(String draft) {
        if (TextUtils.isEmpty(draft)) return;
        String[] parts = draft.split("/");
        // Text with other than three slash-separated parts leaves the defaults.
        if (parts.length != 3) return;
        try {
            int d = Integer.parseInt(parts[0]);
            // Example: a text month of 3 becomes the zero-based month 2, matching what DatePicker
            // and showDate use.
            int m = Integer.parseInt(parts[1]) - 1;
            int y = Integer.parseInt(parts[2]);
            // The fields are assigned only after all three parts parse, so a bad part never leaves
            // a half-updated date.
            day = d;
            month = m;
            year = y;
        } catch (NumberFormatException e) {
            // keep the default date
        }
    }

    private void showDate() {
        // Example: day 7 and month 2 show as "7/3/" followed by the year; this text is what is
        // saved as the draft and later read back by restoreDraft.
        birthdayValue.setText(day + "/" + (month + 1) + "/" + year);
    }

    private void onBirthdayClicked(View view) {
        // Guards against a second tap stacking another show on the open dialog.
        if (datePickerDialog.isShowing()) return;
        // Clears an earlier server error while the user picks again.
        birthdayContainer.setErrorEnabled(false);
        // The dialog is reused, so it is reset to the last confirmed date; a canceled pick leaves
        // the fields untouched.
        datePickerDialog.updateDate(year, month, day);
        datePickerDialog.show();
        AnalyticsTracker.logEventFrom(AnalyticsEvent.DATA_PICKER_SHOWN, "reg_step_age");
    }

    private void onDatePickerCancel() {
        AnalyticsTracker.logEventFrom(AnalyticsEvent.DATA_PICKER_CANCEL, "reg_step_age");
    }

    private void onDatePickerOk() {
        DatePicker datePicker = datePickerDialog.getDatePicker();
        year = datePicker.getYear();
        month = datePicker.getMonth();
        day = datePicker.getDayOfMonth();
        showDate();
        // Saving on every confirmed pick lets a later visit to this step restore the date.
        AppPreferences.setRegMasterBirthday(birthdayValue.getText().toString());
        AnalyticsTracker.logEventFrom(AnalyticsEvent.DATA_PICKER_OK, "reg_step_age");
    }

    private void onNextClicked(View view) {
        AnalyticsTracker.logEvent(AnalyticsEvent.REG_STEP_AGE_SEND_TRY);
        // Disabled until the answer comes, so repeated taps send once.
        view.setEnabled(false);
        view.setAlpha(0.5f);
        birthdayContainer.setErrorEnabled(false);
        // Saved again so the draft matches what is sent, even when the default date was never
        // changed.
        AppPreferences.setRegMasterBirthday(birthdayValue.getText().toString());
        ArrayList<NameValuePair> params = new ArrayList<>();
        String gender = AppPreferences.getRegMasterGender();
        // Without a saved gender, only the birth parameter is sent.
        if (gender != null) params.add(new BasicNameValuePair("gender", gender));
        // The month is sent zero-based, as the birthday editor does.
        try {
            JSONObject birth = new JSONObject();
            birth.put("year", year);
            birth.put("month", month);
            birth.put("day", day);
            params.add(new BasicNameValuePair("birth", birth.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The network call runs on the shared executor, off the main thread.
        Application.executorService.execute(() -> sendProfile(params));
    }

    /**
     * Runs on the executor thread; UI changes are posted to the main handler.
     */
    private void sendProfile(ArrayList<NameValuePair> params) {
        ApiResult result = ChocoApplication.getInstance().getDataManager().updateProfile(params);
        if (!result.success) {
            AnalyticsTracker.logEvent(AnalyticsEvent.REG_STEP_AGE_SEND_FAILED);
            // String.valueOf turns a null message into the text "null" instead of throwing.
            String errorText = String.valueOf(result.message);
            // The TextInputLayout is changed on the main thread, hence the post.
            ChocoApplication.mainHandler.post(() -> showError(errorText));
        } else {
            AnalyticsTracker.logEvent(AnalyticsEvent.REG_STEP_AGE_SEND_SUCCESS);
            // The answer carries the updated user, so the local copy gets the gender and birthday.
            if (result.json != null && result.json.has("user")) {
                try {
                    User user = ChocoApplication.getInstance().getDataManager().getCurrentUser();
                    user.updateFromJson(result.json);
                    user.save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            startActivity(new Intent(this, CreateUserMasterUploadPhoto.class));
        }
        // Runs after success and failure alike, so the button is usable again on return from the
        // photo step or for a retry.
        ChocoApplication.mainHandler.postDelayed(this::enableNextButton, 500);
    }

    private void showError(String errorText) {
        birthdayContainer.setError(errorText);
        birthdayContainer.setErrorEnabled(true);
    }

    private void enableNextButton() {
        if (nextButton == null) return;
        nextButton.setEnabled(true);
        nextButton.setAlpha(1f);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that the reverse slide replaces the default exit animation.
        overridePendingTransition(R.anim.slide_in_right_low, R.anim.slide_in_right);
        AnalyticsTracker.logEvent(AnalyticsEvent.REG_STEP_AGE_BACK);
    }
}
