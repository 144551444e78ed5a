/*
 * Copies the persisted columns of a `User` between the object and SQLite in three directions:
 * binding a prepared statement, filling a `ContentValues` map, and reading a `Cursor` row back
 * into the fields. Each method first hands the model to `superModelFiller` when one is set, so
 * inherited columns are handled before the ones listed here. All three methods cover the same 33
 * columns, and each key must match the name in the field's `@Column` annotation. Booleans are
 * written as integers and read back as true for any nonzero value.
 */
package com.dalsavel.data.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.internal.ModelFiller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class User$$ActiveAndroidModelFiller extends ModelFiller {
    @Override
    public void bindStatement(Model model, SQLiteStatement statement, Map<String, Integer> columnsMap) {
        // The parent filler binds the inherited columns into the same statement; skipping it would
        // leave those parameters unbound.
        if (superModelFiller != null) {
            superModelFiller.bindStatement(model, statement, columnsMap);
        }

        // The cast assumes the caller passes a `User`; any other model type throws
        // `ClassCastException` here.
        com.dalsavel.data.user.User others = (com.dalsavel.data.user.User) model;

        // `columnsMap.get` returns an `Integer` that is unboxed to the `int` parameter index, so a
        // column name missing from the map throws `NullPointerException` instead of binding. The
        // int fields widen to long.
        statement.bindLong(columnsMap.get("pushReceiveStartTime"), others.pushReceiveStartTime);
        statement.bindLong(columnsMap.get("iLikeCount"), others.iLikeCount);
        statement.bindLong(columnsMap.get("dailyRewardConsistentRewardCounter"), others.dailyRewardConsistentRewardCounter);
        statement.bindLong(columnsMap.get("pushReceiveEndTime"), others.pushReceiveEndTime);
        statement.bindLong(columnsMap.get("greetingSettingsFlags"), others.greetingSettingsFlags);
        // `bindLong` has no boolean form, so true is bound as 1 and false as 0; `loadFromCursor`
        // reverses this with a nonzero test.
        statement.bindLong(columnsMap.get("isLiveUser"), others.isLiveUser ? 1 : 0);
        statement.bindLong(columnsMap.get("newMessagesCount"), others.newMessagesCount);
        statement.bindLong(columnsMap.get("pushSoundFlags"), others.pushSoundFlags);
        statement.bindLong(columnsMap.get("newMatchesLikesCount"), others.newMatchesLikesCount);
        statement.bindLong(columnsMap.get("emailNotifyFlags"), others.emailNotifyFlags);
        statement.bindLong(columnsMap.get("emailSubscribeFlags"), others.emailSubscribeFlags);
        statement.bindLong(columnsMap.get("likedMeCount"), others.likedMeCount);
        // The field `positionInCity` is stored under the column `position_in_city`, the one key
        // here that differs from its field name.
        statement.bindLong(columnsMap.get("position_in_city"), others.positionInCity);
        statement.bindLong(columnsMap.get("lookTotalCount"), others.lookTotalCount);
        statement.bindLong(columnsMap.get("dailyGiftTodayrewardAvailable"), others.dailyGiftTodayrewardAvailable ? 1 : 0);
        statement.bindLong(columnsMap.get("compatibilityCheckLeft"), others.compatibilityCheckLeft);
        statement.bindLong(columnsMap.get("pushNotifyFlags"), others.pushNotifyFlags);
        statement.bindLong(columnsMap.get("unblursLeft"), others.unblursLeft);
        statement.bindLong(columnsMap.get("lookPerTodayCount"), others.lookPerTodayCount);
        statement.bindLong(columnsMap.get("lookPerMonthCount"), others.lookPerMonthCount);
        statement.bindLong(columnsMap.get("settingsBlockIsChanged"), others.settingsBlockIsChanged ? 1 : 0);
        statement.bindLong(columnsMap.get("dailyRewardConsistentAuthCounter"), others.dailyRewardConsistentAuthCounter);
        // `eliteExpireTime` is a long millisecond value and is bound without narrowing.
        statement.bindLong(columnsMap.get("eliteExpireTime"), others.eliteExpireTime);
        statement.bindLong(columnsMap.get("lookPerWeekCount"), others.lookPerWeekCount);
        statement.bindLong(columnsMap.get("searchBlockIsChanged"), others.searchBlockIsChanged ? 1 : 0);
        statement.bindLong(columnsMap.get("isInvisible"), others.isInvisible ? 1 : 0);
        statement.bindLong(columnsMap.get("balance"), others.balance);
        statement.bindLong(columnsMap.get("newLikesCount"), others.newLikesCount);
        statement.bindLong(columnsMap.get("isVideoCallEnabledFlag"), others.isVideoCallEnabledFlag ? 1 : 0);
        statement.bindLong(columnsMap.get("promoPackageIsAvailable"), others.promoPackageIsAvailable ? 1 : 0);
        statement.bindLong(columnsMap.get("positionOnSite"), others.positionOnSite);
        statement.bindLong(columnsMap.get("matchesLikesCount"), others.matchesLikesCount);
        statement.bindLong(columnsMap.get("mainBlockIsChanged"), others.mainBlockIsChanged ? 1 : 0);
    }

    @Override
    public void fillContentValues(Model model, ContentValues values) {
        // As in `bindStatement`, inherited columns are put into the same map first, so keys
        // written below override any equal keys from the parent.
        if (superModelFiller != null) {
            superModelFiller.fillContentValues(model, values);
        }

        // Same cast precondition as in `bindStatement`.
        com.dalsavel.data.user.User others = (com.dalsavel.data.user.User) model;

        // `ContentValues.put` picks its overload from the field's static type, so ints go in as
        // Integer, longs as Long and booleans as Boolean objects, unlike `bindStatement`, which
        // converts booleans to 0 or 1 itself.
        values.put("pushReceiveStartTime", others.pushReceiveStartTime);
        values.put("iLikeCount", others.iLikeCount);
        values.put("dailyRewardConsistentRewardCounter", others.dailyRewardConsistentRewardCounter);
        values.put("pushReceiveEndTime", others.pushReceiveEndTime);
        values.put("greetingSettingsFlags", others.greetingSettingsFlags);
        values.put("isLiveUser", others.isLiveUser);
        values.put("newMessagesCount", others.newMessagesCount);
        values.put("pushSoundFlags", others.pushSoundFlags);
        values.put("newMatchesLikesCount", others.newMatchesLikesCount);
        values.put("emailNotifyFlags", others.emailNotifyFlags);
        values.put("emailSubscribeFlags", others.emailSubscribeFlags);
        values.put("likedMeCount", others.likedMeCount);
        // Uses the column name `position_in_city`, not the field name, matching the key in
        // `bindStatement`.
        values.put("position_in_city", others.positionInCity);
        values.put("lookTotalCount", others.lookTotalCount);
        values.put("dailyGiftTodayrewardAvailable", others.dailyGiftTodayrewardAvailable);
        values.put("compatibilityCheckLeft", others.compatibilityCheckLeft);
        values.put("pushNotifyFlags", others.pushNotifyFlags);
        values.put("unblursLeft", others.unblursLeft);
        values.put("lookPerTodayCount", others.lookPerTodayCount);
        values.put("lookPerMonthCount", others.lookPerMonthCount);
        values.put("settingsBlockIsChanged", others.settingsBlockIsChanged);
        values.put("dailyRewardConsistentAuthCounter", others.dailyRewardConsistentAuthCounter);
        values.put("eliteExpireTime", others.eliteExpireTime);
        values.put("lookPerWeekCount", others.lookPerWeekCount);
        values.put("searchBlockIsChanged", others.searchBlockIsChanged);
        values.put("isInvisible", others.isInvisible);
        values.put("balance", others.balance);
        values.put("newLikesCount", others.newLikesCount);
        values.put("isVideoCallEnabledFlag", others.isVideoCallEnabledFlag);
        values.put("promoPackageIsAvailable", others.promoPackageIsAvailable);
        values.put("positionOnSite", others.positionOnSite);
        values.put("matchesLikesCount", others.matchesLikesCount);
        values.put("mainBlockIsChanged", others.mainBlockIsChanged);
    }

    @Override
    public void loadFromCursor(Model model, Cursor cursor) {
        // The parent filler reads the inherited columns from the same cursor row before the fields
        // below are set.
        if (superModelFiller != null) {
            superModelFiller.loadFromCursor(model, cursor);
        }

        // Column indices are looked up by name rather than by position, so the query may return
        // columns in any order; each `indexOf` is a linear scan and yields -1 for a name the
        // cursor lacks, which is passed to the cursor unchanged.
        List<String> columnsList = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
        // Same cast precondition as the other two methods.
        com.dalsavel.data.user.User others = (com.dalsavel.data.user.User) model;

        // `getInt` matches the `int` declaration of this field; all values were written from int
        // fields, so they fit without truncation.
        others.pushReceiveStartTime = cursor.getInt(columnsList.indexOf("pushReceiveStartTime"));
        others.iLikeCount = cursor.getInt(columnsList.indexOf("iLikeCount"));
        others.dailyRewardConsistentRewardCounter = cursor.getInt(columnsList.indexOf("dailyRewardConsistentRewardCounter"));
        others.pushReceiveEndTime = cursor.getInt(columnsList.indexOf("pushReceiveEndTime"));
        others.greetingSettingsFlags = cursor.getInt(columnsList.indexOf("greetingSettingsFlags"));
        // Any nonzero stored value becomes true: 1 gives true, 0 gives false.
        others.isLiveUser = cursor.getInt(columnsList.indexOf("isLiveUser")) != 0;
        others.newMessagesCount = cursor.getInt(columnsList.indexOf("newMessagesCount"));
        others.pushSoundFlags = cursor.getInt(columnsList.indexOf("pushSoundFlags"));
        others.newMatchesLikesCount = cursor.getInt(columnsList.indexOf("newMatchesLikesCount"));
        others.emailNotifyFlags = cursor.getInt(columnsList.indexOf("emailNotifyFlags"));
        others.emailSubscribeFlags = cursor.getInt(columnsList.indexOf("emailSubscribeFlags"));
        others.likedMeCount = cursor.getInt(columnsList.indexOf("likedMeCount"));
        // The three long fields (`positionInCity`, `eliteExpireTime`, `positionOnSite`) are read
        // with `getLong`; `getInt` would cut off values above the int range.
        others.positionInCity = cursor.getLong(columnsList.indexOf("position_in_city"));
        others.lookTotalCount = cursor.getInt(columnsList.indexOf("lookTotalCount"));
        others.dailyGiftTodayrewardAvailable = cursor.getInt(columnsList.indexOf("dailyGiftTodayrewardAvailable")) != 0;
        others.compatibilityCheckLeft = cursor.getInt(columnsList.indexOf("compatibilityCheckLeft"));
        others.pushNotifyFlags = cursor.getInt(columnsList.indexOf("pushNotifyFlags"));
        others.unblursLeft = cursor.getInt(columnsList.indexOf("unblursLeft"));
        others.lookPerTodayCount = cursor.getInt(columnsList.indexOf("lookPerTodayCount"));
        others.lookPerMonthCount = cursor.getInt(columnsList.indexOf("lookPerMonthCount"));
        others.settingsBlockIsChanged = cursor.getInt(columnsList.indexOf("settingsBlockIsChanged")) != 0;
        others.dailyRewardConsistentAuthCounter = cursor.getInt(columnsList.indexOf("dailyRewardConsistentAuthCounter"));
        // An expiry in epoch milliseconds exceeds the int range, so `getLong` is required here to
        // keep the value intact.
        others.eliteExpireTime = cursor.getLong(columnsList.indexOf("eliteExpireTime"));
        others.lookPerWeekCount = cursor.getInt(columnsList.indexOf("lookPerWeekCount"));
        others.searchBlockIsChanged = cursor.getInt(columnsList.indexOf("searchBlockIsChanged")) != 0;
        others.isInvisible = cursor.getInt(columnsList.indexOf("isInvisible")) != 0;
        others.balance = cursor.getInt(columnsList.indexOf("balance"));
        others.newLikesCount = cursor.getInt(columnsList.indexOf("newLikesCount"));
        others.isVideoCallEnabledFlag = cursor.getInt(columnsList.indexOf("isVideoCallEnabledFlag")) != 0;
        others.promoPackageIsAvailable = cursor.getInt(columnsList.indexOf("promoPackageIsAvailable")) != 0;
        others.positionOnSite = cursor.getLong(columnsList.indexOf("positionOnSite"));
        others.matchesLikesCount = cursor.getInt(columnsList.indexOf("matchesLikesCount"));
        others.mainBlockIsChanged = cursor.getInt(columnsList.indexOf("mainBlockIsChanged")) != 0;
    }
}
