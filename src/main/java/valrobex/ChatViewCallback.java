/*
 * Pages through the chat messages with one other user: loadMessages fetches up to 50 messages
 * starting at the count already loaded, and handleResponse turns the JSON reply into ChatMessage
 * objects for a PageLoadListener. Between calls it keeps the running loadedCount, the hasMore flag
 * and two hidden-photo status values. A nonzero API code, a missing message array or a parse error
 * goes to onLoadFailed instead. The fetch runs on the calling thread, which waits for the result.
 */
package valrobex;

import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.ChatMessage;
import com.dalsavel.data.user.OtherUser;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;
import api.ApiResult;
import paging.PageLoadListener;

import org.json.JSONArray;

public class ChatViewCallback {

    private static final String TAG = "b";
    public int loadedCount;
    private boolean hasMore = true;
    public int hiddenPhotoIn = 0;
    public int hiddenPhotoOut = 0;
    PageLoadListener callback;
    private OtherUser otherUser;

    public ChatViewCallback(OtherUser user, PageLoadListener chatViewCallback) {
        this.callback = chatViewCallback;
        otherUser = user;
    }

    private void handleResponse(ApiResult response, PageLoadListener callback) {
        try {
            if (response.code != 0) {
                callback.onLoadFailed(new ApiResult(response.code, response.message, response.requestId));
                hasMore = false;
                return;
            }

            // The array is read under "messages" and, failing that, under "mess"; if both are
            // absent, the listener gets a network error.
            JSONArray messagesJson = response.json.optJSONArray("messages");
            if(null == messagesJson) {
                messagesJson = response.json.optJSONArray("mess");

                if(null == messagesJson) {
                    callback.onLoadFailed(new ApiResult(-1, ChocoApplication.getInstance().getString(R.string.err_internet_failed), response.requestId));
                    hasMore = false;
                    return;
                }
            }

            hasMore = response.json.optBoolean("has_more", false);
            List<ChatMessage> messages = new ArrayList<>();

            // Walks from the last JSON element to the first, so the list is in reverse server
            // order. Each message gets the other user and sent=true before parsing, so parsed
            // fields may overwrite them.
            for (int i = messagesJson.length() - 1; i >= 0; i--) {
                ChatMessage message = new ChatMessage();
                message.otherUser = otherUser;
                message.sent = true;
                message.parseFromJson(messagesJson.getJSONObject(i));
                messages.add(message);
            }

            hiddenPhotoIn = response.json.optInt("hidden_photo_status_in", 0);
            hiddenPhotoOut = response.json.optInt("hidden_photo_status_out", 0);

            // An empty page clears hasMore even when the server sent has_more true.
            if (messages.isEmpty()) {
                hasMore = false;
            }
            // The constructor's listener receives a null page before the real page goes to the
            // argument listener, which may be the same object.
            if(this.callback != null) {
                this.callback.onPageLoaded(null, 0);
            }
            // The count grows before delivery, so a listener that calls canLoadMore sees the new
            // offset.
            loadedCount += messages.size();
            callback.onPageLoaded(messages, 0);

        } catch (Exception e) {
            e.printStackTrace();
            callback.onLoadFailed(new ApiResult(-1, ChocoApplication.getInstance()
                    .getString(R.string.err_internet_failed), response.requestId));
        }
    }

    public boolean canLoadMore() {
        Logger.tag(TAG).log("about to load messages isNext %s", hasMore && loadedCount <= 2500);
        // Uses <=, so at exactly 2500 loaded one more page of up to 50 is still allowed.
        return hasMore && loadedCount <= 2500;
    }

    public void loadMessages(PageLoadListener callback) {
        // While loadedCount is 0 the fetch always runs, even after hasMore was cleared.
        if (!canLoadMore() && loadedCount > 0) {
            return;
        }

        try {
            handleResponse(ChocoApplication.getInstance()
                    .getDataManager()
                    .getMessages(otherUser.uid, loadedCount, 50), callback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With loadedCount above 0, setting false makes loadMessages return without fetching.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

}
