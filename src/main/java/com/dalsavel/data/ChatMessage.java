/*
 * Holds one chat message both as a row of the chat_message table and as the in-memory object used
 * for display; fields marked @Column are persisted and the rest live only in memory. parseFromJson
 * fills it from a server message object and pulls an embedded attachment description out of the
 * text when one is present. setAttachJson and parseAttachData route that description into
 * parseAttachments, which builds the attachments list and passes the main item to addAttachment to
 * compose attachmentText. formatDate and formatTime turn the millisecond timestamp into display
 * strings and share one Calendar.
 */
package com.dalsavel.data;

import android.text.Html;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.OtherUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.attachment.Attachment;
import app.attachment.GiftAttachment;
import app.attachment.PhotoAttachment;
import app.attachment.RequestPhotoAttachment;
import app.attachment.VideoAttachment;
import app.attachment.VideoCallAttachment;
import app.attachment.WinkAttachment;

import api.ApiResult;

import org.json.JSONArray;
import org.json.JSONObject;

@Table(name = "chat_message", id = "_id")
public class ChatMessage extends Model implements Serializable {
    public boolean isOutgoing;

    /**
     * otherUser, muid, mid and type share the unique group otherUser_muid with REPLACE on
     * conflict, so saving a message whose four values match a stored row replaces that row.
     * Deleting the linked OtherUser cascades to its messages.
     */
    @Column(name = "otherUser", onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = "otherUser_muid", onDelete = Column.ForeignKeyAction.CASCADE, index = true)
    public OtherUser otherUser;

    @Column(name = "sent")
    public boolean sent;

    @Column(name = "sendInProgress")
    public boolean sendInProgress;
    @Column(name = "lastSendingTryTime")
    public long lastSendingTryTime;

    /**
     * -1 marks an unknown id, and parseFromJson also writes -1 when the JSON has no id.
     */
    @Column(name = "muid", uniqueGroups = "otherUser_muid", onUniqueConflicts = Column.ConflictAction.REPLACE)
    public long muid = -1;

    @Column(name = "mid", uniqueGroups = "otherUser_muid", onUniqueConflicts = Column.ConflictAction.REPLACE)
    public long mid = -1;
    @Column(name = "timestamp")
    public long timestamp = -1;
    @Column(name = "type", uniqueGroups = "otherUser_muid", onUniqueConflicts = Column.ConflictAction.REPLACE)
    public int type = -1; // 0 = incoming message 1 = outgoing message

    @Column(name = "isRead")
    public int isRead = 1;

    @Column(name = "time")
    public String time = "";
    @Column(name = "date")
    public String date = "";


    @Column(name = "message")
    public String message = "";

    /**
     * JSON text of the attachment description. It is the only persisted form of attachments, which
     * has no column, and parseAttachData rebuilds the list from it.
     */
    @Column(name = "attachData")
    public String attachData;

    @Column(name = "translatedMessage")
    public String translatedMessage;

    /**
     * Scratch calendar that formatDate and formatTime reset from timestamp at the start of each
     * call, so no state carries from one call to the next.
     */
    private Calendar calendar = Calendar.getInstance();

    public ArrayList<Attachment> attachments = new ArrayList<>();

    @Column(name = "showRestrictions")
    public boolean showRestrictions = false;
    /**
     * Composed only in addAttachment, so it stays empty when no attachment was added or when
     * otherUser was null at that time.
     */
    public String attachmentText = "";
    public boolean isEdited = false;
    public boolean isSelected = false;
    public long lastReadTime = 0;

    public int retryCount = 0;

    @Column(name = "translatedStatus")
    public int translatedStatus = 0;

    public String language = "und";

    // Not stored: local sort key and send state of a new message, system row type in a call
    // chat, restriction marks and translation progress for the chat list
    public long sortId;
    public int status;
    public int systemType;
    public boolean firstRestricted;
    public boolean changed;
    public boolean translating;

    private String todayText;
    private String yesterdayText;

    /**
     * Both day labels are read from the application's string resources here, so
     * ChocoApplication.getInstance() must already be available whenever a ChatMessage is
     * constructed.
     */
    public ChatMessage() {
        todayText = ChocoApplication.getInstance().getString(R.string.str_today);
        yesterdayText = ChocoApplication.getInstance().getString(R.string.str_yesterday);
    }

    /**
     * The add flag is not used; this is parseFromJson with its result dropped.
     */
    public void updateFromJson(JSONObject v, boolean add) {
        parseFromJson(v);
    }

