/*
 * Defines a fixed catalogue of analytics event identifiers, each enum constant carrying a
 * snake_case label string passed to its constructor. getLabel and toString both return that label
 * rather than the constant name, so any code that turns an event into text gets the label.
 * Constants are grouped by screen or flow, often as shown/close pairs or try/failed/success
 * triples. That grouping exists only in declaration order and blank lines; the enum has no
 * behaviour beyond storing and returning the label.
 */
package analytics;

/**
 * Declaration order fixes ordinal() and the order of values(). Inserting a constant in the middle
 * shifts the ordinal of every constant after it, while labels stay the same, so anything stored by
 * label is unaffected but anything stored by ordinal is not.
 */
public enum AnalyticsEvent {

    /**
     * Each constant hands its label to the constructor. The common form is the constant name
     * lowercased (APP_START gives "app_start"), but several constants below depart from it, so a
     * label cannot be rebuilt from name() and must be read with getLabel().
     */
    APP_START("app_start"),
    SPLASH_SCR_SHOWN("splash_scr_shown"),

    NEW_REGISTRATION("new_registration"),

    START_SCR_SHOWN("start_scr_shown"),
    PUSH_NATIVE_DIALOG_SHOWN("push_native_dialog_shown"),
    /**
     * PUSH_SUCCESS and PUSH_CANCELED are the two outcome constants for the native dialog above.
     * CAM_ and MIC_ near the permission section use the same shown/success/canceled naming.
     */
    PUSH_SUCCESS("push_success"),
    PUSH_CANCELED("push_canceled"),
    START_SCR_SIGN_UP("start_scr_sign_up"),
    START_SCR_LOG_IN("start_scr_log_in"),

    PRIVACY_POPUP_SHOWN("privacy_popup_shown"),
    PRIVACY_POPUP_REFUSED("privacy_popup_refused"),
    PRIVACY_POPUP_AGREED("privacy_popup_agreed"),

    /**
     * Login screen events. The try/failed/success trio used here recurs for registration steps,
     * photo and story sends, chat messages, name and birthday edits, camera swap, gifts, tech
     * support and daily reward claims, so matching code can rely on those three suffixes.
     */
    LOGIN_SHOWN("login_shown"),
    LOGIN_BACK("login_back"),
    LOGIN_FOCUS("login_focus"),
    PASS_FOCUS("pass_focus"),
    KEYBOARD_SHOWN("keyboard_shown"),
    KEYBOARD_CLOSE("keyboard_close"),
    LOGIN_TRY("login_try"),
    LOGIN_FAILED("login_failed"),
    LOGIN_SUCCESS("login_success"),

    /**
     * Registration steps each have a _SHOWN and a _BACK constant. Steps that submit data, such as
     * name and age, add their own send_try/send_failed/send_success trio instead of sharing one.
     */
    REG_STEP_NAME_SHOWN("reg_step_name_shown"),
    REG_STEP_NAME_BACK("reg_step_name_back"),
    REG_STEP_NAME_SEND_TRY("reg_step_name_send_try"),
    REG_STEP_NAME_SEND_FAILED("reg_step_name_send_failed"),
    REG_STEP_NAME_SEND_SUCCESS("reg_step_name_send_success"),

    REG_STEP_GENDER_SHOWN("reg_step_gender_shown"),
    REG_STEP_GENDER_BACK("reg_step_gender_back"),
    /**
     * Labels are compared as exact strings wherever they are matched, so this label must be used
     * exactly as spelled here, including "choosen".
     */
    REG_STEP_GENDER_CHOOSEN("reg_step_gender_choosen"),
    REG_STEP_GENDER_NEXT("reg_step_gender_next"),

    GENDER_CONFIRM_SHOWN("gender_confirm_shown"),
    GENDER_CONFIRM_CANCEL("gender_confirm_cancel"),
    GENDER_CONFIRM_NEXT("gender_confirm_next"),

