/*
 * Pages through the user's contacts 20 at a time, filtered by an optional query, and builds
 * OtherUser objects that each carry a lastChatMessage for display. For each contact it looks up a
 * locally stored user with the same uid and that user's newest stored ChatMessage, which supplies
 * the last message when the server sent none. offset and hasMore carry paging state between calls.
 * Any failure clears hasMore and reports through onLoadFailed.
 */
package valrobex;

import com.activeandroid.sebbia.query.Select;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.ChatMessage;
import com.dalsavel.data.user.OtherUser;

import java.util.ArrayList;
import java.util.List;

import api.ApiResult;
import paging.PageLoadListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserListLoader {
    public int offset;
    /**
     * An int flag: 1 means more pages may exist, 0 means stop.
     */
    private int hasMore = 1;
    public String query = null;

    public boolean canLoadMore() {
        // Uses <=, so a load starting at offset 300 is still allowed.
        return hasMore == 1 && offset <= 300;
    }

    /**
     * Does not consult canLoadMore itself; the caller decides whether to call it.
     */
    public void loadUsers(PageLoadListener callback) {
        try {
            ApiResult response = ChocoApplication.getInstance().getDataManager()
                    .getContacts(offset, 20, query);

            JSONArray usersJson = response.json.optJSONArray("data");
            if (!response.success || usersJson == null) {
                hasMore = 0;
                callback.onLoadFailed(new ApiResult(response.code, response.message, response.requestId));
                return;
            }

            List<OtherUser> users = new ArrayList<>();
            for (int i = 0, N = usersJson.length(); i < N; i++) {
                OtherUser user = new OtherUser();
                user.updateFromJson(usersJson.getJSONObject(i));

                String lastOtherUserMessage = user.lastMessage;
                // Starts as an empty message so lastChatMessage is never null, even for contacts
                // with no history.
                user.lastChatMessage = new ChatMessage();

                OtherUser existingUser = (OtherUser) new Select()
                        .from(OtherUser.class)
                        .where("uid = ?", user.uid)
                        .executeSingle();
                if (existingUser != null) {
                    ChatMessage existingMessage = (ChatMessage) new Select().from(ChatMessage.class).where("otherUser = ?", existingUser.getId())
                            .limit(1).orderBy("timestamp DESC").executeSingle();

                    if (existingMessage != null) {
                        // The server's text wins; the stored message's text is used only when the
                        // server sent null or empty.
                        if (lastOtherUserMessage == null || lastOtherUserMessage.isEmpty()) {
                            lastOtherUserMessage = existingMessage.message;
                        }
                        user.lastChatMessage = existingMessage;
                    }
                }

                // The literal string "null" counts as no message. The text is first tried as a
                // JSON object describing a whole message; if it doesn't parse, it is kept as plain
                // text.
                if (lastOtherUserMessage != null && !lastOtherUserMessage.isEmpty() && !"null".equals(lastOtherUserMessage)) {
                    user.lastChatMessage.otherUser = user;

                    try {
                        JSONObject json = new JSONObject(lastOtherUserMessage);
                        user.lastChatMessage.parseFromJson(json);
                    } catch (Exception ux) {
                        user.lastChatMessage.message = lastOtherUserMessage;
                    }
                } else {
                    user.lastChatMessage.message = "";
                }
                users.add(user);
            }
            // A page with fewer than 20 users ends paging; a full page of 20 leaves it open, so
            // one more request that returns nothing may follow.
            hasMore = users.size() < 20 ? 0 : 1;
            offset += users.size();
            callback.onPageLoaded(users, 0);

        } catch (Exception e) {
            hasMore = 0;
            // The listener gets -1 with an empty message and no request id, not the server's code.
            callback.onLoadFailed(new ApiResult(-1, "", null));
        }
    }

}
