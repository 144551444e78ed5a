/*
 * Moves every persisted ChatMessage column between the model and SQLite for the ActiveAndroid
 * library. bindStatement fills a prepared statement by column position, fillContentValues builds a
 * ContentValues map keyed by column name, and loadFromCursor reads a query row back into the
 * fields. Each method first hands the entity to superModelFiller when one is set, so a parent
 * model's fields are handled before this class's own. Booleans travel as 1 and 0, and the
 * otherUser link travels as either a serialized value or the linked row's id; other fields go as
 * their long, int or string values.
 */
package com.dalsavel.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.internal.ModelFiller;
import com.activeandroid.sebbia.internal.ModelHelper;
import com.dalsavel.data.user.OtherUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ChatMessage$$ActiveAndroidModelFiller extends ModelFiller {

	/**
	 * Every column name looked up here must be present in columnMap, because its Integer position
	 * is unboxed for the bind call and a missing key would throw NullPointerException.
	 */
	public void bindStatement(Model entity, SQLiteStatement statement, Map<String, Integer> columnMap) {
		if (superModelFiller != null) {
			superModelFiller.bindStatement(entity, statement, columnMap);
		}
		ChatMessage model = (ChatMessage) entity;
		statement.bindLong(columnMap.get("mid"), model.mid);

		// Null strings are skipped rather than bound, unlike fillContentValues, which writes an
		// explicit null for the same fields.
		if (model.message != null) {
			statement.bindString(columnMap.get("message"), model.message.toString());
		}

		statement.bindLong(columnMap.get("lastSendingTryTime"), model.lastSendingTryTime);

		if (model.date != null) {
			statement.bindString(columnMap.get("date"), model.date.toString());
		}

		statement.bindLong(columnMap.get("isRead"), model.isRead);

		statement.bindLong(columnMap.get("type"), model.type);

		statement.bindLong(columnMap.get("translatedStatus"), model.translatedStatus);

		// Booleans are bound as 1 for true and 0 for false, and loadFromCursor restores them with
		// a != 0 test.
		statement.bindLong(columnMap.get("sent"), (model.sent) ? 1 : 0);

		if (model.translatedMessage != null) {
			statement.bindString(columnMap.get("translatedMessage"), model.translatedMessage.toString());
		}

		if (model.time != null) {
			statement.bindString(columnMap.get("time"), model.time.toString());
		}

		if (model.attachData != null) {
			statement.bindString(columnMap.get("attachData"), model.attachData.toString());
		}

		// When ModelHelper reports OtherUser as serializable, the user is stored through that
		// serializer; otherwise only the linked row's getId() is stored, which loadFromCursor
		// reads back through ModelHelper.getModel.
		if (model.otherUser != null) {
			if (ModelHelper.isSerializable(OtherUser.class)) {
				ModelHelper.setSerializable(statement, columnMap, OtherUser.class, model.otherUser, "otherUser");
			} else {
				statement.bindLong(columnMap.get("otherUser"), model.otherUser.getId());
			}
		}

		statement.bindLong(columnMap.get("muid"), model.muid);

		statement.bindLong(columnMap.get("timestamp"), model.timestamp);

		statement.bindLong(columnMap.get("sendInProgress"), (model.sendInProgress) ? 1 : 0);

		statement.bindLong(columnMap.get("showRestrictions"), (model.showRestrictions) ? 1 : 0);
	}

	/**
	 * Unlike bindStatement, every null field gets putNull here, so the map holds one entry for
	 * each column this filler handles.
	 */
	@SuppressWarnings("unchecked")
	public void fillContentValues(Model entity, ContentValues values) {
		if (superModelFiller != null) {
			superModelFiller.fillContentValues(entity, values);
		}
		ChatMessage model = (ChatMessage) entity;
		values.put("mid", model.mid);

		if (model.message != null) {
			values.put("message", model.message.toString());
		} else {
			values.putNull("message");
		}

		values.put("lastSendingTryTime", model.lastSendingTryTime);

		if (model.date != null) {
			values.put("date", model.date.toString());
		} else {
			values.putNull("date");
		}

		values.put("isRead", model.isRead);

		values.put("type", model.type);

		values.put("translatedStatus", model.translatedStatus);

		values.put("sent", model.sent);

		if (model.translatedMessage != null) {
			values.put("translatedMessage", model.translatedMessage.toString());
		} else {
			values.putNull("translatedMessage");
		}

		if (model.time != null) {
			values.put("time", model.time.toString());
		} else {
			values.putNull("time");
		}

		if (model.attachData != null) {
			values.put("attachData", model.attachData.toString());
		} else {
			values.putNull("attachData");
		}

		if (model.otherUser != null) {
			if (ModelHelper.isSerializable(OtherUser.class)) {
				ModelHelper.setSerializable(values, OtherUser.class, model.otherUser, "otherUser");
			} else {
				values.put("otherUser", model.otherUser.getId());
			}
		} else {
			values.putNull("otherUser");
		}

		values.put("muid", model.muid);

		values.put("timestamp", model.timestamp);

		values.put("sendInProgress", model.sendInProgress);

		values.put("showRestrictions", model.showRestrictions);
	}

	/**
	 * Column positions are found by name with indexOf on the cursor's column list, so the query
	 * must select every column read here, in any order.
	 */
	@SuppressWarnings("unchecked")
	public void loadFromCursor(Model entity, Cursor cursor) {
		if (superModelFiller != null) {
			superModelFiller.loadFromCursor(entity, cursor);
		}
		List<String> columnsList = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));

		ChatMessage model = (ChatMessage) entity;

		model.mid = cursor.getLong(columnsList.indexOf("mid"));

		model.message = cursor.getString(columnsList.indexOf("message"));

		model.lastSendingTryTime = cursor.getLong(columnsList.indexOf("lastSendingTryTime"));

		model.date = cursor.getString(columnsList.indexOf("date"));

		model.isRead = cursor.getInt(columnsList.indexOf("isRead"));

		model.type = cursor.getInt(columnsList.indexOf("type"));

		model.translatedStatus = cursor.getInt(columnsList.indexOf("translatedStatus"));

		model.sent = cursor.getInt(columnsList.indexOf("sent")) != 0;

		model.translatedMessage = cursor.getString(columnsList.indexOf("translatedMessage"));

		model.time = cursor.getString(columnsList.indexOf("time"));

		model.attachData = cursor.getString(columnsList.indexOf("attachData"));

		// The same serializable test used on write decides whether otherUser is decoded from the
		// stored value or resolved from a stored row id.
		if (ModelHelper.isSerializable(OtherUser.class)) {
			model.otherUser = (OtherUser) ModelHelper.getSerializable(cursor, OtherUser.class, columnsList.indexOf("otherUser"));
		} else {
			model.otherUser = (OtherUser) ModelHelper.getModel(cursor, OtherUser.class, columnsList.indexOf("otherUser"));
		}

		model.muid = cursor.getLong(columnsList.indexOf("muid"));

		model.timestamp = cursor.getLong(columnsList.indexOf("timestamp"));

		model.sendInProgress = cursor.getInt(columnsList.indexOf("sendInProgress")) != 0;

		model.showRestrictions = cursor.getInt(columnsList.indexOf("showRestrictions")) != 0;
	}
}