    REG_STEP_AGE_SHOWN("reg_step_age_shown"),
    REG_STEP_AGE_BACK("reg_step_age_back"),
    /**
     * DATA_PICKER_* constants sit inside the age step group, between its back and send events.
     */
    DATA_PICKER_SHOWN("data_picker_shown"),
    DATA_PICKER_CANCEL("data_picker_cancel"),
    DATA_PICKER_OK("data_picker_ok"),
    REG_STEP_AGE_SEND_TRY("reg_step_age_send_try"),
    REG_STEP_AGE_SEND_FAILED("reg_step_age_send_failed"),
    REG_STEP_AGE_SEND_SUCCESS("reg_step_age_send_success"),

    PUSH_SCR_SHOWN("push_scr_shown"),
    PUSH_SCR_CLOSE("push_scr_close"),
    PUSH_ENABLE("push_enable"),

    /**
     * Photo registration step. The source selection and photo send constants that follow belong to
     * the same flow, and REG_STEP_PHOTO_REQ further down is declared apart from this block.
     */
    REG_STEP_PHOTO_SHOWN("reg_step_photo_shown"),
    REG_STEP_PHOTO_CLOSE("reg_step_photo_close"),
    REG_STEP_PHOTO_ADD("reg_step_photo_add"),

    SOURCE_SELECTION_SHOWN("source_selection_shown"),
    MAKE_A_SELFIE_TRY("make_a_selfie_try"),
    FROM_GALLERY_TRY("from_gallery_try"),

    PHOTO_SEND_TRY("photo_send_try"),
    PHOTO_SEND_FAILED("photo_send_failed"),
    PHOTO_SEND_SUCCESS("photo_send_success"),

    REG_STEP_PHOTO_DELETE("reg_step_photo_delete"),
    REG_STEP_PHOTO_CONTINUE("reg_step_photo_continue"),
    REG_STEP_PHOTO_SKIP("reg_step_photo_skip"),

    UPLOAD_A_STORY_SHOWN("upload_a_story_shown"),
    UPLOAD_A_STORY_CLOSE("upload_a_story_close"),
    UPLOAD_A_STORY_CAM_CHANGE("upload_a_story_cam_change"),
    UPLOAD_A_STORY_REC_START("upload_a_story_rec_start"),
    UPLOAD_A_STORY_SHOT("upload_a_story_shot"),
    UPLOAD_A_STORY_PREVIEW_SHOWN("upload_a_story_preview_shown"),
    UPLOAD_A_STORY_PREVIEW_CLOSE("upload_a_story_preview_close"),

    STORY_SEND_TRY("story_send_try"),
    STORY_SEND_FAILED("story_send_failed"),
    STORY_SEND_SUCCESS("story_send_success"),

    RATE_APP_SCR_SHOWN("rate_app_scr_shown"),
    RATE_APP_SCR_CLOSE("rate_app_scr_close"),
    RATE_APP_SCR_RATE("rate_app_scr_rate"),
    RATE_APP_SCR_SKIP("rate_app_scr_skip"),
    RATE_APP_SCR_LATER("rate_app_scr_later"),

    /**
     * Incoming and outgoing call screens each have a plain and an _F_ variant with separate
     * labels, so each variant has to be handled on its own when matching.
     */
    VIDEOCALL_IN_SCR_SHOWN("videocall_in_scr_shown"),
    VIDEOCALL_IN_SCR_DECLINE("videocall_in_scr_decline"),
    VIDEOCALL_IN_SCR_ACCEPT("videocall_in_scr_accept"),

    VIDEOCALL_OUT_SCR_SHOWN("videocall_out_scr_shown"),
    VIDEOCALL_OUT_SCR_CLOSE("videocall_out_scr_close"),

    VIDEOCALL_IN_F_SCR_SHOWN("videocall_in_f_scr_shown"),
    VIDEOCALL_IN_F_SCR_ACCEPT("videocall_in_f_scr_accept"),

