/*
 * Returns the locally stored OtherUser for a uid through ActiveAndroid. An existing row gets its
 * media loaded from the database; otherwise a new user with only uid set is saved and returned.
 */
package app.navigation;

import com.activeandroid.sebbia.query.Select;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.OtherUser;

public class OtherUserStore {
    public static OtherUser findOrCreateUser(final long uid) {
        OtherUser user = (OtherUser) new Select().from(OtherUser.class).where("uid = ?", uid).executeSingle();
        if (user != null) {
            user.loadMediaFromDb();
        }
        else {
            user = null;
        }
        if (user == null) {
            user = new OtherUser();
            user.uid = uid;
            user.save();
        }
        return user;
    }
}
