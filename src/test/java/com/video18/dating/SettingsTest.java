package com.video18.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalsavel.ui.activity.UserHomeActivity;
import com.dalsavel.ui.activity.createmaster.CreateUserMasterLogin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.navigation2.FragmentNavigator;
import app.settings.AccountSettingsFragment;
import app.settings.SettingsFragment;

/**
 * Settings from my profile: the private-calls switch reaches the server, the account screen shows
 * the login pair, and deleting the account brings the app back to sign-up.
 * One test only: the app's navigation state is static and a second launch in the same process would see it.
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
}