    VIDEOCALL_OUT_F_SCR_SHOWN("videocall_out_f_scr_shown"),

    VIDEOCALL_CONNECTING_SCR_SHOWN("videocall_connecting_scr_shown"),
    VIDEOCALL_CONNECTING_SCR_CLOSE("videocall_connecting_scr_close"),

    VIDEOCALL_BUSY_SCR_SHOWN("videocall_busy_scr_shown"),

    VIDEOCALL_ACTIVE_SCR_SHOWN("videocall_active_scr_shown"),
    VIDEOCALL_ACTIVE_SCR_SENS_SHOWN("videocall_active_scr_sens_shown"),
    VIDEOCALL_ACTIVE_SCR_SENS_UNBLUR("videocall_active_scr_sens_unblur"),
    VIDEOCALL_ACTIVE_SCR_MY_VIDEO_BLUR("videocall_active_scr_my_video_blur"),
    VIDEOCALL_SCR_CLOSE_TRY("videocall_scr_close_try"),

    CLOSE_VIDEOCALL_DIALOG_SHOWN("close_videocall_dialog_shown"),
    CLOSE_VIDEOCALL_DIALOG_NO("close_videocall_dialog_no"),
    CLOSE_VIDEOCALL_DIALOG_YES("close_videocall_dialog_yes"),
    /**
     * The label is "videocall_active_ended", not the lowercased constant name
     * "videocall_active_end_call"; matching by label needs this exact string.
     */
    VIDEOCALL_ACTIVE_END_CALL("videocall_active_ended"),
    VIDEOCALL_ACTIVE_F_SCR_SHOWN("videocall_active_f_scr_shown"),

    /**
     * FTF_* events form their own group. PUSH_FTF_EMPTY_BLOCK_SHOWN belongs to this group even
     * though its name begins with PUSH_.
     */
    FTF_SHOWN("ftf_shown"),
    FTF_SEARCH_SHOWN("ftf_search_shown"),
    FTF_EMPTY_SHOWN("ftf_empty_shown"),
    FTF_START("ftf_start"),
    PUSH_FTF_EMPTY_BLOCK_SHOWN("push_ftf_empty_block_shown"),
    FTF_ACTIVE_SHOWN("ftf_active_shown"),
    FTF_PROFILE_SHOWN("ftf_profile_shown"),
    FTF_LIKE_OUT("ftf_like_out"),
    FTF_LIKE_IN("ftf_like_in"),
    FTF_NEXT("ftf_next"),
    FTF_O_OVER("ftf_o_over"),

    MATCH_SHOWN("match_shown"),
    MATCH_CLOSE("match_close"),

    VIDEOCALL_OUT_TRY("videocall_out_try"),

    VIDEOCALL_RULES_SHOWN("videocall_rules_shown"),
    VIDEOCALL_RULES_CLOSE("videocall_rules_close"),
    VIDEOCALL_RULES_AGREE("videocall_rules_agree"),

    CHAT_OPEN_TRY("chat_open_try"),

    UNVLBL_FOR_VC_SETTING_SHOWN("unvlbl_for_vc_setting_shown"),

    /**
     * Chat list events. Deleting a chat has try, cancel and confirm steps rather than
     * failed/success outcomes.
     */
    CHAT_LIST_SHOWN("chat_list_shown"),
    CHAT_LIST_EMPTY_SHOWN("chat_list_empty_shown"),
    CHAT_OPEN("chat_open"),
    CHAT_LIST_CHAT_MENU_SHOWN("chat_list_chat_menu_shown"),
    CHAT_LIST_CHAT_DEL_TRY("chat_list_chat_del_try"),
    CHAT_LIST_CHAT_DEL_CANCEL("chat_list_chat_del_cancel"),
    CHAT_LIST_CHAT_DEL_CONFIRM("chat_list_chat_del_confirm"),

