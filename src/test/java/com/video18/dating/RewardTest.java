package com.video18.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The daily reward: opened from my profile, claimed once, its coins credited by the server. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void dailyRewardFromProfileCreditsTenCoins() throws Exception {
        long me = app.backend.register(AppDriver.DEVICE, "Tom", "M", "1990-05-04");
        // The rating prompt is expected at start here, so it is closed without a null check.
        Activity home = app.launch();
        // the daily reward is an experiment: Remote Config puts this user in its test group
        AppDriver.remoteConfig("daily_reward_experiment_group", "test");
        // the rating prompt shown at start is closed first
        app.click(home, R.id.close_btn);
        // The experiment group is set before my profile is opened.
        app.click(home, R.id.action_my_profile);

        app.click(home, R.id.daily_reward_btn_overlay);
        View claim = home.findViewById(R.id.daily_reward_claim_btn);
        assertNotNull(app.describe(), claim);
        // A new user starts at 0 credits, so the 10 after the claim are exactly the reward.
        assertEquals(0, app.backend.credits(me));

        app.click(home, R.id.daily_reward_claim_btn);
        assertEquals(10, app.backend.credits(me));
        assertEquals(View.VISIBLE, home.findViewById(R.id.daily_reward_claimed_root).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.daily_reward_root).getVisibility());
        TextView title = home.findViewById(R.id.claimed_reward_title);
        assertEquals(home.getString(R.string.str_daily_reward_coins, 10), title.getText().toString());

        // a second claim the same day: the server refuses it, the app says so and adds nothing
        app.click(home, R.id.daily_reward_claimed_root);
        // Tapping the claimed screen closed it; the reward is opened again for a second claim.
        app.click(home, R.id.daily_reward_btn_overlay);
        app.click(home, R.id.daily_reward_claim_btn);
        assertEquals(10, app.backend.credits(me));
        assertEquals("Today's reward has been taken already", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.daily_reward_root).getVisibility());
        // After the refusal the claim button stays enabled.
        assertTrue(home.findViewById(R.id.daily_reward_claim_btn).isEnabled());
    }
}
