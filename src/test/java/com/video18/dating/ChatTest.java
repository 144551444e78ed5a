/*
 * The user registers, Anna is made a contact, and the app opens the messages tab to reach her
 * chat, where text is typed into the input and sent. Each effect is checked in four places: the
 * server's stored conversation, the screen text from describe(), the latest message reported by
 * ChatViewModel, and the local ChatMessage table read through ActiveAndroid's Select. The long
 * settle calls give the send and Anna's reply time to arrive.
 */
package com.video18.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.sebbia.query.Select;
import com.dalsavel.data.ChatMessage;

import chat.ChatViewModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The chat: from the contact list a text goes to one of the server's users, whose reply arrives by long poll. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    // Anna, one of the server's own users (stubs/server Bots)
    static final long ANNA = 101;

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void sentTextGetsReplyInOpenChat() throws Exception {
        long me = app.backend.register(AppDriver.DEVICE, "Tom", "M", "1990-05-04");
        app.backend.addContact(me, ANNA);
        Activity home = app.launch();

        home.findViewById(R.id.action_messages).performClick();
        app.settle(10000);
        RecyclerView contacts = home.findViewById(R.id.contacts_list);
        // Anna is the only contact, so the first row must carry her name; the row text may
        // continue after the name.
        TextView name = contacts.getChildAt(0).findViewById(R.id.view_row_chat_users_list_tv_name);
        assertTrue(name.getText().toString().startsWith("Anna"));

        app.openChat(home, 0);
        TextView input = home.findViewById(R.id.chat_send_te_message_send);
        input.setText("Hello Anna");
        home.findViewById(R.id.chat_send_btn_send).performClick();
        app.settle(15000);

        // The server holds the conversation in order: the sent text first, then Anna's reply.
        assertEquals(Arrays.asList("Hello Anna", "Hi Tom! Nice to meet you :)"), app.backend.messages(me, ANNA));
        String screen = app.describe();
        assertTrue(screen, screen.contains("text: Hello Anna") && screen.contains("text: Hi Tom! Nice to meet you :)"));
        // the reply went through the translator (the stand-in gives the text back)
        ChatMessage reply = new ViewModelProvider((FragmentActivity) home).get(ChatViewModel.class).messageUpdated.getValue().getValue();
        assertEquals("Hi Tom! Nice to meet you :)", reply.translatedMessage);

        // the next message is sent and stored too
        input.setText("Are you free tonight?");
        home.findViewById(R.id.chat_send_btn_send).performClick();
        app.settle(15000);
        assertTrue(app.backend.messages(me, ANNA).contains("Are you free tonight?"));
        // The second text is looked up in the local database by its content, and its sent flag
        // must be set.
        ChatMessage stored = new Select().from(ChatMessage.class).where("message = ?", "Are you free tonight?").executeSingle();
        assertTrue(stored != null && stored.sent);
    }

    @Test
    public void emptyTextIsNotSent() {
        long me = app.backend.register(AppDriver.DEVICE, "Tom", "M", "1990-05-04");
        // Anna writes first so she appears at row 0, and the conversation already holds one
        // message to compare against.
        app.backend.botWrites(ANNA, me, "Hi Tom");
        Activity home = app.openContacts();
        app.openChat(home, 0);

        // blanks only: nothing goes out
        TextView input = home.findViewById(R.id.chat_send_te_message_send);
        input.setText("   ");
        app.click(home, R.id.chat_send_btn_send);
        // Pressing send on blanks adds nothing: the conversation still holds only Anna's message.
        assertEquals(Arrays.asList("Hi Tom"), app.backend.messages(me, ANNA));
    }
}