    CHAT_SHOWN("chat_shown"),
    CHAT_EMPTY_SHOWN("chat_empty_shown"),
    CHAT_CLOSE("chat_close"),
    STRANGER_PROFILE_OPEN("stranger_profile_open"),
    CHAT_START("chat_start"),
    CHAT_ANSWER("chat_answer"),
    CHAT_MSG_SEND_TRY("chat_msg_send_try"),
    CHAT_MSG_SEND_FAILED("chat_msg_send_failed"),
    CHAT_MSG_SEND_SUCCESS("chat_msg_send_success"),

    STRANGER_PROFILE_SHOWN("stranger_profile_shown"),
    STRANGER_PROFILE_CLOSE("stranger_profile_close"),

    /**
     * Photo viewing for another profile and for one's own (FULLSCR_PHOTO_OWN_*) use parallel
     * open/shown/close/scroll/zoom constants. Only the own variant adds menu and delete constants.
     */
    FULLSCR_PHOTO_STRANGER_OPEN("fullscr_photo_stranger_open"),
    FULLSCR_PHOTO_STRANGER_SHOWN("fullscr_photo_stranger_shown"),
    FULLSCR_PHOTO_STRANGER_CLOSE("fullscr_photo_stranger_close"),
    FULLSCR_PHOTO_STRANGER_SCROLL("fullscr_photo_stranger_scroll"),
    FULLSCR_PHOTO_STRANGER_ZOOM("fullscr_photo_stranger_zoom"),

    MY_PROFILE_SHOWN("my_profile_shown"),
    SETTINGS_OPEN("settings_open"),
    MY_PROFILE_PHOTO_ADD("my_profile_photo_add"),
    UPLOAD_PHOTO_TRY("upload_photo_try"),
    CREATE_STORY_TRY("create_story_try"),

    FULLSCR_PHOTO_OWN_OPEN("fullscr_photo_own_open"),
    FULLSCR_PHOTO_OWN_SHOWN("fullscr_photo_own_shown"),
    FULLSCR_PHOTO_OWN_CLOSE("fullscr_photo_own_close"),
    FULLSCR_PHOTO_OWN_SCROLL("fullscr_photo_own_scroll"),
    FULLSCR_PHOTO_OWN_ZOOM("fullscr_photo_own_zoom"),
    FULLSCR_PHOTO_OWN_MENU_SHOWN("fullscr_photo_own_menu_shown"),
    FULLSCR_PHOTO_OWN_MENU_DELETE("fullscr_photo_own_menu_delete"),
    FULLSCR_PHOTO_OWN_MENU_DELETE_YES("fullscr_photo_own_menu_delete_yes"),
    FULLSCR_PHOTO_OWN_MENU_DELETE_NO("fullscr_photo_own_menu_delete_no"),
    FULLSCR_PHOTO_OWN_MENU_MAIN("fullscr_photo_own_menu_main"),

    SETTINGS_SHOWN("settings_shown"),
    SETTINGS_CLOSE("settings_close"),

    NAME_EDIT_OPEN("name_edit_open"),
    BIRTHDAY_EDIT_OPEN("birthday_edit_open"),
    SEARCH_FILTERS_OPEN("search_filters_open"),
    ACCOUNT_OPEN("account_open"),

    NAME_EDIT_CLOSE("name_edit_close"),
    NAME_EDIT_TRY("name_edit_try"),
    NAME_EDIT_FAILED("name_edit_failed"),
    NAME_EDIT_SUCCESS("name_edit_success"),

    BIRTHDAY_EDIT_CLOSE("birthday_edit_close"),
    BIRTHDAY_EDIT_TRY("birthday_edit_try"),
    BIRTHDAY_EDIT_FAILED("birthday_edit_failed"),
    BIRTHDAY_EDIT_SUCCESS("birthday_edit_success"),

