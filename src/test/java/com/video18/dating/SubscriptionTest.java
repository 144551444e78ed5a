/*
 * Drives the whole app inside Robolectric through AppDriver and checks it against app.backend, the
 * test server. Before each test, setUp gets the signed-in user id from CoinsTest.billingUser. Each
 * test then seeds server state (a contact, a chat that needs VIP, or a subscription with an end
 * time), moves through the screens by view id while passing simulated time, and asserts on the
 * text of app.describe() and on what the backend recorded. The purchase test keeps a fixed order:
 * an unpaid attempt, a forged paid claim, then a purchase the store reports as paid, with VIP
 * state checked after each step. tearDown calls BillingClient.clearPaid after every test, as the
 * counterpart to setPaid.
 */
package com.video18.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingClient;
import com.dalsavel.app.ChocoApplication;

import app.billing.BillingManager;
import app.billing2.BillingViewModel;
import app.navigation2.FragmentNavigator;
import app.settings.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The VIP subscription: bought from the screen a chat opens when the server wants VIP, and the check of a lapsed one. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * Id of the contact the chat is with; it is used both to add the contact and to read back the
     * messages stored for that pair.
     */
    static final long ANNA = 101;

    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * Id of the signed-in user, set before each test; every backend call in the tests is made for
     * this user.
     */
    long me;

    @Before
    public void setUp() throws Exception {
        me = CoinsTest.billingUser(app);
    }

    @After
    public void tearDown() {
        BillingClient.clearPaid();
    }

    @Test
    public void chatNeedingVipSellsASubscription() {
        app.backend.addContact(me, ANNA);
        app.backend.setChatNeedsVip(true);
        Activity home = app.openContacts();
        // Index 0 opens the first entry of the contact list, where Anna was added just above.
        app.openChat(home, 0);
        send(home, "Hello Anna");

        // the server answers 12: the subscription screen opens with the plans' store prices
        app.passTime(2000);
        String screen = app.describe();
        assertTrue(screen, screen.contains("fragment: app.offers.SubscriptionFragment"));
        assertTrue(screen, screen.contains("$29.99") && screen.contains("$99.99"));
        // While the server requires VIP, the sent text is not stored, so the backend holds no
        // message for this pair yet.
        assertTrue(app.backend.messages(me, ANNA).isEmpty());

        // the stand-in answers unpaid: the flow ends cancelled and nothing changes
        app.click(home, R.id.btn_continue);
        // The continue button records the product it tried to buy in BillingManager.pendingSku;
        // the prefix check shows it was a weekly plan.
        String sku = BillingManager.pendingSku;
        assertTrue(sku, sku.startsWith("vip_subs_week"));
        assertFalse(app.backend.vip(me));
        assertTrue(app.describe().contains("fragment: app.offers.SubscriptionFragment"));
        // ViewModelProvider on the activity returns the instance scoped to that activity, which
        // the app's own screens also get, so its VIP flag reflects what the app sees.
        BillingViewModel billing = new ViewModelProvider((FragmentActivity) home).get(BillingViewModel.class);
        assertFalse(billing.isVipActive());
        // a purchase that only claims to be paid is refused
        String claim = "{\"token\":\"token." + sku + "\",\"paid\":true}";
        // The claim carries the right token and says paid, but the backend has no paid token
        // registered yet, so purchaseProduct answers code 24 and VIP stays off.
        assertEquals(24, ChocoApplication.getInstance().getDataManager().purchaseProduct(sku, claim).code);
        assertFalse(app.backend.vip(me));

        // the test's own call: Play has the plan paid; the server approves, the app acknowledges it
        BillingClient.setPaid(sku);
        // The token string matches the one in the forged claim ("token." plus the sku), so the
        // backend now treats that purchase as paid.
        app.backend.addPaidToken("token." + sku);
        app.passTime(1000);
        app.click(home, R.id.btn_continue);
        // The condition reads the app's cached user; the asserts after settle then compare it with
        // the backend and with the billing view model.
        app.runUntil(() -> ChocoApplication.getInstance().getDataManager().getCurrentUser().isEliteActive(), 10000);
        app.settle(5000);
        assertTrue(app.backend.vip(me));
        assertTrue(ChocoApplication.getInstance().getDataManager().getCurrentUser().isEliteActive());
        assertTrue(billing.isVipActive());
        screen = app.describe();
        // Once VIP is active, the subscription screen is no longer shown.
        assertFalse(screen, screen.contains("SubscriptionFragment"));

        // as a VIP the chat goes through
        send(home, "Now I am VIP");
        assertTrue(app.backend.messages(me, ANNA).contains("Now I am VIP"));
        assertTrue(app.describe().contains("text: Now I am VIP\n"));
    }

    @Test
    public void profileSubscribeButtonOpensThePlans() {
        Activity home = app.launch();
        // The ask-later prompt does not always appear at launch, so it is dismissed only when
        // present.
        if (home.findViewById(R.id.ask_later_btn) != null) {
            app.click(home, R.id.ask_later_btn);
        }
        app.click(home, R.id.action_my_profile);
        app.click(home, R.id.subscribe_btn_overlay);
        app.passTime(2000);
        String screen = app.describe();
        assertTrue(screen, screen.contains("fragment: app.offers.SubscriptionFragment"));
        assertTrue(screen, screen.contains("$29.99") && screen.contains("$99.99"));
    }

    @Test
    public void vipManagesTheSubscriptionFromSettings() {
        // 30 * 86_400_000L is 30 days in milliseconds, so the monthly plan is still running at
        // launch and settings offer to manage it.
        app.backend.setSubscription(me, "vip_subs_month", System.currentTimeMillis() + 30 * 86_400_000L);
        Activity home = app.launch();
        app.tap(home, R.id.ask_later_btn);
        app.click(home, R.id.action_my_profile);
        app.click(home, R.id.open_settings_btn);
        app.click(home, R.id.manage_subs_btn);
        String screen = app.describe();
        assertTrue(screen, screen.contains("fragment: app.settings.SubscriptionSettingsFragment"));
        assertTrue(screen, screen.contains(home.getString(R.string.lbl_manage_subs_desc)));

        // its link opens the store's subscription page
        TextView desc = home.findViewById(R.id.manage_subs_desc);
        ((Spanned) desc.getText()).getSpans(0, desc.length(), ClickableSpan.class)[0].onClick(desc);
        // Robolectric records started activities instead of launching them; getNextStartedActivity
        // returns the one the link's click started.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(opened.getDataString(), opened.getDataString().startsWith("https://play.google.com/store/account/subscriptions"));

        home.onBackPressed();
        app.settle(5000);
        // Back from subscription settings must return to the settings screen itself, not past it.
        assertTrue(app.describe(), FragmentNavigator.getTopFragment() instanceof SettingsFragment);
    }

    @Test
    public void lapsedSubscriptionAsksToFixThePayment() {
        // the server's bill info: a Play subscription whose paid time ran out yesterday
        app.backend.setSubscription(me, "vip_subs_month", System.currentTimeMillis() - 86_400_000L);
        app.launch();
        // getLatestDialog returns the most recent dialog shown; here it is the payment dialog,
        // because the subscription ended 86_400_000 ms (one day) before launch.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(app.describe(), dialog);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        // The string resource holds HTML, so the expected text is its rendered form with the tags
        // removed, as the dialog shows it.
        String expected = android.text.Html.fromHtml(dialog.getContext().getString(R.string.str_subscription_err_desc)).toString();
        assertEquals(expected, message.getText().toString());

        // Fix opens the store's subscription settings and closes the dialog
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so the started activity and the
        // dismissed dialog can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The store link is for this app's own package, com.video18.dating.
        assertTrue(opened.getDataString(), opened.getDataString().contains("com.video18.dating"));
        assertFalse(dialog.isShowing());
    }

    /**
     * Types the text and presses send; settle(10000) then lets the send and the server's answer
     * finish before the caller asserts.
     */
    private void send(Activity home, String text) {
        TextView input = home.findViewById(R.id.chat_send_te_message_send);
        input.setText(text);
        home.findViewById(R.id.chat_send_btn_send).performClick();
        app.settle(10000);
    }
}
