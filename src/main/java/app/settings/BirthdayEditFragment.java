/*
 * Lets the user pick a new birthday on a spinner date dialog and send it through the profile
 * update call. The fields year, month and day hold the date in use, with month zero-based as
 * Calendar gives it. The saved trio and savedText keep a snapshot taken when the dialog opens, so
 * Cancel can roll back to it. Touching the input opens the dialog, spinner changes pass through
 * onDateChanged, and Save posts the date on a background executor and handles the result back on
 * the main thread. onViewCreated must run before any listener fires, since it loads the user and
 * builds the dialog they use.
 */
package app.settings;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.view.WindowInsetsCompat;

import com.activeandroid.sebbia.app.Application;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.User;
import com.dalsavel.ui.activity.UserHomeActivity;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import api.ApiResult;

import app.ftf.BindingFragment;

import app.core.AppPreferences;

import app.ui.binding.ActionBarCommonBinding;
import app.ui.binding.SettingsEditUserBirthdayBinding;

import dialogs.CustomDatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import app.navigation2.FragmentNavigator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import androidx.appcompat.app.ActionBar;

public class BirthdayEditFragment extends BindingFragment<SettingsEditUserBirthdayBinding> {

    /**
     * Date currently chosen; month is zero-based, so 0 is January and every label adds one.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Snapshot of the date and label, taken each time the dialog opens, restored by Cancel and
     * refreshed by OK.
     */
    private int savedYear;
    private int savedMonth;
    private int savedDay;
    private String savedText;
    /**
     * Sets the status and navigation bar styling fields that the base fragment reads.
     */
    public BirthdayEditFragment() {
        this.fullBleed = false;
        this.statusBarColor = 0x7c000000;
        this.navBarColor = 0xfffafafa;
        this.lightStatusBar = false;
        this.lightNavBar = true;
    }

    /**
     * Cancel handler: -2 is DialogInterface.BUTTON_NEGATIVE, so only that button rolls the fields
     * and label back to the snapshot from showDatePickerOnTouch and writes the old label to
     * AppPreferences.
     */
    private void onCancelDatePicker(final Handler handler, final DialogInterface dialogInterface, final int which) {
        if (which == -2) {
            this.year = this.savedYear;
            this.month = this.savedMonth;
            this.day = this.savedDay;
            this.binding.birthdayValue.setText(this.savedText);
            AppPreferences.setRegMasterBirthday(this.savedText);
            handler.removeCallbacksAndMessages(null);
            AnalyticsTracker.logEventFrom(AnalyticsEvent.DATA_PICKER_CANCEL, "birthday_edit");
        }
    }

    /**
     * OK handler: -1 is DialogInterface.BUTTON_POSITIVE. It redraws the label from the fields and
     * makes them the new snapshot, so a later Cancel returns to this date rather than an older
     * one.
     */
    private void onConfirmDatePicker(final DialogInterface dialogInterface, final int which) {
        if (which == -1) {
            // Label format is day/month/year with month shifted to one-based, e.g. fields 2000, 0,
            // 5 give "5/1/2000".
            this.binding.birthdayValue.setText(new StringBuilder().append(this.day).append("/").append(this.month + 1).append("/").append(this.year));
            this.savedYear = this.year;
            this.savedMonth = this.month;
            this.savedDay = this.day;
            this.savedText = this.binding.birthdayValue.getText().toString();
            AnalyticsTracker.logEventFrom(AnalyticsEvent.DATA_PICKER_OK, "birthday_edit");
        }
    }

    /**
     * Runs from the delayed post in onDateChanged; moves the spinners back to the given date and
     * redraws the label, skipped when the label view is gone.
     */
    private void restoreDate(final DatePicker picker, int year, int month, int day) {
        if (binding.birthdayValue != null) {
            picker.updateDate(year, month, day);
            binding.birthdayValue.setText(new StringBuilder().append(day).append("/").append(month + 1).append("/").append(year));
        }
    }