    ACCOUNT_SHOWN("account_shown"),
    ACCOUNT_CLOSE("account_close"),
    ACCOUNT_SHOW_PASS("account_show_pass"),
    ACCOUNT_HIDE_PASS("account_hide_pass"),
    ACCOUNT_DELETE("account_delete"),
    ACCOUNT_DELETE_CANCEL("account_delete_cancel"),
    ACCOUNT_DELETE_DELETE("account_delete_delete"),

    /**
     * Report and block menu events. Both branches have a _CANCEL and per-reason _SEND constants
     * with matching suffixes, and the block branch has one more suffix (_NR_SEND) than the report
     * branch.
     */
    REPORT_TRY("report_try"),
    REPORT_MENU_SHOWN("report_menu_shown"),
    REPORT_MENU_REPORT("report_menu_report"),
    REPORT_MENU_REPORT_CANCEL("report_menu_report_cancel"),
    REPORT_MENU_REPORT_UNFR_SEND("report_menu_report_unfr_send"),
    REPORT_MENU_REPORT_SPAM_SEND("report_menu_report_spam_send"),
    REPORT_MENU_BLOCK("report_menu_block"),
    REPORT_MENU_BLOCK_CANCEL("report_menu_block_cancel"),
    REPORT_MENU_BLOCK_UNFR_SEND("report_menu_block_unfr_send"),
    REPORT_MENU_BLOCK_SPAM_SEND("report_menu_block_spam_send"),
    REPORT_MENU_BLOCK_NR_SEND("report_menu_block_nr_send"),

    CAM_NATIVE_DIALOG_SHOWN("cam_native_dialog_shown"),
    CAM_SUCCESS("cam_success"),
    CAM_CANCELED("cam_canceled"),
    MIC_NATIVE_DIALOG_SHOWN("mic_native_dialog_shown"),
    MIC_SUCCESS("mic_success"),
    MIC_CANCELED("mic_canceled"),

    SHOP_OPEN("shop_open"),
    SHOP_SHOWN("shop_shown"),
    SHOP_CLOSE("shop_close"),

    /**
     * Pack selection and pack success form two parallel sets of six with identical suffixes,
     * including the _90_PROMO variant. Adding a pack means adding one constant to each set.
     */
    PACK_SELECT_90_PROMO("pack_select_90_promo"),
    PACK_SELECT_90("pack_select_90"),
    PACK_SELECT_400("pack_select_400"),
    PACK_SELECT_850("pack_select_850"),
    PACK_SELECT_2250("pack_select_2250"),
    PACK_SELECT_5400("pack_select_5400"),

    PACK_SUCCESS_90_PROMO("pack_success_90_promo"),
    PACK_SUCCESS_90("pack_success_90"),
    PACK_SUCCESS_400("pack_success_400"),
    PACK_SUCCESS_850("pack_success_850"),
    PACK_SUCCESS_2250("pack_success_2250"),
    PACK_SUCCESS_5400("pack_success_5400"),
    /**
     * Cancel and failure are single constants shared by every pack, unlike selection and success,
     * which exist once per pack.
     */
    PACK_PURCH_CANCELED("pack_purch_canceled"),
    PACK_PURCH_FAILED("pack_purch_failed"),
    UNABLE_TO_GET_PRICE_FOR_TRIAL_PACK("unable_to_get_price_for_trial_pack"),

    MAIN_SCR_OFFER_EXPAND_OPEN("main_scr_offer_expand_open"),
    MAIN_SCR_OFFER_EXPAND_SHOWN("main_scr_offer_expand_shown"),
    MAIN_SCR_OFFER_EXPAND_CLOSE("main_scr_offer_expand_close"),

    CAM_MIC_SCR_SHOWN("cam_mic_scr_shown"),
    CAM_MIC_SCR_CLOSE("cam_mic_scr_close"),
    CAM_TRY("cam_try"),
    MIC_TRY("mic_try"),

    TERMS_DOC_OPEN("terms_doc_open"),
    PRIVACY_DOC_OPEN("privacy_doc_open"),
    /**
     * The label is "foto_doc_open", which differs from the constant name, so string matching must
     * use this spelling.
     */
    PHOTO_DOC_OPEN("foto_doc_open"),

