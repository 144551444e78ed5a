/*
 * Another user's profile and chat state, stored in the "other_user" table and refreshed from
 * server JSON through updateFromJson. Fields with @Column are saved and loaded by the companion
 * filler, while unannotated fields such as newMessageCount, expiration and the feature flags live
 * only in memory. Instances sort by their count of new messages.
 */
package com.dalsavel.data.user;

import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.ChatMessage;

import app.core.DateUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import api.ApiResult;

import org.json.JSONObject;

@Table(
        name = "other_user",
        id="_id")
public class OtherUser extends AbstractUser implements Comparable<OtherUser> {

    /**
     * This user's own row is saved before super.saveMedia runs, so the row has an id that media
     * rows referencing it can store.
     */
    @Override
    public synchronized void saveMedia() {
        save();
        super.saveMedia();
    }

    /**
     * Holds the server's "voted" string and defaults to the text "false", not a boolean.
     */
    @Column(name = "ownLike")
    public String ownLike = "false";

    /**
     * Set to 1 or 0 by updateFromJson and tested by isNotActive, but stored under the column name
     * "deleted".
     */
    @Column(name = "deleted")
    public int notActive;

    @Column(name = "usrLike")
    public int userLike = 0;

    @Column(name = "isFavourite")
    public boolean favourite;

    @Column(name = "lastMessage")
    public String lastMessage = "";

    @Column(name = "lastMessageTime")
    public long lastMessageTime = 0;

    /**
     * Not stored in the database, so it is only valid after updateFromJson; compareTo sorts by it.
     */
    public int newMessageCount = 0;

    @Column(name = "lastMessageType")
    public int lastMessageType;

    @Column(name = "inMessageCount")
    public int inMessageCount = 0;

    @Column(name = "outMessageCount")
    public int outMessageCount = 0;

    @Column(name = "isBlocked")
    public boolean blocked;

    @Column(name = "isDeleted")
    public boolean deleted;


    @Column(name = "privatePhotoStatus")
    public int privatePhotoStatus = 0;

    @Column(name = "compatibilityCharacter")
    public int compatibilityCharacter = 0;

    @Column(name = "compatibilityEmotional")
    public int compatibilityEmotional = 0;

    @Column(name = "compatibilitySexuality")
    public int compatibilitySexuality = 0;

    @Column(name = "compatibilityIntelligent")
    public int compatibilityIntelligent = 0;

    @Column(name = "isVideoCallsEnabled")
    public boolean videoCallsEnabled = false;

    public boolean giftsAvailable = false;

    public boolean videoCallDialogs = false;

    public boolean flag = false;

    /**
     * Starts as the current time in UTC and is replaced only when the JSON has a non-empty
     * "expiration_ts".
     */
    public Calendar expiration = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.getDefault());

    @Column(name = "hasContactEstabilished")
    public boolean hasContactEstablished = false;

    @Column(name = "userLanguage")
    public String language;

    public ChatMessage lastChatMessage;

    @Override
    public ApiResult updateFromJson(final JSONObject json) {
        final ApiResult res = super.updateFromJson(json);
        if (!res.success) return res;
        JSONObject inner = json;
        if (inner != null && inner.has("user")) {
            final JSONObject jL = inner.optJSONObject("user");
            if (jL != null) inner = jL;
        }
        uid = inner.optLong("user_id", uid);
        notActive = inner.optBoolean("not_active", false) ? 1 : 0;
        privatePhotoStatus = inner.optInt("hidden_photo_status", 0);
        expiration = inner.optString("expiration_ts", "").isEmpty() ? expiration : ChocoApplication.parseDateCalendar(inner.optString("expiration_ts", ""));
        // Fields read with the current value as fallback keep their old value when the key is
        // missing, while keys given a fixed fallback such as "videocalls" reset to false.
        favourite = inner.optBoolean("is_favorite", favourite);
        // Stores 1 or 0 from a boolean, not a message count.
        inMessageCount = inner.optBoolean("in_messenger", false) ? 1 : 0;
        compatibilityCharacter = inner.optInt("compatibility", compatibilityCharacter);
        compatibilityEmotional = inner.optInt("compatibility_emotional", compatibilityEmotional);
        compatibilityIntelligent = inner.optInt("compatibility_intelligent", compatibilityIntelligent);
        compatibilitySexuality = inner.optInt("compatibility_biorhythm", compatibilitySexuality);
        videoCallsEnabled = inner.optBoolean("videocalls", false);
        giftsAvailable = inner.optBoolean("gifts_available", false);
        videoCallDialogs = inner.optBoolean("videocall_dialogs", false);
        // Example: "en_US" splits into ["en","US"] and gives "en"; "en" or "" splits into one
        // element, so the device's default language is used.
        final String sysLang = inner.optString("system_language", "");
        final String[] langArr = sysLang.split("_");
        if (langArr.length > 1) {
            language = langArr[0];
        } else {
            language = Locale.getDefault().getLanguage();
        }
        ownLike = inner.optString("voted", "false");
        newMessageCount = inner.optInt("new_messages", 0);
        lastMessage = inner.optString("last_message", lastMessage);
        // With no "updated" key, lastMessageTime keeps its previous value; otherwise the parsed
        // date is stored as epoch milliseconds.
        final String updated = inner.optString("updated", null);
        if(updated!=null) {
            final Calendar cal = Calendar.getInstance();
            cal.setTime(DateUtils.parse(updated, DateUtils.dateTimeFormat));
            lastMessageTime = cal.getTimeInMillis();
        }
        return res;
    }


    @Override
    public int compareTo(OtherUser other) {
        // Ascending order by newMessageCount; for example, 3 compared with 5 gives -2, so the user
        // with fewer new messages sorts first.
        return newMessageCount - other.newMessageCount;
    }

    public boolean isNotActive() {
        // True only when notActive is exactly 1, which is how updateFromJson encodes "not_active".
        return notActive == 1;
    }
}
