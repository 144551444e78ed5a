/*
 * A persisted user record (table `user`, id column `_id`) adding counters, wallet amounts,
 * notification flags and paid-status expiry on top of `AbstractUser`. `updateFromJson` fills these
 * fields from a server response while raising the `updating` flag. `saveMedia` writes the row
 * before the parent's media step. `isEliteActive` compares the stored expiry with the current UTC
 * time and copies the result into `isStar`. Only fields with `@Column` reach the database;
 * `splits`, `skipPurchaseCheck` and `updating` exist in memory only.
 */
package com.dalsavel.data.user;

import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.dalsavel.app.ChocoApplication;

import java.util.Date;

import api.ApiResult;

import org.json.JSONObject;

@Table(id = "_id", name = "user")
public class User extends AbstractUser {

    @Column(name = "positionOnSite")
    public long positionOnSite;

    @Column(name = "position_in_city")
    public long positionInCity;
    @Column(name = "balance")
    public int balance;
    @Column(name = "unblursLeft")
    public int unblursLeft;
    @Column(name = "compatibilityCheckLeft")
    public int compatibilityCheckLeft;
    @Column(name = "isLiveUser")
    public boolean isLiveUser;

    /**
     * Not a column, so it is empty after loading from the database until `updateFromJson` sets it
     * again.
     */
    public String splits;

    @Column(name = "newMessagesCount")
    public int newMessagesCount;
    @Column(name = "lookTotalCount")
    public int lookTotalCount;
    @Column(name = "lookPerTodayCount")
    public int lookPerTodayCount;
    @Column(name = "lookPerWeekCount")
    public int lookPerWeekCount;
    @Column(name = "lookPerMonthCount")
    public int lookPerMonthCount;
    @Column(name = "newLikesCount")
    public int newLikesCount;
    @Column(name = "iLikeCount")
    public int iLikeCount;
    @Column(name = "likedMeCount")
    public int likedMeCount;
    @Column(name = "matchesLikesCount")
    public int matchesLikesCount;
    @Column(name = "newMatchesLikesCount")
    public int newMatchesLikesCount;
    @Column(name = "pushReceiveStartTime")
    public int pushReceiveStartTime;
    @Column(name = "pushReceiveEndTime")
    public int pushReceiveEndTime;
    @Column(name = "pushNotifyFlags")
    public int pushNotifyFlags;
    @Column(name = "pushSoundFlags")
    public int pushSoundFlags;
    @Column(name = "emailNotifyFlags")
    public int emailNotifyFlags;
    @Column(name = "emailSubscribeFlags")
    public int emailSubscribeFlags;
    @Column(name = "greetingSettingsFlags")
    public int greetingSettingsFlags;
    @Column(name = "eliteExpireTime")
    public long eliteExpireTime;
    @Column(name = "dailyRewardConsistentAuthCounter")
    public int dailyRewardConsistentAuthCounter;
    @Column(name = "dailyRewardConsistentRewardCounter")
    public int dailyRewardConsistentRewardCounter;
    @Column(name = "dailyGiftTodayrewardAvailable")
    public boolean dailyGiftTodayrewardAvailable;
    @Column(name = "promoPackageIsAvailable")
    public boolean promoPackageIsAvailable;

    /**
     * This default only applies to a freshly constructed object; a loaded row overwrites it with
     * the stored value.
     */
    @Column(name = "isVideoCallEnabledFlag")
    public boolean isVideoCallEnabledFlag = true;
    @Column(name = "isInvisible")
    public boolean isInvisible = false;
    @Column(name = "searchBlockIsChanged")
    public boolean searchBlockIsChanged = false;
    @Column(name = "mainBlockIsChanged")
    public boolean mainBlockIsChanged = false;
    @Column(name = "settingsBlockIsChanged")
    public boolean settingsBlockIsChanged = false;

    // Not stored: purchases are checked with the server unless this is set
    public boolean skipPurchaseCheck = false;
    // True while updateFromJson runs
    private volatile boolean updating = false;

    /**
     * Reads the volatile flag without taking the object lock, so another thread can poll it while
     * the synchronized `updateFromJson` holds the lock.
     */
    public boolean isUpdating() {
        return updating;
    }

    /**
     * Values below 100000 print as plain digits (99999 gives "99999", negatives print as-is),
     * exactly 100000 gives "100K", and anything larger, such as 100001, gives "100K+".
     */
    public static String formatCount(int countInt) {
        if (countInt < 100000) {
            return String.valueOf(countInt);
        }

        if (countInt == 100000) {
            return "100K";
        }
        return "100K+";
    }

    @Override
    public synchronized void saveMedia() {
        // The row is saved before the parent's media save runs, inside the same lock.
        save();
        super.saveMedia();
    }

    @Override
    public synchronized ApiResult updateFromJson(JSONObject data) {
        // Set before the parent update so `isUpdating` reports true for the whole method,
        // including the parent's part.
        updating = true;
        ApiResult r = super.updateFromJson(data);
        // Counters come from the top-level object, before `data` may be replaced by its `user`
        // child below. Each `opt` call falls back to the current value, so a missing key leaves
        // that counter unchanged.
        JSONObject countersObj = data.optJSONObject("counters");
        if (countersObj != null) {
            dailyRewardConsistentAuthCounter = countersObj.optInt("consistent_auth_counter", dailyRewardConsistentAuthCounter);
            dailyRewardConsistentRewardCounter = countersObj.optInt("consistent_reward_counter", dailyRewardConsistentRewardCounter);
            dailyGiftTodayrewardAvailable = countersObj.optBoolean("consistent_credits_reward_available", dailyGiftTodayrewardAvailable);
            compatibilityCheckLeft = countersObj.optInt("compatibility_wallet", compatibilityCheckLeft);
            unblursLeft = countersObj.optInt("deblur_wallet", unblursLeft);
        }

        // When a `user` object is present, the remaining fields are read from it; otherwise they
        // are read from the top-level object.
        if (data.has("user")) {
            JSONObject userObj = data.optJSONObject("user");
            if (userObj != null) {
                data = userObj;
            }
        }

        // `eliteExpireTime` changes only when parsing returns a Date, so a missing or unparsable
        // timestamp keeps the old expiry.
        Date paidTillDate = ChocoApplication.parseDateTime(data.optString("paid_till_ts", null));
        if (paidTillDate != null) {
            eliteExpireTime = paidTillDate.getTime();
        }
        balance = data.optInt("credits", balance);

        // A missing `pm_ever` or a value of 0 makes the promo package available; any other
        // integer, such as 1, makes it unavailable.
        promoPackageIsAvailable = data.optInt("pm_ever", 0) == 0;

        // `optString` without a fallback returns "" for a missing key, so unlike the fields above,
        // `splits` is overwritten rather than kept.
        splits = data.optString("splits");

        updating = false;
        return r;
    }

    /**
     * Compares epoch milliseconds, so the default expiry of 0 counts as inactive. Calling this
     * also writes `isStar` as a side effect.
     */
    public boolean isEliteActive() {
        long curTimeMills = ChocoApplication.getUtcTimeMillis();
        boolean isActive = eliteExpireTime > curTimeMills;
        isStar = isActive;
        return isActive;
    }

    public String getFormattedBalance() {
        return formatCount(balance);
    }

    @Override
    public String toString() {
        // Shows only the uid, so two users with the same uid print identically.
        return "uid: " + uid;
    }
}
