/*
 * Persists one photo in the photo table with links to a User and an OtherUser; deleting either
 * linked user deletes the photo. It also exposes the photo through MediaItem, where getMediaId
 * returns photoId, getImageUrl returns the adjusted url from getUrl, and isVisible returns
 * isFavorite. caption, isPending, isLocked and isFavorite are kept only in memory.
 */
package com.dalsavel.data;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.dalsavel.data.user.OtherUser;
import com.dalsavel.data.user.User;

import java.io.Serializable;

import model.MediaItem;

@Table(name = "photo", id = "_id")
public class Photo extends Model implements MediaItem, Serializable {
    @Override
    public int getAttachmentType() {
        return 1;
    }

    @Column(name = "user", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public User user;

    @Column(name = "otherUser", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public OtherUser otherUser;
    @Column(name = "mUrl")
    public String url;
    public String caption;
    @Column(name = "hiddenURL")
    public String hiddenUrl;
    @Column(name = "isHidden")
    public boolean isHidden = false;
    @Column(name = "isModerated")
    public boolean isModerated = false;
    @Column(name = "id")
    public int photoId;
    public boolean isPending;
    public boolean isLocked = false;

    public boolean isFavorite;

    public Photo() {}

    @Override
    public int getMediaId() {
        return photoId;
    }

    @Override
    public String getImageUrl() {
        return getUrl();
    }

    @Override
    public boolean isModerated() {
        return isModerated;
    }

    @Override
    public boolean isVisible() {
        return isFavorite;
    }

    /**
     * Every '@' in the stored url is replaced with the text 1024, and a null or empty url gives an
     * empty string, so callers never get null.
     */
    public String getUrl() {
        return url != null && url.length() > 0 ? url.replace("@", "1024") : "";
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