    REG_STEP_PHOTO_REQ("reg_step_photo_req"),

    TECH_SUPPORT_OPEN_TRY("tech_support_open_try"),
    TECH_SUPPORT_OPEN_FAILED("tech_support_open_failed"),
    TECH_SUPPORT_OPEN_SUCCESS("tech_support_open_success"),

    TAP_TO_RETRY_SHOWN("tap_to_retry_shown"),
    TAP_TO_RETRY_REFRESH("tap_to_retry_refresh"),
    TAP_TO_RETRY_CLOSE_AUTO("tap_to_retry_close_auto"),

    PUSH_INTERNAL_MSG_SHOWN("push_internal_msg_shown"),

    BLOCKED_SCR_SHOWN("blocked_scr_shown"),

    PUSH_INTERNAL("push_internal"),
    PUSH_EXTERNAL("push_external"),

    /**
     * The label is the short form "rem_config", not "remote_config_event".
     */
    REMOTE_CONFIG_EVENT("rem_config"),

    /**
     * Subscription screens: each offer variant has _SHOWN and _CLOSE. The after-trial variant also
     * has _LOSE, and further down it has a _RERUN alongside the trial variant's rerun.
     */
    SUB_TRIAL_SHOWN("sub_trial_shown"),
    SUB_TRIAL_CLOSE("sub_trial_close"),
    SUB_WITHOUT_TRIAL_SHOWN("sub_without_trial_shown"),
    SUB_WITHOUT_TRIAL_CLOSE("sub_without_trial_close"),
    SUB_AFTERTRIAL_SHOWN("sub_aftertrial_shown"),
    SUB_AFTERTRIAL_CLOSE("sub_aftertrial_close"),
    SUB_AFTERTRIAL_LOSE("sub_aftertrial_lose"),

    /**
     * Each of the four plan suffixes (7_days_trial, 1_week, 1_month, 6_month) has one SELECT, one
     * TRY and one SUCCESS constant. The SUB_SUCCESS, SUB_CANCELED and SUB_FAILED constants below
     * carry no plan suffix.
     */
    SUB_SELECT_7_DAYS_TRIAL("sub_select_7_days_trial"),
    SUB_SELECT_1_WEEK("sub_select_1_week"),
    SUB_SELECT_1_MONTH("sub_select_1_month"),
    SUB_SELECT_6_MONTH("sub_select_6_month"),

    SUB_TRY_7_DAYS_TRIAL("sub_try_7_days_trial"),
    SUB_TRY_1_WEEK("sub_try_1_week"),
    SUB_TRY_1_MONTH("sub_try_1_month"),
    SUB_TRY_6_MONTH("sub_try_6_month"),

    SUB_SUCCESS_7_DAYS_TRIAL("sub_success_7_days_trial"),
    SUB_SUCCESS_1_WEEK("sub_success_1_week"),
    SUB_SUCCESS_1_MONTH("sub_success_1_month"),
    SUB_SUCCESS_6_MONTH("sub_success_6_month"),

    PAYMENT_SUCCESS("payment_success"),

    SUB_TRIAL_RERUN("sub_trial_rerun"),
    SUB_AFTERTRIAL_RERUN("sub_aftertrial_rerun"),

    SUB_SUCCESS("sub_success"),
    SUB_CANCELED("sub_canceled"),
    SUB_FAILED("sub_failed"),

    SUB_PROBLEM_POPUP_SHOWN("sub_problem_popup_shown"),
    SUB_PROBLEM_POPUP_CLOSE("sub_problem_popup_close"),
    SUB_PROBLEM_POPUP_FIX("sub_problem_popup_fix"),

    PRODUCT_DETAILS_NOT_SUPPORTED("product_details_not_supported"),
    SUB_OPEN("sub_open"),

