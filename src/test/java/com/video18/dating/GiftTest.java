package com.video18.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppPreferences;
import app.offers.CoinsStoreFragment;
import ui.chat.ChatFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Gifts in the chat: the sheet lists the server's gifts with prices, a sent one is paid from the wallet. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

    static final long ANNA = 101;

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void giftInChatIsPaidAndDelivered() {
        long me = app.backend.register(AppDriver.DEVICE, "Tom", "M", "1990-05-04");
        // 25 coins: enough for the cat (10), but the 15 left are not enough for the snickers (30).
        app.backend.grantCredits(me, 25);
        app.backend.addContact(me, ANNA);
        // a returning user: the start loads the dictionaries, the gifts among them
        AppPreferences.setFirstLaunch(false);
        // Marked as a returning user, so the start loads the gift list.
        AppPreferences.setLoggedIn(true);
        Activity home = app.openContacts();
        app.openChat(home, 0);

        // the sheet: the gifts of get-gifts with their prices (cat 10, flower 20, snickers 30, heart 5)
        app.click(home, R.id.show_gifts_btn);
        RecyclerView gifts = home.findViewById(R.id.gift_list);
        String screen = app.describe();
        assertTrue(screen, gifts.isShown());
        assertEquals(4, gifts.getAdapter().getItemCount());
        // The prices appear in the server's order, one text line each.
        assertTrue(screen, screen.contains("text: 10\ntext: 20\ntext: 30\ntext: 5\n"));
        AppDriver.assertSheetAt55(chat(home).getView(), R.id.bottom_sheet_container, R.id.coordinator_container);

        // the cat is sent at once: the wallet pays 10, Anna gets the gift message, the chat shows it
        pick(gifts, 0);
        // Long settle while the purchase and the message reach the server.
        app.settle(10000);
        // 25 − 10 = 15 after the cat.
        assertEquals(15, app.backend.credits(me));
        List<String> sent = app.backend.messages(me, ANNA);
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("\"gift_id\":\"videoline/cat\""));
        // One gift picture in the chat, for the message just sent.
        assertEquals(1, giftsShown(home.findViewById(R.id.current_chat_list)));

        // the snickers costs 30, more than the 15 left: nothing is bought, the coin store opens
        app.click(home, R.id.show_gifts_btn);
        // Index 2 is the snickers, at 30 coins.
        pick(home.findViewById(R.id.gift_list), 2);
        app.settle(10000);
        // The store opens inside the chat, in its child fragment manager.
        Fragment store = chat(home).getChildFragmentManager().findFragmentByTag(CoinsStoreFragment.class.getCanonicalName());
        assertTrue(app.describe(), store != null && store.isVisible());
        assertEquals(15, app.backend.credits(me));
        // The message count is unchanged: no gift went out.
        assertEquals(1, app.backend.messages(me, ANNA).size());
    }

    private static Fragment chat(Activity home) {
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatFragment) {
                return f;
            }
        }
        // Fails the test if no chat is open.
        throw new AssertionError("no chat");
    }

    /**
     * The click listener is on the gift image's parent; getChildAt works only for laid-out rows.
     */
    private static void pick(RecyclerView gifts, int position) {
        ((View) gifts.getChildAt(position).findViewById(R.id.gift_image).getParent()).performClick();
    }

    /** Gift pictures among the chat's messages. */
    private static int giftsShown(View v) {
        // A gift message is known by a drawable made from i_1_gift; the count walks the whole view
        // tree.
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.i_1_gift) {
            return 1;
        }
        int n = 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                n += giftsShown(((ViewGroup) v).getChildAt(i));
            }
        }
        return n;
    }
}
