package com.video18.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalsavel.ui.activity.UserHomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.billing.BillingManager;
import app.core.AppPreferences;
import app.ftf.MatchFragment;
import app.navigation2.FragmentNavigator;
import app.navigation2.NavigationTag;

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
        // Credits, so the search is not stopped for lack of coins.
        app.backend.grantCredits(me, 100);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity a = app.launch();
        // A registered user lands on the home screen.
        assertEquals(UserHomeActivity.class, a.getClass());
        a.findViewById(R.id.ask_later_btn).performClick();
        app.settle(3000);

        // start the search: the first partner comes from the server's available users
        a.findViewById(R.id.start_on_cam_btn).performClick();
        // Long settle while the first partner comes from the server.
        app.settle(10000);
        TextView name = a.findViewById(R.id.user_name);
        assertEquals("Anna, 27", name.getText().toString());

        // next
        a.findViewById(R.id.skip_user_btn).performClick();
        app.settle(5000);
        // Next shows someone other than Anna.
        assertNotEquals("Anna, 27", name.getText().toString());
        // The server records the next tap as the client event ftf_next.
        assertTrue(app.backend.clientEvents().contains("ftf_next"));

        // like; the partner likes back within three seconds (in 94 of 100 cases, else the next one)
        for (int i = 0; i < 4 && !(FragmentNavigator.getTopFragment() instanceof MatchFragment); i++) {
            if (i > 0) {
                a.findViewById(R.id.skip_user_btn).performClick();
                app.settle(5000);
            }
            a.findViewById(R.id.on_cam_match_heart).performClick();
            // 3.5 s covers the partner's like-back, which comes within three seconds.
            app.advance(3500);
            app.settle(3000);
        }
        // Four tries, each matching in 94 of 100 cases, so a run with no match is very unlikely.
        assertTrue(FragmentNavigator.getTopFragment() instanceof MatchFragment);
    }

    @Test
    public void floatingOfferOpensTheSpecialOffer() {
        CoinsTest.billingUser(app);
        // the rating prompt was answered before
        AppPreferences.setAskAppReviewEnabled(false);
        // the start's billing connection, as on a device with Play services
        BillingManager.connect(RuntimeEnvironment.getApplication());
        Activity a = app.launch();
        // the feed's start screen shows the offer; the search hides it until back on the start screen
        View offer = a.findViewById(R.id.coin_offer);
        // isShown needs the view and all its parents visible, so it follows whether the start
        // screen shows.
        assertTrue(offer.isShown());
        app.click(a, R.id.start_on_cam_btn);
        assertFalse(offer.isShown());
        app.click(a, R.id.back_to_start_btn);
        assertTrue(offer.isShown());

        // a tap opens the special offer: the 400 pack at the store's price; closing it shows the offer again
        app.click(a, R.id.coin_offer);
        String screen = app.describe();
        // $7.99 is the 400 pack's price, the same as in the coin store.
        assertTrue(screen, screen.contains("fragment: app.offers.SpecialOfferFragment") && screen.contains("text: $7.99\n"));
        assertFalse(offer.isShown());
        Fragment special = ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(NavigationTag.COINS_OFFER_PROMO_TAG.toString());
        special.requireView().findViewById(R.id.close_btn).performClick();
        // Lets the close finish before the screen is checked.
        app.passTime(1000);
        assertFalse(app.describe().contains("SpecialOfferFragment"));
        assertTrue(offer.isShown());
    }
}
