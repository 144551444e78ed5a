/*
 * Copies a Video's stored fields between the object and a SQLite row in three ways: binding a
 * prepared statement by parameter index, filling ContentValues keyed by column name, and reading a
 * Cursor row back into the object. Each method first hands the model to superModelFiller when one
 * is set, so a parent class's columns are handled before Video's own. The user and otherUser
 * references are stored either as a serialized value or as the referenced row's id, chosen by
 * ModelHelper.isSerializable. Every column name used here has to match the @Column names declared
 * on Video exactly.
 */
package com.dalsavel.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.internal.ModelFiller;
import com.activeandroid.sebbia.internal.ModelHelper;
import com.dalsavel.data.user.OtherUser;
import com.dalsavel.data.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Video$$ActiveAndroidModelFiller
  extends ModelFiller
{
  public Video$$ActiveAndroidModelFiller() {}
  
  @Override
  public void bindStatement(Model paramModel, SQLiteStatement paramSQLiteStatement, Map<String, Integer> paramMap)
  {
    // Delegating first lets a parent filler write its columns into the same statement; with no
    // parent filler this step is skipped.
    ModelFiller localModelFiller = superModelFiller;
    if (localModelFiller != null) {
      localModelFiller.bindStatement(paramModel, paramSQLiteStatement, paramMap);
    }
    Video video = (Video)paramModel;
    // SQLite has no boolean type, so the flag is stored as 1 or 0.
    paramSQLiteStatement.bindLong(paramMap.get("isProfilePhoto").intValue(), video.profilePhoto ? 1L : 0L);
    // A null string is left unbound here, whereas fillContentValues writes an explicit null for
    // the same case.
    if (video.previewUrl != null) {
      paramSQLiteStatement.bindString(paramMap.get("videoPreviewURL").intValue(), video.previewUrl.toString());
    }
    if (video.user != null) {
      // The reference is stored either as a serialized form or as the referenced User's getId()
      // value, which acts as a foreign key.
      if (ModelHelper.isSerializable(User.class)) {
        ModelHelper.setSerializable(paramSQLiteStatement, paramMap, User.class, video.user, "user");
      } else {
        paramSQLiteStatement.bindLong(paramMap.get("user").intValue(), video.user.getId());
      }
    }
    // The "id" column holds videoId, separate from the table's own "_id" key declared on Video.
    paramSQLiteStatement.bindLong(paramMap.get("id").intValue(), video.videoId);
    if (video.otherUser != null) {
      if (ModelHelper.isSerializable(OtherUser.class)) {
        ModelHelper.setSerializable(paramSQLiteStatement, paramMap, OtherUser.class, video.otherUser, "otherUser");
      } else {
        paramSQLiteStatement.bindLong(paramMap.get("otherUser").intValue(), video.otherUser.getId());
      }
    }
    if (video.streamUrl != null) {
      paramSQLiteStatement.bindString(paramMap.get("videoStreamURL").intValue(), video.streamUrl.toString());
    }
  }
  
  @Override
  public void fillContentValues(Model paramModel, ContentValues paramContentValues)
  {
    ModelFiller localModelFiller = superModelFiller;
    if (localModelFiller != null) {
      localModelFiller.fillContentValues(paramModel, paramContentValues);
    }
    Video video = (Video)paramModel;
    // The boolean is boxed into ContentValues, and the storage layer decides how it is written to
    // the column.
    paramContentValues.put("isProfilePhoto", Boolean.valueOf(video.profilePhoto));
    if (video.previewUrl != null) {
      paramContentValues.put("videoPreviewURL", video.previewUrl.toString());
    } else {
      // putNull keeps the key present with a null value, so the column is set to NULL instead of
      // being left out.
      paramContentValues.putNull("videoPreviewURL");
    }
    if (video.user != null) {
      if (ModelHelper.isSerializable(User.class)) {
        ModelHelper.setSerializable(paramContentValues, User.class, video.user, "user");
      } else {
        paramContentValues.put("user", video.user.getId());
      }
    } else {
      paramContentValues.putNull("user");
    }
    paramContentValues.put("id", Integer.valueOf(video.videoId));
    if (video.otherUser != null) {
      if (ModelHelper.isSerializable(OtherUser.class)) {
        ModelHelper.setSerializable(paramContentValues, OtherUser.class, video.otherUser, "otherUser");
      } else {
        paramContentValues.put("otherUser", video.otherUser.getId());
      }
    } else {
      paramContentValues.putNull("otherUser");
    }
    if (video.streamUrl != null) {
      paramContentValues.put("videoStreamURL", video.streamUrl.toString());
    } else {
      paramContentValues.putNull("videoStreamURL");
    }
  }
  
  @Override
  public void loadFromCursor(Model paramModel, Cursor paramCursor)
  {
    ModelFiller localModelFiller = superModelFiller;
    if (localModelFiller != null) {
      localModelFiller.loadFromCursor(paramModel, paramCursor);
    }
    Video video = (Video)paramModel;
    // Each column's position is found by name through indexOf, so the order of columns in the
    // query does not matter.
    List localList = new ArrayList(Arrays.asList(paramCursor.getColumnNames()));
    // Any nonzero stored value reads back as true, so a row written as 1 restores profilePhoto as
    // true.
    video.profilePhoto = (paramCursor.getInt(localList.indexOf("isProfilePhoto")) != 0);
    video.previewUrl = paramCursor.getString(localList.indexOf("videoPreviewURL"));
    if (ModelHelper.isSerializable(User.class)) {
      video.user = ((User)ModelHelper.getSerializable(paramCursor, User.class, localList.indexOf("user")));
    } else {
      // When not serializable, getModel resolves the stored id back into a User object.
      video.user = ((User)ModelHelper.getModel(paramCursor, User.class, localList.indexOf("user")));
    }
    video.videoId = paramCursor.getInt(localList.indexOf("id"));
    if (ModelHelper.isSerializable(OtherUser.class)) {
      video.otherUser = ((OtherUser)ModelHelper.getSerializable(paramCursor, OtherUser.class, localList.indexOf("otherUser")));
    } else {
      video.otherUser = ((OtherUser)ModelHelper.getModel(paramCursor, OtherUser.class, localList.indexOf("otherUser")));
    }
    video.streamUrl = paramCursor.getString(localList.indexOf("videoStreamURL"));
  }
}
