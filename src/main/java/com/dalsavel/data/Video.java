/*
 * Video media item stored in the "video" table through ActiveAndroid column annotations and
 * exposed to other code through the MediaItem interface. Its companion filler copies the annotated
 * fields to and from the database.
 */
package com.dalsavel.data;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.dalsavel.data.user.OtherUser;
import com.dalsavel.data.user.User;

import java.io.Serializable;

import model.MediaItem;

/**
 * The table keys rows by "_id", so the "id" column below is an ordinary column holding videoId.
 */
@Table(

        name = "video",
        id="_id")

public class Video extends Model implements MediaItem, Serializable {

    @Column(name = "id")
    public int videoId;

    @Column(name = "videoStreamURL")
    public String streamUrl;

    /**
     * With CASCADE, deleting the referenced User row also deletes this video row, and the index
     * speeds up lookups by user.
     */
    @Column(
            name = "user",
            onDelete = Column.ForeignKeyAction.CASCADE,
            index = true)
    public User user;


    @Column(name = "videoPreviewURL")
    public String previewUrl;


    @Column(name = "isProfilePhoto")
    public boolean profilePhoto = false;


    @Column(
            name = "otherUser",
            onDelete = Column.ForeignKeyAction.CASCADE,
            index = true)
    public OtherUser otherUser;


    public boolean selected = false;

    // media type code used for video items
    @Override
    public int getAttachmentType() {
        return 2;
    }

    @Override
    public boolean isVideo() {
        return true;
    }

    @Override
    public int getMediaId() {
        // Returns the stored videoId, not the database row id.
        return videoId;
    }

    public void setPreviewUrl(final String url) {
        previewUrl = url;
    }

    @Override
    public String getPreviewUrl() {
        return previewUrl;
    }

    @Override
    public boolean isProfilePhoto() {
        return profilePhoto;
    }
}
