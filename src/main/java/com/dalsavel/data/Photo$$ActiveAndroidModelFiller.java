/*
 * Copies the persisted Photo fields between the model and SQLite for ActiveAndroid along three
 * paths: into a prepared statement by column position, into a ContentValues map by column name,
 * and back from a cursor row. On each path, any superModelFiller runs first. The user and
 * otherUser links each go in as a serialized value or as the linked row's id, depending on
 * ModelHelper.isSerializable for their class, and are read back the same way.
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

public class Photo$$ActiveAndroidModelFiller extends ModelFiller {

	/**
	 * columnMap must hold each column name used here, because its Integer position is unboxed.
	 * Null links and strings are not bound at all, while fillContentValues writes explicit nulls
	 * for them.
	 */
	public void bindStatement(Model entity, SQLiteStatement statement, Map<String, Integer> columnMap) {
		if (superModelFiller != null) {
			superModelFiller.bindStatement(entity, statement, columnMap);
		}
		Photo model = (Photo) entity;
		statement.bindLong(columnMap.get("isHidden"), (model.isHidden) ? 1 : 0);

		// photoId goes to the column named id, which is separate from the table's _id row key.
		// Likewise, url is stored as mUrl and hiddenUrl as hiddenURL.
		statement.bindLong(columnMap.get("id"), model.photoId);

		if (model.user != null) {
			if (ModelHelper.isSerializable(User.class)) {
				ModelHelper.setSerializable(statement, columnMap, User.class, model.user, "user");
			} else {
				statement.bindLong(columnMap.get("user"), model.user.getId());
			}
		}

		if (model.hiddenUrl != null) {
			statement.bindString(columnMap.get("hiddenURL"), model.hiddenUrl.toString());
		}

		statement.bindLong(columnMap.get("isModerated"), (model.isModerated) ? 1 : 0);

		if (model.otherUser != null) {
			if (ModelHelper.isSerializable(OtherUser.class)) {
				ModelHelper.setSerializable(statement, columnMap, OtherUser.class, model.otherUser, "otherUser");
			} else {
				statement.bindLong(columnMap.get("otherUser"), model.otherUser.getId());
			}
		}

		if (model.url != null) {
			statement.bindString(columnMap.get("mUrl"), model.url.toString());
		}
	}

	/**
	 * Each field gets an entry, with null ones set through putNull, so the map covers every column
	 * this filler handles.
	 */
	@SuppressWarnings("unchecked")
	public void fillContentValues(Model entity, ContentValues values) {
		if (superModelFiller != null) {
			superModelFiller.fillContentValues(entity, values);
		}
		Photo model = (Photo) entity;
		values.put("isHidden", model.isHidden);

		values.put("id", model.photoId);

		if (model.user != null) {
			if (ModelHelper.isSerializable(User.class)) {
				ModelHelper.setSerializable(values, User.class, model.user, "user");
			} else {
				values.put("user", model.user.getId());
			}
		} else {
			values.putNull("user");
		}

		if (model.hiddenUrl != null) {
			values.put("hiddenURL", model.hiddenUrl.toString());
		} else {
			values.putNull("hiddenURL");
		}

		values.put("isModerated", model.isModerated);

		if (model.otherUser != null) {
			if (ModelHelper.isSerializable(OtherUser.class)) {
				ModelHelper.setSerializable(values, OtherUser.class, model.otherUser, "otherUser");
			} else {
				values.put("otherUser", model.otherUser.getId());
			}
		} else {
			values.putNull("otherUser");
		}

		if (model.url != null) {
			values.put("mUrl", model.url.toString());
		} else {
			values.putNull("mUrl");
		}
	}

	/**
	 * Columns are located by name in the cursor's column list, so the query must include each of
	 * them. Booleans come back true for any nonzero value.
	 */
	@SuppressWarnings("unchecked")
	public void loadFromCursor(Model entity, Cursor cursor) {
		if (superModelFiller != null) {
			superModelFiller.loadFromCursor(entity, cursor);
		}
		List<String> columnsList = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));

		Photo model = (Photo) entity;
		model.isHidden = cursor.getInt(columnsList.indexOf("isHidden")) != 0;

		model.photoId = cursor.getInt(columnsList.indexOf("id"));

		// user and otherUser are restored with the same serializable test used when writing:
		// either the stored value is decoded, or the model is loaded by its stored id.
		if (ModelHelper.isSerializable(User.class)) {
			model.user = (User) ModelHelper.getSerializable(cursor, User.class, columnsList.indexOf("user"));
		} else {
			model.user = (User) ModelHelper.getModel(cursor, User.class, columnsList.indexOf("user"));
		}

		model.hiddenUrl = cursor.getString(columnsList.indexOf("hiddenURL"));

		model.isModerated = cursor.getInt(columnsList.indexOf("isModerated")) != 0;

		if (ModelHelper.isSerializable(OtherUser.class)) {
			model.otherUser = (OtherUser) ModelHelper.getSerializable(cursor, OtherUser.class, columnsList.indexOf("otherUser"));
		} else {
			model.otherUser = (OtherUser) ModelHelper.getModel(cursor, OtherUser.class, columnsList.indexOf("otherUser"));
		}

		model.url = cursor.getString(columnsList.indexOf("mUrl"));
	}
}
