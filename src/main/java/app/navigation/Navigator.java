/*
 * Gives static entry points that open screens and overlays from anywhere in the app. Most build a
 * fragment, give it its arguments and hand it to FragmentOverlayManager with a tag, enter and exit
 * animations and a duration. Some first set static fields on the target class or on analytics, so
 * those values are global and the last caller wins. fadeOutHomeScreen also wipes the local session
 * and, once the server delete succeeds, restarts at the splash screen.
 */
package app.navigation;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;
import analytics.ShopAnalytics;
import app.core.AppPreferences;
import app.core.FragmentOverlayManager;
import app.core.PersistentCookieManager;
import app.dailyreward.DailyRewardFragment;
import app.ftf.BaseFragment;
import app.navigation2.FragmentNavigator;
import app.navigation2.NavigationTag;
import app.offers.CoinStoreFragment;
import app.offers.SpecialOfferFragment;
import app.offers.SubscriptionFragment;
import app.offers.VideoCallOfferFragment;
import app.offers.VipSubscriptionFragment;
import app.profile.AppReviewFragment;
import app.profile.ProfileFragment;
import app.profile.ReportFragment;
import app.settings.SimpleSettingsFragment;
import app.videocall.ConfirmInviteFragment;
import app.videocall.VideoCallFragment;
import app.videocall.VideoCallFragment2;
import app.videocall.VideoCallOutFragment;

import com.activeandroid.sebbia.app.Application;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.AbstractUser;
import com.dalsavel.data.user.OtherUser;
import com.dalsavel.ui.activity.SplashActivity;
import com.dalsavel.ui.activity.UserHomeActivity;

import java.util.Locale;

import api.ApiResult;