    /**
     * Startup and push-delivery events. FCM_* and AFTER_PUSH_LAUNCHER_* each get separate
     * constants, one for every stage named.
     */
    NO_INTERNET("no_internet"),
    SPLASH_SCR_WAIT_FOR_DB_INIT("splash_scr_wait_for_db_init"),
    SPLASH_SCR_INIT_COMPLETED("splash_scr_init_completed"),
    SPLASH_SCR_INIT_2_COMPLETED("splash_scr_init_2_completed"),
    FCM_PUSH_RECEIVE("fcm_push_receive"),
    FCM_PUSH_AVATAR_LOAD("fcm_push_avatar_load"),
    FCM_PUSH_NOTIFY("fcm_push_notify"),
    FCM_PUSH_DELETED("fcm_push_deleted"),
    FCM_REFRESHED_TOKEN("fcm_refreshed_token"),
    FCM_REFRESHED_TOKEN_SENDED("fcm_refreshed_token_sended"),
    AFTER_PUSH_LAUNCHER("after_push_launcher"),
    AFTER_PUSH_LAUNCHER_IN_APP("after_push_launcher_in_app"),
    AFTER_PUSH_LAUNCHER_IN_GCM("after_push_launcher_in_gcm"),
    AFTER_PUSH_LAUNCHER_LAUNCH_SPLASH("after_push_launcher_launch_splash"),

    /**
     * Experiment constants. Most labels end in "_experiment_group", but MORE_LISTS_ON_SEARCH,
     * ONLY_ONLINE_ON_ROULETTE and NEW_TARIFF_EXP_GROUP_GROUP do not, so a suffix test on the label
     * would miss those three.
     */
    SEARCH_EXPERIMENT_GROUP("search_experiment_group"),
    ROULETTE_EXPERIMENT_GROUP("roulette_experiment_group"),
    VIDEO_ON_FTF_EXPERIMENT_GROUP("video_on_ftf_experiment_group"),
    GUEST_MODE_EXPERIMENT_GROUP("guest_mode_experiment_group"),
    PROFILE_FROM_SEARCH_EXPERIMENT_GROUP("profile_from_search_experiment_group"),
    OFFER_EXPERIMENT_GROUP("offer_experiment_group"),
    MORE_LISTS_ON_SEARCH("more_lists_on_search"),
    SMALL_CHANGES_1_EXPERIMENT_GROUP("small_changes_1_experiment_group"),
    /**
     * The label adds "experiment" ("daily_reward_experiment_group"), which the constant name
     * lacks.
     */
    DAILY_REWARD_GROUP("daily_reward_experiment_group"),
    ONLY_ONLINE_ON_ROULETTE("only_online_on_roulette"),
    FIFTEEN_SEC_ROULETTE_EXPERIMENT_GROUP("fifteen_sec_roulette_experiment_group"),
    PAID_CONNECTION_EXPERIMENT_GROUP("paid_connection_experiment_group"),
    /**
     * The constant name repeats GROUP, while the label is "new_tariff_exp_group"; code matching
     * text must use the label.
     */
    NEW_TARIFF_EXP_GROUP_GROUP("new_tariff_exp_group"),

    /**
     * These two labels are single words, "control" and "test", unlike the snake_case event labels
     * around them. toString on these constants yields just that word.
     */
    EXPERIMENT_GROUP_CONTROL("control"),
    EXPERIMENT_GROUP_TEST("test"),


    /**
     * Search screen events, followed by the gift shop, roulette, camera swap, video call offer and
     * daily reward groups, each keeping the shown/close and try/failed/success naming.
     */
    SEARCH_SHOWN("search_shown"),
    SEARCH_EMPTY("search_empty"),
    SEARCH_OFFSET("search_offset"),
    SEARCH_O_OVER("search_o_over"),

    GIFTS_SHOP_BTN_SHOWN("gifts_shop_btn_shown"),
    GIFTS_SHOP_OPEN("gifts_shop_open"),

