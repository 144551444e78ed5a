package chat;

import com.dalsavel.data.ChatMessage;

// Actions asked for from the rows of a chat
public interface ChatActionListener {
    void requestTranslation(ChatMessage message);

    /**
     * No user is passed, so the listener must know which chat it serves.
     */
    void startVideoCall();
}
