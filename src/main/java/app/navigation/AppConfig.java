/*
 * Static controller for the app's bottom navigation bar and the fragments behind its tabs.
 * setupBottomNavigation inflates one of four menus depending on two RemoteConfigManager flags,
 * records which menu position each tab occupies, adds a pulsing unread badge to the messages item
 * and wires the selection listener. After that, selectMenuItem and selectMenuItemById navigate
 * through FragmentNavigator, swap icons and track selectedItemId. Each tab's fragment is created
 * lazily and cached in a static field until its clear method is called. Other methods adjust the
 * bar's bottom margin, visibility and badge, and expect setupBottomNavigation to have run first.
 */
package app.navigation;

import ui.roulette.RouletteFragment;

import android.annotation.SuppressLint;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.ftf.BaseFragment;
import app.ftf.FtfFragment;
import app.core.FragmentOverlayManager;
import app.core.RemoteConfigManager;
import app.navigation2.FragmentNavigator;
import app.navigation2.NavigationTag;
import app.profile.AddMediaFragment;
import app.search.MoreListsSearchFragment;
import app.search.SearchFragment;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.ui.activity.UserHomeActivity;

import java.lang.reflect.Field;

import ui.chat.ContactsFragment;

public class AppConfig {
    /**
     * Menu positions that selectMenuItem uses to reset icons. profileTabIndex is never assigned
     * and so stays 0; the others are set in the static block or in setupBottomNavigation.
     */
    private static int profileTabIndex;
    private static int gameTabIndex;
    private static int searchTabIndex;
    private static int messagesTabIndex;
    private static int rouletteTabIndex;
    /**
     * Null until setupBottomNavigation finds the item at messagesTabIndex; read by
     * updateBadgeVisibility.
     */
    public static ImageView updateNotificationBadge;
    private static BottomNavigationView navigationView;
    /**
     * Height of the bar in pixels once it is laid out; stays 0 until the layout listener sees a
     * positive height.
     */
    public static int navigationHeight;
    private static NavigationBarView.OnItemSelectedListener itemSelectedListener;
    /**
     * Id of the checked menu item, where 0 means none has been chosen yet. Being static, it
     * survives repeated setupBottomNavigation calls, which reuse it instead of applying the
     * default.
     */
    public static int selectedItemId;
    /**
     * Cached tab fragments, each created on the first get call and dropped by the matching clear
     * method.
     */
    private static FtfFragment gameFragment;
    private static ContactsFragment messagesFragment;
    private static RouletteFragment rouletteFragment;
    private static BaseFragment searchFragment;
    private static AddMediaFragment myProfileFragment;

    static {
        AppConfig.gameTabIndex = 1;
        AppConfig.rouletteTabIndex = 2;
        AppConfig.searchTabIndex = 2;
        AppConfig.messagesTabIndex = 2;
    }

    /**
     * Dropping the cache makes the next getGameFragment call build a new fragment.
     */
    public static void clearGameFragment() {
        AppConfig.gameFragment = null;
    }

    public static void clearMessagesFragment() {
        AppConfig.messagesFragment = null;
    }

    public static void clearMyProfileFragment() {
        AppConfig.myProfileFragment = null;
    }

    public static void clearRouletteFragment() {
        AppConfig.rouletteFragment = null;
    }

