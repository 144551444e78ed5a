package userlist;

import com.dalsavel.data.user.OtherUser;

// Taps on a row of the search list
public interface UserActionListener {

    /**
     * position is the tapped row's index; SearchUtils passes on only the user.
     */
    void onVideoCall(int position, OtherUser user);

    void onReport(OtherUser user);

    void onUserSelected(OtherUser user);
}
