package com.video18.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.dalsavel.app.ChocoApplication;

import app.billing.BillingManager;
import app.offers.CoinStoreFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The coin store, opened from the profile's settings: its packs with the store's prices, and buying one. */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

    @Rule
    public final AppDriver app = new AppDriver();
    long me;

    @Before
    public void setUp() throws Exception {
        // Each test starts with a new user who has 0 coins.
        me = billingUser(app);
    }

    /** A registered user whose camera ran before, on a device with the Play services billing needs. */
    static long billingUser(AppDriver app) {
        // Robolectric has no Play services; the store's billing client needs them
        ChocoApplication.playServicesAvailable = true;
        // the user let the feed's camera run before
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        return app.backend.register(AppDriver.DEVICE, "Tom", "M", "1990-05-04");
    }

    @After
    public void tearDown() {
        // Play's paid state is static; clearing it keeps one test's purchase out of the next.
        BillingClient.clearPaid();
    }

    @Test
    public void buyingCoinsNeedsAPaidPurchase() {
        View store = openStore();
        // the stand-in answers unpaid: the flow ends cancelled and the server adds nothing
        click(store, "$7.99");
        app.settle(5000);
        // The tapped pack is remembered even though the purchase flow ended unpaid.
        assertEquals("buy_credits_400", BillingManager.pendingSku);
        assertEquals(0, app.backend.credits(me));
        // The screen matches the server: still 0.
        assertEquals("0", coinsShown(store));
        // a purchase that only claims to be paid is refused
        String claim = "{\"token\":\"token.buy_credits_400\",\"paid\":true}";
        // A direct call with a claim of payment gets code 24 and no credits.
        assertEquals(24, ChocoApplication.getInstance().getDataManager().purchaseProduct("buy_credits_400", claim).code);
        assertEquals(0, app.backend.credits(me));

        // the test's own call: Play has the 400 pack paid, and the server can see that purchase
        BillingClient.setPaid("buy_credits_400");
        // Both are needed: Play has the pack paid, and the server knows the token.
        app.backend.addPaidToken("token.buy_credits_400");
        app.passTime(2500);
        click(store, "$7.99");
        app.settle(8000);
        // The paid 400 pack takes the balance from 0 to 400.
        assertEquals(400, app.backend.credits(me));
        assertEquals("400", coinsShown(store));
    }

    private static String coinsShown(View store) {
        return ((TextView) store.findViewById(R.id.coins_amount)).getText().toString();
    }

    /** Home, past the rating prompt, to the profile, its settings and their coins row. */
    private View openStore() {
        Activity a = app.launch();
        View later = a.findViewById(R.id.ask_later_btn);
        // The prompt comes only on the day's first launch, so it may be missing.
        if (later != null) {
            // the rating prompt, on the first launch of the day
            later.performClick();
            app.settle(5000);
        }
        a.findViewById(R.id.action_my_profile).performClick();
        app.settle(5000);
        a.findViewById(R.id.open_settings_btn).performClick();
        app.settle(5000);
        a.findViewById(R.id.add_credits_button).performClick();
        app.settle(5000);
        // the store retries each second until the billing client has the products
        app.passTime(2000);
        CoinStoreFragment store = null;
        // If more than one CoinStoreFragment is visible, the last one wins.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof CoinStoreFragment && f.isVisible()) {
                store = (CoinStoreFragment) f;
            }
        }
        assertNotNull(app.describe(), store);
        // the packs with the store's prices: the first ones on screen, then the rest further down
        assertShown("$0.99", "$1.99", "$7.99", "$14.99");
        RecyclerView list = store.getView().findViewById(R.id.coins_list);
        // Only laid-out rows show up in describe(), so the list scrolls down to bring the last
        // packs on screen.
        list.scrollToPosition(4);
        app.settle(3000);
        assertShown("$34.99", "$79.99");
        // Back to the top, so the $7.99 row that callers tap is laid out again.
        list.scrollToPosition(0);
        app.settle(3000);
        return store.getView();
    }

    private void assertShown(String... prices) {
        String shown = app.describe();
        for (String price : prices) {
            // The "text: " prefix and the newline make the match exact, so $4.99 would not match
            // inside $14.99.
            assertTrue(price + " in " + shown, shown.contains("text: " + price + "\n"));
        }
    }

    /** Clicks the list item that shows the text. */
    private static void click(View root, String text) {
        View item = find(root, text);
        assertNotNull(text, item);
        // Climbs from the text to the row, the RecyclerView's direct child, which takes the click.
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
    }

    private static View find(View v, String text) {
        // contentEquals compares with any CharSequence, including styled text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Depth-first search; the first match wins, and null means no view shows the text.
        return null;
    }
}
