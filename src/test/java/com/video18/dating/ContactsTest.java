package com.video18.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The contact list: the server's contacts with their last messages, a chat's history, deleting and blocking a contact. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    // server users (stubs/server Bots)
    static final long ANNA = 101;
    /**
     * Server users, like ANNA.
     */
    static final long MARIA = 102;
    static final long KATE = 103;

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void listShowsContactsAndLastMessagesAndOpensHistory() throws Exception {
        long me = app.backend.register(AppDriver.DEVICE, "Tom", "M", "1990-05-04");
        app.backend.botWrites(ANNA, me, "Are you there?");
        app.backend.botWrites(ANNA, me, "See you tonight");
        // The pause gives Maria's message a later time, which fixes the list's newest-first order.
        Thread.sleep(20);
        app.backend.botWrites(MARIA, me, "Hello from Maria");
        Activity home = app.openContacts();

        RecyclerView contacts = home.findViewById(R.id.contacts_list);
        // Newest conversation first; each row shows only the contact's last message.
        assertEquals(Arrays.asList("Maria|Hello from Maria", "Anna|See you tonight"), rows(contacts));
        // a new contact writes while the list is open: she comes on top with her text
        app.backend.botWrites(KATE, me, "I'm new here");
        // Kate's row arrives while the list is open; wait for a third row.
        app.runUntil(() -> contacts.getChildCount() == 3, 10000);
        assertEquals(Arrays.asList("Kate|I'm new here", "Maria|Hello from Maria", "Anna|See you tonight"), rows(contacts));
        // The unread badge counts Kate's one message.
        assertEquals("1", ((TextView) contacts.getChildAt(0).findViewById(R.id.msg_indicator)).getText().toString());

        // With Kate on top, Anna is now row 2.
        app.openChat(home, 2);
        String screen = app.describe();
        assertTrue(screen, screen.contains("fragment: ui.chat.ChatFragment"));
        assertTrue(screen, screen.contains("text: Are you there?") && screen.contains("text: See you tonight"));
        // Only Anna's history: the other chats' texts do not show.
        assertFalse(screen, screen.contains("Hello from Maria") || screen.contains("I'm new here"));
    }

    @Test
    public void deletedContactLeavesListAndServer() throws Exception {
        long me = app.backend.register(AppDriver.DEVICE, "Tom", "M", "1990-05-04");
        app.backend.botWrites(ANNA, me, "Hi Tom");
        Thread.sleep(20);
        app.backend.botWrites(KATE, me, "Hey there");
        Activity home = app.openContacts();
        RecyclerView contacts = home.findViewById(R.id.contacts_list);
        assertEquals(Arrays.asList("Kate|Hey there", "Anna|Hi Tom"), rows(contacts));

        // the row's swipe menu offers delete, which asks to confirm
        contacts.getChildAt(0).findViewById(R.id.delete_user_right_button).performClick();
        // The delete asks for confirmation in a dialog.
        app.settle(10000);
        app.click(home, R.id.dialog_ok_btn);

        assertEquals(Arrays.asList("Anna|Hi Tom"), rows(contacts));
        // On the server, only Anna is left.
        assertEquals(Arrays.asList(ANNA), app.backend.contacts(me));

        // the last one too: the list empties and says so
        contacts.getChildAt(0).findViewById(R.id.delete_user_right_button).performClick();
        app.settle(10000);
        app.click(home, R.id.dialog_ok_btn);
        assertEquals(Arrays.asList(), rows(contacts));
        // When the list is empty, the overlay says there are no contacts.
        assertEquals(View.VISIBLE, home.findViewById(R.id.overlay_contact_is_absent).getVisibility());
    }

    @Test
    public void blockedContactLeavesListAndServer() throws Exception {
        long me = app.backend.register(AppDriver.DEVICE, "Tom", "M", "1990-05-04");
        app.backend.botWrites(ANNA, me, "Hi Tom");
        Thread.sleep(20);
        app.backend.botWrites(KATE, me, "Hey there");
        Activity home = app.openContacts();
        // Row 0 is Kate, the newer conversation, so she is the one blocked.
        app.openChat(home, 0);

        // the chat's report menu: block, with a reason
        app.click(home, R.id.report_user_in_chat);
        app.click(home, R.id.block_btn);
        app.click(home, R.id.absent_btn);
        app.passTime(1000);

        // Blocking removes Kate on the server and closes the chat.
        assertEquals(Arrays.asList(ANNA), app.backend.contacts(me));
        String screen = app.describe();
        assertFalse(screen, screen.contains("fragment: ui.chat.ChatFragment"));
        // the list drops her when it reloads from the server (pull to refresh)
        pullDown(home.findViewById(R.id.contacts_list_container));
        app.passTime(2000);
        // After the reload, only Anna is listed.
        assertEquals(Arrays.asList("Anna|Hi Tom"), rows(home.findViewById(R.id.contacts_list)));
    }

    /** A finger's pull to refresh, once its drag is done: the layout calls its refresh listener. */
    private static void pullDown(View v) throws Exception {
        // Reading the private field skips the drag gesture; the test depends on that field name in
        // the library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(v)).onRefresh();
    }

    /** "name|last message" of each shown row, top first. */
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Only rows laid out on screen are counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.view_row_chat_users_list_tv_name)).getText().toString();
            String text = ((TextView) row.findViewById(R.id.view_row_chat_users_list_tv_message)).getText().toString();
            // Names show as "name, age"; only the part before the comma is kept.
            out.add(name.split(",")[0] + "|" + text);
        }
        return out;
    }
}
