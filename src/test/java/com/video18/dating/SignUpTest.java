package com.video18.dating;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dalsavel.ui.activity.EnableNotificationsActivity;
import com.dalsavel.ui.activity.LoginAuthorizationActivity;
import com.dalsavel.ui.activity.UserHomeActivity;
import com.dalsavel.ui.activity.createmaster.CreateUserMasterAge;
import com.dalsavel.ui.activity.createmaster.CreateUserMasterGender;
import com.dalsavel.ui.activity.createmaster.CreateUserMasterLogin;
import com.dalsavel.ui.activity.createmaster.CreateUserMasterName;
import com.dalsavel.ui.activity.createmaster.CreateUserMasterUploadPhoto;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** Sign-up of a new device through every step, and log-in with a login and password. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Rule
    public final AppDriver app = new AppDriver();

    /** Taps a view of the current screen; waits up to maxMs for the app to settle. */
    private Activity click(int id, long maxMs) {
        app.current().findViewById(id).performClick();
        return app.settle(maxMs);
    }

    private Activity click(int id) {
        return click(id, 10000);
    }

    @Test
    public void newDeviceSignsUpAndOpensHome() {
        Activity a = app.launch();
        assertEquals(CreateUserMasterLogin.class, a.getClass());
        click(R.id.sign_up_btn, 500);
        a = click(R.id.btn_agree);
        assertEquals(CreateUserMasterName.class, a.getClass());

        ((EditText) a.findViewById(R.id.nick_name)).setText("Lena");
        a = click(R.id.next_btn);
        assertEquals(CreateUserMasterGender.class, a.getClass());

        click(R.id.gender_female, 500);
        click(R.id.next_btn, 500);
        // the gender can't be changed later, so the app asks to confirm it
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        a = app.settle(10000);
        assertEquals(CreateUserMasterAge.class, a.getClass());

        // the date shown by default: 19 years ago
        a = click(R.id.next_btn);
        if (a instanceof EnableNotificationsActivity) {
            a = click(R.id.close_btn);
        }
        assertEquals(CreateUserMasterUploadPhoto.class, a.getClass());

        a = click(R.id.skip_upload_btn);
        assertEquals(UserHomeActivity.class, a.getClass());

        Long id = app.backend.accountByDevice(AppDriver.DEVICE);
        assertNotNull(id);
        assertArrayEquals(new String[]{"Lena", "F", LocalDate.now().minusYears(19).toString()},
                app.backend.profile(id));
    }

    @Test
    public void loginAndPasswordOpenTheAccount() {
        long id = app.backend.register("another-phone", "Tom", "M", "1990-05-04");
        String[] credentials = app.backend.credentials(id);
        Activity a = app.launch();
        assertEquals(CreateUserMasterLogin.class, a.getClass());

        a = click(R.id.log_in_btn);
        assertEquals(LoginAuthorizationActivity.class, a.getClass());
        ((EditText) a.findViewById(R.id.user_login)).setText(credentials[0]);
        ((EditText) a.findViewById(R.id.user_password)).setText(credentials[1]);
        a = click(R.id.login_auth_btn_ok);

        assertEquals(UserHomeActivity.class, a.getClass());
        assertEquals(Long.valueOf(id), app.backend.accountByDevice(AppDriver.DEVICE));
    }
}