    /**
     * A missing message key falls back to the whole JSON text. type is set before the attachment
     * parse because addAttachment chooses its wording from this.type, and otherUser must already
     * be set for any attachmentText to be composed.
     */
    public ApiResult parseFromJson(JSONObject json) {
        String text = json.optString("message", json.toString());
        type = "in".equals(json.optString("type", "in")) ? 0 : 1;

        try {
            // Every '__object:' marker is removed, and the remainder must parse as one JSON
            // object. On a parse error the stack trace is printed and text keeps its raw value,
            // marker included.
            if (text.contains("__object:")) {
                String attachText = text.replace("__object:", "");
                JSONObject attachJson = new JSONObject(attachText);
                setAttachJson(attachJson);
                // optString gives an empty string for a missing key, so an attachment without its
                // own message shows attachmentText instead.
                text = attachJson.optString("message");
                if (text == null || text.isEmpty()) {
                    text = attachmentText;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        muid = json.optLong("id", -1);
        mid = json.optLong("id", -1);

        // A missing or unparsable created value falls back to the current time instead of failing
        // the parse.
        try {
            timestamp = ChocoApplication.parseIsoCalendar(json.optString("created", "")).getTimeInMillis();
        } catch (Exception e) {
            timestamp = System.currentTimeMillis();
        }
        // Whole seconds kept as text; for example, a timestamp of 90500 ms gives "90".
        time = String.valueOf(timestamp / 1000);
        // Html.fromHtml strips markup and decodes entities, so message holds plain text.
        message = Html.fromHtml(text).toString();
        return new ApiResult();
    }

    /**
     * Null or empty attachData leaves the attachments list untouched, and invalid JSON is printed
     * without changing it either.
     */
    public void parseAttachData() {
        if (attachData != null && attachData.length() > 0) {
            try {
                JSONObject obj = new JSONObject(attachData);
                parseAttachments(obj);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * A null attachment is ignored. Otherwise the item is added first, and attachmentText is
     * composed only when otherUser is known, from otherUser.sexId ("M" picks the male wording) and
     * this.type.
     */
    public void addAttachment(Attachment attachment, String type) {
        if (attachment != null) {
            attachments.add(attachment);

            if (otherUser != null) {
                // The photo wording is the default for any code the switch does not match,
                // including 2.
                int resId = R.string.str_message_attach_depend_photo;

                // type codes: 4 video, 5 requested photos, 7 wink
                switch (Attachment.typeCodeOf(type)) {
                    case 5:
                        resId = R.string.str_message_attach_depend_private_photo;
                        break;
                    case 7:
                        resId = R.string.str_message_attach_depend_wink;
                        break;
                    case 4:
                        resId = R.string.str_message_attach_depend_video;
                }
                // 8: video call
                if (Attachment.typeCodeOf(type) == 8) {
                    attachmentText = ChocoApplication.getInstance().getString(((VideoCallAttachment)attachment).isPending() ?
                            R.string.str_missed_video_call_in_message : R.string.str_video_call_in_message);
                } else if (this.type == 1) {
                    // 1: gift
                    if (Attachment.typeCodeOf(type) != 1) {
                        String him = ChocoApplication.getInstance().getString("M".equals(otherUser.sexId) ?
                                R.string.str_message_attach_him : R.string.str_message_attach_her);
                        attachmentText = ChocoApplication.getInstance().getString(R.string.str_message_attach_depend_base_you, him,
                                ChocoApplication.getInstance().getString(resId));
                    } else {
                        attachmentText = ChocoApplication.getInstance().getString(R.string.str_gift_attach);
                    }

                } else {
                    attachmentText = ChocoApplication.getInstance()
                            .getString(
                                    "M".equals(otherUser.sexId) ?
                                    R.string.str_message_attach_depend_base_male : R.string.str_message_attach_depend_base_female,
                                    ChocoApplication.getInstance().getString(resId)
                            );

                }
            }
        }
    }

    /**
     * attachData is stored before parsing so the description survives saving and parseAttachData
     * can rebuild the same list; a null object changes nothing.
     */
    public void setAttachJson(JSONObject obj) {
        if (obj != null) {
            attachData = obj.toString();
            parseAttachments(obj);
        }
    }

    /**
     * Compares the year and day of year of timestamp with today and with yesterday. calendar.add
     * crosses a year boundary, so on the first day of a year, yesterday's year is one less.
     */
    public String formatDate() {
        calendar.setTimeInMillis(timestamp);

        int d1year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the + 1.
        int d1month = calendar.get(Calendar.MONTH) + 1;
        int d1day = calendar.get(Calendar.DAY_OF_MONTH);
        int d1yearDay = calendar.get(Calendar.DAY_OF_YEAR);

        long currentTime = System.currentTimeMillis();
        calendar.setTimeInMillis(currentTime);
        int d2year = calendar.get(Calendar.YEAR);
        int d2yearDay = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.add(Calendar.DATE, -1);
        int d3year = calendar.get(Calendar.YEAR);
        int d3yearDay = calendar.get(Calendar.DAY_OF_YEAR);

        if (d2year == d1year && d2yearDay == d1yearDay) {
            return String.format("%s", todayText);

        } else if (d3year == d1year && d3yearDay == d1yearDay) {
            return String.format("%s", yesterdayText);

        } else {
            // Older days show day and month; for example, day 5 of month 3 gives "05.03". The year
            // is appended only when it differs from the current year.
            if (d2year == d1year) {
                return String.format(Locale.getDefault(), "%02d.%02d", d1day, d1month);
            } else {
                return String.format(Locale.getDefault(), "%02d.%02d.%d", d1day, d1month, d1year);
            }
        }
    }

    /**
     * Uses a 24-hour clock in the default time zone; for example, hour 9 and minute 5 give
     * "09:05".
     */
    public String formatTime() {
        calendar.setTimeInMillis(timestamp);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
    }

    public boolean hasAttachments() {
        return attachments.size() > 0;
    }

    public boolean hasAttachmentOfType(Class<?> cls) {
        if (hasAttachments()) {
            for (Attachment attachment : attachments) {
                if (cls.isInstance(attachment)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears the list first, so each call replaces earlier attachments, and a null object leaves
     * it empty. Each obj_type code has required fields; when one is missing, attachment stays
     * null, so addAttachment adds nothing and leaves attachmentText as it was.
     */
    public void parseAttachments(JSONObject v) {
        attachments.clear();
        if (v != null) {
            String fileURL;
            Attachment attachment = null;

            String type = v.optString("obj_type");

            if (Attachment.typeCodeOf(type) == 2) {
                PhotoAttachment photoAttachment = null;
                fileURL = v.optString("template_url", "");

                if (fileURL.length() > 0) {
                    // A present photo_id must be positive for an attachment to be made, while an
                    // absent key makes one without an id. The same rule holds for video_id below.
                    if (v.has("photo_id")) {
                        int photoId = v.optInt("photo_id", 0);
                        if (photoId > 0) {
                            photoAttachment = new PhotoAttachment(fileURL, photoId);
                            attachment = photoAttachment;
                        }
                    } else {
                        photoAttachment = new PhotoAttachment(fileURL);
                        attachment = photoAttachment;
                    }

                    if (photoAttachment != null) {
                        photoAttachment.forwarded = v.optBoolean("is_hidden", false);
                    }
                }
            } else if (Attachment.typeCodeOf(type) == 4) {
                String previewURL = v.optString("preview_url", "");
                String videoURL = v.optString("url", "");
                if (!previewURL.isEmpty() && !videoURL.isEmpty()) {
                    if (v.has("video_id")) {
                        int videoId = v.optInt("video_id", 0);
                        if (videoId > 0) {
                            attachment = new VideoAttachment(previewURL, videoId, videoURL);
                        }
                    } else {
                        attachment = new VideoAttachment(previewURL, videoURL);
                    }
                }
            } else if (Attachment.typeCodeOf(type) == 1) {
                if (v.has("gift_id")) {
                    String giftID = v.optString("gift_id", "");
                    if (!giftID.isEmpty()) {
                        attachment = new GiftAttachment(giftID);
                    }
                }

            } else if (Attachment.typeCodeOf(type) == 7) {
                attachment = new WinkAttachment();

            } else if (Attachment.typeCodeOf(type) == 5) {
                JSONArray photosArray = v.optJSONArray("photos");

                if (photosArray != null && photosArray.length() > 0) {

                    RequestPhotoAttachment photoAttachment = null;

                    // Entries that are not objects or have an empty url are skipped. Valid entries
                    // before the last array position go straight into the list, and only the last
                    // position goes through addAttachment, so the text is composed once. For
                    // example, three valid photos add indices 0 and 1 here and index 2 below; an
                    // invalid last entry means no text is composed.
                    for (int i = 0; i < photosArray.length(); i++) {
                        JSONObject photoObj = photosArray.optJSONObject(i);
                        if (photoObj != null) {
                            fileURL = photoObj.optString("url", "");
                            String hiddenURL = photoObj.optString("hidden_url", "");
                            boolean isHidden = photoObj.optBoolean("hidden", false);
                            int photoId = photoObj.optInt("id", 0);
                            if (fileURL.length() > 0) {
                                if (photoId > 0) {
                                    photoAttachment = new RequestPhotoAttachment(fileURL, hiddenURL, isHidden, photoId);
                                } else {
                                    photoAttachment = new RequestPhotoAttachment(fileURL, hiddenURL, isHidden);
                                }
                            } else {
                                photoAttachment = null;
                            }

                            if (photoAttachment != null) {
                                if (i < photosArray.length() - 1) {
                                    attachments.add(photoAttachment);
                                } else {
                                    attachment = photoAttachment;
                                }
                            }
                        } else {
                            photoAttachment = null;
                        }
                    }
                }
            } else if (Attachment.typeCodeOf(type) == 8) {
                fileURL = v.optString("channel", "");
                long expirationTs = v.optLong("expiration_ts",0);
                int duration = v.optInt("duration", 0);
                boolean isCanceled = v.optBoolean("canceled",false);
                // finished stays null when the key is absent, which keeps an absent value apart
                // from false.
                Boolean isFinished = null;
                if (v.has("finished")) {
                    isFinished = v.optBoolean("finished",false);
                }

                // A call needs a non-empty channel and a positive expiration_ts.
                if (!fileURL.isEmpty() && expirationTs > 0) {
                    attachment = new VideoCallAttachment(fileURL, expirationTs, duration, isCanceled, isFinished);
                }
            }

            addAttachment(attachment, type);
        }
    }
}