public class Navigator {
    /**
     * Animates the home profile root, when there is one, over 1.5 s; the action bar is hidden when
     * it starts and the root is left at alpha 0 when it ends. The session reset starts on the
     * executor at the same time, not after the animation, since deleteProfile returns its result
     * synchronously.
     */
    public static void fadeOutHomeScreen() {

        UserHomeActivity userHomeActivity = UserHomeActivity.getInstance();
        View root = userHomeActivity.getProfileRoot();
        if (root != null) {
            Context context = UserHomeActivity.getInstance().getBaseContext();

            Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fadein);
            fadeOut.setDuration(1500);
            fadeOut.setAnimationListener(new FragmentOverlayManager.EmptyAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    root.setAlpha(0);
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    if (UserHomeActivity.getInstance().getActionBar() != null) {
                        UserHomeActivity.getInstance().getActionBar().hide();
                    }
                }
            });
            root.startAnimation(fadeOut);
        }

        Application.executorService.execute(() -> {
            resetAppSession();
        });
    }

    /**
     * Prefers the network's country from TelephonyManager, upper-cased, and falls back to the
     * default locale's country when there is no telephony service or it reports nothing. Example:
     * network "de" gives "DE"; with no network country and locale en_US it gives "US". It returns
     * an empty string if the locale has no country either.
     */
    public static String getCountryCode(Context context) {
        String country = null;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            country = manager.getNetworkCountryIso();
            if (!TextUtils.isEmpty(country)) {
                country = country.toUpperCase();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry().toUpperCase();
        }
        return country;
    }

    /**
     * Builds two lines: the upper-cased title ("reported" for reportType 1, "blocked" for any
     * other value), then the thank-you text after a newline. Both spans end at title.length(), so
     * only the title gets the 1.4x size and the fixed color.
     */
    public static SpannableString buildReportSuccessText(Context context, int reportType) {
        String title = context.getString(reportType == 1 ? R.string.str_reported_done : R.string.str_blocked_done).toUpperCase();
        String footer = "\n" + context.getString(R.string.str_report_thank_you);
        SpannableString highlightedText = new SpannableString(title + footer);

        highlightedText.setSpan(new RelativeSizeSpan(1.4f), 0, title.length(), 0);
        highlightedText.setSpan(new ForegroundColorSpan(0xFFF95F5F), 0, title.length(), 0);
        return highlightedText;
    }

    /**
     * Sets status 0, cancels notifications and calls the server delete. It then clears the
     * database, the preferences and the cookie session whatever the server answered. On success,
     * and only if the home activity exists, it resets the call state, sets status 1, starts the
     * splash activity and finishes home. On failure the server message is shown as a toast and the
     * user stays put, with local data already gone.
     */
    private static void resetAppSession() {
        ChocoApplication.getInstance().setApplicationStatus(0);

        NotificationManager notificationManager = (NotificationManager) ChocoApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        ApiResult result = ChocoApplication.getInstance().getDataManager().deleteProfile(0, "");

        ChocoApplication.clearDatabase();
        AppPreferences.clearAll();

        // These are set after clearAll so the two values outlive the wipe.
        AppPreferences.setFirstLaunch(true);
        AppPreferences.setLoggedIn(false);

        PersistentCookieManager.getInstance().clearSession();
        if (result.success) {
            if (UserHomeActivity.getInstance() != null) {
                UserHomeActivity.getInstance().resetCallState();

                Intent i = new Intent(UserHomeActivity.getInstance(), SplashActivity.class);
                i.addFlags(272728064);

                ChocoApplication.getInstance().setApplicationStatus(1);
                UserHomeActivity.getInstance().startActivity(i);
                UserHomeActivity.getInstance().finish();
            }
        } else {
            ChocoApplication.getInstance().showToastWithDuration(result.message.toString(), 1);
        }
    }

    /**
     * Shows the review overlay, without animation, when asking is enabled and the stored date for
     * this entry point id is not today; it returns whether the overlay was shown.
     */
    public static boolean showAppReviewIfNeeded(BaseFragment parentFragment, int appReviewEntryPointId) {
        if (AppPreferences.isAskAppReviewEnabled() && !AppPreferences.isAskAppReviewDateToday(appReviewEntryPointId) ) {
            AppReviewFragment fragment = new AppReviewFragment();
            fragment.setType(appReviewEntryPointId);
            FragmentOverlayManager.showFragmentWithAnim(parentFragment, fragment, NavigationTag.ASK_APP_REVIEW_TAG.toString(), 0, 0);
            return true;
        }
        return false;
    }

    /**
     * The price mode goes in the fragment's arguments bundle, so Android restores it if the
     * fragment is recreated.
     */
    public static void showCallOfferFragment(BaseFragment parent, int oneMinutePriceMode) {
        Fragment fragment = new VideoCallOfferFragment();
        Bundle args = new Bundle();
        args.putInt(VideoCallOfferFragment.oneMinuteModeKey, oneMinutePriceMode);
        fragment.setArguments(args);

        FragmentOverlayManager.showFragmentWithDuration(parent,
                fragment, NavigationTag.CALL_OFFER_TAG.toString(),
                R.anim.slide_up,
                R.anim.slide_down, 250);
    }

    public static void showCoinsOfferPromo(BaseFragment parent,String  sourceScreen) {
        SpecialOfferFragment frag = new SpecialOfferFragment();
        frag.setOfferSource(sourceScreen);
        FragmentOverlayManager.showFragmentWithDuration(parent,
                frag,
                NavigationTag.COINS_OFFER_PROMO_TAG.toString(), R.anim.fadeout,
                R.anim.fadein, 250);
    }

    /**
     * reportTargetName is static, so every ReportFragment sees the from value of the most recent
     * caller.
     */
    public static void showReportUser(BaseFragment parent, OtherUser user, String from) {
        ReportFragment frag = new ReportFragment();
        frag.setReportedUser(user);
        ReportFragment.reportTargetName = from;
        FragmentOverlayManager.showFragmentWithDuration(parent, frag, NavigationTag.REPORT_USER_TAG.toString(), R.anim.slide_up, R.anim.slide_down, 250);
    }

    public static void showDailyReward(BaseFragment parent, String from) {
        DailyRewardFragment frag = new DailyRewardFragment();
        frag.setSourceFrom(from);

        FragmentOverlayManager.showFragmentWithDuration(parent,
                frag, NavigationTag.DAILY_REWARD_TAG.toString(), R.anim.fadeout,
                R.anim.fadein, 250);
    }

    public static void openChat(BaseFragment parent, OtherUser user) {
        ConfirmInviteFragment confirmFragment = new ConfirmInviteFragment();
        confirmFragment.setUser(user);
        FragmentOverlayManager.showFragmentSlideUp(parent, confirmFragment, NavigationTag.OPEN_CHAT_TAG.toString());
    }
    // Pushes the other user's profile, logged with the screen it was opened from.
    public static void openUserProfile(BaseFragment parent, OtherUser user, String from) {
        AnalyticsTracker.logEventFrom(AnalyticsEvent.STRANGER_PROFILE_OPEN, from);
        ProfileFragment fragment = new ProfileFragment();
        fragment.setUser(user);
        // Unlike the overlay methods, this navigates through FragmentNavigator on the home
        // activity instance.
        FragmentNavigator.navigateTo(UserHomeActivity.getInstance(), fragment, NavigationTag.VIEW_OTHER_USER_PROFILE_TAG, false);
    }
    public static void openSettings(BaseFragment parent) {
        FragmentOverlayManager.showFragmentSlideUp(parent,new SimpleSettingsFragment(), NavigationTag.OPEN_SETTINGS_TAG.toString());
    }

    /**
     * The three call screens share VIDEO_CALL_TAG and open with no animation over 50 ms;
     * VideoCallStarter calls this with a null parent.
     */
    public static void showVideoCallRequest(BaseFragment parent, AbstractUser other) {
        VideoCallOutFragment requestFragment = new VideoCallOutFragment();
        requestFragment.setUser(other);

        FragmentOverlayManager.showFragmentWithDuration(parent,
                requestFragment, NavigationTag.VIDEO_CALL_TAG.toString(),
                0,
                0,
                50);
    }

    public static void showVideoCallFragment(BaseFragment parent, AbstractUser other, int mode, String channelKey) {
        VideoCallFragment2 frag = new VideoCallFragment2();
        frag.setOtherUser(other);
        frag.setInviteType(mode);
        frag.setChannelId(channelKey);

        FragmentOverlayManager.showFragmentWithDuration(parent,
                frag, NavigationTag.VIDEO_CALL_TAG.toString(),
                0,
                0,
                50);
    }

    public static void showVideoCallSetup(BaseFragment parent, AbstractUser other, int mode, String channelKey) {
        VideoCallFragment frag = new VideoCallFragment();
        frag.setUser(other);
        frag.setInviteType(mode);
        frag.setChannelId(channelKey);

        FragmentOverlayManager.showFragmentWithDuration(parent,
                frag, NavigationTag.VIDEO_CALL_TAG.toString(),
                0,
                0,
                50);
    }

    public static void showBuySubscriptionVipBottom(BaseFragment parent) {
        Fragment frag = new VipSubscriptionFragment();
        FragmentOverlayManager.showFragmentWithDuration(parent,
                frag, NavigationTag.BUY_SUBSCRIPTION_VIP_BOTTOM_TAG.toString(),
                R.anim.slide_up,
                R.anim.slide_down, 250);
    }

    /**
     * The origin screen is stored in the static ShopAnalytics.fromScreen before the fragment is
     * shown.
     */
    public static void showBuySubscriptionVip(BaseFragment parent, String fromScreenName) {
        SubscriptionFragment frag = new SubscriptionFragment();
        ShopAnalytics.fromScreen = fromScreenName;
        FragmentOverlayManager.showFragmentWithDuration(parent,
                frag,
                NavigationTag.BUY_SUBSCRIPTION_VIP_TAG.toString(),
                R.anim.fadeout,
                R.anim.fadein, 250);
    }
    /**
     * walletMode goes on the instance, while sourceScreen is stored statically on
     * CoinStoreFragment.
     */
    public static void showBuyCredits(BaseFragment parent, int walletMode, String sourceScreen ) {
        CoinStoreFragment frag = new CoinStoreFragment();
        frag.setWalletMode(walletMode);
        CoinStoreFragment.sourceScreen = sourceScreen;

        FragmentOverlayManager.showFragmentWithDuration(parent,
                frag, NavigationTag.BUY_CREDITS_TAG.toString(),
                R.anim.slide_in_left,
                R.anim.slide_in_right, 250);
    }

}
