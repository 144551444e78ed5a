package com.video18.dating;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.Period;

/** Sign-up of a new device through every step (a refused name, a selfie), and log-in with a login and password. */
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
    public void newDeviceSignsUpAndOpensHome() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        Activity a = app.launch();
        assertEquals(CreateUserMasterLogin.class, a.getClass());
        click(R.id.sign_up_btn, 500);
        a = click(R.id.btn_agree);
        assertEquals(CreateUserMasterName.class, a.getClass());

        // blank names can't be sent; a name the server refuses (code 9) shows the name rule
        EditText name = a.findViewById(R.id.nick_name);
        name.setText("   ");
        assertFalse(a.findViewById(R.id.next_btn).isEnabled());
        name.setText("R2");
        a.findViewById(R.id.next_btn).performClick();
        // the button stays off while the name is sent
        assertFalse(a.findViewById(R.id.next_btn).isEnabled());
        a = app.settle(10000);
        assertEquals(CreateUserMasterName.class, a.getClass());
        TextInputLayout field = a.findViewById(R.id.nick_name_container);
        assertEquals("\u00A0" + a.getString(R.string.str_create_master_name_desc), String.valueOf(field.getError()));

        name.setText("Lena");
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
        // notifications are off: the app asks Android for the permission
        a = click(R.id.next_btn);
        assertEquals(EnableNotificationsActivity.class, a.getClass());
        click(R.id.btn_enable_notifications, 500);
        assertEquals(8003, shadowOf(a).getLastRequestedPermission().requestCode);
        app.waitFor(() -> app.backend.clientEvents().contains("push_native_dialog_shown"), 5000);
        assertTrue(app.backend.clientEvents().contains("push_native_dialog_shown"));
        shadowOf(notifications).setNotificationsEnabled(true);
        a.onRequestPermissionsResult(8003, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        a = app.settle(10000);
        assertEquals(CreateUserMasterUploadPhoto.class, a.getClass());

        // the gallery needs no camera permission: it asks for a picture at once
        click(R.id.upload_avatar_button_container, 1000);
        click(R.id.upload_from_gallery, 1000);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivityForResult().intent.getAction());

        // a selfie: the avatar opens the source menu, "make a selfie" asks the camera app for a picture
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.upload_avatar_button_container, 1000);
        click(R.id.make_selfie, 1000);
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera app writes its picture to the file the app named, and answers OK
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File picture = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.rgb(200, 120, 30));
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Long id = app.backend.accountByDevice(AppDriver.DEVICE);
        assertNotNull(id);
        View close = a.findViewById(R.id.close_photo_btn);
        app.runUntil(() -> close.getVisibility() == View.VISIBLE, 15000);
        assertEquals(1, app.backend.uploadedPhotos(id).size());

        a = click(R.id.go_app_btn);
        assertEquals(UserHomeActivity.class, a.getClass());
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

        // my profile shows the account's own name and age
        app.tap(a, R.id.ask_later_btn);
        app.click(a, R.id.action_my_profile);
        int age = Period.between(LocalDate.of(1990, 5, 4), LocalDate.now()).getYears();
        String screen = app.describe();
        assertTrue(screen, screen.contains("Tom") && screen.contains(String.valueOf(age)));
    }
}
