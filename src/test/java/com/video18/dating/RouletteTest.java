/*
 * Plays the roulette tab end to end: find a partner, skip to another, call them, connect, and get
 * offered a new partner after the call. Remote Config enables the tab, and the backend's bots 101
 * to 103 are set to accept calls after a short delay, so several distinct partners answer. The
 * test reads the roulette fragment's views once and keeps polling them with runUntil, while the
 * RTC engine's config gives the channel that links the app's call to the backend's call status.
 * The remote join and leave are simulated through RtcEngine's test hooks.
 */
package com.video18.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalsavel.app.ChocoApplication;

import io.agora.openlive.model.EngineConfig;
import io.agora.rtc2.RtcEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ui.roulette.RouletteFragment;

/** The roulette tab: a partner is found, skipped for the next, called, connects, and the roulette goes on. */
@RunWith(RobolectricTestRunner.class)
public class RouletteTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void rouletteConnectsToPartnerThenMovesToNext() throws Exception {
        // the experiment that publishes the roulette tab
        AppDriver.remoteConfig("roulette_experiment_group_publ", "test");
        long me = app.backend.register(AppDriver.DEVICE, "Tom", "M", "1990-05-04");
        // 500 credits are granted so the call can be paid; the assert after connecting expects
        // 491, a charge of 9.
        app.backend.grantCredits(me, 500);
        for (long bot = 101; bot <= 103; bot++) {
            app.backend.setBotBehaviour(bot, false, "accept", false);
        }
        // Bots answer after the shortest delay set here, keeping the waits below short.
        app.backend.setBotDelay(100);
        CallFromChatTest.grantCamera();
        Activity a = app.launch();
        rateLater(a);
        // The view is captured once; the later lookups and waits all read the same fragment's
        // views.
        View roulette = roulette(a);
        roulette.findViewById(R.id.start_on_cam_btn).performClick();
        app.settle(3000);
        app.click(a, R.id.btn_agree);

        // a partner is offered; Next offers another one
        View card = roulette.findViewById(R.id.match_container);
        TextView name = roulette.findViewById(R.id.other_user_name);
        // Both the card and a non-empty name are awaited, since the card can show before the name
        // is filled in.
        app.runUntil(() -> card.getVisibility() == View.VISIBLE && name.length() > 0, 10000);
        String first = name.getText().toString();
        roulette.findViewById(R.id.skip_user_btn).performClick();
        // Skipping succeeds only when a different name appears, not merely when the card is
        // visible again.
        app.runUntil(() -> card.getVisibility() == View.VISIBLE && !first.equals(name.getText().toString()), 10000);
        String second = name.getText().toString();
        assertNotEquals(first, second);

        // accepting calls the partner: the server has the roulette call accepted, the video arrives
        roulette.findViewById(R.id.accept_user_btn).performClick();
        EngineConfig engine = ChocoApplication.getInstance().getWorkerThread().getEngineConfig();
        // Waits for the engine to hold a channel and for the backend to mark that channel's call
        // accepted.
        app.runUntil(() -> engine.mChannel != null && "accepted".equals(app.backend.callStatus(engine.mChannel)), 10000);
        String channel = engine.mChannel;
        // channelMembers returns the partner's id as a Long; it is unboxed to long and then
        // narrowed to the int uid the RTC hooks take.
        int partner = (int) (long) app.backend.channelMembers(channel).get(0);
        assertTrue(app.describe(), app.describe().contains("fragment: app.videocall.VideoCallFragment2"));
        RtcEngine.remoteUserJoined(channel, partner);
        // Waits for both the charge and the pre-call screen closing, the two signs that the
        // simulated join connected the call.
        app.runUntil(() -> app.backend.credits(me) < 500 && !app.describe().contains("VideoCallFragment2"), 8000);
        assertTrue(app.describe(), app.describe().contains("fragment: app.videocall2.VideoCallActiveFragment"));
        assertEquals(491, app.backend.credits(me));

        // the partner leaves: the call closes and is reported; past the rating prompt the roulette offers the next
        RtcEngine.remoteUserOffline(channel, partner, 0);
        app.runUntil(() -> "finished".equals(app.backend.callStatus(channel)) && !app.describe().contains("VideoCallActiveFragment"), 8000);
        assertEquals("finished", app.backend.callStatus(channel));
        rateLater(a);
        // The next offer is recognised by a name other than the connected partner's.
        app.runUntil(() -> card.getVisibility() == View.VISIBLE && !second.equals(name.getText().toString()), 15000);
        assertTrue(app.describe(), app.describe().contains("fragment: ui.roulette.RouletteFragment"));
        assertEquals(View.VISIBLE, card.getVisibility());
        assertNotEquals(second, name.getText().toString());
    }

    /** The rating prompt the app shows after sign-up and after a call: Later. */
    private void rateLater(Activity a) {
        // Taps Later only if the prompt has appeared within the wait, so the helper also serves
        // where no prompt comes.
        app.runUntil(() -> a.findViewById(R.id.ask_later_btn) != null, 3000);
        View later = a.findViewById(R.id.ask_later_btn);
        if (later != null) {
            later.performClick();
        }
    }

    private static View roulette(Activity a) {
        // Only a visible RouletteFragment counts; the AssertionError makes a missing tab fail the
        // test with a plain message.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof RouletteFragment && f.isVisible()) {
                return f.getView();
            }
        }
        throw new AssertionError("no roulette shown");
    }
}
