/*
 * Keeps the chat rows shown over a call newest first: addMessage inserts at index 0, and every
 * change notifies only the affected row. Each row is a plain white TextView with a shadow. A
 * system row of type 3 shows a fixed warning instead of its text, and tapping it asks the view
 * model to unblur. Rows are found by equality or by muid, system rows by their systemType, and
 * nextMessageId hands out ids for rows created locally.
 */
package app.chat.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.ChatMessage;

import java.util.ArrayList;
import java.util.List;

import app.videocall.VideoCallViewModel;

/**
 * Chat rows over the video of a call, newest first. Rows with a systemType are notes of the call
 * itself (1 prohibited content, 2 sensitive content warning, 3 blurred video: tap to unblur).
 */
public class ChatVideoCallAdapter extends RecyclerView.Adapter<ChatVideoCallAdapter.MessageHolder> {
    private final VideoCallViewModel viewModel;
    private final List<ChatMessage> messages = new ArrayList<>();

    public ChatVideoCallAdapter(VideoCallViewModel viewModel) {
        this.viewModel = viewModel;
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView text;

        MessageHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = ChocoApplication.getInstance().dpToPx(8);
        params.setMargins(padding, padding / 2, padding, padding / 2);
        text.setLayoutParams(params);
        text.setPadding(padding, padding / 2, padding, padding / 2);
        text.setTextColor(Color.WHITE);
        text.setShadowLayer(2f, 0f, 1f, Color.BLACK);
        return new MessageHolder(text);
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        ChatMessage message = messages.get(position);
        // Rows of type 1 that are not system notes are aligned to the end; all other rows are
        // aligned to the start.
        holder.text.setGravity(message.type == 1 && message.systemType == 0 ? Gravity.END : Gravity.START);
        if (message.systemType == 3) {
            holder.text.setText(R.string.lbl_videocall_sensitive_content_warning);
            holder.text.setOnClickListener(v -> viewModel.requestUnblur());
        } else {
            holder.text.setText(message.message);
            // The listener is cleared because a recycled view may still carry the unblur tap from
            // a type 3 row.
            holder.text.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public void addMessage(ChatMessage message) {
        messages.add(0, message);
        notifyItemInserted(0);
    }

    public int indexOf(ChatMessage message) {
        // When equals finds no match, falls back to comparing muid, which finds an updated copy of
        // the same message. Returns -1 when neither check matches.
        int index = messages.indexOf(message);
        if (index < 0) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).muid == message.muid) {
                    return i;
                }
            }
        }
        return index;
    }

    public void updateMessage(ChatMessage message) {
        int index = indexOf(message);
        if (index >= 0) {
            messages.set(index, message);
            notifyItemChanged(index);
        }
    }

    /**
     * Removes only the first row with this muid and does nothing when none matches.
     */
    public void removeMessageById(long muid) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).muid == muid) {
                messages.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    public boolean hasSystemMessage(int systemType) {
        for (ChatMessage message : messages) {
            if (message.systemType == systemType) {
                return true;
            }
        }
        return false;
    }

    public void removeSystemMessage(int systemType) {
        // Walks backwards so that removing a row does not shift the indexes still to be visited,
        // and each removal is notified at its own index.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).systemType == systemType) {
                messages.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    public boolean hasVisibleMessages() {
        return !messages.isEmpty();
    }

    // Local rows take ids after the highest one shown
    public long nextMessageId() {
        // Example: rows with muids 3, 7 and 5 give 8; an empty list gives 1. Because max starts at
        // 0, negative muids never lower the result.
        long max = 0;
        for (ChatMessage message : messages) {
            max = Math.max(max, message.muid);
        }
        return max + 1;
    }
}
