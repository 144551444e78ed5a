package com.video18.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;

import com.dalsavel.ui.activity.UserHomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ftf.MatchFragment;
import app.navigation2.FragmentNavigator;

/**
 * The feed: the home screen's random search (FtfFragment and its user queue): start, a partner from
 * get-available-for-calls, next, like, match. The call from the match is the outgoing-call test's part.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void searchShowsPartnersNextAndMatch() {
        long me = app.backend.register(AppDriver.DEVICE, "Tom", "M", "1990-05-04");
        app.backend.grantCredits(me, 100);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity a = app.launch();
        assertEquals(UserHomeActivity.class, a.getClass());
        a.findViewById(R.id.ask_later_btn).performClick();
        app.settle(3000);

        // start the search: the first partner comes from the server's available users
        a.findViewById(R.id.start_on_cam_btn).performClick();
        app.settle(10000);
        TextView name = a.findViewById(R.id.user_name);
        assertEquals("Anna, 27", name.getText().toString());

        // next
        a.findViewById(R.id.skip_user_btn).performClick();
        app.settle(5000);
        assertNotEquals("Anna, 27", name.getText().toString());
        assertTrue(app.backend.clientEvents().contains("ftf_next"));

        // like; the partner likes back within three seconds (in 94 of 100 cases, else the next one)
        for (int i = 0; i < 4 && !(FragmentNavigator.getTopFragment() instanceof MatchFragment); i++) {
            if (i > 0) {
                a.findViewById(R.id.skip_user_btn).performClick();
                app.settle(5000);
            }
            a.findViewById(R.id.on_cam_match_heart).performClick();
            app.advance(3500);
            app.settle(3000);
        }
        assertTrue(FragmentNavigator.getTopFragment() instanceof MatchFragment);
    }
}
