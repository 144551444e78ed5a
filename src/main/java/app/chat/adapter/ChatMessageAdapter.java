/*
 * Shows a chat conversation in a RecyclerView, with the newest message at position 0 and one row
 * layout for each sender side and restriction state. Incoming lists are merged into messageMap
 * keyed by muid, sorted newest first, diffed against the current list and dispatched, so only
 * changed rows rebind. addMessage, replaceMessage and removeMessage all end in updateMessages.
 * Binding first resets each reused row, then decorates it for video calls, image, gift and wink
 * attachments, translations and restrictions. Taps go to the ChatActionListener, the fullscreen
 * photo viewer or the VIP purchase screen, and missedCallIndex ties the newest pending call to its
 * call-back button.
 */
package app.chat.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.attachment.Attachment;
import app.attachment.GiftAttachment;
import app.attachment.PhotoAttachment;
import app.attachment.RequestPhotoAttachment;
import app.attachment.VideoCallAttachment;
import app.attachment.WinkAttachment;
import app.navigation.Navigator;
import app.navigation2.FragmentNavigator;
import app.navigation2.NavigationTag;
import app.profile.FullscreenPhotoFragment;

import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.backend.image.ImageLoaderHelper;
import com.dalsavel.data.ChatMessage;
import com.dalsavel.data.Photo;
import com.dalsavel.data.user.OtherUser;
import com.dalsavel.data.user.User;
import com.dalsavel.ui.activity.UserHomeActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;

import chat.ChatActionListener;

import emoji.EmojiItem;

import emoji.EmojiRegistry;

