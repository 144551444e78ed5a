/*
 * Copies every persisted AbstractUser column between SQLite and the object, for the ActiveAndroid
 * ORM. loadFromCursor reads one query row into the fields. fillContentValues builds the
 * ContentValues used for insert or update. bindStatement binds the same values to a prepared
 * statement by parameter index. Each of the three methods first hands the entity to
 * superModelFiller when one is set, so superclass columns are handled before this class's. Every
 * column name here must equal the @Column name on the matching AbstractUser field, including
 * spellings such as "search_for_hheight_from", "lookfor" and "avatarURL".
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

public class AbstractUser$$ActiveAndroidModelFiller extends ModelFiller {
    /**
     * Reads one row into the entity. getString gives null for an SQL NULL, and the numeric getters
     * give 0. The int columns online and isStar become booleans by testing for non-zero.
     */
    @Override
    public void loadFromCursor(Model entity, Cursor cursor) {
       // Superclass columns are filled first. When both fillers set the same field, the value set
       // here is the one that stays.
       if (superModelFiller != null) {
          superModelFiller.loadFromCursor(entity, cursor);
       }
       // The column names are copied into a list so that each field can find its index by name. A
       // column missing from the query's projection makes indexOf return -1, so the row must carry
       // every column read below.
       List<String> colNames = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
       // The entity must be an AbstractUser or a subclass; any other Model fails this cast with
       // ClassCastException.
       AbstractUser typedEntity = (AbstractUser) entity;

       //Field: searchHeightFrom
       typedEntity.searchHeightFrom = cursor.getInt(colNames.indexOf("search_for_hheight_from")); 
       //Field: meetingPurpose
       typedEntity.meetingPurpose = cursor.getInt(colNames.indexOf("meetingPurpose")); 
       //Field: birthMonth
       typedEntity.birthMonth = cursor.getInt(colNames.indexOf("birth_month")); 
       //Field: children
       typedEntity.children = cursor.getInt(colNames.indexOf("children")); 
       //Field: meetingsSearchForAgeFrom
       typedEntity.meetingsSearchForAgeFrom = cursor.getInt(colNames.indexOf("meetings_search_for_age_from")); 
       //Field: heightText
       typedEntity.heightText = cursor.getString(colNames.indexOf("height_text")); 
       //Field: likes
       typedEntity.likes = cursor.getInt(colNames.indexOf("likes")); 
       //Field: searchType
       typedEntity.searchType = cursor.getInt(colNames.indexOf("search_type")); 
       //Field: searchForHasPlace
       typedEntity.searchForHasPlace = cursor.getInt(colNames.indexOf("search_for_has_place")); 
       //Field: circumstance
       typedEntity.circumstance = cursor.getInt(colNames.indexOf("circumstance")); 
       //Field: userName
       typedEntity.userName = cursor.getString(colNames.indexOf("name")); 
       //Field: countryName
       typedEntity.countryName = cursor.getString(colNames.indexOf("countryName")); 
       //Field: online
       typedEntity.online = cursor.getInt(colNames.indexOf("online")) != 0; 
       //Field: birthYear
       typedEntity.birthYear = cursor.getInt(colNames.indexOf("birth_year")); 
       //Field: orientation
       typedEntity.orientation = cursor.getInt(colNames.indexOf("orientation")); 
       //Field: views
       typedEntity.views = cursor.getInt(colNames.indexOf("views")); 
       //Field: distance
       typedEntity.distance = cursor.getLong(colNames.indexOf("distance")); 
       //Field: hasCar
       typedEntity.hasCar = cursor.getInt(colNames.indexOf("hasCar")); 
       //Field: regionName
       typedEntity.regionName = cursor.getString(colNames.indexOf("regionName")); 
       //Field: birth
       typedEntity.birth = cursor.getString(colNames.indexOf("birth")); 
       //Field: lookFor
       typedEntity.lookFor = cursor.getString(colNames.indexOf("lookfor")); 
       //Field: dislikesIn
       typedEntity.dislikesIn = cursor.getInt(colNames.indexOf("dislikesIn")); 
       //Field: status
       typedEntity.status = cursor.getString(colNames.indexOf("status")); 
       //Field: locationLatitude
       typedEntity.locationLatitude = cursor.getDouble(colNames.indexOf("locationLatitude")); 
       //Field: regionId
       typedEntity.regionId = cursor.getInt(colNames.indexOf("regionId")); 
       //Field: smileRatingIn
       typedEntity.smileRatingIn = cursor.getFloat(colNames.indexOf("smileRatingIn")); 
       //Field: locationLongitude
       typedEntity.locationLongitude = cursor.getDouble(colNames.indexOf("locationLongitude")); 
       //Field: meetingsSearchForAgeTo
       typedEntity.meetingsSearchForAgeTo = cursor.getInt(colNames.indexOf("meetings_search_for_age_to")); 
       //Field: likesIn
       typedEntity.likesIn = cursor.getInt(colNames.indexOf("likesIn")); 
       //Field: eyes
       typedEntity.eyes = cursor.getInt(colNames.indexOf("eyes")); 
       //Field: cityName
       typedEntity.cityName = cursor.getString(colNames.indexOf("cityName")); 
       //Field: uid
       typedEntity.uid = cursor.getLong(colNames.indexOf("uid")); 
       //Field: searchForHasCar
       typedEntity.searchForHasCar = cursor.getInt(colNames.indexOf("search_for_has_car")); 
       //Field: avatarVideoUrl
       typedEntity.avatarVideoUrl = cursor.getString(colNames.indexOf("avatarVideoURL")); 
       //Field: birthDay
       typedEntity.birthDay = cursor.getInt(colNames.indexOf("birth_day")); 
       //Field: meetingDescription
       typedEntity.meetingDescription = cursor.getString(colNames.indexOf("meetingDescription")); 
       //Field: weightText
       typedEntity.weightText = cursor.getString(colNames.indexOf("weight_text")); 
       //Field: meetingLocationLongitude
       typedEntity.meetingLocationLongitude = cursor.getDouble(colNames.indexOf("meetingLocationLongitude")); 
       //Field: hair
       typedEntity.hair = cursor.getInt(colNames.indexOf("hair")); 
       //Field: searchForGender
       typedEntity.searchForGender = cursor.getString(colNames.indexOf("search_for_gender")); 
       //Field: maxDistance
       typedEntity.maxDistance = cursor.getInt(colNames.indexOf("max_distance")); 
       //Field: home
       typedEntity.home = cursor.getInt(colNames.indexOf("home")); 
       //Field: age
       typedEntity.age = cursor.getInt(colNames.indexOf("age")); 
       //Field: isStar
       typedEntity.isStar = cursor.getInt(colNames.indexOf("isStar")) != 0; 
       //Field: meetingLocationLatitude
       typedEntity.meetingLocationLatitude = cursor.getDouble(colNames.indexOf("meetingLocationLatitude")); 
       //Field: marital
       typedEntity.marital = cursor.getInt(colNames.indexOf("marital")); 
       //Field: meetingsSearchWants
       typedEntity.meetingsSearchWants = cursor.getInt(colNames.indexOf("meetings_search_wants")); 
       //Field: avatarUrl
       typedEntity.avatarUrl = cursor.getString(colNames.indexOf("avatarURL")); 
       //Field: height
       typedEntity.height = cursor.getInt(colNames.indexOf("height")); 
       //Field: constitution
       typedEntity.constitution = cursor.getInt(colNames.indexOf("constitution")); 
       //Field: searchHeightTo
       typedEntity.searchHeightTo = cursor.getInt(colNames.indexOf("search_for_hheight_to")); 
       //Field: weight
       typedEntity.weight = cursor.getInt(colNames.indexOf("weight")); 
       //Field: cityId
       typedEntity.cityId = cursor.getInt(colNames.indexOf("cityId")); 
       //Field: countryId
       typedEntity.countryId = cursor.getInt(colNames.indexOf("countryId")); 
       //Field: drink
       typedEntity.drink = cursor.getInt(colNames.indexOf("drink")); 
       //Field: sexId
       typedEntity.sexId = cursor.getString(colNames.indexOf("sexId")); 
       //Field: hasPlaceForMeet
       typedEntity.hasPlaceForMeet = cursor.getInt(colNames.indexOf("hasPlaceForMeet")); 
    }

    /**
     * Builds the values for an insert or update. Primitive fields are always written, so a freshly
     * built user stores its field initialisers, for example likes -1 and age 17, rather than
     * leaving those columns out.
     */
    @Override
    public void fillContentValues(Model entity, ContentValues values) {
       if (superModelFiller != null) {
          superModelFiller.fillContentValues(entity, values);
       }
       AbstractUser typedEntity = (AbstractUser) entity;

       // The column name keeps the double h of "search_for_hheight_from". The field holds
       // centimetres that updateFromJson has already shifted by 137.
       values.put("search_for_hheight_from", typedEntity.searchHeightFrom);
       values.put("meetingPurpose", typedEntity.meetingPurpose);
       // birth_month is stored 0-based, as Date.getMonth and Calendar use it, so January is saved
       // as 0.
       values.put("birth_month", typedEntity.birthMonth);
       values.put("children", typedEntity.children);
       values.put("meetings_search_for_age_from", typedEntity.meetingsSearchForAgeFrom);
       // A null string field gets an explicit NULL, so an update clears the stored value instead
       // of keeping the old one.
       if (typedEntity.heightText != null) {
          values.put("height_text", typedEntity.heightText.toString());
       } else {
          values.putNull("height_text");
       }
       values.put("likes", typedEntity.likes);
       values.put("search_type", typedEntity.searchType);
       values.put("search_for_has_place", typedEntity.searchForHasPlace);
       values.put("circumstance", typedEntity.circumstance);
       // The field userName is stored under the column "name".
       if (typedEntity.userName != null) {
          values.put("name", typedEntity.userName.toString());
       } else {
          values.putNull("name");
       }
       if (typedEntity.countryName != null) {
          values.put("countryName", typedEntity.countryName.toString());
       } else {
          values.putNull("countryName");
       }
       // A boolean is put as a Boolean, which SQLite keeps as the integer 1 or 0. loadFromCursor
       // turns it back into true or false by testing for non-zero.
       values.put("online", typedEntity.online);
       values.put("birth_year", typedEntity.birthYear);
       values.put("orientation", typedEntity.orientation);
       values.put("views", typedEntity.views);
       // distance is a long, and so is uid below. Both are read back with getLong, so values
       // beyond int range survive the round trip.
       values.put("distance", typedEntity.distance);
       values.put("hasCar", typedEntity.hasCar);
       if (typedEntity.regionName != null) {
          values.put("regionName", typedEntity.regionName.toString());
       } else {
          values.putNull("regionName");
       }
       if (typedEntity.birth != null) {
          values.put("birth", typedEntity.birth.toString());
       } else {
          values.putNull("birth");
       }
       // lookFor maps to the all-lowercase column "lookfor".
       if (typedEntity.lookFor != null) {
          values.put("lookfor", typedEntity.lookFor.toString());
       } else {
          values.putNull("lookfor");
       }
       values.put("dislikesIn", typedEntity.dislikesIn);
       if (typedEntity.status != null) {
          values.put("status", typedEntity.status.toString());
       } else {
          values.putNull("status");
       }
       values.put("locationLatitude", typedEntity.locationLatitude);
       values.put("regionId", typedEntity.regionId);
       // smileRatingIn is a float. put stores it as a Float, and loadFromCursor reads it back with
       // getFloat.
       values.put("smileRatingIn", typedEntity.smileRatingIn);
       values.put("locationLongitude", typedEntity.locationLongitude);
       values.put("meetings_search_for_age_to", typedEntity.meetingsSearchForAgeTo);
       values.put("likesIn", typedEntity.likesIn);
       values.put("eyes", typedEntity.eyes);
       if (typedEntity.cityName != null) {
          values.put("cityName", typedEntity.cityName.toString());
       } else {
          values.putNull("cityName");
       }
       // uid is declared unique with REPLACE on conflict. Inserting a user whose uid is already in
       // the table therefore replaces that row rather than adding a second one.
       values.put("uid", typedEntity.uid);
       values.put("search_for_has_car", typedEntity.searchForHasCar);
       // The column name spells URL in capitals, "avatarVideoURL", and "avatarURL" below does the
       // same.
       if (typedEntity.avatarVideoUrl != null) {
          values.put("avatarVideoURL", typedEntity.avatarVideoUrl.toString());
       } else {
          values.putNull("avatarVideoURL");
       }
       values.put("birth_day", typedEntity.birthDay);
       if (typedEntity.meetingDescription != null) {
          values.put("meetingDescription", typedEntity.meetingDescription.toString());
       } else {
          values.putNull("meetingDescription");
       }
       if (typedEntity.weightText != null) {
          values.put("weight_text", typedEntity.weightText.toString());
       } else {
          values.putNull("weight_text");
       }
       values.put("meetingLocationLongitude", typedEntity.meetingLocationLongitude);
       values.put("hair", typedEntity.hair);
       // searchForGender has no initialiser and stays null until updateFromJson sees a search
       // object. For such users this column is written as NULL.
       if (typedEntity.searchForGender != null) {
          values.put("search_for_gender", typedEntity.searchForGender.toString());
       } else {
          values.putNull("search_for_gender");
       }
       // maxDistance has no initialiser, so it is 0 until updateFromJson sets it. There, a search
       // object without "max_distance" gives 70.
       values.put("max_distance", typedEntity.maxDistance);
       values.put("home", typedEntity.home);
       values.put("age", typedEntity.age);
       values.put("isStar", typedEntity.isStar);
       values.put("meetingLocationLatitude", typedEntity.meetingLocationLatitude);
       values.put("marital", typedEntity.marital);
       values.put("meetings_search_wants", typedEntity.meetingsSearchWants);
       if (typedEntity.avatarUrl != null) {
          values.put("avatarURL", typedEntity.avatarUrl.toString());
       } else {
          values.putNull("avatarURL");
       }
       values.put("height", typedEntity.height);
       values.put("constitution", typedEntity.constitution);
       // This holds the upper height after updateFromJson's shift; a server value of 0 ends up
       // stored as 187.
       values.put("search_for_hheight_to", typedEntity.searchHeightTo);
       values.put("weight", typedEntity.weight);
       values.put("cityId", typedEntity.cityId);
       values.put("countryId", typedEntity.countryId);
       values.put("drink", typedEntity.drink);
       if (typedEntity.sexId != null) {
          values.put("sexId", typedEntity.sexId.toString());
       } else {
          values.putNull("sexId");
       }
       values.put("hasPlaceForMeet", typedEntity.hasPlaceForMeet);
    }

    /**
     * Binds the same columns to a prepared statement. columnsMap gives the parameter index for
     * each column name, and its Integer result is unboxed to int, so a name absent from the map
     * throws NullPointerException. Booleans are bound as 1 or 0, and the float smileRatingIn goes
     * through bindDouble.
     */
    @Override
    public void bindStatement(Model entity, SQLiteStatement statement, Map<String, Integer> columnsMap) {
       // As in the other two methods, superclass columns are bound first.
       if (superModelFiller != null) {
          superModelFiller.bindStatement(entity, statement, columnsMap);
       }
       AbstractUser typedEntity = (AbstractUser) entity;

       //Field: searchHeightFrom 
       statement.bindLong(columnsMap.get("search_for_hheight_from"), typedEntity.searchHeightFrom);
       //Field: meetingPurpose 
       statement.bindLong(columnsMap.get("meetingPurpose"), typedEntity.meetingPurpose);
       //Field: birthMonth 
       statement.bindLong(columnsMap.get("birth_month"), typedEntity.birthMonth);
       //Field: children 
       statement.bindLong(columnsMap.get("children"), typedEntity.children);
       //Field: meetingsSearchForAgeFrom 
       statement.bindLong(columnsMap.get("meetings_search_for_age_from"), typedEntity.meetingsSearchForAgeFrom);
       //Field: heightText 
       if (typedEntity.heightText != null){ 
           // A null string field skips the bind here, whereas fillContentValues writes an explicit
           // NULL for it.
           statement.bindString(columnsMap.get("height_text"), typedEntity.heightText.toString());
       }
       //Field: likes 
       statement.bindLong(columnsMap.get("likes"), typedEntity.likes);
       //Field: searchType 
       statement.bindLong(columnsMap.get("search_type"), typedEntity.searchType);
       //Field: searchForHasPlace 
       statement.bindLong(columnsMap.get("search_for_has_place"), typedEntity.searchForHasPlace);
       //Field: circumstance 
       statement.bindLong(columnsMap.get("circumstance"), typedEntity.circumstance);
       //Field: userName 
       if (typedEntity.userName != null){ 
           // userName is bound under the "name" key, matching its @Column.
           statement.bindString(columnsMap.get("name"), typedEntity.userName.toString());
       }
       //Field: countryName 
       if (typedEntity.countryName != null){ 
           statement.bindString(columnsMap.get("countryName"), typedEntity.countryName.toString());
       }
       //Field: online 
       statement.bindLong(columnsMap.get("online"), typedEntity.online ? 1 : 0);
       //Field: birthYear 
       statement.bindLong(columnsMap.get("birth_year"), typedEntity.birthYear);
       //Field: orientation 
       statement.bindLong(columnsMap.get("orientation"), typedEntity.orientation);
       //Field: views 
       statement.bindLong(columnsMap.get("views"), typedEntity.views);
       //Field: distance 
       statement.bindLong(columnsMap.get("distance"), typedEntity.distance);
       //Field: hasCar 
       statement.bindLong(columnsMap.get("hasCar"), typedEntity.hasCar);
       //Field: regionName 
       if (typedEntity.regionName != null){ 
           statement.bindString(columnsMap.get("regionName"), typedEntity.regionName.toString());
       }
       //Field: birth 
       if (typedEntity.birth != null){ 
           statement.bindString(columnsMap.get("birth"), typedEntity.birth.toString());
       }
       //Field: lookFor 
       if (typedEntity.lookFor != null){ 
           // The key is "lookfor", all lowercase, as on the @Column of lookFor.
           statement.bindString(columnsMap.get("lookfor"), typedEntity.lookFor.toString());
       }
       //Field: dislikesIn 
       statement.bindLong(columnsMap.get("dislikesIn"), typedEntity.dislikesIn);
       //Field: status 
       if (typedEntity.status != null){ 
           statement.bindString(columnsMap.get("status"), typedEntity.status.toString());
       }
       //Field: locationLatitude 
       statement.bindDouble(columnsMap.get("locationLatitude"), typedEntity.locationLatitude);
       //Field: regionId 
       statement.bindLong(columnsMap.get("regionId"), typedEntity.regionId);
       //Field: smileRatingIn 
       statement.bindDouble(columnsMap.get("smileRatingIn"), typedEntity.smileRatingIn);
       //Field: locationLongitude 
       statement.bindDouble(columnsMap.get("locationLongitude"), typedEntity.locationLongitude);
       //Field: meetingsSearchForAgeTo 
       statement.bindLong(columnsMap.get("meetings_search_for_age_to"), typedEntity.meetingsSearchForAgeTo);
       //Field: likesIn 
       statement.bindLong(columnsMap.get("likesIn"), typedEntity.likesIn);
       //Field: eyes 
       statement.bindLong(columnsMap.get("eyes"), typedEntity.eyes);
       //Field: cityName 
       if (typedEntity.cityName != null){ 
           statement.bindString(columnsMap.get("cityName"), typedEntity.cityName.toString());
       }
       //Field: uid 
       statement.bindLong(columnsMap.get("uid"), typedEntity.uid);
       //Field: searchForHasCar 
       statement.bindLong(columnsMap.get("search_for_has_car"), typedEntity.searchForHasCar);
       //Field: avatarVideoUrl 
       if (typedEntity.avatarVideoUrl != null){ 
           // The key spells "avatarVideoURL" with URL in capitals, matching the @Column.
           statement.bindString(columnsMap.get("avatarVideoURL"), typedEntity.avatarVideoUrl.toString());
       }
       //Field: birthDay 
       statement.bindLong(columnsMap.get("birth_day"), typedEntity.birthDay);
       //Field: meetingDescription 
       if (typedEntity.meetingDescription != null){ 
           statement.bindString(columnsMap.get("meetingDescription"), typedEntity.meetingDescription.toString());
       }
       //Field: weightText 
       if (typedEntity.weightText != null){ 
           statement.bindString(columnsMap.get("weight_text"), typedEntity.weightText.toString());
       }
       //Field: meetingLocationLongitude 
       statement.bindDouble(columnsMap.get("meetingLocationLongitude"), typedEntity.meetingLocationLongitude);
       //Field: hair 
       statement.bindLong(columnsMap.get("hair"), typedEntity.hair);
       //Field: searchForGender 
       if (typedEntity.searchForGender != null){ 
           // searchForGender has no initialiser, so this bind is skipped for users that never
           // received search data.
           statement.bindString(columnsMap.get("search_for_gender"), typedEntity.searchForGender.toString());
       }
       //Field: maxDistance 
       statement.bindLong(columnsMap.get("max_distance"), typedEntity.maxDistance);
       //Field: home 
       statement.bindLong(columnsMap.get("home"), typedEntity.home);
       //Field: age 
       statement.bindLong(columnsMap.get("age"), typedEntity.age);
       //Field: isStar 
       statement.bindLong(columnsMap.get("isStar"), typedEntity.isStar ? 1 : 0);
       //Field: meetingLocationLatitude 
       statement.bindDouble(columnsMap.get("meetingLocationLatitude"), typedEntity.meetingLocationLatitude);
       //Field: marital 
       statement.bindLong(columnsMap.get("marital"), typedEntity.marital);
       //Field: meetingsSearchWants 
       statement.bindLong(columnsMap.get("meetings_search_wants"), typedEntity.meetingsSearchWants);
       //Field: avatarUrl 
       if (typedEntity.avatarUrl != null){ 
           // avatarUrl is null whenever updateFromJson saw no "photo_new" with a url, and then
           // this bind is skipped.
           statement.bindString(columnsMap.get("avatarURL"), typedEntity.avatarUrl.toString());
       }
       //Field: height 
       statement.bindLong(columnsMap.get("height"), typedEntity.height);
       //Field: constitution 
       statement.bindLong(columnsMap.get("constitution"), typedEntity.constitution);
       //Field: searchHeightTo 
       statement.bindLong(columnsMap.get("search_for_hheight_to"), typedEntity.searchHeightTo);
       //Field: weight 
       statement.bindLong(columnsMap.get("weight"), typedEntity.weight);
       //Field: cityId 
       statement.bindLong(columnsMap.get("cityId"), typedEntity.cityId);
       //Field: countryId 
       statement.bindLong(columnsMap.get("countryId"), typedEntity.countryId);
       //Field: drink 
       statement.bindLong(columnsMap.get("drink"), typedEntity.drink);
       //Field: sexId 
       if (typedEntity.sexId != null){ 
           statement.bindString(columnsMap.get("sexId"), typedEntity.sexId.toString());
       }
       //Field: hasPlaceForMeet 
       statement.bindLong(columnsMap.get("hasPlaceForMeet"), typedEntity.hasPlaceForMeet);
    }
}
