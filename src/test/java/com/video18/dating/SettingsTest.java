package com.video18.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import com.dalsavel.app.ChocoApplication;
import com.dalsavel.ui.activity.UserHomeActivity;
import com.dalsavel.ui.activity.createmaster.CreateUserMasterLogin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.Period;

import app.navigation2.FragmentNavigator;
import app.settings.AccountSettingsFragment;
import app.settings.AgeRangeFragment;
import app.settings.BirthdayEditFragment;
import app.settings.NameEditFragment;
import app.settings.SettingsFragment;

/**
 * Settings from my profile: the private-calls switch reaches the server, the account screen shows
 * the login pair, and deleting the account brings the app back to sign-up; name, birthday and age
 * range edits reach the server, refused ones are refused.
 * The app's navigation state is static and outlives a test; JUnit's fixed order runs the editing test first.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public final AppDriver app = new AppDriver();

    private TextView text(Activity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void settingsSwitchAccountPairAndDelete() {
        long me = app.backend.register(AppDriver.DEVICE, "Tom", "M", "1990-05-04");
        Activity home = app.launch();
        assertEquals(UserHomeActivity.class, home.getClass());

        // my profile tab, then its settings button
        home.findViewById(R.id.action_my_profile).performClick();
        app.settle(5000);
        home.findViewById(R.id.open_settings_btn).performClick();
        app.settle(5000);
        assertTrue(FragmentNavigator.getTopFragment() instanceof SettingsFragment);
        assertEquals("Tom", text(home, R.id.setting_user_name).getText().toString());

        // private calls off: update-settings saves it on the server
        CompoundButton calls = home.findViewById(R.id.toggle_allow_private_calls);
        assertTrue(calls.isChecked());
        assertTrue(app.backend.videoCalls(me));
        calls.performClick();
        app.settle(5000);
        assertFalse(calls.isChecked());
        assertTrue(calls.isEnabled());
        assertFalse(app.backend.videoCalls(me));

        // the account screen shows the login pair from get-bind-password
        home.findViewById(R.id.account_settings_btn).performClick();
        app.settle(5000);
        assertTrue(FragmentNavigator.getTopFragment() instanceof AccountSettingsFragment);
        String[] pair = app.backend.credentials(me);
        assertEquals(pair[0], text(home, R.id.show_login).getText().toString());
        assertEquals(pair[1], text(home, R.id.show_password).getText().toString());

        // delete account, confirm in the dialog: the app restarts from the splash at sign-up
        home.findViewById(R.id.delete_account_btn).performClick();
        app.settle(3000);
        home.findViewById(R.id.dialog_ok_btn).performClick();
        Activity end = app.settle(30000);
        assertEquals(CreateUserMasterLogin.class, end.getClass());
        // the device no longer leads to the deleted account
        assertNotEquals(Long.valueOf(me), app.backend.accountByDevice(AppDriver.DEVICE));
    }

    /** A view of the screen on top (several screens stack in home, with ids in common). */
    private <T extends View> T top(int id) {
        return FragmentNavigator.getTopFragment().getView().findViewById(id);
    }

    @Test
    public void editNameBirthdayAndAgeRange() {
        long me = app.backend.register(AppDriver.DEVICE, "Tom", "M", "1990-05-04");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity home = app.launch();
        // the app asks for a review at start: later
        app.click(home, R.id.ask_later_btn);
        home.findViewById(R.id.action_my_profile).performClick();
        app.settle(5000);
        home.findViewById(R.id.open_settings_btn).performClick();
        app.settle(5000);

        // name: one the server refuses (code 9) shows the name rule; a good one is saved
        top(R.id.open_edit_user_name).performClick();
        app.settle(3000);
        assertTrue(FragmentNavigator.getTopFragment() instanceof NameEditFragment);
        EditText name = top(R.id.nick_name);
        name.setText("R2");
        top(R.id.save_user_btn).performClick();
        app.settle(3000);
        TextInputLayout field = top(R.id.nick_name_container);
        assertEquals("\u00A0" + home.getString(R.string.str_create_master_name_desc), String.valueOf(field.getError()));
        assertEquals("Tom", app.backend.profile(me)[0]);
        assertEquals("Tom", ChocoApplication.getInstance().getDataManager().getCurrentUser().userName);
        name.setText("Thomas");
        top(R.id.save_user_btn).performClick();
        app.runUntil(() -> FragmentNavigator.getTopFragment() instanceof SettingsFragment, 10000);
        assertEquals("Thomas", app.backend.profile(me)[0]);
        assertTrue(app.describe(), FragmentNavigator.getTopFragment() instanceof SettingsFragment);
        app.settle(3000);
        assertEquals("Thomas", ((TextView) top(R.id.setting_user_name)).getText().toString());

        // birthday: a date under 18 springs back on the picker; an adult one is saved
        top(R.id.open_edit_birthday).performClick();
        app.settle(3000);
        assertTrue(app.describe(), FragmentNavigator.getTopFragment() instanceof BirthdayEditFragment);
        top(R.id.birthday_input).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        app.settle(1000);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.getDatePicker().updateDate(LocalDate.now().getYear() - 17, 4, 4);
        app.advance(1600);
        assertEquals(1990, dialog.getDatePicker().getYear());
        assertEquals("4/5/1990", this.<TextView>top(R.id.birthday_value).getText().toString());
        // one month back alone is taken
        dialog.getDatePicker().updateDate(1990, 3, 4);
        assertEquals("4/4/1990", this.<TextView>top(R.id.birthday_value).getText().toString());
        dialog.getDatePicker().updateDate(1992, 2, 14);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        top(R.id.save_btn).performClick();
        app.runUntil(() -> FragmentNavigator.getTopFragment() instanceof SettingsFragment, 10000);
        assertEquals("1992-03-14", app.backend.profile(me)[2]);
        assertTrue(app.describe(), FragmentNavigator.getTopFragment() instanceof SettingsFragment);
        assertEquals("14 March 1992", text(home, R.id.setting_user_birthday).getText().toString());

        // age range: drag the lower thumb to the middle and save
        top(R.id.filters_btn).performClick();
        app.settle(3000);
        assertTrue(app.describe(), FragmentNavigator.getTopFragment() instanceof AgeRangeFragment);
        View bar = this.<ViewGroup>top(R.id.agee_pickers_layout).getChildAt(0);
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, bar.getWidth() / 4f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, bar.getWidth() / 4f, y, 0));
        String shown = this.<TextView>top(R.id.txt_age_value).getText().toString();
        top(R.id.save_btn).performClick();
        app.runUntil(() -> FragmentNavigator.getTopFragment() instanceof SettingsFragment, 10000);
        int[] range = app.backend.ageRange(me);
        assertTrue(shown + app.describe(), range[0] > 18);
        assertEquals(home.getString(R.string.str_edit_my_profile_age_range, String.valueOf(range[0]), String.valueOf(range[1])), shown);

        // my profile shows the new name and age
        home.onBackPressed();
        app.settle(3000);
        assertTrue(app.describe(), app.describe().contains("text: Thomas, " + Period.between(LocalDate.of(1992, 3, 14), LocalDate.now()).getYears()));
    }
}
