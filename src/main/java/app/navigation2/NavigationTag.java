package app.navigation2;

// Tags of the screens that FragmentNavigator and the overlays show
public enum NavigationTag {
    MY_PROFILE_TAG,
    ROULETTE_TAG,
    SEARCH_LIST_TAG,
    MESSAGES_BASE_TAG,
    ON_CAM_TAG,
    MATCH_TAG,
    VIDEO_CALL_TAG,
    VIDEO_RECORD_TAG,
    VIEW_USER_PHOTOS_TAG,
    VIEW_OTHER_USER_PROFILE_TAG,
    ASK_CAMERA_PERMISSONS_TAG,
    ASK_APP_REVIEW_TAG,
    SETTINGS_TAG,
    SETTINGS_EDIT_USER_NAME,
    SETTINGS_EDIT_USER_BIRTHDAY,
    SETTINGS_MANAGE_SUBSCRIPTIONS,
    SEARCH_SETTINGS_TAG,
    ACCOUNT_SETTINGS_TAG,
    OPEN_SETTINGS_TAG,
    OPEN_CHAT_TAG,
    REPORT_USER_TAG,
    DAILY_REWARD_TAG,
    CALL_OFFER_TAG,
    COINS_OFFER_PROMO_TAG,
    BUY_CREDITS_TAG,
    BUY_SUBSCRIPTION_VIP_TAG,
    BUY_SUBSCRIPTION_VIP_BOTTOM_TAG;

    // fragment tag and back-stack name of the screen; unlike toString(), the overlay tag, so an
    // overlay under the same constant does not replace the screen
    public final String name;

    NavigationTag() {
        // ROULETTE_TAG gives "screen_ROULETTE_TAG". Renaming a constant changes its tag, so
        // fragments and back-stack entries saved under the old name no longer match it.
        this.name = "screen_" + name();
    }
}
