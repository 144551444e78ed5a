/*
 * Each test seeds the driver's backend (nothing, a registered device or a banned account), starts
 * the app and asserts which activity it settles on. One start goes through the push launcher
 * instead of the launcher. The last test checks that cookie persistence keeps empty values and
 * later replacements across a wiped in-memory store.
 */
package com.video18.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dalsavel.app.AfterPushLauncher;
import com.dalsavel.app.ChocoApplication;

import com.dalsavel.ui.activity.BlockedUserActivity;
import com.dalsavel.ui.activity.UserHomeActivity;
import com.dalsavel.ui.activity.createmaster.CreateUserMasterLogin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import app.core.PersistentCookieManager;

/** The start: from the launcher to home, to sign-up, or to the blocked screen, as the server answers. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void registeredDeviceOpensHome() {
        // The account is registered under AppDriver.DEVICE, the device the launch presents, so the
        // start finds it.
        app.backend.register(AppDriver.DEVICE, "Tom", "M", "1990-05-04");
        Activity a = app.launch();
        assertEquals(UserHomeActivity.class, a.getClass());
    }

    @Test
    public void newDeviceOpensSignUp() {
        // Nothing is registered, so the device has no account.
        Activity a = app.launch();
        assertEquals(CreateUserMasterLogin.class, a.getClass());
    }

    @Test
    public void bannedUserLandsOnBlockedScreen() {
        // register returns the new account id, which is banned at once.
        app.backend.ban(app.backend.register(AppDriver.DEVICE, "Tom", "M", "1990-05-04"), true);
        Activity a = app.launch();
        assertEquals(BlockedUserActivity.class, a.getClass());
    }

    @Test
    public void notificationOpenedWithAppClosedStartsFromSplash() {
        app.backend.register(AppDriver.DEVICE, "Tom", "M", "1990-05-04");
        // The push launcher is started directly, as a notification tap does when no app is
        // running.
        Activity launcher = app.start(new Intent(RuntimeEnvironment.getApplication(), AfterPushLauncher.class)
                .putExtra("type", 1).putExtra("sender", "101"));
        // The launcher finishes itself; the next line then waits up to 30 s for the splash chain
        // to settle on home.
        app.waitFor(launcher::isFinishing, 5000);
        assertTrue(launcher.isFinishing());
        assertEquals(UserHomeActivity.class, app.settle(30000).getClass());
    }

    @Test
    public void savedCookiesKeepEmptyValuesAndLaterUpdates() throws Exception {
        PersistentCookieManager cookies = PersistentCookieManager.getInstance();
        URI api = new URI(ChocoApplication.apiUrl);
        cookies.put(api, Collections.singletonMap("Set-Cookie",
                Arrays.asList("hiplersess=s1; Path=/", "lang=en; Path=/", "hint=; Path=/")));
        // within the same session the server changes another cookie
        cookies.put(api, Collections.singletonMap("Set-Cookie", Arrays.asList("lang=de; Path=/")));

        // a new start holds only what was saved; each request loads it first
        cookies.getCookieStore().removeAll();
        // The in-memory store is emptied, so get must reload saved cookies: lang=de shows the
        // second put replaced lang=en, and hint= shows an empty value survives.
        String sent = String.valueOf(cookies.get(api, new HashMap<>()).get("Cookie"));
        assertTrue(sent, sent.contains("hiplersess=s1") && sent.contains("lang=de") && sent.contains("hint="));
    }
}
