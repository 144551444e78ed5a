/*
 * Navigates between BaseFragment screens in UserHomeActivity's R.id.profile_root and keeps its own
 * static stack of tags alongside the FragmentManager. navigateTo handles two kinds of screen. A
 * root tab (useBottomPadding) clears the stack and is shown or hidden. Any other screen is added
 * on top, hides the screen it covers and joins the FragmentManager back stack. popFragment pops a
 * tag, shows the screen below, removes the popped one and may schedule further pops.
 * handleBackPress first tries to hide overlays listed in pendingTags, then pops. The handlingBack
 * and transitioning flags make overlapping calls retry later on the main handler.
 */
package app.navigation2;

import android.os.Looper;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import app.core.FragmentOverlayManager;
import app.core.RemoteConfigManager;
import app.ftf.BaseFragment;
import app.ftf.FtfFragment;
import app.ftf.MatchFragment;
import logging.Logger;
import app.navigation.AppConfig;
import app.profile.FullscreenPhotoFragment;
import app.story.StoryCameraFragment;
import app.videocall2.VideoCallActiveFragment;

import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.ui.activity.UserHomeActivity;

import ui.chat.ChatFragment;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Stack;

public class FragmentNavigator {

    /**
     * Tag of the screen last navigated to or brought back by popFragment. setCurrentTag can also
     * set it directly.
     */
    private static String currentTag;
    /**
     * Tags of the screens in order, with the top one last. Fragments are looked up from these tags
     * with findFragmentByTag, so the tags must match the ones used in add transactions. The raw
     * type means entries are cast to String.
     */
    private static final Stack backStack = new Stack();
    /**
     * Overlay tags that back presses try to hide before any screen is popped. pushTag keeps this
     * stack free of duplicates.
     */
    private static final Stack<String> pendingTags = new Stack();

    /**
     * Set during handleBackPress. A call that arrives meanwhile is reposted after 50 ms instead of
     * running.
     */
    static boolean handlingBack = false;

    /**
     * Same guard for popFragment. Its finally block clears the flag, including on the early
     * returns.
     */
    static boolean transitioning = false;

    /**
     * Holds the pendingTags lock so the contains check and the push happen together.
     */
    public static void pushTag(String tag){
        synchronized (pendingTags) {
            if (!pendingTags.contains(tag)) {
                pendingTags.push(tag);
            }
        }
    }