    /**
     * Spinner change listener. When the picked date is younger than the cut-off, every changed
     * part is replaced by the stored one, so the stored date wins as a whole and the label shows
     * it at once. An allowed date simply becomes the new stored date and label.
     */
    private void onDateChanged(final Calendar calendar, final User user, final DatePicker picker, int year, int month, int day) {
        // this.month and month are both zero-based, so they are compared directly.
        if (binding != null && binding.birthdayValue != null && (this.year != year || this.month != month || this.day != day)) {
            Calendar instance = Calendar.getInstance();
            // The cut-off is now minus 18 years, with the picked date at the same hour and minute.
            instance.add(Calendar.YEAR, -18);
            // A date less than 18 years ago is put back on the picker after a delay.
            if (new GregorianCalendar(year, month, day, instance.get(Calendar.HOUR), instance.get(Calendar.MINUTE)).getTimeInMillis() > instance.getTimeInMillis()) {
                // Example: stored 2000-05-10 and picked 2010-05-10 while now is 2024; the year
                // differs and is reset to 2000, month and day match and stay, giving 2000-05-10
                // again.
                if (this.year != year) {
                    year = this.year;
                }
                if (this.month != month) {
                    month = this.month;
                }
                if (this.day != day) {
                    day = this.day;
                }
                // Final copies so the lambda below can capture them, since the parameters were
                // reassigned above.
                int restoredYear = year;
                int restoredMonth = month;
                int restoredDay = day;
                // The spinners are moved back only after 1500 ms on the app's main handler; until
                // then they still show the rejected date while the fields and label already hold
                // the stored one.
                ChocoApplication.mainHandler.postDelayed(() -> restoreDate(picker, restoredYear, restoredMonth, restoredDay), 1500L);
            }
            if (binding.birthdayValue != null) {
                this.year = year;
                this.month = month;
                this.day = day;
                binding.birthdayValue.setText(new StringBuilder().append(day).append("/").append(month + 1).append("/").append(year));
            }
        }
    }

    /**
     * Touch listener on the input: while the dialog is hidden it fills an empty label, snapshots
     * the fields and label for Cancel, shows the dialog and logs it. It returns false, so the
     * touch is not consumed.
     */
    private boolean showDatePickerOnTouch(CustomDatePickerDialog datePickerDialog, View view, MotionEvent motionEvent) {
        if (!datePickerDialog.isShowing()) {
            if (this.binding.birthdayValue.getText().length() == 0) {
                this.binding.birthdayValue.setText(new StringBuilder().append(this.day).append("/").append(this.month + 1).append("/").append(this.year));
            }
            this.savedYear = this.year;
            this.savedMonth = this.month;
            this.savedDay = this.day;
            this.savedText = this.binding.birthdayValue.getText().toString();
            datePickerDialog.show();
            AnalyticsTracker.logEventFrom(AnalyticsEvent.DATA_PICKER_SHOWN, "birthday_edit");
        }
        return false;
    }