    GIFTS_SHOP_SHOWN("gifts_shop_shown"),
    GIFTS_SHOP_CLOSE("gifts_shop_close"),
    GIFTS_SHOP_SWC_OFF("gifts_shop_swc_off"),
    GIFTS_SHOP_SWC_ON("gifts_shop_swc_on"),

    GIFT_SELECT("gift_select"),
    GIFT_CONFIRM_SHOWN("gift_confirm_shown"),
    GIFT_CONFIRM_CLOSE("gift_confirm_close"),

    GIFT_SEND_TRY("gift_send_try"),
    GIFT_SEND_FAILED("gift_send_failed"),
    GIFT_SEND_SUCCESS("gift_send_success"),

    ROULETTE_SCR_SHOWN("roulette_scr_shown"),
    ROULETTE_SCR_START("roulette_scr_start"),
    ROULETTE_SEARCH_SCR_SHOWN("roulette_search_scr_shown"),
    ROULETTE_SEARCH_SCR_CLOSE("roulette_search_scr_close"),
    ROULETTE_CONFIRM_SCR_SHOWN("roulette_confirm_scr_shown"),
    ROULETTE_CONFIRM_SCR_CLOSE("roulette_confirm_scr_close"),
    ROULETTE_CONFIRM_SCR_ACCEPT("roulette_confirm_scr_accept"),
    ROULETTE_CONFIRM_SCR_NEXT("roulette_confirm_scr_next"),

    /**
     * NOT_ENOUGH_COINS_PUP_ROULETTE_* follows the shown/close pattern plus a third _GET constant.
     */
    NOT_ENOUGH_COINS_PUP_ROULETTE_SHOWN("not_enough_coins_pup_roulette_shown"),
    NOT_ENOUGH_COINS_PUP_ROULETTE_CLOSE("not_enough_coins_pup_roulette_close"),
    NOT_ENOUGH_COINS_PUP_ROULETTE_GET("not_enough_coins_pup_roulette_get"),

    CAM_SWAP_TRY("cam_swap_try"),
    CAM_SWAP_FAILED("cam_swap_failed"),
    CAM_SWAP_SUCCESS("cam_swap_success"),

    OFFER_ON_VIDEOCALL_SHOWN("offer_on_videocall_shown"),
    OFFER_ON_VIDEOCALL_CLOSE("offer_on_videocall_close"),

    DAILY_REWARD_OPEN("daily_reward_open"),
    DAILY_REWARD_POPUP_SHOWN("daily_reward_popup_shown"),
    DAILY_REWARD_POPUP_CLOSE("daily_reward_popup_close"),
    DAILY_REWARD_CLAIM_TRY("daily_reward_claim_try"),
    DAILY_REWARD_CLAIM_SUCCESS("daily_reward_claim_success"),
    DAILY_REWARD_CLAIM_FAILED("daily_reward_claim_failed"),

    /**
     * This is the last constant, and the semicolon ending the list sits alone on the next line, so
     * a new constant can be appended here by adding a comma after this one.
     */
    SERVER_SPLIT("server_split")
    ;

    /**
     * Assigned only in the constructor and never changed anywhere in the enum. Each constant is a
     * single shared instance, so each label stays fixed for as long as the class is loaded.
     */
    private String label;

    /**
     * Enum constructors are implicitly private and run once per constant during class
     * initialisation, in declaration order. The argument is stored without any check; every
     * constant here passes a non-empty literal.
     */
    AnalyticsEvent(String label) {
        this.label = label;
    }

    /**
     * Returns the same string as toString(). Neither method gives the constant name, which only
     * name() provides.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Because toString returns the label, string concatenation, String.valueOf and logging print,
     * for example, "app_start" instead of "APP_START". Enum.valueOf still matches constant names
     * only, so AnalyticsEvent.valueOf("app_start") throws IllegalArgumentException. No lookup from
     * label to constant exists here; finding one means scanning values() and comparing getLabel().
     */
    @Override
    public String toString() {
        return label;
    }

}
