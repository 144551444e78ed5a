package com.video18.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

/** The daily reward: opened from my profile, claimed once, its coins credited by the server. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    // Robolectric's ANDROID_ID is null; the app sends it as "null"
    static final String DEVICE = "null";

    AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void dailyRewardFromProfileCreditsTenCoins() throws Exception {
        long me = app.backend.register(DEVICE, "Tom", "M", "1990-05-04");
        Activity home = app.launch();
        // the daily reward is an experiment: Remote Config puts this user in its test group
        remoteConfig("daily_reward_experiment_group", "test");
        // the rating prompt shown at start is closed first
        click(home, R.id.close_btn);
        click(home, R.id.action_my_profile);

        click(home, R.id.daily_reward_btn_overlay);
        View claim = home.findViewById(R.id.daily_reward_claim_btn);
        assertNotNull(app.describe(), claim);
        assertEquals(0, app.backend.credits(me));

        click(home, R.id.daily_reward_claim_btn);
        assertEquals(10, app.backend.credits(me));
        assertEquals(View.VISIBLE, home.findViewById(R.id.daily_reward_claimed_root).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.daily_reward_root).getVisibility());
        TextView title = home.findViewById(R.id.claimed_reward_title);
        assertEquals(home.getString(R.string.str_daily_reward_coins, 10), title.getText().toString());
    }

    private void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id) + " in\n" + app.describe(), v);
        assertTrue(v.performClick());
        app.settle(10000);
    }

    // Stands for the Remote Config console: the service serves this value for the key
    @SuppressWarnings("unchecked")
    private static void remoteConfig(String key, String value) throws Exception {
        Field f = FirebaseRemoteConfig.class.getDeclaredField("defaults");
        f.setAccessible(true);
        ((Map<String, String>) f.get(FirebaseRemoteConfig.getInstance())).put(key, value);
    }
}