    public static synchronized void navigateTo(
            UserHomeActivity activity,
            BaseFragment fragment,
            NavigationTag navigationTag,
            boolean addAsMain) {

        if (activity == null || activity.isFinishing()) return;

        // Calls made off the main thread are reposted to the main handler and return at once, so
        // all fragment work runs on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ChocoApplication.mainHandler.post(() ->
                    navigateTo(activity, fragment, navigationTag, addAsMain));
            return;
        }

        String tag = navigationTag.name;
        FragmentManager fm = activity.getSupportFragmentManager();
        // A second ChatFragment gets its toString appended to the tag. Each chat instance then has
        // its own tag instead of colliding with the existing one.
        if (fragment instanceof ChatFragment && fm.findFragmentByTag(tag) != null) {
            tag = tag + fragment;
        }

        // Navigation before the activity reaches STARTED is dropped silently, not queued.
        if (!activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;

        try {

            // useBottomPadding marks a root tab. Tabs are shown or hidden and stay in the
            // FragmentManager. Other screens are stacked and put on the FragmentManager back
            // stack.
            boolean useBottomPadding = fragment.useBottomPadding;
            boolean addToBackStack = !useBottomPadding;

            // Read before the new tag is pushed, so this is the screen being covered. It is null
            // when the tag stack is empty.
            BaseFragment curFragment = backStack.isEmpty()
                    ? null
                    : (BaseFragment) fm.findFragmentByTag((String) backStack.peek());

            if (!fragment.drawBehind) {
                activity.getSupportActionBar().show();
            }

            activity.getSupportActionBar().setCustomView(null);
            UserHomeActivity.getInstance().getSupportActionBar().setElevation(0);

            // addAsMain replaces the top screen: one FragmentManager back-stack entry is popped
            // and the tag stack is not cleared. Otherwise a root tab clears the stack and a
            // stacked screen keeps it.
            boolean clearStack;
            if (addAsMain) {
                fm.popBackStack();
                clearStack = false;
            } else {
                clearStack = useBottomPadding;
            }

            if (clearStack) {

                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction transaction = fm.beginTransaction();

                // The top tag is dropped first without being removed in this transaction. The loop
                // then removes every lower fragment that is not a tab, and tab fragments stay in
                // the FragmentManager so they can be shown again. Example: tags [Home(tab),
                // Profile, Chat] going to a tab. Chat is popped, Profile is removed, Home is kept,
                // and the stack ends empty.
                if (!backStack.empty()) {
                    backStack.pop();
                }

                while (!backStack.empty()) {
                    BaseFragment f = backStack.isEmpty()
                            ? null
                            : (BaseFragment) fm.findFragmentByTag((String) backStack.pop());

                    if (f != null && !f.useBottomPadding) {
                        f.releaseResources();
                        transaction.remove(f);
                        Logger.tag("TEST").debug("REMOVE fragment:" + f + " by replace to:" + curFragment);
                    }
                }

                transaction.commitAllowingStateLoss();
                backStack.clear();
            }

            Logger.tag("TEST").debug(" tag:" + tag +
                    (curFragment != null ? " curFragment:" + curFragment : "") +
                    " fragment:" + fragment + " addAsMain:" + addAsMain);

            // A stacked screen keeps only a WeakReference to the screen it covers.
            if (!useBottomPadding && !addAsMain) {
                fragment.activityRef = new WeakReference(curFragment);
            }

            currentTag = tag;
            fragment.openUserHome();

            // The covered screen is hidden in its own transaction, committed before the add. It
            // stays visible underneath when the push is addAsMain, when the new screen is a
            // StoryCameraFragment, or when it is a VideoCallActiveFragment pushed over anything
            // other than an FtfFragment.
            if (!useBottomPadding && curFragment != null && !addAsMain
                    && (!(fragment instanceof VideoCallActiveFragment)
                    || curFragment instanceof FtfFragment)
                    && !(fragment instanceof StoryCameraFragment)) {

                FragmentTransaction t = fm.beginTransaction();

                if (!fragment.shouldAllowBack()) {
                    t.setCustomAnimations(0, android.R.anim.fade_out, 0, 0);
                }

                t.hide(curFragment);
                t.commitAllowingStateLoss();
            }

            FragmentTransaction transaction = fm.beginTransaction();

            // The up arrow is off for tabs and on for addAsMain. For other screens it is on when
            // any tag lies below the new one. Stacked screens that disallow back and don't keep
            // the screen on get slide animations. Their pop-exit animation differs when exactly
            // one tag lies beneath, for example a screen pushed directly over a lone tab.
            if (useBottomPadding || addAsMain) {
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(!useBottomPadding);
            } else {

                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(!backStack.isEmpty());

                if (!fragment.shouldAllowBack()
                        && !fragment.shouldKeepScreenOn()) {

                    if (fragment instanceof FullscreenPhotoFragment) {
                        transaction.setCustomAnimations(R.anim.slide_up, R.anim.fadein, R.anim.fadeout,
                                backStack.size() == 1 ? R.anim.fadein : R.anim.slide_down);
                    } else {
                        transaction.setCustomAnimations(R.anim.slide_in_left, android.R.anim.fade_out,
                                android.R.anim.fade_out,
                                backStack.size() == 1 ? android.R.anim.fade_out : R.anim.slide_in_right);
                    }
                }
            }

            // Pushed before the branches below, so their size checks already count the new tag.
            backStack.add(tag);

            if (!useBottomPadding) {

                // backStack was just added to, so the replaced screen's entry sits just below the
                // newly added tag and is the one removed.
                if (addAsMain && backStack.size() > 1) {

                    BaseFragment f = backStack.isEmpty()
                            ? null
                            : (BaseFragment) fm.findFragmentByTag((String) backStack.remove(backStack.size() - 2));

                    if (f != null) {
                        transaction.remove(f);
                        Logger.tag("TEST").debug("REMOVE (Add as Main)  fragment:" + f + " and adding:" + fragment);
                    }

                } else {
                    Logger.tag("TEST").debug("about to add fragment %s", tag);
                }

                // A stacked screen is always added as a new fragment under its tag; an existing
                // fragment with the same tag is not reused.
                transaction.add(R.id.profile_root, fragment, tag);

            } else {

                // On the root-tab path every visible tab fragment is hidden. If the requested tab
                // is already the visible one, the method returns without committing. That skips
                // the bottom-bar update and the settle callback, although any stack clearing above
                // is already committed and the tag is already pushed.
                BaseFragment existingFrag = (BaseFragment) fm.findFragmentByTag(tag);
                List<Fragment> fragments = fm.getFragments();

                for (Fragment f : fragments) {

                    if (f instanceof BaseFragment
                            && ((BaseFragment) f).useBottomPadding) {

                        if (!f.isHidden()) {

                            if (existingFrag != null && existingFrag == f) {
                                return;
                            }

                            transaction.hide(f);
                        }
                    }
                }

                // A hidden tab is shown again with its status bar style reapplied, not re-created.
                // Only a tab that is not yet in the FragmentManager is added.
                if (existingFrag != null) {

                    Logger.tag("TEST").debug("about to show fragment %s", tag);

                    if (existingFrag.isHidden()) {
                        existingFrag.applyStatusBarStyle();
                        transaction.show(existingFrag);
                    } else {
                        existingFrag.onBroughtToFront();
                    }

                } else {
                    transaction.add(R.id.profile_root, fragment, tag);
                    Logger.tag("TEST").debug("about to add fragment %s", tag);
                }
            }

            AppConfig.setVisibility(fragment.useBottomPadding);

            // Only stacked screens enter the FragmentManager back stack, so popping it never
            // undoes a tab.
            if (addToBackStack) {
                transaction.addToBackStack(tag);
            }

            transaction.commitAllowingStateLoss();

            // In the offer test, stacked screens hide the bottom bar and tabs select their
            // bottom-bar entry.
            if (RemoteConfigManager.isOfferTest()) {
                if (!useBottomPadding) {
                    activity.toggleBottomBar(false);
                } else {
                    activity.selectBottomTab(fragment);
                }
            }

            ChocoApplication.mainHandler.postDelayed(
                    () -> onSettled(activity), 300);

        } catch (Exception e) {
            Logger.tag("TEST").error(e);
        }
    }
    private static void onSettled(UserHomeActivity activity) {
    }


    /**
     * Pops with keepRoot off and no except fragment.
     */
    public static void navigateBack(UserHomeActivity activity,
                                    boolean exitAnimation) {
        popFragment(activity, exitAnimation, false, null);
    }

    public static void popFragment(
            UserHomeActivity activity,
            boolean exitAnimation,
            boolean keepRoot,
            BaseFragment exceptFragment) {

        // Overlapping calls, including the nested calls below, wait 50 ms on the main handler and
        // then retry.
        if (transitioning) {
            ChocoApplication.mainHandler.postDelayed(() ->
                    popFragment(activity, exitAnimation, keepRoot, exceptFragment), 50);
            return;
        }

        try {

            transitioning = true;

            FragmentManager fm = activity.getSupportFragmentManager();
            // Read once before popping. The later checks in this call use this count from the
            // start of the call.
            int stackCount = fm.getBackStackEntryCount();

            // With keepRoot, the last remaining tag is never popped.
            if (keepRoot && backStack.size() <= 1) return;

            // If the top screen's shouldShowMenu returns false, the pop is blocked entirely.
            if (getTopFragment() != null
                    && !getTopFragment().shouldShowMenu()) {
                return;
            }

            activity.getSupportActionBar().setCustomView(null);
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            AppConfig.setVisibility(false);

            // The top tag leaves the stack even if its fragment is no longer in the
            // FragmentManager. The new top tag gives nextFragment.
            BaseFragment popFragment = backStack.isEmpty()
                    ? null
                    : (BaseFragment) fm.findFragmentByTag((String) backStack.pop());

            BaseFragment nextFragment = backStack.isEmpty()
                    ? null
                    : (BaseFragment) fm.findFragmentByTag((String) backStack.peek());

            if (nextFragment != null) {

                nextFragment.openUserHome();
                nextFragment.applyStatusBarStyle();
                currentTag = nextFragment.getTag();

                Logger.tag("TEST").debug("nextFragment:" +
                        nextFragment + " isHidden:" + nextFragment.isHidden());

                // A hidden next screen is shown. Without the exit animation, the FragmentManager
                // back stack is also popped once.
                if (nextFragment.isHidden()) {

                    FragmentTransaction transaction = fm.beginTransaction();

                    // The fade-in applies only when the popped fragment exists and disallows back.
                    if (popFragment != null && !popFragment.shouldAllowBack()) {
                        transaction.setCustomAnimations(android.R.anim.fade_in, 0, 0, 0);
                    }

                    nextFragment.applyStatusBarStyle();
                    transaction.show(nextFragment);
                    transaction.commit();

                    if (!exitAnimation) {
                        fm.popBackStack();
                    }
                }

                if (!nextFragment.drawBehind) {
                    UserHomeActivity.getInstance().getSupportActionBar().show();
                }

                UserHomeActivity.getInstance().getSupportActionBar().setElevation(0);

                // A tab that comes back without its exitAnimation flag set turns visibility back
                // on and removes the up arrow.
                if (nextFragment.useBottomPadding
                        && !nextFragment.exitAnimation) {

                    AppConfig.setVisibility(true);
                    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }

                nextFragment.onBroughtToFront();
                nextFragment.setReadyStateDelayed(false, 150);

                if (nextFragment.useBottomPadding
                        && RemoteConfigManager.isOfferTest()) {
                    activity.toggleBottomBar(true);
                }

            } else {
                // With no screen left below, the action bar is still shown.
                UserHomeActivity.getInstance().getSupportActionBar().show();
            }

            // Animation tuning
            if (stackCount >= 1) {

                if (popFragment != null && !popFragment.shouldAllowBack()) {

                    if (popFragment instanceof FullscreenPhotoFragment) {
                        popFragment.enterAnimRes = R.anim.slide_down;
                    } else if (popFragment instanceof MatchFragment) {
                        popFragment.enterAnimRes = R.anim.fadein;
                    } else if (!popFragment.shouldKeepScreenOn()) {
                        popFragment.enterAnimRes = R.anim.slide_in_right;
                    }
                }
            }

            // Remove popped from FM
            if (!exitAnimation && popFragment != null) {
                // commitNow removes the fragment synchronously. With the exit animation, the
                // popped fragment is not removed here.
                fm.beginTransaction().remove(popFragment).commitNow();
                Logger.tag("TEST").debug("REMOVE FRAG %s", popFragment);
            }


            if (nextFragment != null) {
                activity.refreshState();
            }

            try {
                Logger.tag("TEST").info(
                        "fragmentManager.getBackStackEntryCount() " +
                                stackCount +
                                " popFragment:" + popFragment +
                                " nextFragment:" + nextFragment);
            } catch (Exception e) {
                e.printStackTrace();
            }

            activity.exitOnBack(exitAnimation, stackCount);

            // Recursive pops
            if (keepRoot && stackCount > 1
                    && !nextFragment.useBottomPadding
                    && !nextFragment.stopsRecursivePop) {

                popFragment(activity, exitAnimation, keepRoot, exceptFragment);
            }

            // Pops without exit animation until the fragment just popped equals exceptFragment, so
            // exceptFragment itself is the last one popped. Example: tags [Tab, X, E, Y] with
            // exceptFragment E. Y is popped, then E, then it stops.
            if (exceptFragment != null && stackCount > 1
                    && !nextFragment.useBottomPadding
                    && !exceptFragment.equals(popFragment)) {

                popFragment(activity, false, keepRoot, exceptFragment);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            transitioning = false;
        }
    }

    /**
     * Looks the tag name up in the FragmentManager whether or not it is on the tag stack. Returns
     * null when there is no activity instance.
     */
    public static synchronized BaseFragment findFragment(NavigationTag tag) {

        androidx.fragment.app.FragmentActivity activity = UserHomeActivity.getInstance();

        if (activity != null) {
            synchronized (backStack) {
                return ((BaseFragment) activity.getSupportFragmentManager().findFragmentByTag(tag.name));
            }

        }

        return null;
    }

    /**
     * Returns the live stack, not a copy, so a caller's changes affect navigation.
     */
    public static Stack getBackStack() {
        return backStack;
    }

    public static String getCurrentTag() {
        return currentTag;
    }

    public static Stack getPendingTags() {
        return pendingTags;
    }

    /**
     * Returns null when there is no activity, the tag stack is empty, or no fragment carries the
     * top tag.
     */
    public static BaseFragment getTopFragment(){

        synchronized (FragmentNavigator.class){
            androidx.fragment.app.FragmentActivity activity = UserHomeActivity.getInstance();
            if (activity != null) {
                synchronized (backStack) {
                    if (backStack.size() > 0) {
                        final String tag = (String) backStack.peek();
                        return ((BaseFragment) activity.getSupportFragmentManager().findFragmentByTag(tag));
                    }
                }
            }
            return null;
        }
    }

    /**
     * Checks only the tag stack. Returns false when there is no activity instance.
     */
    public static synchronized boolean isInBackStack(NavigationTag tag){
        if (UserHomeActivity.getInstance() == null) return false;
        synchronized (backStack) {

            if (backStack.contains(tag.name))
                return true;
        }

        return false;
    }

    /**
     * A back press first handles a pending overlay, then closes an open chat keyboard, and only
     * then pops a screen with the exit animation.
     */
    public static void handleBackPress(UserHomeActivity activity) {
        if (handlingBack) {
            ChocoApplication.mainHandler.postDelayed(() ->
                    handleBackPress(activity), 50);
            return;
        }
        handlingBack = true;

        // hasNoPending returns false whenever an overlay tag was pending, so this back press is
        // spent on that overlay.
        if (!hasNoPending()) {
            handlingBack = false;
            return;
        }

        BaseFragment fragment = getTopFragment();

        if (fragment instanceof ChatFragment
                && ((ChatFragment) fragment).keyboardOpen) {

            ((ChatFragment) fragment).hideKeyboard();
            handlingBack = false;
            return;
        }

        navigateBack(activity, true);
        ChocoApplication.hideSoftInput(activity, 0);
        handlingBack = false;
    }

public static boolean isPending(String tag) {
    return pendingTags.contains(tag);
}

public static boolean hasNoPending() {
    return popPending(false);
}

/**
 * Pops the top overlay tag and asks its hider to hide it. When hideOnlyTop is false and tryHide
 * returns false, the tag is pushed back and stays pending. Returns true only when nothing was
 * pending.
 */
public static boolean popPending(boolean hideOnlyTop) {
    synchronized (pendingTags) {
        if (!pendingTags.isEmpty()) {

            String tag = pendingTags.pop();
            boolean shouldRemove = FragmentOverlayManager
                    .createFragmentHider(tag)
                    .tryHide(hideOnlyTop);

            if (!hideOnlyTop && !shouldRemove) {
                pendingTags.push(tag);
            }

            return false;
        }
        return true;
    }
}

public static void setCurrentTag(String tag) {
    currentTag = tag;
}
}
