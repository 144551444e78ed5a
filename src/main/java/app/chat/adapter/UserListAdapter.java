/*
 * Shows chat contacts in a RecyclerView, one swipeable row per OtherUser with name, age, unread
 * count, online mark, last message preview, relative time and avatar. The list is replaced through
 * setUsers or merged through mergeUsers. Both compute a DiffUtil result against a copy of the old
 * list before swapping in the new one and dispatching updates. Row taps and delete buttons are
 * forwarded to the UserActionListener given at construction, and the row's swipe layout is then
 * reset.
 */
package app.chat.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.backend.image.ImageLoaderHelper;
import com.dalsavel.data.user.OtherUser;

import java.util.ArrayList;

public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<OtherUser> users = new ArrayList<>();
    private final UserActionListener listener;
    private int viewType = 0;
    /**
     * Avatar edge in pixels, read once from the user_list_avatar_size dimension and used as both
     * width and height when loading images.
     */
    private final int avatarSize;

    public UserListAdapter(UserActionListener listener, Context context) {
        this.listener = listener;
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.user_list_avatar_size);
    }

    /**
     * Opens the chat with the source tag "chat_list", then resets the row's swipe layout status.
     */
    private void openChatFromRow(OtherUser u, UserViewHolder holder, View row) {
        listener.openChat(u, "chat_list");
        holder.swipeLayout.resetStatus();
    }

    private void deleteFromRow(OtherUser u, UserViewHolder holder, View row) {
        listener.deleteUser(u);
        holder.swipeLayout.resetStatus();
    }

    /**
     * The left delete button clicks the right one, so both buttons reach deleteFromRow through one
     * listener.
     */
    private static void triggerHiddenDelete(UserViewHolder holder, View row) {
        holder.deleteRightView.performClick();
    }

    public interface UserActionListener {
        void openChat(OtherUser user, String sourse);

        void deleteUser(OtherUser user);
    }

    /**
     * With modified true the merge starts from an empty list, otherwise from a copy of the current
     * users; each incoming user replaces any entry with the same uid and is appended at the end.
     * Example: users [A,B,C] and uu [B2,D] with B2.uid == B.uid give [A,C,B2,D], or [B2,D] when
     * modified is true. Returns the number of incoming users, not the new list size.
     */
    public int mergeUsers(ArrayList<OtherUser> uu, boolean modified) {

        ArrayList<OtherUser> modifiedUsers = new ArrayList<>(modified ? new ArrayList<>() : users);
        for (OtherUser newUser : uu) {
            for (OtherUser existingUser : modifiedUsers) {
                if (newUser.uid == existingUser.uid) {
                    // Only one removal happens per incoming user, and the break ends the iteration
                    // right after it, so the list is not modified while iterating further.
                    modifiedUsers.remove(existingUser);
                    break;
                }
            }
            modifiedUsers.add(newUser);
        }

        // The old side is a snapshot taken before this.users is replaced, so the diff compares the
        // pre-merge rows with the merged list.
        UserDiffCallback diffCallback = new UserDiffCallback(new ArrayList<>(users), modifiedUsers);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);

        this.users = modifiedUsers;
        diffResult.dispatchUpdatesTo(this);

        return uu.size();
    }

    @Nullable
    public OtherUser getUser(int index) {
        // Returns null for any index at or past the item count, including on an empty list.
        return getItemCount() == 0 ? null : index < getItemCount() ? users.get(index) : null;
    }

    public ArrayList<OtherUser> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<OtherUser> users) {
        UserDiffCallback diffCallback = new UserDiffCallback(new ArrayList<>(this.users), users);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);

        // The given list itself becomes the adapter's list; the diff was already computed against
        // a copy of the previous one.
        this.users = users;

        diffResult.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the user's uid as the item id, or -1 for a position past the end.
        return position >= getItemCount() ? -1 : users.get(position).uid;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        OtherUser ou = getUser(position);
        if (ou != null) {
            UserViewHolder v = (UserViewHolder) vh;
            try {
                // The age suffix appears only for ages 18 and up, e.g. "name, 25"; lower ages show
                // just the name.
                v.nameView.setText(ou.userName + (ou.age >= 18 ? ", " + ou.age : ""));
                if (ou.newMessageCount > 0) {
                    v.unreadView.setVisibility(View.VISIBLE);
                    v.unreadView.setText(String.valueOf(ou.newMessageCount));
                } else {
                    v.unreadView.setVisibility(View.GONE);
                }
                v.onlineView.setVisibility(ou.online? View.VISIBLE : View.GONE);

                // The last message is parsed as HTML and shown as plain text; with no last message
                // both preview and time stay empty.
                v.messageView.setText(ou.lastChatMessage == null ? "" : Html.fromHtml(ou.lastChatMessage.message).toString());

                String messageDate = ou.lastChatMessage == null ? "" : ChocoApplication.getInstance().formatRelativeTime(ou.lastChatMessage.timestamp);

                if (!messageDate.isEmpty()) {
                    v.timeView.setText(messageDate);
                    v.timeView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the time view's space in the row.
                    v.timeView.setVisibility(View.INVISIBLE);
                }

                // Inactive users hide the online mark and show the deleted label. Their avatarUrl
                // is cleared on the shared OtherUser object before loading, so the loader gets an
                // empty URL.
                if (ou.isNotActive()) {
                    v.onlineView.setVisibility(View.GONE);
                    v.deletedView.setVisibility(View.VISIBLE);

                    ou.avatarUrl = "";
                    ImageLoaderHelper.getInstance().loadUserImage(ou, v.avatarView, true, avatarSize, avatarSize, null, false, 300, null, null, true);
                } else {
                    v.deletedView.setVisibility(View.GONE);

                    ImageLoaderHelper.getInstance().loadUserImage(ou, v.avatarView, true, avatarSize, avatarSize, null, false, 300, null, null, true);
                }
                // Listeners are reattached on every bind so each captures the user now at this
                // position, not one a recycled holder showed before.
                v.contentView.setOnClickListener(view -> openChatFromRow(ou, v, view));
                v.deleteRightView.setOnClickListener(view -> deleteFromRow(ou, v, view));
                v.deleteLeftView.setOnClickListener(view -> triggerHiddenDelete(v, view));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.view_row_contact_list, parent, false);
        return new UserViewHolder(v);
    }

    /**
     * Holds the row views looked up once by id from view_row_contact_list, so binding does not
     * search the hierarchy again.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        TextView messageView;

        View onlineView;

        ImageView avatarView;

        TextView deletedView;

        TextView unreadView;

        TextView timeView;

        EasySwipeMenuLayout swipeLayout;

        View contentView;

        View deleteRightView;

        View deleteLeftView;

        public UserViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.view_row_chat_users_list_tv_name);
            messageView = v.findViewById(R.id.view_row_chat_users_list_tv_message);
            onlineView = v.findViewById(R.id.online);
            avatarView = v.findViewById(R.id.view_row_chat_users_list_iv_avatar);
            deletedView = v.findViewById(R.id.user_is_deleted);
            unreadView = v.findViewById(R.id.msg_indicator);
            timeView = v.findViewById(R.id.messageTime);

            swipeLayout = v.findViewById(R.id.contact_item_container);
            contentView = v.findViewById(R.id.contact_content_container);
            deleteRightView = v.findViewById(R.id.delete_user_right_button);
            deleteLeftView = v.findViewById(R.id.delete_user_left_button);
        }
    }
}
