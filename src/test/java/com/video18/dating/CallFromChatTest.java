/*
 * Each test registers a user on the backend held by the AppDriver rule and usually grants credits.
 * It then walks through callFromChat, which goes from home through the messages tab and the chat's
 * call button to agreeing to the call rules. The test plays the partner's side through RtcEngine's
 * static remoteUserJoined and remoteUserOffline. It waits with runUntil on two things: the
 * server's call status for the channel the app joined, and the screen text from describe(). The
 * engine config read from the worker thread is captured once, and its mChannel field is checked
 * again after the call ends.
 */
package com.video18.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsavel.app.ChocoApplication;

import app.navigation2.FragmentNavigator;
import app.navigation2.NavigationTag;
import app.offers.CoinsStoreFragment;

import io.agora.openlive.model.EngineConfig;
import io.agora.rtc2.RtcEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

/** Calls started from a chat: ended by the partner; without coins the store instead; a user who takes no calls. */
@RunWith(RobolectricTestRunner.class)
public class CallFromChatTest {

    /**
     * Anna's server id; it is also cast to int as her RTC user id when the test plays her video
     * joining or leaving.
     */
    static final long ANNA = 101L;
    static final long ALEX = 105L;

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void callEndedByPartnerClosesAndIsReported() {
        long me = app.backend.register(AppDriver.DEVICE, "Tom", "M", "1990-05-04");
        app.backend.grantCredits(me, 500);
        callFromChat(me, ANNA);
        EngineConfig engine = ChocoApplication.getInstance().getWorkerThread().getEngineConfig();
        // The channel name exists only once the app has joined, so mChannel is checked for null
        // before the server is asked for that call's status.
        app.runUntil(() -> engine.mChannel != null && "accepted".equals(app.backend.callStatus(engine.mChannel)), 10000);
        String channel = engine.mChannel;
        RtcEngine.remoteUserJoined(channel, (int) ANNA);
        // Waits until the active call screen has replaced the ringing one, which only happens
        // after the partner's video joins.
        app.runUntil(() -> app.describe().contains("VideoCallActiveFragment") && !app.describe().contains("VideoCallFragment\n"), 8000);
        // Lets three more seconds of app time pass, so the screen is checked after it has run on
        // for a while and not at the moment of the switch.
        app.advance(3000);
        assertTrue(app.describe(), app.describe().contains("fragment: app.videocall2.VideoCallActiveFragment"));
        AppDriver.assertSheetAt55(FragmentNavigator.getTopFragment().getView(), R.id.bottom_sheet_container, R.id.sheet_offset_view);

        // Anna hangs up: her video leaves the channel; the app leaves too and reports the call finished
        RtcEngine.remoteUserOffline(channel, (int) ANNA, 0);
        // Waits for both effects of the hang-up: the server records the call as finished, and the
        // active screen closes.
        app.runUntil(() -> "finished".equals(app.backend.callStatus(channel)) && !app.describe().contains("VideoCallActiveFragment"), 8000);
        assertEquals("finished", app.backend.callStatus(channel));
        // engine is the same config object captured before the call, so a null channel shows the
        // app left the RTC channel.
        assertEquals(null, engine.mChannel);
        assertFalse(app.describe(), app.describe().contains("VideoCallActiveFragment"));
    }

    @Test
    public void callWithoutCoinsOpensStore() {
        long me = app.backend.register(AppDriver.DEVICE, "Tom", "M", "1990-05-04");
        Activity a = callFromChat(me, ANNA);
        // no coins: no call reaches the server, the promo call screen opens and then the coin store
        assertTrue(app.describe(), app.describe().contains("fragment: app.videocall.VideoCallOutFragment"));
        // The store is not a top-level fragment: it is looked up among the children of the call
        // fragment tagged VIDEO_CALL_TAG.
        Fragment out = ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(NavigationTag.VIDEO_CALL_TAG.toString());
        app.runUntil(() -> out.getChildFragmentManager().findFragmentByTag(CoinsStoreFragment.class.getCanonicalName()) != null, 15000);
        Fragment store = out.getChildFragmentManager().findFragmentByTag(CoinsStoreFragment.class.getCanonicalName());
        assertTrue(app.describe(), store != null && store.isVisible());
        AppDriver.assertSheetAt55(out.getView(), R.id.bottom_sheet_store_container, R.id.need_coins_container_inner);
        // An empty conversation shows that no call message went to Anna.
        assertTrue(app.backend.messages(me, ANNA).isEmpty());
    }

    @Test
    public void callToUserWhoTakesNoCallsIsCanceled() {
        long me = app.backend.register(AppDriver.DEVICE, "Tom", "M", "1990-05-04");
        app.backend.grantCredits(me, 500);
        // Alex has private calls off: the server answers get-contact with "may not call"
        callFromChat(me, ALEX);
        // On this path the cancel shows up as a chat message from the user to Alex that carries
        // "canceled":true.
        app.runUntil(() -> app.backend.messages(me, ALEX).toString().contains("\"canceled\":true"), 8000);
        List<String> sent = app.backend.messages(me, ALEX);
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("\"canceled\":true"));
        // No channel is left joined, so the app never stayed in a call with Alex.
        assertEquals(null, ChocoApplication.getInstance().getWorkerThread().getEngineConfig().mChannel);
        assertFalse(app.describe(), app.describe().contains("VideoCall"));
    }

    /** Home, the messages tab, the chat with the user, its call button and the call rules. */
    private Activity callFromChat(long me, long other) {
        // The user has only this one contact, so row 0 of the contact list clicked below is always
        // the other user.
        app.backend.addContact(me, other);
        app.backend.setBotDelay(100);
        grantCamera();
        Activity a = app.launch();
        // Dismisses the rating prompt that covers the home screen.
        app.tap(a, R.id.ask_later_btn);
        app.tap(a, R.id.action_messages);
        RecyclerView contacts = a.findViewById(R.id.contacts_list);
        // The contact rows arrive from the server asynchronously, so the list is polled until at
        // least one row exists.
        app.runUntil(() -> contacts.getChildCount() > 0, 5000);
        contacts.getChildAt(0).findViewById(R.id.contact_content_container).performClick();
        app.settle(5000);
        app.tap(a, R.id.start_video_call_btn);
        // Accepts the call rules dialog that the call button opens; the call only proceeds after
        // this.
        app.tap(a, R.id.btn_agree);
        return a;
    }

    static void grantCamera() {
        // Camera and audio are granted before launch, and every media source is given a duration
        // of 1000 so the ringtone can be prepared and played.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        // the ringtone: a short sound the test's media player knows
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }
}
