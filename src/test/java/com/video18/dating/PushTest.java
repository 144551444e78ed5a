/*
 * Checks three routes by which events reach the app: a bot message picked up by long poll, pushes
 * handed to the Firebase messaging service, and a new push token sent to the backend. setUp
 * registers a user and launches the home screen before every test, so each test starts signed in.
 * The long-poll test reads static state, UserHomeActivity.newMessagesCount and the
 * AppConfig.updateNotificationBadge view, and needs both at rest first. The push tests build
 * GCMIntentService through Robolectric, call its callbacks directly, then read what it posted from
 * the shadow NotificationManager.
 */
package com.video18.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dalsavel.app.AfterPushLauncher;
import com.dalsavel.app.GCMIntentService;
import com.dalsavel.ui.activity.UserHomeActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.navigation.AppConfig;

/** Events reach the app: a server user's message by long poll, a push as a notification, the push token to the server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    static final long ANNA = 101L;

    @Rule
    public final AppDriver app = new AppDriver();
    long me;

    @Before
    public void setUp() throws Exception {
        // register returns the new user's id, which the tests use to query the backend.
        me = app.backend.register(AppDriver.DEVICE, "Tom", "M", "1990-05-04");
        Activity home = app.launch();
        // Launching must land on UserHomeActivity; the tests below rely on the home screen and its
        // static badge state.
        assertEquals(UserHomeActivity.class, home.getClass());
    }

    @Test
    public void messageByLongPollRaisesUnreadBadge() {
        app.settle(1000);
        // Baseline before the message: the counter must start at zero, or the later assert of
        // exactly 1 would not show that one message was counted.
        assertEquals(0, UserHomeActivity.newMessagesCount);
        assertTrue(AppConfig.updateNotificationBadge.getVisibility() != View.VISIBLE);

        app.backend.botWrites(ANNA, me, "Hi Tom, are you there?");
        // The wait is long because the message only arrives with the app's next long poll, not by
        // a push.
        app.waitFor(() -> UserHomeActivity.newMessagesCount != 0, 15000);
        // A short settle after the counter changes gives the badge view time to be updated before
        // its visibility is read.
        app.settle(300);

        assertEquals(1, UserHomeActivity.newMessagesCount);
        assertEquals(View.VISIBLE, AppConfig.updateNotificationBadge.getVisibility());
    }

    @Test
    public void pushShowsNotificationAndTokenReachesServer() {
        // The service is created through Robolectric so that its onCreate runs before the
        // callbacks are called by hand.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();

        // Firebase hands a new token to the service; the app sends it with add-web-push
        service.onNewToken("fcm-token-1");
        // The token reaches the backend asynchronously, so the test polls for it instead of
        // asserting at once.
        app.waitFor(() -> app.backend.pushId(me) != null, 10000);
        assertEquals("fcm-token-1", app.backend.pushId(me));

        // A message push as the server sends it
        Bundle extras = new Bundle();
        extras.putString("from", "1234567890");
        extras.putString("type", "1");
        extras.putString("event", "message");
        extras.putString("sender", String.valueOf(ANNA));
        extras.putString("msg", "Hi Tom, are you there?");
        extras.putString("pid", "77");
        extras.putString("sound", "1");
        service.onMessageReceived(new RemoteMessage(extras));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        app.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 10000);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Hi Tom, are you there?", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Tapping the notification must go through AfterPushLauncher, checked by the component
        // class of the PendingIntent's saved intent.
        assertEquals(AfterPushLauncher.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushesTheServiceDropsShowNothing() {
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // no type, type 0, and a call without a channel are dropped
        Bundle noType = new Bundle();
        noType.putString("sender", String.valueOf(ANNA));
        noType.putString("msg", "no type");
        service.onMessageReceived(new RemoteMessage(noType));
        // Each variant copies noType, so all share its sender and msg and differ only in the keys
        // added after.
        Bundle typeZero = new Bundle(noType);
        typeZero.putString("type", "0");
        service.onMessageReceived(new RemoteMessage(typeZero));
        Bundle callNoChannel = new Bundle(noType);
        callNoChannel.putString("type", "17");
        callNoChannel.putString("expiration_ts", String.valueOf(System.currentTimeMillis() / 1000 + 60));
        service.onMessageReceived(new RemoteMessage(callNoChannel));

        // a like sent after them is shown, and it is the only notification
        Bundle like = new Bundle(noType);
        like.putString("type", "2");
        like.putString("msg", "Anna likes you");
        service.onMessageReceived(new RemoteMessage(like));
        // The like is sent last, so once its notification appears the earlier pushes have been
        // handled; the extra settle gives any late one time to show before the count is checked.
        app.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 10000);
        app.settle(1000);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Exactly one notification proves the three earlier pushes posted nothing.
        assertEquals(1, shown.size());
        assertEquals("Anna likes you", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