    /**
     * Runs on the main thread with the result of updateProfile. On failure it logs, shows the
     * server message and re-enables Save at full opacity so the user can retry. On success it
     * copies the fields into the user, posts it to the user live data so observers such as the
     * settings screen redraw, then leaves the screen.
     */
    private void onBirthdayUpdateResult(ApiResult result, User user) {
        if (!result.success) {
            AnalyticsTracker.logEvent(AnalyticsEvent.BIRTHDAY_EDIT_FAILED);
            ChocoApplication.getInstance().showToast(result.message.toString());
            binding.saveBtn.setEnabled(true);
            binding.saveBtn.setAlpha(1f);
        } else {
            AnalyticsTracker.logEvent(AnalyticsEvent.BIRTHDAY_EDIT_SUCCESS);
            user.birthYear = this.year;
            user.birthMonth = this.month;
            user.birthDay = this.day;
            user.birth = this.year + "-" + ((this.month < 10) ? "0" : "") + this.month + "-" + this.day;
            ChocoApplication.getInstance().getDataManager().getUserLiveData().postValue(user);
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Runs on the executor thread: the profile call blocks here, and the result is handed to the
     * main handler because the views may only be touched there.
     */
    private void sendBirthdayUpdate(ArrayList<NameValuePair> params, User user) {
        ApiResult result = ChocoApplication.getInstance().getDataManager().updateProfile(params);
        ChocoApplication.mainHandler.post(() -> onBirthdayUpdateResult(result, user));
    }

    /**
     * Save click: the button is disabled and dimmed to 0.5 first, so further taps send nothing
     * while a request is in flight. The date goes as one "birth" parameter holding a JSON object
     * with year, month and day, e.g. year 2000, month 0, day 5 for 5 January 2000, as month stays
     * zero-based.
     */
    private void onSaveClick(User user, View view) {
        binding.saveBtn.setEnabled(false);
        binding.saveBtn.setAlpha(0.5f);
        ArrayList<NameValuePair> params = new ArrayList();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("year", this.year);
            jsonObject.put("month", this.month);
            jsonObject.put("day", this.day);
            params.add(new BasicNameValuePair("birth", jsonObject.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsTracker.logEvent(AnalyticsEvent.BIRTHDAY_EDIT_TRY);
        Application.executorService.execute(() -> sendBirthdayUpdate(params, user));
    }

    /**
     * Back arrow handler; isReady gates it and setReadyState(false) turns it off, so a second tap
     * while the first back press is handled does nothing.
     */
    private void onBackClick(View view) {
        if (isReady()) {
            UserHomeActivity.getInstance().onBackPressed();
            setReadyState(false);
        }
    }

    @Override
    public SettingsEditUserBirthdayBinding createBinding(LayoutInflater layoutInflater, ViewGroup vg) {
        return SettingsEditUserBirthdayBinding.inflate(layoutInflater, vg, false);
    }

    /**
     * Installs this screen's custom action bar, with a title and a back arrow whose parent view
     * takes the clicks. It returns early unless the activity exists and this fragment is on top of
     * the navigator, so a screen underneath can't overwrite the bar. A new bar view is inflated on
     * each call.
     */
    public void setupToolbar() {
        if (UserHomeActivity.getInstance() == null || !(FragmentNavigator.getTopFragment() instanceof BirthdayEditFragment))
            return;
        ActionBarCommonBinding actionbarBinding = ActionBarCommonBinding.inflate(getLayoutInflater(), null, false);
        ActionBar actionBar = UserHomeActivity.getInstance().getSupportActionBar();
        actionBar.show();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionbarBinding.getRoot());
        actionbarBinding.centerTitle.setText(R.string.str_settings_my_account_birthday);
        actionbarBinding.leftActionIcon.setImageResource(R.drawable.ic_arrow_back);
        ((View) actionbarBinding.leftActionIcon.getParent()).setOnClickListener(view -> onBackClick(view));
        ((View) actionbarBinding.leftActionIcon.getParent()).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupToolbar();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The user must already be loaded here; its birthYear decides the starting date.
        User user = ChocoApplication.getInstance().getDataManager().getCurrentUser();
        Calendar calendar = Calendar.getInstance();
        // Field 1 is Calendar.YEAR: the default date is today minus 19 years and the earliest
        // allowed date is today minus 80 years.
        calendar.add(1, -19);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.add(1, -80);
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        // A birthYear of 0 is taken as no stored birthday, so the default stays; otherwise the
        // user's stored year, month and day are used as they are.
        if (user.birthYear != 0) {
            this.year = user.birthYear;
            this.month = user.birthMonth;
            this.day = user.birthDay;
        }
        this.binding.birthdayValue.setText(this.day + "/" + (this.month + 1) + "/" + this.year);
        // The date-set callback copies the picked date into the fields and the label; the dialog
        // uses the Holo light dialog theme over the activity context.
        CustomDatePickerDialog datePickerDialog = new CustomDatePickerDialog(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                BirthdayEditFragment.this.year = year;
                BirthdayEditFragment.this.month = month;
                BirthdayEditFragment.this.day = day;
                binding.birthdayValue.setText(BirthdayEditFragment.this.day + "/" + (BirthdayEditFragment.this.month + 1) + "/" + BirthdayEditFragment.this.year);
            }
        }, this.year, this.month, this.day);
        datePickerDialog.setCustomTitle(getLayoutInflater().inflate(R.layout.view_custom_datepicker_title, null));
        Handler handler = new Handler(Looper.getMainLooper());
        // Both buttons get handlers from this class; the Handler created just above goes to the
        // Cancel handler, which clears its queue.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), (dialogInterface, i) -> onCancelDatePicker(handler, dialogInterface, i));
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), (dialogInterface, i) -> onConfirmDatePicker(dialogInterface, i));
        DatePicker datePicker = datePickerDialog.getDatePicker();
        datePicker.setSpinnersShown(true);
        datePicker.setCalendarViewShown(false);
        // Only a lower bound is set on the picker; the 18-year upper bound is enforced in
        // onDateChanged instead.
        datePicker.setMinDate(calendar2.getTimeInMillis());
        datePicker.setCalendarViewShown(false);
        datePicker.setVisibility(View.VISIBLE);
        // init both sets the starting date and registers the change listener.
        datePicker.init(this.year, this.month, this.day, (picker, year, month, day) -> onDateChanged(calendar, user, picker, year, month, day));
        this.binding.birthdayInput.setOnTouchListener((view12, motionEvent) -> showDatePickerOnTouch(datePickerDialog, view12, motionEvent));
        // The user captured here is the object updated on a successful save.
        this.binding.saveBtn.setOnClickListener(view1 -> onSaveClick(user, view1));
    }

    /**
     * Top margin pushes the content below the status bar inset plus the action bar height.
     */
    @Override
    public void onInsetsApplied(WindowInsetsCompat windowinsetscompat) {
        ((ViewGroup.MarginLayoutParams) this.binding.contentContainer.getLayoutParams()).topMargin = (this.topInset)
                + ChocoApplication.getInstance().getActionBarSize();
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void applyInsetPadding() {
        // Re-applies the toolbar on inset passes, as onResume does.
        setupToolbar();
    }

    @Override
    public boolean shouldShowMenu() {
        // The close event is logged only while Save is enabled, so leaving during a pending or
        // finished save logs nothing.
        if (this.binding.saveBtn.isEnabled()) {
            AnalyticsTracker.logEvent(AnalyticsEvent.BIRTHDAY_EDIT_CLOSE);
        }
        return true;
    }
}