    public static void clearSearchFragment() {
        AppConfig.searchFragment = null;
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances of the same tab
     * fragment.
     */
    public static synchronized BaseFragment getGameFragment() {
        if (AppConfig.gameFragment == null) {
            AppConfig.gameFragment = new FtfFragment();
        }
        return AppConfig.gameFragment;
    }

    public static synchronized BaseFragment getMessagesFragment() {
        if (AppConfig.messagesFragment == null) {
            AppConfig.messagesFragment = new ContactsFragment();
        }
        return AppConfig.messagesFragment;
    }

    public static synchronized BaseFragment getMyProfileFragment() {
        if (AppConfig.myProfileFragment == null) {
            AppConfig.myProfileFragment = new AddMediaFragment();
        }
        return AppConfig.myProfileFragment;
    }

    public static synchronized BaseFragment getRouletteFragment() {
        if (AppConfig.rouletteFragment == null) {
            AppConfig.rouletteFragment = new RouletteFragment();
        }
        return AppConfig.rouletteFragment;
    }

    public static synchronized BaseFragment getSearchFragment() {
        if (AppConfig.searchFragment == null) {
            // The search variant is decided once, at creation; a later flag change takes effect
            // only after clearSearchFragment.
            AppConfig.searchFragment = RemoteConfigManager.isMoreListsOnSearchTest() ? (BaseFragment)new MoreListsSearchFragment() : new SearchFragment();
            AppConfig.searchFragment.useBottomPadding = true;
        }
        return AppConfig.searchFragment;
    }

    @SuppressLint(value={"RestrictedApi"})
    public static void setupBottomNavigation(final BottomNavigationView view) {
        BottomNavigationView navigationView;
        AppConfig.navigationView = navigationView = view;
        // Clearing before inflating keeps items from an earlier call from staying alongside the
        // new menu.
        navigationView.getMenu().clear();
        AppConfig.messagesTabIndex = 2;
        int id;
        // Positions the code assumes for each variant: with both flags, search is at 3 and
        // messages at 4; with one flag, messages is at 3; with neither, messages stays at 2.
        // Roulette variants default the selection to the roulette tab, and the others to the game
        // tab.
        if (RemoteConfigManager.isRoulettePublishedTest() && RemoteConfigManager.isSearchExperimentTest()) {
            AppConfig.searchTabIndex = 3;
            AppConfig.messagesTabIndex = 4;
            if (AppConfig.selectedItemId == 0) {
                AppConfig.selectedItemId = R.id.action_roulette;
            }
            id = R.menu.bottom_navigation_with_roulette_and_search_list;
        }
        else if (RemoteConfigManager.isRoulettePublishedTest()) {
            AppConfig.messagesTabIndex = 3;
            if (AppConfig.selectedItemId == 0) {
                AppConfig.selectedItemId = R.id.action_roulette;
            }
            id = R.menu.bottom_navigation_with_roulette;
        }
        else if (RemoteConfigManager.isSearchExperimentTest()) {
            AppConfig.messagesTabIndex = 3;
            if (AppConfig.selectedItemId == 0) {
                AppConfig.selectedItemId = R.id.action_game;
            }
            id = R.menu.bottom_navigation_with_search_list;
        }
        else {
            if (AppConfig.selectedItemId == 0) {
                AppConfig.selectedItemId = R.id.action_game;
            }
            id = R.menu.bottom_navigation_main;
        }
        AppConfig.navigationView.inflateMenu(id);
        // Runs on every layout pass until a positive height is recorded, then removes itself in
        // the finally block. Each pass also reapplies the activity's bottom inset as the bar's
        // margin.
        AppConfig.navigationView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    if (getNavigationView().getHeight() > 0) {
                        AppConfig.navigationHeight = getNavigationView().getHeight();
                    }
                    setBottomMargin(UserHomeActivity.bottomInset);
                }
                catch (Exception ex) {
                    // Exceptions are logged rather than thrown, so the removal check in finally
                    // still runs.
                    timber.log.Timber.tag("TEST").e(ex);
                }
                finally {
                    if (getNavigationView() != null && AppConfig.navigationHeight > 0) {
                        getNavigationView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
        // The bar's first child is expected to be its menu view; any other type throws
        // ClassCastException here.
        final ViewGroup menuView = (BottomNavigationMenuView)AppConfig.navigationView.getChildAt(0);
        // Turns off item shifting via reflection; failures are ignored.
        try {
            final Field declaredField = menuView.getClass().getDeclaredField("mShiftingMode");
            declaredField.setAccessible(true);
            declaredField.setBoolean(menuView, false);
            declaredField.setAccessible(false);
        }
        catch (Exception ex) {}
        // Only the child at messagesTabIndex gets the badge, so that index must match the order of
        // the inflated menu.
        for (int i = 0; i < menuView.getChildCount(); ++i) {
            final BottomNavigationItemView itemView = (BottomNavigationItemView)menuView.getChildAt(i);
            if (i == AppConfig.messagesTabIndex) {
                final ImageView imageView = new ImageView(itemView.getContext());
                imageView.setImageResource(R.drawable.bottom_menu_update_notification);
                // 4 is View.INVISIBLE: the badge starts hidden but keeps its place until
                // updateBadgeVisibility shows it.
                imageView.setVisibility(4);
                itemView.addView(imageView);
                final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)imageView.getLayoutParams();
                // The badge is a 6 dp square, centred horizontally (gravity 1 is
                // CENTER_HORIZONTAL) and offset 15 dp from the top and left.
                layoutParams.width = ChocoApplication.getInstance().dpToPx(6);
                layoutParams.height = ChocoApplication.getInstance().dpToPx(6);
                layoutParams.gravity = 1;
                layoutParams.topMargin = ChocoApplication.getInstance().dpToPx(15);
                layoutParams.leftMargin = ChocoApplication.getInstance().dpToPx(15);
                imageView.setLayoutParams(layoutParams);
                AppConfig.updateNotificationBadge = imageView;
            }
        }
        // A null tint list lets icons keep their own drawable colours, which the swaps between
        // selected and unselected icons rely on.
        AppConfig.navigationView.setItemIconTintList(null);
        AppConfig.itemSelectedListener = AppConfig::onMenuItemSelected;
        AppConfig.navigationView.setOnItemSelectedListener(AppConfig.itemSelectedListener);
        // The listener returns the insets unchanged in place of the bar's own inset handling; the
        // bottom offset comes from setBottomMargin instead.
        AppConfig.navigationView.setOnApplyWindowInsetsListener(AppConfig::onApplyInsets);
        // Since selectedItemId already holds this id, any resulting onMenuItemSelected call takes
        // the non-forced path and updates icons and checked state without navigating.
        try {
            AppConfig.navigationView.setSelectedItemId(AppConfig.selectedItemId);
        }
        catch (Exception ex2) {
            // A failure, for example an id that is not in the inflated menu, is logged to
            // Crashlytics together with the selection, both flags and the menu size.
            FirebaseCrashlytics.getInstance().log("sel:" + AppConfig.selectedItemId + " search:" + RemoteConfigManager.isSearchExperimentTest() + " roul:" + RemoteConfigManager.isRoulettePublishedTest() + " len:" + AppConfig.navigationView.getMenu().size());
            FirebaseCrashlytics.getInstance().recordException(ex2);
        }
    }

    /**
     * Returning true tells the bar to show the item as selected; navigation happens only if the id
     * differs from selectedItemId.
     */
    private static boolean onMenuItemSelected(final MenuItem menuItem) {
        selectMenuItem(menuItem, false);
        return true;
    }

    private static WindowInsets onApplyInsets(final View view, final WindowInsets windowInsets) {
        return windowInsets;
    }

    /**
     * Maps a menu id to its tab fragment and tag; ids not listed do nothing. The game tab is
     * posted to the main handler and so opens on a later pass of the message loop, while the other
     * tabs navigate immediately.
     */
    private static void navigateToTab(final int n) {
        if (n != R.id.action_game) {
            if (n != R.id.action_messages) {
                switch (n) {
                    case R.id.action_my_profile: {
                        FragmentNavigator.navigateTo(UserHomeActivity.getInstance(), getMyProfileFragment(), NavigationTag.MY_PROFILE_TAG, false);
                        break;
                    }
                    case R.id.action_roulette: {
                        FragmentNavigator.navigateTo(UserHomeActivity.getInstance(), getRouletteFragment(), NavigationTag.ROULETTE_TAG, false);
                        break;
                    }
                    case R.id.action_search: {
                        FragmentNavigator.navigateTo(UserHomeActivity.getInstance(), getSearchFragment(), NavigationTag.SEARCH_LIST_TAG, false);
                        break;
                    }
                }
            }
            else {
                FragmentNavigator.navigateTo(UserHomeActivity.getInstance(), getMessagesFragment(), NavigationTag.MESSAGES_BASE_TAG, false);
            }
        }
        else {
            ChocoApplication.mainHandler.post(AppConfig::showCameraFragment);
        }
    }

    private static void showCameraFragment() {
        FragmentNavigator.navigateTo(UserHomeActivity.getInstance(), getGameFragment(), NavigationTag.ON_CAM_TAG, false);
    }

    /**
     * Does nothing before setupBottomNavigation has created the badge; otherwise shows the badge
     * when UserHomeActivity.newMessagesCount is above zero.
     */
    public static void updateBadgeVisibility() {
        if (AppConfig.updateNotificationBadge == null) {
            return;
        }
        setBadgeVisibility(AppConfig.updateNotificationBadge, UserHomeActivity.newMessagesCount > 0);
    }

    /**
     * Showing makes the view VISIBLE and starts a pulse only when none is running, so repeated
     * calls don't restart it. Hiding cancels the pulse and makes the view INVISIBLE.
     */
    private static void setBadgeVisibility(final View view, final boolean b) {
        if (b) {
            view.setVisibility(0);
            if (view.getAnimation() == null) {
                // Fades from 0.05 to full alpha over 800 ms and then back, forever: repeat count
                // -1 is INFINITE and mode 2 is REVERSE.
                final AlphaAnimation alphaAnimation = new AlphaAnimation(0.05f, 1.0f);
                alphaAnimation.setDuration(800L);
                alphaAnimation.setRepeatCount(-1);
                alphaAnimation.setRepeatMode(2);
                view.startAnimation(alphaAnimation);
            }
        }
        else {
            view.clearAnimation();
            view.setVisibility(4);
        }
    }

    /**
     * Stores the count at once but posts the badge update to the main handler, so the view is
     * touched on the main thread.
     */
    public static void setUnreadCount(final int newMessagesCount) {
        UserHomeActivity.newMessagesCount = newMessagesCount;
        ChocoApplication.mainHandler.post(AppConfig::updateBadgeVisibility);
    }

    /**
     * With b true, the tab's fragment is opened even when that tab is already selected. Icons at
     * every known position are first reset to their unselected forms, then the chosen item gets
     * its selected icon, and finally the checked mark moves from the old id to the new one.
     */
    public static void selectMenuItem(final MenuItem menuItem, final boolean b) {
        try {
            if (b || menuItem.getItemId() != AppConfig.selectedItemId) {
                navigateToTab(menuItem.getItemId());
            }
            // getItem throws if a stored position is outside the current menu; the catch block
            // below logs that to Crashlytics.
            AppConfig.navigationView.getMenu().getItem(AppConfig.profileTabIndex).setIcon(R.drawable.ic_menu_profile);
            AppConfig.navigationView.getMenu().getItem(AppConfig.gameTabIndex).setIcon(R.drawable.ic_menu_game);
            if (RemoteConfigManager.isSearchExperimentTest()) {
                AppConfig.navigationView.getMenu().getItem(AppConfig.searchTabIndex).setIcon(R.drawable.ic_menu_search);
            }
            if (RemoteConfigManager.isRoulettePublishedTest()) {
                AppConfig.navigationView.getMenu().getItem(AppConfig.rouletteTabIndex).setIcon(R.drawable.ic_menu_roulette);
            }
            AppConfig.navigationView.getMenu().getItem(AppConfig.messagesTabIndex).setIcon(R.drawable.ic_menu_message);
            switch (menuItem.getItemId()) {
                case R.id.action_messages: {
                    menuItem.setIcon(R.drawable.ic_menu_message_selected);
                    break;
                }
                case R.id.action_roulette: {
                    menuItem.setIcon(R.drawable.ic_menu_roulette_selected);
                    break;
                }
                case R.id.action_search: {
                    menuItem.setIcon(R.drawable.ic_menu_search_selected);
                    break;
                }
                case R.id.action_my_profile: {
                    menuItem.setIcon(R.drawable.ic_menu_profile_selected);
                    break;
                }
                case R.id.action_game: {
                    menuItem.setIcon(R.drawable.ic_menu_game_selected);
                    break;
                }
            }
            // Unchecking must use the old selectedItemId before it is overwritten. findItem
            // returns null for an id that is not in the menu, which ends in the catch block.
            AppConfig.navigationView.getMenu().findItem(AppConfig.selectedItemId).setChecked(false);
            AppConfig.selectedItemId = menuItem.getItemId();
            AppConfig.navigationView.getMenu().findItem(AppConfig.selectedItemId).setChecked(true);
        }
        catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log("sel:" + AppConfig.selectedItemId + " search:" + RemoteConfigManager.isSearchExperimentTest() + " roul:" + RemoteConfigManager.isRoulettePublishedTest() + " len:" + AppConfig.navigationView.getMenu().size());
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Does nothing before setupBottomNavigation; otherwise writes the margin straight into the
     * bar's existing layout params.
     */
    public static void setBottomMargin(final int bottomMargin) {
        if (AppConfig.navigationView == null) {
            return;
        }
        ((ViewGroup.MarginLayoutParams)AppConfig.navigationView.getLayoutParams()).bottomMargin = bottomMargin;
    }

    /**
     * Forced selection by id, ignored when the bar is not set up or when the id is not in the
     * current menu.
     */
    public static void selectMenuItemById(final int n) {
        if (AppConfig.navigationView != null && AppConfig.navigationView.getMenu().findItem(n) != null) {
            selectMenuItem(AppConfig.navigationView.getMenu().findItem(n), true);
        }
    }

    /**
     * Returns null before setupBottomNavigation has run.
     */
    static BottomNavigationView getNavigationView() {
        return AppConfig.navigationView;
    }

    /**
     * Target of the delayed retry in setBarVisible, which calls back in with the same arguments.
     */
    private static void applyVisibility(final boolean visible, final boolean immediate) {
        setBarVisible(visible, immediate);
    }

    /**
     * A non-immediate call retries every 100 ms while an animation runs and is skipped when the bar
     * is already in the requested state. An immediate call cancels any animation.
     */
    public static void setBarVisible(final boolean visible, final boolean immediate) {
        if (AppConfig.navigationView != null) {
            if (!immediate && AppConfig.navigationView.getAnimation() != null) {
                ChocoApplication.mainHandler.postDelayed(() -> applyVisibility(visible, immediate), 100L);
                return;
            }
            // The bar counts as already in the requested state when it is VISIBLE for a show
            // request or GONE for a hide request; an INVISIBLE bar is therefore still shown or
            // hidden.
            if (!immediate && ((visible && AppConfig.navigationView.getVisibility() == View.VISIBLE) || (!visible && AppConfig.navigationView.getVisibility() == View.GONE))) {
                return;
            }
            if (immediate) {
                AppConfig.navigationView.clearAnimation();
                AppConfig.navigationView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            else {
                // Passes the animation resource chosen by the requested state, the bar itself,
                // VISIBLE, and the target visibility of VISIBLE or GONE.
                FragmentOverlayManager.animateView(AppConfig.navigationView.getContext(), visible ? R.anim.fadeout : R.anim.fadein, AppConfig.navigationView, View.VISIBLE, visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Always non-immediate, so it animates, retries while an animation is running and skips a call
     * that would change nothing.
     */
    public static void setVisibility(final boolean b) {
        setBarVisible(b, false);
    }
}
