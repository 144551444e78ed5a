/*
 * Copies an OtherUser's stored fields between the object and a SQLite row: binding a prepared
 * statement by parameter index, filling ContentValues keyed by column name, and reading a Cursor
 * row back. Each method first passes the model to superModelFiller when one is set, so columns
 * declared on parent classes are handled before these. Several column names differ from their
 * field names ("deleted" holds notActive, "isDeleted" holds deleted, "usrLike" holds userLike,
 * "userLanguage" holds language). The spellings must match the @Column names on OtherUser
 * character for character, including "hasContactEstabilished".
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

public class OtherUser$$ActiveAndroidModelFiller
  extends ModelFiller
{
  public OtherUser$$ActiveAndroidModelFiller() {}
  
  @Override
  public void bindStatement(Model paramModel, SQLiteStatement paramSQLiteStatement, Map<String, Integer> paramMap)
  {
    // The parent filler binds its own columns into the same statement before this class adds its
    // columns.
    ModelFiller localModelFiller = superModelFiller;
    if (localModelFiller != null) {
      localModelFiller.bindStatement(paramModel, paramSQLiteStatement, paramMap);
    }
    OtherUser user = (OtherUser)paramModel;
    // The "deleted" column is filled from the int notActive, bound as is with no 1/0 conversion;
    // the boolean deleted field goes to "isDeleted".
    paramSQLiteStatement.bindLong(paramMap.get("deleted").intValue(), user.notActive);
    // Booleans are bound as 1 or 0 because SQLite has no boolean type.
    paramSQLiteStatement.bindLong(paramMap.get("isFavourite").intValue(), user.favourite ? 1L : 0L);
    // Null strings are left unbound in this method, whereas fillContentValues writes an explicit
    // null for them.
    if (user.ownLike != null) {
      paramSQLiteStatement.bindString(paramMap.get("ownLike").intValue(), user.ownLike.toString());
    }
    paramSQLiteStatement.bindLong(paramMap.get("compatibilityIntelligent").intValue(), user.compatibilityIntelligent);
    paramSQLiteStatement.bindLong(paramMap.get("isVideoCallsEnabled").intValue(), user.videoCallsEnabled ? 1L : 0L);
    paramSQLiteStatement.bindLong(paramMap.get("usrLike").intValue(), user.userLike);
    paramSQLiteStatement.bindLong(paramMap.get("hasContactEstabilished").intValue(), user.hasContactEstablished ? 1L : 0L);
    if (user.language != null) {
      paramSQLiteStatement.bindString(paramMap.get("userLanguage").intValue(), user.language.toString());
    }
    if (user.lastMessage != null) {
      paramSQLiteStatement.bindString(paramMap.get("lastMessage").intValue(), user.lastMessage.toString());
    }
    paramSQLiteStatement.bindLong(paramMap.get("inMessageCount").intValue(), user.inMessageCount);
    // lastMessageTime is a long held in milliseconds, so it is bound at full width.
    paramSQLiteStatement.bindLong(paramMap.get("lastMessageTime").intValue(), user.lastMessageTime);
    paramSQLiteStatement.bindLong(paramMap.get("outMessageCount").intValue(), user.outMessageCount);
    paramSQLiteStatement.bindLong(paramMap.get("isBlocked").intValue(), user.blocked ? 1L : 0L);
    paramSQLiteStatement.bindLong(paramMap.get("compatibilityCharacter").intValue(), user.compatibilityCharacter);
    paramSQLiteStatement.bindLong(paramMap.get("lastMessageType").intValue(), user.lastMessageType);
    // This is where the boolean deleted field is written, under the "isDeleted" column name.
    paramSQLiteStatement.bindLong(paramMap.get("isDeleted").intValue(), user.deleted ? 1L : 0L);
    paramSQLiteStatement.bindLong(paramMap.get("privatePhotoStatus").intValue(), user.privatePhotoStatus);
    paramSQLiteStatement.bindLong(paramMap.get("compatibilitySexuality").intValue(), user.compatibilitySexuality);
    paramSQLiteStatement.bindLong(paramMap.get("compatibilityEmotional").intValue(), user.compatibilityEmotional);
  }
  
  @Override
  public void fillContentValues(Model paramModel, ContentValues paramContentValues)
  {
    ModelFiller localModelFiller = superModelFiller;
    if (localModelFiller != null) {
      localModelFiller.fillContentValues(paramModel, paramContentValues);
    }
    OtherUser user = (OtherUser)paramModel;
    // notActive is stored as an int under "deleted", matching how bindStatement writes it.
    paramContentValues.put("deleted", Integer.valueOf(user.notActive));
    paramContentValues.put("isFavourite", Boolean.valueOf(user.favourite));
    if (user.ownLike != null) {
      paramContentValues.put("ownLike", user.ownLike.toString());
    } else {
      // Writing putNull keeps the key present, so the column is set to NULL and not left out of
      // the values.
      paramContentValues.putNull("ownLike");
    }
    paramContentValues.put("compatibilityIntelligent", Integer.valueOf(user.compatibilityIntelligent));
    paramContentValues.put("isVideoCallsEnabled", Boolean.valueOf(user.videoCallsEnabled));
    paramContentValues.put("usrLike", Integer.valueOf(user.userLike));
    paramContentValues.put("hasContactEstabilished", Boolean.valueOf(user.hasContactEstablished));
    if (user.language != null) {
      paramContentValues.put("userLanguage", user.language.toString());
    } else {
      paramContentValues.putNull("userLanguage");
    }
    if (user.lastMessage != null) {
      paramContentValues.put("lastMessage", user.lastMessage.toString());
    } else {
      paramContentValues.putNull("lastMessage");
    }
    paramContentValues.put("inMessageCount", Integer.valueOf(user.inMessageCount));
    // Long is used so that millisecond timestamps are not truncated to int.
    paramContentValues.put("lastMessageTime", Long.valueOf(user.lastMessageTime));
    paramContentValues.put("outMessageCount", Integer.valueOf(user.outMessageCount));
    paramContentValues.put("isBlocked", Boolean.valueOf(user.blocked));
    paramContentValues.put("compatibilityCharacter", Integer.valueOf(user.compatibilityCharacter));
    paramContentValues.put("lastMessageType", Integer.valueOf(user.lastMessageType));
    paramContentValues.put("isDeleted", Boolean.valueOf(user.deleted));
    paramContentValues.put("privatePhotoStatus", Integer.valueOf(user.privatePhotoStatus));
    paramContentValues.put("compatibilitySexuality", Integer.valueOf(user.compatibilitySexuality));
    paramContentValues.put("compatibilityEmotional", Integer.valueOf(user.compatibilityEmotional));
  }
  
  @Override
  public void loadFromCursor(Model paramModel, Cursor paramCursor)
  {
    ModelFiller localModelFiller = superModelFiller;
    if (localModelFiller != null) {
      localModelFiller.loadFromCursor(paramModel, paramCursor);
    }
    OtherUser user = (OtherUser)paramModel;
    // Columns are found by name through indexOf, so the order in which fields are read does not
    // depend on the query's column order.
    List localList = new ArrayList(Arrays.asList(paramCursor.getColumnNames()));
    user.notActive = paramCursor.getInt(localList.indexOf("deleted"));
    // One flag is reused for every boolean column, and both branches assign it before each use, so
    // no value carries over from the previous column.
    boolean bool;
    if (paramCursor.getInt(localList.indexOf("isFavourite")) != 0) {
      bool = true;
    } else {
      bool = false;
    }
    user.favourite = bool;
    // Strings that were stored as NULL come back as null here, replacing any field default such as
    // "false" or "".
    user.ownLike = paramCursor.getString(localList.indexOf("ownLike"));
    user.compatibilityIntelligent = paramCursor.getInt(localList.indexOf("compatibilityIntelligent"));
    if (paramCursor.getInt(localList.indexOf("isVideoCallsEnabled")) != 0) {
      bool = true;
    } else {
      bool = false;
    }
    user.videoCallsEnabled = bool;
    user.userLike = paramCursor.getInt(localList.indexOf("usrLike"));
    if (paramCursor.getInt(localList.indexOf("hasContactEstabilished")) != 0) {
      bool = true;
    } else {
      bool = false;
    }
    user.hasContactEstablished = bool;
    user.language = paramCursor.getString(localList.indexOf("userLanguage"));
    user.lastMessage = paramCursor.getString(localList.indexOf("lastMessage"));
    user.inMessageCount = paramCursor.getInt(localList.indexOf("inMessageCount"));
    // Read with getLong to match the long millisecond value written by bindStatement.
    user.lastMessageTime = paramCursor.getLong(localList.indexOf("lastMessageTime"));
    user.outMessageCount = paramCursor.getInt(localList.indexOf("outMessageCount"));
    if (paramCursor.getInt(localList.indexOf("isBlocked")) != 0) {
      bool = true;
    } else {
      bool = false;
    }
    user.blocked = bool;
    user.compatibilityCharacter = paramCursor.getInt(localList.indexOf("compatibilityCharacter"));
    user.lastMessageType = paramCursor.getInt(localList.indexOf("lastMessageType"));
    // Restores the boolean deleted field from "isDeleted", not from the "deleted" column, which
    // was already read into notActive.
    if (paramCursor.getInt(localList.indexOf("isDeleted")) != 0) {
      bool = true;
    } else {
      bool = false;
    }
    user.deleted = bool;
    user.privatePhotoStatus = paramCursor.getInt(localList.indexOf("privatePhotoStatus"));
    user.compatibilitySexuality = paramCursor.getInt(localList.indexOf("compatibilitySexuality"));
    user.compatibilityEmotional = paramCursor.getInt(localList.indexOf("compatibilityEmotional"));
  }
}
