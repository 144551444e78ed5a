package com.video18.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dalsavel.app.AfterPushLauncher;
import com.dalsavel.app.GCMIntentService;
import com.dalsavel.ui.activity.NoConnectionActivity;
import com.dalsavel.ui.activity.UserHomeActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.core.AppPreferences;
import app.videocall.VideoCallViewModel;

/**
 * A returning user's running app (the start ran init, so the app counts as started): opening a push of each
 * type lands on its screen; losing the network shows the no-connection screen until it returns.
 */
@RunWith(RobolectricTestRunner.class)
public class RunningAppTest {

    /**
     * Sender id of every push in this class; the home and the call screen must both report this
     * same id back.
     */
    static final long ANNA = 101L;

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.backend.register(AppDriver.DEVICE, "Tom", "M", "1990-05-04");
        // the app was used on this device before
        AppPreferences.setFirstLaunch(false);
        AppPreferences.setLoggedIn(true);
        // The account was registered for this device and both flags were set before launch, so the
        // start opens the home of a returning user.
        Activity home = app.launch();
        assertEquals(UserHomeActivity.class, home.getClass());
    }

    @Test
    public void pushOfEachTypeOpensItsScreen() {
        // Camera and microphone are granted before any push, so the call at the end runs with both
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        // The service is built and fed pushes directly through onMessageReceived; no real message
        // delivery takes part.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The instance the launch in setUp opened; every push below must bring back this same
        // object, not a new home.
        UserHomeActivity home = UserHomeActivity.getInstance();
        Instrumentation host = InstrumentationRegistry.getInstrumentation();

        // like, match and message: a plain notification; opening it goes through AfterPushLauncher
        // to the running home, which opens the messages tab for a message
        String[][] pushes = {{"2", "Anna likes you"}, {"8", "You and Anna like each other"}, {"1", "Hi Tom"}};
        for (String[] p : pushes) {
            String type = p[0];
            service.onMessageReceived(push(type, p[1]));
            // A plain push is posted under tag "stack_type_" + type with the type number as id,
            // e.g. tag "stack_type_8" and id 8 for the match.
            app.waitFor(() -> shadowOf(nm).getNotification("stack_type_" + type, Integer.parseInt(type)) != null, 10000);
            Notification n = shadowOf(nm).getNotification("stack_type_" + type, Integer.parseInt(type));
            assertEquals(p[1], String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(AfterPushLauncher.class.getName(), open.getComponent().getClassName());

            // The home is paused while the launcher runs on top and resumed once the launcher has
            // finished by itself within 5 s.
            host.callActivityOnPause(home);
            Activity launcher = app.start(open);
            app.waitFor(launcher::isFinishing, 5000);
            host.callActivityOnResume(home);
            app.settle(5000);
            // The same running home is current again and carries the push's type and sender.
            assertEquals(home, app.current());
            assertEquals(Integer.parseInt(type), home.callType);
            assertEquals(ANNA, home.pushSenderId);
        }
        // The last push was the message, type "1", so the contacts fragment of the messages tab is
        // open; the trailing newline makes this an exact name match.
        assertTrue(app.describe(), app.describe().contains("fragment: ui.chat.ContactsFragment\n"));

        // a call: the call notification; answering it hands the call to the home, which opens the call screen
        Bundle call = new Bundle();
        call.putString("type", "17");
        call.putString("event", "videocall");
        call.putString("sender", String.valueOf(ANNA));
        call.putString("msg", "Anna is calling you");
        call.putString("channel", "push-call-1");
        // Seconds since the epoch, one minute ahead, so the call is still current when it is
        // handled.
        call.putString("expiration_ts", String.valueOf(System.currentTimeMillis() / 1000 + 60));
        service.onMessageReceived(new RemoteMessage(call));
        // The call notification is looked up by id 17 alone, without the tag used for the plain
        // pushes.
        app.waitFor(() -> shadowOf(nm).getNotification(17) != null, 10000);
        Notification n = shadowOf(nm).getNotification(17);
        assertEquals("Anna is calling you", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent answer = shadowOf(n.contentIntent).getSavedIntent();
        // Answering targets the home itself, not AfterPushLauncher as the plain pushes do.
        assertEquals(UserHomeActivity.class.getName(), answer.getComponent().getClassName());

        // the home is single-task: the host hands it the intent
        host.callActivityOnPause(home);
        // The intent reaches the existing home instance instead of starting a new activity.
        host.callActivityOnNewIntent(home, answer);
        host.callActivityOnResume(home);
        app.waitFor(() -> app.describe().contains("fragment: app.videocall2.VideoCallActiveFragment"), 10000);
        assertTrue(app.describe(), app.describe().contains("fragment: app.videocall2.VideoCallActiveFragment"));
        // the call screen is for Anna's incoming call on the pushed channel
        VideoCallViewModel callModel = new ViewModelProvider(home).get(VideoCallViewModel.class);
        assertEquals("push-call-1", callModel.getChannelName());
        // The view model's own call type, 2, is not the push's type 17.
        assertEquals(2, callModel.getCallType());
        assertEquals(ANNA, callModel.getPrimaryUser().uid);
    }

    @Test
    public void losingTheNetworkShowsNoConnectionUntilItReturns() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the very same connected info can be put back later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        assertTrue(online.isConnected());

        // the long poll's next request finds no network and opens the no-connection screen
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Up to 15 s, since the screen only opens after the long poll makes its next request.
        app.waitFor(() -> app.current() instanceof NoConnectionActivity, 15000);
        Activity noConnection = app.current();
        assertEquals(NoConnectionActivity.class, noConnection.getClass());

        // retrying while offline keeps it
        app.click(noConnection, R.id.btn_retry);
        // A retry while still offline must neither finish this screen nor open another one.
        assertEquals(noConnection, app.current());

        // the network comes back: the screen closes by itself and the home is shown again
        shadowOf(cm).setActiveNetworkInfo(online);
        // Putting the network back is enough; no second retry tap is needed for the screen to
        // close.
        app.waitFor(noConnection::isFinishing, 5000);
        assertTrue(noConnection.isFinishing());
        assertEquals(UserHomeActivity.class, app.current().getClass());
    }

    /**
     * A plain push with a fixed "from" value; its sender is always ANNA.
     */
    private RemoteMessage push(String type, String msg) {
        Bundle extras = new Bundle();
        extras.putString("from", "1234567890");
        extras.putString("type", type);
        extras.putString("sender", String.valueOf(ANNA));
        extras.putString("msg", msg);
        return new RemoteMessage(extras);
    }
}
