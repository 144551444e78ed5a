/*
 * Compares an old and a new list of chat messages for DiffUtil. Two rows are the same item when
 * their muid matches, or when the muids differ but both carry the same non-zero lastReadTime.
 * Their contents match only when the muid and the message text are both equal.
 */
package app.chat.adapter;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.dalsavel.data.ChatMessage;

import java.util.List;

public class MessageDiffCallback extends DiffUtil.Callback {
    List<ChatMessage> oldMessages;
    List<ChatMessage> newMessages;

    /**
     * Takes the new list first and the old list second, the reverse of UserDiffCallback's
     * constructor.
     */
    public MessageDiffCallback(List<ChatMessage> newMessages, List<ChatMessage> oldMessages) {
        this.newMessages = newMessages;
        this.oldMessages = oldMessages;
    }

    @Override
    public int getOldListSize() {
        return oldMessages.size();
    }

    @Override
    public int getNewListSize() {
        return newMessages.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldMessages.get(oldItemPosition).muid == newMessages.get(newItemPosition).muid && oldMessages.get(oldItemPosition).message.equals(newMessages.get(newItemPosition).message);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        boolean equals = oldMessages.get(oldItemPosition).muid == newMessages.get(newItemPosition).muid;
        // Example: muids 5 and 7 with lastReadTime 1000 on both count as the same item; a zero
        // lastReadTime on either side keeps the muid result.
        if(!equals && oldMessages.get(oldItemPosition).lastReadTime != 0 && newMessages.get(newItemPosition).lastReadTime != 0){
            equals = oldMessages.get(oldItemPosition).lastReadTime == newMessages.get(newItemPosition).lastReadTime;
        }
        return equals;
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
