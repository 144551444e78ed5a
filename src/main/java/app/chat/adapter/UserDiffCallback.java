/*
 * Compares old and new lists of OtherUser for DiffUtil, matching rows by uid. A row counts as
 * unchanged only when both users are unflagged, share a uid and hold equal non-null last chat
 * messages. Any exception during that comparison is logged to Firebase Crashlytics and reported as
 * a change.
 */
package app.chat.adapter;

import androidx.recyclerview.widget.DiffUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalsavel.data.user.OtherUser;

import java.util.List;

public class UserDiffCallback extends DiffUtil.Callback {

    private final List<OtherUser> newUsers;
    private final List<OtherUser> oldUsers;

    public UserDiffCallback(List<OtherUser> oldMessages, List<OtherUser> newMessages) {
        this.oldUsers = oldMessages;
        this.newUsers = newMessages;
    }

    @Override
    public int getOldListSize() {
        return oldUsers.size();
    }

    @Override
    public int getNewListSize() {
        return newUsers.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

        int oldUsersSize = oldUsers.size();
        int newUsersSize = newUsers.size();

        OtherUser oldUser = oldUsers.get(oldItemPosition);
        OtherUser newUser = newUsers.get(newItemPosition);

        // A null user on either side is reported as changed rather than compared.
        if(oldUser == null || newUser == null) return false;

        try{
            // A flagged user on either side, or an old user with no last message, always counts as
            // changed, so the row is rebound.
            return !oldUser.flag
                    && !newUser.flag
                    && oldUser.uid == newUser.uid
                    && oldUser.lastChatMessage != null
                    && oldUser.lastChatMessage.equals(newUser.lastChatMessage);
        } catch (Exception e) {
            // The logging is wrapped in its own try, so a Crashlytics failure cannot escape the
            // comparison; the method then falls through to false.
            try{
                FirebaseCrashlytics.getInstance().log("oldUser:" + oldUser + " newUser:" + newUser);
                FirebaseCrashlytics.getInstance().recordException(e);
            }catch (Exception ignored){
            }
        }

        return false;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        OtherUser oldUser = oldUsers.get(oldItemPosition);
        OtherUser newUser = newUsers.get(newItemPosition);
        return oldUser.uid == newUser.uid ;
    }
}
