/*
 * Drives the app end to end under Robolectric through AppDriver, whose backend places calls from
 * its own users and records each call's status. The first test rings a call in the app, answers
 * it, joins the RTC channel and ends it, then declines a second caller on the ringing screen. The
 * second test feeds a call push straight into the messaging service and dismisses its
 * notification. Each step waits with runUntil or waitFor for the screen or the backend to reach a
 * state before asserting, and most asserts carry app.describe() so a failure shows the screen.
 */
package com.video18.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.dalsavel.app.ChocoApplication;
import com.dalsavel.app.GCMIntentService;
import com.google.firebase.messaging.RemoteMessage;

import io.agora.openlive.model.EngineConfig;
import io.agora.rtc2.RtcEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Incoming video calls: a server user's call rings in the app, is answered and ended; others are declined in the app or by dismissing the notification. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    static final long ANNA = 101L;

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void incomingCallAnsweredAndAnotherDeclined() {
        long me = app.backend.register(AppDriver.DEVICE, "Tom", "M", "1990-05-04");
        app.backend.grantCredits(me, 500);
        // Camera permission is granted through the helper in CallFromChatTest, since the accepted
        // call goes on to the video screens.
        CallFromChatTest.grantCamera();
        Activity a = app.launch();
        // Closes the rating prompt shown at launch with Later, so the ringing screen is not hidden
        // behind it.
        app.tap(a, R.id.ask_later_btn);

        // Anna calls: the long poll brings the call, the ringing screen shows her with Accept
        String channel = app.backend.callUser(ANNA, me);
        // The trailing newline matches VideoCallFragment only as the whole name, so a longer class
        // name that starts with it, such as VideoCallFragment2, does not satisfy the wait.
        app.runUntil(() -> app.describe().contains("VideoCallFragment\n"), 10000);
        assertTrue(app.describe(), app.describe().contains("text: Anna"));
        app.tap(a, R.id.btn_accept);
        app.tap(a, R.id.btn_agree);
        // The engine config is read after Accept; its mChannel must equal the channel the backend
        // created for Anna's call.
        EngineConfig engine = ChocoApplication.getInstance().getWorkerThread().getEngineConfig();
        assertEquals(channel, engine.mChannel);
        // Simulates Anna joining the RTC channel with her id narrowed to an int uid; this is what
        // moves the app from the ringing screen to the active one.
        RtcEngine.remoteUserJoined(channel, (int) ANNA);
        app.runUntil(() -> app.describe().contains("VideoCallActiveFragment") && !app.describe().contains("VideoCallFragment\n"), 8000);
        // Lets 3 s pass and checks again, so the active screen must still be there afterwards.
        app.advance(3000);
        assertTrue(app.describe(), app.describe().contains("fragment: app.videocall2.VideoCallActiveFragment"));
        app.tap(a, R.id.end_call_button);
        app.tap(a, R.id.dialog_cancel_btn);
        app.runUntil(() -> "finished".equals(app.backend.callStatus(channel)) && !app.describe().contains("VideoCallActiveFragment"), 8000);
        assertEquals("finished", app.backend.callStatus(channel));
        // after the call the app asks for a rating: Later
        app.runUntil(() -> a.findViewById(R.id.ask_later_btn) != null, 3000);
        app.tap(a, R.id.ask_later_btn);

        // the next caller is declined on the ringing screen: the server hears the call declined
        String second = app.backend.callUser(102, me);
        app.runUntil(() -> app.describe().contains("VideoCallFragment\n"), 10000);
        assertTrue(app.describe(), app.describe().contains("text: Maria"));
        app.tap(a, R.id.btn_hang_up);
        app.tap(a, R.id.btn_end_call_confirm);
        app.runUntil(() -> "declined".equals(app.backend.callStatus(second)), 8000);
        assertEquals("declined", app.backend.callStatus(second));
        // mChannel is null here: the first call's channel is no longer held, and the declined call
        // never set one.
        assertEquals(null, engine.mChannel);
        assertFalse(app.describe(), app.describe().contains("VideoCallFragment\n"));
    }

    @Test
    public void dismissedCallNotificationDeclinesCall() {
        long me = app.backend.register(AppDriver.DEVICE, "Tom", "M", "1990-05-04");
        app.launch();
        String channel = app.backend.callUser(ANNA, me);

        // the server's push of the call, as Firebase hands it to the app: a ringing notification
        Bundle extras = new Bundle();
        extras.putString("from", "1234567890");
        extras.putString("type", "17");
        extras.putString("event", "videocall");
        extras.putString("sender", String.valueOf(ANNA));
        extras.putString("msg", "Anna is calling you");
        extras.putString("channel", channel);
        // expiration_ts is in Unix seconds, set 120 s after now, so the call has not expired when
        // the push arrives.
        extras.putString("expiration_ts", String.valueOf(System.currentTimeMillis() / 1000 + 120));
        Robolectric.buildService(GCMIntentService.class).create().get().onMessageReceived(new RemoteMessage(extras));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the number 17, the same value the push carries as its
        // type.
        app.waitFor(() -> shadowOf(nm).getNotification(17) != null, 10000);
        Notification n = shadowOf(nm).getNotification(17);
        assertEquals("Anna is calling you", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // swiping it away declines the call on the server
        try {
            // deleteIntent is the intent the system sends when the user swipes a notification
            // away; sending it here stands for that swipe.
            n.deleteIntent.send();
        } catch (PendingIntent.CanceledException e) {
            // The checked exception becomes a test failure, since a cancelled intent means the
            // dismissal cannot be simulated.
            throw new AssertionError(e);
        }
        app.runUntil(() -> "declined".equals(app.backend.callStatus(channel)), 8000);
        assertEquals("declined", app.backend.callStatus(channel));
        assertEquals(null, shadowOf(nm).getNotification(17));
    }
}
