package com.video18.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dalsavel.app.ChocoApplication;

import io.agora.openlive.model.EngineConfig;
import io.agora.rtc2.RtcEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Video calls: a call to a server user rings, is accepted, shows the call screen and ends from the app. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void outgoingCallConnectsAndEnds() {
        long me = app.backend.register(AppDriver.DEVICE, "Tom", "M", "1990-05-04");
        app.backend.grantCredits(me, 500);
        // All five server users, 101 to 105, accept calls, since the feed may show any of them.
        for (long bot = 101; bot <= 105; bot++) {
            app.backend.setBotBehaviour(bot, false, "accept", true);
        }
        app.backend.setBotDelay(100);
        CallFromChatTest.grantCamera();
        Activity a = app.launch();
        app.tap(a, R.id.ask_later_btn);
        // the feed shows Anna; she likes back and the match screen offers a video call
        app.tap(a, R.id.start_on_cam_btn);
        // the partner likes back in 94 of 100 cases, else the next one is liked
        for (int i = 0; i < 4 && !app.describe().contains("MatchFragment"); i++) {
            // The skip comes only after a like that got no match, so the first try stays on Anna.
            // Four tries at 94 in 100 each fail together with odds of 0.06^4, about 1 in 77,000.
            if (i > 0) {
                app.tap(a, R.id.skip_user_btn);
            }
            View heart = a.findViewById(R.id.on_cam_match_heart);
            // The heart is clicked only once it is visible.
            app.runUntil(() -> heart.getVisibility() == View.VISIBLE, 10000);
            heart.performClick();
            app.runUntil(() -> app.describe().contains("MatchFragment"), 10000);
        }
        app.tap(a, R.id.match_start_call_btn);
        app.tap(a, R.id.btn_agree);

        // it rings: the app joined the channel, Anna accepts on the server
        EngineConfig engine = ChocoApplication.getInstance().getWorkerThread().getEngineConfig();
        // The call counts as ringing only once the app is in a channel and the server has the call
        // accepted.
        app.runUntil(() -> engine.mChannel != null && "accepted".equals(app.backend.callStatus(engine.mChannel)), 10000);
        String channel = engine.mChannel;
        assertTrue(app.describe(), app.describe().contains("fragment: app.videocall.VideoCallFragment\n"));
        assertTrue(app.describe().contains("text: Connecting"));
        assertEquals("accepted", app.backend.callStatus(channel));
        List<Long> members = app.backend.channelMembers(channel);
        // The one member is the partner; the RTC join below uses that id.
        assertEquals(1, members.size());

        // the partner's video reaches the app's RTC engine: the call screen shows, a minute is bought
        RtcEngine.remoteUserJoined(channel, (int) (long) members.get(0));
        // 470 = 500 granted minus 30 for the first minute.
        app.runUntil(() -> app.backend.credits(me) == 470 && !app.describe().contains("VideoCallFragment\n"), 8000);
        assertTrue(app.describe(), app.describe().contains("fragment: app.videocall2.VideoCallActiveFragment"));
        assertFalse(app.describe().contains("fragment: app.videocall.VideoCallFragment\n"));
        assertEquals(470, app.backend.credits(me));

        // ending it from the app reaches the server
        app.tap(a, R.id.end_call_button);
        // In this confirm dialog the button with id dialog_cancel_btn is labelled Yes; the label
        // check makes sure the right button is pressed.
        TextView yes = a.findViewById(R.id.dialog_cancel_btn);
        assertEquals("Yes", yes.getText().toString());
        yes.performClick();
        app.runUntil(() -> "finished".equals(app.backend.callStatus(channel)) && !app.describe().contains("VideoCallActiveFragment"), 8000);
        assertEquals("finished", app.backend.callStatus(channel));
        // After the call ends, the server lists no one in the channel.
        assertTrue(app.backend.channelMembers(channel).isEmpty());
        assertFalse(app.describe(), app.describe().contains("VideoCallActiveFragment"));
    }
}
