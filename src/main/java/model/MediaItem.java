package model;

/**
 * A user's photo or video as the media lists, pager and photo actions see it.
 */
public interface MediaItem {

    // Row id of the stored item (ActiveAndroid Model)
    Long getId();

    int getMediaId();

    // 1 for a photo, 2 for a video
    int getAttachmentType();

    /**
     * Null unless the item overrides it.
     */
    default String getImageUrl() {
        return null;
    }

    default boolean isModerated() {
        return true;
    }

    // Photos keep their main flag here (isFavorite)
    default boolean isVisible() {
        return false;
    }

    default boolean isVideo() {
        return false;
    }

    default String getPreviewUrl() {
        return null;
    }

    // Videos keep their main flag here
    default boolean isProfilePhoto() {
        return false;
    }

    /**
     * Either flag makes an item main, so photos and videos share one main test.
     */
    default boolean isMain() {
        return isVisible() || isProfilePhoto();
    }

    // Only moderated media can become the main one
    default boolean canBeMain() {
        // With the default isModerated, every item can become main.
        return isModerated();
    }
}
