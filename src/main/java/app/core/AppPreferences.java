/*
 * Static get/set accessors for the private "datingspot_settings" SharedPreferences file, all
 * reached through the application instance; only the skip-incoming-push pair uses a separate file
 * through PreferencesHelper. Writes use apply(), so the in-memory values change at once and are
 * saved to disk later. Many accessors are static synchronized and so share the class lock; the
 * others are not synchronized. Daily values are stored under keys that include today's date from
 * DateUtils, and clearAll resets a chosen subset of keys.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsavel.app.ChocoApplication;

import java.util.Date;

import prefs.PreferencesHelper;

public class AppPreferences {

    /**
     * Stored as the raw string given; getProfileDictionary returns null until it is set.
     */
    public static final synchronized void setProfileDictionary(String dict) {
        getPreferences(ChocoApplication.getInstance())
                .edit()
                .putString("profile_dictionary", dict)
                .apply();
    }

    /**
     * isAskAppReviewEnabled treats a missing key as true, and clearAll writes true back.
     */
    public static final synchronized void setAskAppReviewEnabled(boolean enabled) {
        getPreferences(ChocoApplication.getInstance())
                .edit()
                .putBoolean("pref_ask_app_review_is_enabled", enabled)
                .apply();
    }

    /**
     * daysAgo only picks the key suffix; the stored value is always today's date. For example,
     * setAskAppReviewDate(2) writes today's date to "pref_daily_ask_app_review_date_2", which
     * isAskAppReviewDateToday(2) compares against.
     */
    public static synchronized void setAskAppReviewDate(int daysAgo) {
        getPreferences(ChocoApplication.getInstance())
                .edit()
                .putString("pref_daily_ask_app_review_date_" + daysAgo, DateUtils.format(new Date(), DateUtils.isoDateFormat))
                .apply();
    }

    /**
     * Read-modify-write under the class lock that getDailyLikesCount also uses. Because the key
     * contains today's date, the count starts from 0 on a new day, e.g. 3 becomes 4 under today's
     * key. Earlier days' keys stay in the file.
     */
    public static final synchronized void incrementDailyLikes() {
        String dateStr = DateUtils.format(new Date(), DateUtils.isoDateFormat);
        getPreferences(ChocoApplication.getInstance())
                .edit()
                .putInt("pref_daily_likes_count_" + dateStr, getDailyLikesCount() + 1)
                .apply();
    }

    public static void setDeepSecret(String hash) {
        getPreferences(ChocoApplication.getInstance())
                .edit()
                .putString("deep_secret", hash)
                .apply();
    }

    public static void setDeepUserId(String userId) {
        getPreferences(ChocoApplication.getInstance())
                .edit()
                .putString("deep_user_id", userId)
                .apply();
    }

    /**
     * isFirstLaunch treats a missing key as true, so a fresh install reports a first launch until
     * this is called with false.
     */
    public static final synchronized void setFirstLaunch(boolean b) {
        getPreferences(ChocoApplication.getInstance())
                .edit()
                .putBoolean("firstlaunch-0.0", b)
                .apply();
    }

    /**
     * Read under the same key elsewhere; clearAll resets it to false.
     */
    public static void setFirstVideoCallNoteShown(boolean b) {
        getPreferences(ChocoApplication.getInstance())
                .edit()
                .putBoolean("first_vide_call_note_is_showed", b)
                .apply();
    }

    public static final synchronized void setJustRegistered(boolean b) {
        getPreferences(ChocoApplication.getInstance())
                .edit()
                .putBoolean("is_just_registered", b)
                .apply();
    }

    /**
     * Expected in milliseconds, because getCoinsPromoExpirationTime compares it with
     * System.currentTimeMillis(). That getter may also rewrite the value.
     */
    public static void setCoinsPromoExpirationTime(long time) {
        getPreferences(ChocoApplication.getInstance())
                .edit()
                .putLong("coins_promo_expiration_time", time)
                .apply();
    }

    public static void setSkuId(String skuId) {
        getPreferences(ChocoApplication.getInstance())
                .edit()
                .putString("sku_", skuId)
                .apply();
    }

    /**
     * Trimmed on save and trimmed again in getLastUserLogin, so surrounding spaces never
     * round-trip.
     */
    public static void setLastUserLogin(String login) {
        getPreferences(ChocoApplication.getInstance())
                .edit()
                .putString("last_user_login", login.trim())
                .apply();
    }

    /**
     * Stored exactly as given, unlike the login; getLastUserPassword returns "" when unset.
     */
    public static void setLastUserPassword(String password) {
        getPreferences(ChocoApplication.getInstance())
                .edit()
                .putString("last_user_login_2", password)
                .apply();
    }

    public static final synchronized void setLoggedIn(boolean loggedIn) {
        getPreferences(ChocoApplication.getInstance())
                .edit()
                .putBoolean("pref_logged_in", loggedIn)
                .apply();
    }

    public static final synchronized void setMostExpensivePurchaseProductId(String purchaseInfo) {
        getPreferences(ChocoApplication.getInstance())
                .edit()
                .putString("most_expensive_purchase_product_id", purchaseInfo)
                .apply();
    }

    /**
     * The reg-master birthday, gender and name getters all return null until the matching setter
     * runs.
     */
    public static synchronized void setRegMasterBirthday(String s) {
        getPreferences(ChocoApplication.getInstance())
                .edit()
                .putString("reg_master_save_birthday", s)
                .apply();
    }

    public static synchronized void setRegMasterGender(String s) {
        getPreferences(ChocoApplication.getInstance())
                .edit()
                .putString("reg_master_save_gender", s)
                .apply();
    }

    public static synchronized String getRegMasterBirthday() {
        return getPreferences(ChocoApplication.getInstance()).getString("reg_master_save_birthday", null);
    }

    public static synchronized String getRegMasterGender() {
        return getPreferences(ChocoApplication.getInstance()).getString("reg_master_save_gender", null);
    }

    public static synchronized void setRegMasterName(String s) {
        getPreferences(ChocoApplication.getInstance())
                .edit()
                .putString("reg_master_save_name", s)
                .apply();
    }

    public static synchronized String getRegMasterName() {
        return getPreferences(ChocoApplication.getInstance()).getString("reg_master_save_name", null);
    }

    public static final synchronized void setRulesShown(boolean b) {
        getPreferences(ChocoApplication.getInstance())
                .edit()
                .putBoolean("rules_already_showed", b)
                .apply();
    }

    public static final synchronized void setSendGiftWithoutConfirmation(boolean b) {
        getPreferences(ChocoApplication.getInstance())
                .edit()
                .putBoolean("send_gift_without_confirmation", b)
                .apply();
    }

    /**
     * Uses the separate "datingspot_settings_HARMONY" file, so getPreferences and clearAll do not
     * touch it; getSkipIncomingPush defaults to false.
     */
    public static final synchronized void setSkipIncomingPush(boolean skip) {
        PreferencesHelper.getPreferences(ChocoApplication.getInstance(), "datingspot_settings_HARMONY")
                .edit()
                .putBoolean("skip_incoming_push", skip)
                .apply();
    }

    public static final synchronized Boolean getSkipIncomingPush() {
        return PreferencesHelper.getPreferences(ChocoApplication.getInstance(), "datingspot_settings_HARMONY")
                .getBoolean("skip_incoming_push", false);
    }

    public static final synchronized Boolean isAskAppReviewEnabled() {
        return getPreferences(ChocoApplication.getInstance())
                .getBoolean("pref_ask_app_review_is_enabled", true);
    }

    /**
     * Writes "" instead of removing the key, so the slot no longer holds today's date.
     */
    public static final synchronized void clearAskAppReviewDate(int daysAgo) {
        getPreferences(ChocoApplication.getInstance())
                .edit()
                .putString("pref_daily_ask_app_review_date_" + daysAgo, "")
                .apply();
    }

    /**
     * Resets review slots 0 to 3, the review prompt, registration, rules and video-note flags, the
     * purchase id, the promo time and the constant dictionary, both stored and in memory. Login,
     * password, logged-in state, SKU, deep values, likes and the other dictionaries are left
     * alone. The nested synchronized calls re-enter the class lock this method already holds.
     */
    public static final synchronized void clearAll() {
        setFirstVideoCallNoteShown(false);

        clearAskAppReviewDate(0);
        clearAskAppReviewDate(1);
        clearAskAppReviewDate(2);
        clearAskAppReviewDate(3);

        setAskAppReviewEnabled(true);
        setJustRegistered(false);
        setRulesShown(false);
        setMostExpensivePurchaseProductId(null);

        setCoinsPromoExpirationTime(0);
        setConstDictionary(null);
        ChocoApplication.constantDictionary = null;
    }

    /**
     * True only when the slot holds exactly today's formatted date; a slot cleared or written on
     * another day returns false.
     */
    public static synchronized Boolean isAskAppReviewDateToday(int daysAgo) {
        String shownAt = getPreferences(ChocoApplication.getInstance())
                .getString("pref_daily_ask_app_review_date_" + daysAgo, "");
        String currentDate = DateUtils.format(new Date(), DateUtils.isoDateFormat);
        return currentDate.equals(shownAt);
    }

    public static final synchronized String getConstDictionary() {
        return getPreferences(ChocoApplication.getInstance())
                .getString("const_dictionary", null);
    }

    /**
     * Returns 0 when nothing has been counted under today's key.
     */
    public static synchronized int getDailyLikesCount() {
        String dateStr = DateUtils.format(new Date(), DateUtils.isoDateFormat);
        return getPreferences(ChocoApplication.getInstance())
                .getInt("pref_daily_likes_count_" + dateStr, 0);
    }

    public static String getDeepSecret() {
        return getPreferences(ChocoApplication.getInstance())
                .getString("deep_secret", null);
    }

    public static String getDeepUserId() {
        return getPreferences(ChocoApplication.getInstance())
                .getString("deep_user_id", null);
    }

    public static final synchronized String getGiftsDictionary() {
        return getPreferences(ChocoApplication.getInstance())
                .getString("gifts_dictionary", null);
    }

    /**
     * A stored time earlier than now, including the default 0, is moved to now plus 86,400,000 ms
     * and saved. For example, a stored 0 comes back as now + 24 h. A value equal to now is kept as
     * it is.
     */
    public static long getCoinsPromoExpirationTime() {
        long now = System.currentTimeMillis();
        long expiration = getPreferences(ChocoApplication.getInstance())
                .getLong("coins_promo_expiration_time", 0);

        if (expiration < now) {
            expiration = now + 24 * 60 * 60 * 1000; // now + 24 hours
            setCoinsPromoExpirationTime(expiration);
        }

        return expiration;
    }

    public static String getSkuId() {
        return getPreferences(ChocoApplication.getInstance())
                .getString("sku_", null);
    }

    public static String getLastUserLogin() {
        return getPreferences(ChocoApplication.getInstance())
                .getString("last_user_login", "").trim();
    }

    public static String getLastUserPassword() {
        return getPreferences(ChocoApplication.getInstance())
                .getString("last_user_login_2", "");
    }

    public static final synchronized String getMostExpensivePurchaseProductId() {
        return getPreferences(ChocoApplication.getInstance())
                .getString("most_expensive_purchase_product_id", null);
    }

    /**
     * Every accessor here except the skip-incoming-push pair goes through this MODE_PRIVATE file.
     */
    public static final SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(
                "datingspot_settings",
                android.content.Context.MODE_PRIVATE);
    }

    public static final synchronized String getProfileDictionary() {
        return getPreferences(ChocoApplication.getInstance())
                .getString("profile_dictionary", null);
    }

    /**
     * A missing key reads as true, so gifts are sent without confirmation until this is set to
     * false.
     */
    public static final synchronized Boolean getSendGiftWithoutConfirmation() {
        return getPreferences(ChocoApplication.getInstance())
                .getBoolean("send_gift_without_confirmation", true);
    }

    public static final synchronized Boolean isFirstLaunch() {
        return getPreferences(ChocoApplication.getInstance())
                .getBoolean("firstlaunch-0.0", true);
    }

    public static final synchronized Boolean isJustRegistered() {
        return getPreferences(ChocoApplication.getInstance())
                .getBoolean("is_just_registered", false);
    }

    public static final synchronized Boolean isLoggedIn() {
        return getPreferences(ChocoApplication.getInstance())
                .getBoolean("pref_logged_in", false);
    }

    public static final synchronized Boolean isRulesShown() {
        return getPreferences(ChocoApplication.getInstance())
                .getBoolean("rules_already_showed", false);
    }

    /**
     * Passing null, as clearAll does, makes getConstDictionary return null again.
     */
    public static final synchronized void setConstDictionary(String dict) {
        getPreferences(ChocoApplication.getInstance())
                .edit()
                .putString("const_dictionary", dict)
                .apply();
    }

    public static final synchronized void setGiftsDictionary(String dict) {
        getPreferences(ChocoApplication.getInstance())
                .edit()
                .putString("gifts_dictionary", dict)
                .apply();
    }
}