import valrobex.ChatViewCallback;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OtherUser otherUser;
    private User currentUser;

    /**
     * The list that rows are bound from; each updateMessages call swaps it for a newly built list
     * rather than editing it in place.
     */
    private ArrayList<ChatMessage> messages = new ArrayList<>();
    /**
     * Holds every known message by muid, so a later message with the same muid replaces the
     * earlier one; the displayed list is rebuilt from its values.
     */
    private LinkedHashMap<Long, ChatMessage> messageMap = new LinkedHashMap<>();

    private ChatActionListener chatListener;
    public ChatViewCallback viewCallback;

    /**
     * Reused by every bind to compare calendar days, so no Calendar is allocated per row.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Held weakly so the shared placeholder can be reclaimed under memory pressure; it starts
     * empty and is rebuilt by the next bind that needs it.
     */
    private WeakReference<Bitmap> placeholderBitmap = new WeakReference<>(null);
    /**
     * Either 0, when the newest message holds a pending video call, or -1 for none; only that row
     * shows the call-back button.
     */
    private int missedCallIndex = -1;

    private int attachSize;

    /**
     * Keeps the given list as the current messages and reads the current user from the
     * application's data manager.
     */
    public ChatMessageAdapter(ArrayList<ChatMessage> messages,
                              OtherUser otherUser, ChatViewCallback callback,
                              ChatActionListener listener) {
        super();
        this.messages = messages;
        this.otherUser = otherUser;
        this.currentUser = ChocoApplication.getInstance().getDataManager().getCurrentUser();
        this.chatListener = listener;
        this.viewCallback = callback;

        // Pixel size of an attachment image, also used as the side of the placeholder bitmap.
        attachSize = ChocoApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.attach_image_size);
    }

    /**
     * Only the newest message at position 0 is checked: if any of its attachments is a pending
     * VideoCallAttachment the index becomes 0, otherwise -1, which is also the result for an empty
     * list.
     */
    private void updateMissedCallIndex() {
        if (getItemCount() < 1) {
            missedCallIndex = -1;
            return;
        }

        ChatMessage message = getMessage(0);
        if (message != null && !message.attachments.isEmpty()) {
            for (int i = 0; i < message.attachments.size(); i++) {
                Attachment attach = message.attachments.get(i);
                if (attach instanceof VideoCallAttachment && ((VideoCallAttachment) attach).isPending()) {
                    missedCallIndex = 0;
                    return;
                }
            }
        }

        missedCallIndex = -1;
    }

    /**
     * Orders newest first: a larger timestamp sorts earlier, and on equal timestamps the larger
     * muid comes first, so timestamps 200 and 100 sort as 200, 100.
     */
    private static int compareByTime(ChatMessage o1, ChatMessage o2) {
        if (o1.timestamp == o2.timestamp) {
            return Long.compare(o2.muid, o1.muid);
        }
        else if (o1.timestamp > o2.timestamp) {
            return -1;
        }
        return 1;
    }

    /**
     * Also newest first with the larger muid winning ties; this is the order the displayed list is
     * kept in.
     */
    private static int compareByTimeForList(ChatMessage o1, ChatMessage o2) {
        if (o1.timestamp == o2.timestamp) {
            return o1.muid <= o2.muid ? 1 : -1;
        }
        return o1.timestamp <= o2.timestamp ? 1 : -1;
    }
    /**
     * Merges newMessages into messageMap, clearing it first when replace is true, then rebuilds
     * the list from the map's values in compareByTimeForList order and reflags restrictions when
     * any incoming message is restricted. It returns the number of messages passed in, not how
     * many were new, and recomputes missedCallIndex afterwards.
     */
    public int updateMessages(ArrayList<ChatMessage> newMessages, boolean replace) {
        synchronized (messages) {
            if (replace) {
                messageMap.clear();
            }
            ArrayList<ChatMessage> temp = new ArrayList<>(replace ? new ArrayList<>() : messages);
            temp.addAll(newMessages);
            Collections.sort(temp, (o1, o2) -> compareByTime(o1, o2));
            boolean haveRestrictions = false;
            for (ChatMessage message : newMessages) {
                messageMap.put(message.muid, message);
                if (message.showRestrictions) {
                    haveRestrictions = true;
                }
            }
            ArrayList<ChatMessage> finalMessages = new ArrayList<>(messageMap.values());
            Collections.sort(finalMessages, (o1, o2) -> compareByTimeForList(o1, o2));
            if (haveRestrictions) {
                markFlagsOnList(finalMessages);
            }

            // The diff compares the rebuilt list with the old one before the field is swapped; the
            // swap comes before dispatch so the counts and positions the RecyclerView reads back
            // match the notifications.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MessageDiffCallback(finalMessages, messages));
            messages = finalMessages;
            diffResult.dispatchUpdatesTo(this);
        }

        updateMissedCallIndex();

        return newMessages.size();
    }

    /**
     * Puts the message in front of a copy of the current list and rebuilds with replace, so the
     * map holds exactly that list and sorting, not the insertion point, decides where the message
     * appears. Always returns true.
     */
    public boolean addMessage(ChatMessage message) {
        ArrayList<ChatMessage> finalList = new ArrayList<>(messages);
        finalList.add(0, message);
        updateMessages(finalList, true);

        return true;
    }

    /**
     * Throws for a position outside the list rather than returning null.
     */
    public ChatMessage getMessage(int position){
        return messages.get(position);
    }

    /**
     * Returns a copy, so callers cannot change the adapter's own list.
     */
    public ArrayList<ChatMessage> getMessages() {
        return new ArrayList<>(messages);
    }

    public int indexOfMessage(ChatMessage message) {
        return messages.indexOf(message);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(viewType, parent, false);
        MessageViewHolder holder = new MessageViewHolder(view);
        return holder;
    }

    /**
     * Removal is a replacement with null.
     */
    public void removeMessage(long id) {
        replaceMessage(id, null);
    }

    /**
     * Finds the first message with this muid and drops it from both the list and the map, adding
     * the replacement if one is given, then merges the rest back without replace; an unknown muid
     * changes nothing. The replacement is keyed by its own muid, which may differ from the one
     * removed.
     */
    public void replaceMessage(long muid, ChatMessage message) {
        ArrayList<ChatMessage> prevList = new ArrayList<>(messages);
        ChatMessage foundMessage = null;
        for (ChatMessage m : prevList) {
            if (m.muid == muid) {
                foundMessage = m;
                break;
            }
        }

        if (foundMessage != null) {
            prevList.remove(foundMessage);
            messageMap.remove(foundMessage.muid);
            if (message != null) {
                prevList.add(0, message);
            }

            updateMessages(prevList, false);
        }
    }

    /**
     * Aims to keep the firstRestricted flag on the newest restricted message, walking the list in
     * sorted order and saving each change. If that newest restricted message is unflagged it gets
     * the flag and older flagged ones lose it: restricted A (unflagged) then B (flagged) ends with
     * only A flagged. If it is already flagged the loop stops at once and older messages are left
     * as they are.
     */
    public void markFlagsOnList(ArrayList<ChatMessage> finalList) {
        ChatMessage firstBlocked = null;
        for (ChatMessage message : new ArrayList<>(finalList)) {
            if (!message.showRestrictions) {
                continue;
            }
            if (message.firstRestricted) {
                if (firstBlocked != null) {
                    message.firstRestricted = false;
                    message.changed = true;
                    message.save();
                }
                else {
                    break;
                }
            }
            if (firstBlocked == null) {
                firstBlocked = message;
                firstBlocked.firstRestricted = true;
                firstBlocked.changed = true;
                firstBlocked.save();
            }
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Sets and saves the restriction flag on every message but sends no notification, so rows keep
     * their layouts until they are rebound.
     */
    public void setAllRestricted(boolean restricted) {
        synchronized (messages) {
            for (ChatMessage message : messages) {
                message.showRestrictions = restricted;
                message.changed = true;
                message.save();
            }
        }
    }

    /**
     * Uses the message's muid as the item id.
     */
    @Override
    public long getItemId(int position) {
        return getMessage(position).muid;
    }

    /**
     * Returns a layout resource id, which onCreateViewHolder inflates directly; type 1 picks the
     * layouts named for me and any other type the other-user layouts, each in a restricted or a
     * normal form.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMessage message = getMessage(position);
        if (message.type == 1) {
            return message.showRestrictions ? R.layout.view_row_chat_me_restricted : R.layout.view_row_chat_me;
        } else {
            return message.showRestrictions ? R.layout.view_row_chat_otheruser_restricted : R.layout.view_row_chat_otheruser;
        }
    }

    /**
     * First undoes whatever an earlier bind left on the reused row (extra attachment views, click
     * listener, compound icon, saved text colours), then applies attachment, translation and
     * restriction styling. contentText starts as the message text and may be replaced by a
     * video-call string before it is shown. Nothing is bound while UserHomeActivity has no
     * instance.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (UserHomeActivity.getInstance() == null) {
            return;
        }

        ChatMessage message = getMessage(position);
        if (holder instanceof MessageViewHolder) {
            MessageViewHolder h = (MessageViewHolder)holder;
            // Restricted rows skip this block, so their time views keep whatever visibility they
            // already had.
            if (!message.showRestrictions) {
                h.timeText.setText(message.formatDate());
                h.timeText.setVisibility(View.GONE);

                h.timeView.setText(message.formatTime());
                h.timeView.setVisibility(View.VISIBLE);

                // The date header appears only when the message at position - 1, the next newer
                // one, falls on another calendar day. Day 40 of one year against day 40 of the
                // next differs by year and shows it, and position 0 never shows it.
                if (position > 0) {
                    ChatMessage prevMessage = getMessage(position - 1);

                    if (prevMessage != null) {
                        calendar.setTimeInMillis(message.timestamp);
                        final int dayNumber = calendar.get(Calendar.DAY_OF_YEAR);
                        final int yearNumber = calendar.get(Calendar.YEAR);
                        calendar.setTimeInMillis(prevMessage.timestamp);
                        if (yearNumber != calendar.get(Calendar.YEAR) || dayNumber != calendar.get(Calendar.DAY_OF_YEAR)) {
                            h.timeText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // The bubble's first two children come from the layout. Anything after them is an
            // attachment ImageView added by an earlier bind and must be removed before this view
            // is reused.
            if (h.bubbleContainer.getChildCount() > 2){
                h.bubbleContainer.removeViews(2, h.bubbleContainer.getChildCount() - 2);
            }

            // Bubble background
            int backgroundId = message.type == 1
                    ? R.drawable.bg_message_me : R.drawable.bg_message;

            // mutate() gives this row its own drawable state, so the colour filters set below do
            // not tint other bubbles that share the resource.
            Drawable bg = ContextCompat.getDrawable(h.bubbleContainer.getContext(), backgroundId).mutate();
            if (!message.showRestrictions) {
                h.bubbleContainer.setBackground(bg);
            }
            h.bubbleContainer.setOnClickListener(null);
            h.messageText.setCompoundDrawables(null, null, null, null);

            // The tags hold text colours saved by a video-call bind; restoring them returns a
            // reused row to its layout colours.
            if (h.messageText.getTag() != null) {
                h.messageText.setTextColor((ColorStateList) h.messageText.getTag());
                h.messageText.setTag(null);
            }

            if (h.timeView.getTag() != null) {
                h.timeView.setTextColor((ColorStateList) h.timeView.getTag());
                h.timeView.setTag(null);
            }

            h.messageText.setVisibility(View.VISIBLE);

            String contentText = message.message;
            // Used only by the premium button on a restricted message of type 1.
            View.OnClickListener clickListener = new View.OnClickListener() {
                private static void enableView(View view) {
                    view.setEnabled(true);
                }

                @Override
                public void onClick(View v) {
                    // Block auto click
                    v.setEnabled(false);
                    // The view is disabled and re-enabled 300 ms later, so rapid repeated taps
                    // cannot open the purchase screen twice.
                    new Handler().postDelayed(() -> enableView(v), 300);

                    Navigator.showBuySubscriptionVip(FragmentNavigator.getTopFragment(), "msg_send_try");
                }
            };

            if (!message.attachments.isEmpty()) {
                for (int i = 0; i < message.attachments.size(); i++) {
                    Attachment a = message.attachments.get(i);

                    if (a instanceof VideoCallAttachment) {
                        VideoCallAttachment vca = (VideoCallAttachment) a;

                        // A video call shows a text instead of an image and adds no view to the
                        // bubble. The call-back button needs both a pending call and the row at
                        // missedCallIndex, which can only be position 0.
                        contentText = ChocoApplication.getInstance().getString(vca.isPending()
                                ? R.string.str_missed_video_call_in_message : R.string.str_video_call_in_message);

                        h.callBackButton.setVisibility(View.GONE);
                        if (vca.isPending() && position == missedCallIndex) {
                            h.callBackButton.setVisibility(View.VISIBLE);
                            h.callBackButton.setOnClickListener(v -> onCallBackClicked(v));
                        }

                        h.bubbleContainer.setOnClickListener(v -> onBubbleClicked(v));

                        int iconSize = ChocoApplication.getInstance().dpToPx(22);
                        Drawable iconDrawable = ResourcesCompat.getDrawable(h.bubbleContainer.getResources(),
                                vca.isPending() ? R.drawable.ic_video_call_missed : R.drawable.ic_video_call,
                                null);
                        iconDrawable.setBounds(0, 0, iconSize, iconSize);

                        h.messageText.setCompoundDrawables(iconDrawable, null, null, null);
                        h.messageText.setCompoundDrawablePadding(ChocoApplication.getInstance().dpToPx(6));

                        // The two tints tell pending calls from finished ones; the original text
                        // colours are stashed in the tags before being overwritten so the next
                        // bind can restore them.
                        bg.setColorFilter(vca.isPending() ? 0xFFF95F8D : 0xFF71CF45, PorterDuff.Mode.SRC_IN);

                        h.messageText.setTag(h.messageText.getTextColors());
                        h.timeView.setTag(h.timeView.getTextColors());

                        h.messageText.setTextColor(0xFFFFFFFF);
                        h.timeView.setTextColor(0xB2FFFFFF);

                        continue;
                    }

                    ImageView iv = new ImageView(h.bubbleContainer.getContext());
                    int maxSize = attachSize;
                    int maxHeight = attachSize;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // Type 1 gets half the size and type 7 two thirds, using integer division:
                    // with an attachSize of 300 px these become 150 and 200, and other types stay
                    // at 300.
                    if (a.type == 1 || a.type == 7) {
                        maxSize = a.type == 1 ? maxSize / 2 : maxSize * 2 / 3;
                        maxHeight = a.type == 1 ? maxHeight / 2 : maxHeight * 2 / 3;
                    }
                    params.width = maxSize;
                    params.height = maxHeight;
                    iv.setLayoutParams(params);
                    // The placeholder is built once by drawing the nine-patch into an attachSize
                    // square bitmap. If that runs out of memory, the error is swallowed after
                    // requesting a collection and the loader receives a null placeholder.
                    if (placeholderBitmap.get() == null) {
                        try {
                            NinePatchDrawable img = (NinePatchDrawable) ResourcesCompat.getDrawable(h.bubbleContainer.getResources(), R.drawable.nine_patch_4, null);
                            img.setBounds(new Rect(0, 0, attachSize, attachSize));
                            Bitmap bitmap = Bitmap.createBitmap(attachSize, attachSize, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            img.draw(canvas);
                            placeholderBitmap = new WeakReference<>(bitmap);
                        }
                        catch (OutOfMemoryError error) {
                            System.gc();
                        }
                    }

                    int placeholderId;
                    // Only photo, gift and wink views are added to the bubble.
                    if (a instanceof PhotoAttachment) {
                        placeholderId = R.drawable.ic_upload_photo;

                        // The timestamp and the 300sq URL are captured so openUserPhotos can find
                        // this image's position in the gallery.
                        final String resultUrl = a.resolveUrl("300sq");
                        final long time = message.timestamp;
                        iv.setOnClickListener(v -> openUserPhotos(time, resultUrl, v));
                        h.bubbleContainer.addView(iv);
                    } else if (a instanceof GiftAttachment || a instanceof WinkAttachment) {
                        placeholderId = R.drawable.ic_upload_photo;
                        // Gifts and winks drop the bubble background and hide the message text;
                        // only gifts also lose their padding.
                        h.bubbleContainer.setBackgroundResource(android.R.color.transparent);
                        if (a instanceof WinkAttachment) {
                            placeholderId = ("M".equals(currentUser.sexId) ?
                                    R.drawable.ic_calling_stub_man : R.drawable.ic_calling_stub_man);
                        } else {
                            h.bubbleContainer.setPadding(0, 0, 0, 0);
                        }
                        h.bubbleContainer.addView(iv);
                        h.messageText.setVisibility(View.GONE);
                    } else {
                        placeholderId = R.drawable.ic_upload_photo;
                    }

                    if (a instanceof GiftAttachment) {
                        // Not use image loader
                        EmojiItem item = EmojiRegistry.items.get(a.resolveUrl(""));
                        iv.setImageResource(item == null ? R.drawable.i_1_gift : item.iconRes);
                        h.timeView.setVisibility(View.GONE);
                    } else {
                        ImageLoaderHelper.getInstance().loadMaskedImage(
                                a.resolveUrl("300sq"),
                                iv,
                                placeholderId,
                                true,
                                attachSize,
                                attachSize,
                                placeholderBitmap.get(),
                                300,
                                null,
                                false);
                    }
                }
            }

            // Only messages of type 0 whose layout has a translated view take part, since
            // findViewById returns null in the other layouts.
            if (message.type == 0 && h.translatedText != null) {
                // The translation is hidden for any message with attachments, status 0, an empty
                // translation, or a translation equal to the text once both are lower-cased.
                // Otherwise it is shown under the dimmed original, the time moves to transTimeView
                // and the bubble gets a 150 dp minimum width.
                if (!message.attachments.isEmpty() || message.translatedStatus == 0 ||
                        TextUtils.isEmpty(message.translatedMessage) || contentText.toLowerCase().equals(message.translatedMessage.toLowerCase())) {
                    h.translatedText.setVisibility(View.GONE);
                    h.translatedBadge.setVisibility(View.GONE);
                    h.timeView.setVisibility(View.VISIBLE);
                    h.transTimeView.setVisibility(View.GONE);
                    if (message.attachments.isEmpty()) {
                        h.messageText.setTextColor(0xFF000000);
                    }
                    h.bubbleContainer.setMinimumWidth(0);
                } else {
                    h.translatedText.setText(message.translatedMessage);
                    h.translatedText.setVisibility(View.VISIBLE);
                    h.translatedBadge.setVisibility(View.VISIBLE);
                    h.timeView.setVisibility(View.GONE);
                    h.transTimeView.setVisibility(View.VISIBLE);
                    // Copies the time text set earlier in this bind.
                    h.transTimeView.setText(h.timeView.getText());
                    h.messageText.setTextColor(0xFF828282);
                    h.bubbleContainer.setMinimumWidth(ChocoApplication.getInstance().dpToPx(150));
                }

                // The manual translate button and its listener both require status 3 with no
                // translation running; while a translation runs, only the progress view shows.
                if (!message.translating && message.translatedStatus == 3) {
                    h.manualTranslateButton.setOnClickListener(v -> onTranslateClicked(message, v));
                } else {
                    h.manualTranslateButton.setOnClickListener(null);
                }
                h.manualTranslateButton.setVisibility(!message.translating && message.translatedStatus == 3 ? View.VISIBLE : View.GONE);
                h.translatingProgress.setVisibility(message.translating ? View.VISIBLE : View.GONE);
            }

            // Set after the attachment loop because a video call replaces contentText.
            h.messageText.setText(contentText);
            // The integer division runs before the multiply: a 1080 px wide display gives 1080 / 5
            // = 216, times 3.5 = 756 px.
            h.messageText.setMaxWidth((int) (ChocoApplication.displayMetrics.widthPixels / 5 * 3.5));

            if (message.showRestrictions) {
                bg.setColorFilter(0xFFFC4747, PorterDuff.Mode.SRC_IN);
                if (message.type == 1) {
                    // The premium button sits in the row outside the bubble, so it is looked up
                    // through the bubble's parent.
                    View getPremiumButton = ((View) h.bubbleContainer.getParent()).findViewById(R.id.str_chat_need_premium_get_btn);
                    getPremiumButton.setOnClickListener(v -> dispatchClick(clickListener, v));
                }
            }
        }
    }

    private static void dispatchClick(View.OnClickListener listener, View v) {
        listener.onClick(v);
    }

    /**
     * Hands the message to the listener, which performs the translation.
     */
    private void onTranslateClicked(ChatMessage message, View v) {
        chatListener.requestTranslation(message);
    }

    /**
     * Opens the fullscreen viewer only when the top fragment is ready, listing every photo and
     * request-photo attachment in list order at the 1024 size. The start position is the last
     * entry whose message timestamp and 300sq URL match the tapped image, or -1 when none does.
     */
    private void openUserPhotos(long time, String resultUrl, View v) {
        if (FragmentNavigator.getTopFragment() != null && FragmentNavigator.getTopFragment().isReady()) {
            FullscreenPhotoFragment f = new FullscreenPhotoFragment();
            f.setUser(otherUser);
            ArrayList<Photo> photos = new ArrayList<>();
            int startPos = -1;
            for (int i = 0; i < getItemCount(); i++) {
                ChatMessage myMessage = getMessage(i);
                if (myMessage != null && myMessage.attachments.size() > 0) {
                    for (Attachment a : myMessage.attachments) {
                        if ((a instanceof PhotoAttachment) || (a instanceof RequestPhotoAttachment)) {
                            Photo p = new Photo();
                            p.photoId = 0;
                            p.setUrl(a.resolveUrl("1024"));
                            photos.add(p);
                            if (time == myMessage.timestamp && resultUrl.equals(a.resolveUrl("300sq"))) {
                                startPos = photos.size() - 1;
                            }
                        }
                    }
                }
            }
            f.setStartPos(startPos);

            FragmentNavigator.navigateTo(UserHomeActivity.getInstance(), f, NavigationTag.VIEW_USER_PHOTOS_TAG, false);
        }
        // This runs even when no navigation happened and calls getTopFragment() again.
        if (FragmentNavigator.getTopFragment() != null) {
            FragmentNavigator.getTopFragment().setReadyState(false);
        }
    }

    /**
     * Any tap on a video-call bubble starts a new video call.
     */
    private void onBubbleClicked(View v) {
        chatListener.startVideoCall();
    }

    /**
     * Clearing the index hides the call-back button on the next bind. One second later position 0
     * is rebound so the change shows, while the call itself starts at once.
     */
    private void onCallBackClicked(View v){
        missedCallIndex = -1;
        final ChatMessageAdapter adapter = this;
        ChocoApplication.mainHandler.postDelayed(() -> adapter.scrollToLatest(), 1000);
        chatListener.startVideoCall();
    }

    private void scrollToLatest() {
        notifyItemChanged(0);
    }

    /**
     * Any field whose id is missing from the inflated layout stays null; the bind code checks
     * translatedText before using the translation views.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        ViewGroup bubbleContainer;
        TextView timeText;
        TextView timeView;
        Button callBackButton;
        TextView transTimeView;
        TextView translatedText;
        View manualTranslateButton;
        View translatingProgress;
        View translatedBadge;

        public MessageViewHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.view_row_chat_me_tv_message);
            bubbleContainer = itemView.findViewById(R.id.message_bubble_container);
            timeText = itemView.findViewById(R.id.view_row_chat_me_tv_time);
            timeView = itemView.findViewById(R.id.view_row_chat_time);
            transTimeView = itemView.findViewById(R.id.view_row_chat_time_trans);
            callBackButton = itemView.findViewById(R.id.call_back_btn);
            translatedText = itemView.findViewById(R.id.translated_message);
            translatedBadge = itemView.findViewById(R.id.translated_badge);
            manualTranslateButton = itemView.findViewById(R.id.manual_translate_btn);
            translatingProgress = itemView.findViewById(R.id.translating_progress);
        }
    }
}
