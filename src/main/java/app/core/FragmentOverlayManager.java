/*
 * Shows and removes overlay fragments in the home activity's overlay container, fading a backdrop
 * view in and out around them, and holds small display helpers for font scale, dp conversion and
 * text filtering. showFragment commits at once when it can; when called off the main thread, while
 * the parent fragment is transitioning, or while the overlay already has children, it reposts
 * itself on a per-fragment main-thread Handler kept in pendingHandlers. hideFragment is reached
 * through the callback from createFragmentHider. It removes the tagged fragment and later restores
 * the window background for the fragment on top of the navigator stack. Both paths animate the
 * backdrop through animateView and commit with state loss allowed.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.ui.activity.UserHomeActivity;

import java.util.HashMap;

import callbacks.FragmentHideCallback;

import app.ftf.BaseFragment;

import app.navigation2.DialogFragment;
import app.navigation2.FragmentNavigator;

public class FragmentOverlayManager {
    private static HashMap<Integer, Drawable> drawableCache = new HashMap<>();
    /**
     * Maps each waiting fragment to the main-thread Handler that retries its show. A new retry
     * clears the old callbacks, so each fragment has at most one pending retry, and a successful
     * show removes the entry.
     */
    public static HashMap<Fragment, Handler> pendingHandlers = new HashMap<>();

    /**
     * Caps only enlarged system font scales: a scale above 1 is reset to 1, and anything at or
     * below 1 is left alone. scaledDensity is then recomputed so text pixels match plain density
     * (e.g. density 2.75 gives scaledDensity 2.75), and the changed configuration is pushed into
     * the base context's resources.
     */
    public static void resetFontScale(Activity activity) {
        Configuration configuration = activity.getResources().getConfiguration();
        if (configuration.fontScale > 1.0F) {
            configuration.fontScale = 1.0F;

            // fontWeightAdjustment exists only from Android 12 (API S), so older versions skip the
            // weight change.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                FontWeight.setFontWeight(configuration, 1);
            }

            final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;

            activity.getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
    }

    /**
     * Rounds up, so any positive dp at a positive density gives at least 1 px; e.g. 10 dp at
     * density 2.625 is 26.25, giving 27 px.
     */
    public static int dpToPx(Activity activity, int dp) {
        return (int) Math.ceil(dp * getRealDisplayMetrics(activity).density);
    }

    /**
     * Returns a callback bound to the tag; invoking it runs hideFragment with the given force flag
     * and passes its result back.
     */
    public static FragmentHideCallback createFragmentHider(final String tag) {
        return (force) -> {
            return hideFragment(tag, force);
        };
    }

    /**
     * Reads the full physical display size, including areas under system bars, via getRealMetrics;
     * a null activity yields a fresh, unfilled DisplayMetrics instead of throwing.
     */
    public static DisplayMetrics getRealDisplayMetrics(Activity activity) {
        if (activity == null) {
            return new DisplayMetrics();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /**
     * Runs from a delayed post, so it first checks that the next fragment is still attached and
     * the home activity is alive; then it paints the window white and lets that fragment reapply
     * its status bar style.
     */
    private static void restoreWindowBackground(BaseFragment nextFragment) {
        if (nextFragment != null && nextFragment.isAdded()
                && UserHomeActivity.getInstance() != null && !UserHomeActivity.getInstance().isFinishing()) {
            UserHomeActivity.getInstance().getWindow().setBackgroundDrawableResource(R.color.white);
            nextFragment.applyStatusBarStyle();
        }
    }

    /**
     * Returns false only when the tagged fragment refuses to close (shouldShowMenu is false) and
     * force is not set; a missing activity, a missing fragment or a queued removal all return
     * true.
     */
    private static boolean hideFragment(final String tag, final boolean force) {
        final UserHomeActivity activity = UserHomeActivity.getInstance();
        if (activity == null) {
            return true;
        }
        // Read before the removal is committed; this is the fragment told about the departing one
        // through onChildAttached and later given back its window background.
        BaseFragment nextFragment = FragmentNavigator.getTopFragment();
        BaseFragment fragment = null;
        try {
            FragmentManager manager = activity.getSupportFragmentManager();
            fragment = (BaseFragment) manager.findFragmentByTag(tag);
            if (fragment != null) {
                if (!fragment.shouldShowMenu() && !force) {
                    return false;
                }

                // Immediate fragments drop the backdrop at once; others animate it and leave it
                // GONE when the animation ends.
                if (fragment.isImmediate()) {
                    activity.overlayContainerBack.clearAnimation();
                    activity.overlayContainerBack.setVisibility(View.GONE);
                } else {
                    animateView(activity.overlayContainerBack.getContext(), R.anim.fadein, activity.overlayContainerBack, View.VISIBLE, View.GONE);
                }
                if (nextFragment != null) {
                    nextFragment.onChildAttached(fragment);
                }
                if (fragment.isImmediate()) {
                    manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                } else {
                    // The second slot of setCustomAnimations is the exit animation, so the
                    // fragment's enterAnimation resource plays as it leaves.
                    manager
                            .beginTransaction()
                            .setCustomAnimations(0, fragment.enterAnimation, 0, 0)
                            .remove(fragment)
                            .commitAllowingStateLoss();
                }
            }
        } catch (IllegalStateException ex) {
        }

        // When no fragment was found, or the fragment sets restoresBackground, the window
        // background is restored 300 ms later on the main handler; this also runs after an
        // IllegalStateException from the transaction was caught above.
        if (fragment == null || fragment.restoresBackground) {
            ChocoApplication.mainHandler.postDelayed(() -> {
                restoreWindowBackground(nextFragment);
            }, 300);
        }
        return true;
    }

    /**
     * Builds a dialog fragment and shows it under its fixed tag with a 250 ms retry interval;
     * ignoreKeyboard is true, so an overlay that already has children does not hold the dialog
     * back.
     */
    public static void showDialog(final BaseFragment fragment, String title, String message, String positiveText, String negativeText, final Runnable positiveAction, final Runnable negativeAction) {
        DialogFragment appDialogFragment = new DialogFragment();
        appDialogFragment.setTexts(title, message, positiveText, negativeText);
        appDialogFragment.setActions(positiveAction, negativeAction);

        FragmentOverlayManager.showFragment(fragment, appDialogFragment, DialogFragment.TAG, R.anim.fadeout, R.anim.fadein, 250, true);
    }

    /**
     * Resource id 0 leaves that text null. Nothing is shown unless the home activity exists and
     * the fragment is attached, since getString needs an attached fragment.
     */
    public static void showDialogByResIds(final BaseFragment fragment, int titleId, int messageId, int positiveTextId, int negativeTextId, final Runnable positiveAction, final Runnable negativeAction) {
        if ((UserHomeActivity.getInstance() != null) && (fragment != null) && fragment.isAdded()) {
            showDialog(fragment, titleId != 0 ? fragment.getString(titleId) : null, messageId != 0 ? fragment.getString(messageId) : null, positiveTextId != 0 ? fragment.getString(positiveTextId) : null, negativeTextId != 0 ? fragment.getString(negativeTextId) : null, positiveAction, negativeAction);
        }
    }

    public static void showFragmentWithDuration(final BaseFragment parentFragment, final Fragment fragment, final String tag, final int animIn, int animOut, int duration) {
        showFragment(parentFragment, fragment, tag, animIn, animOut, duration, false);
    }

    /**
     * Retries every 2000 ms while the overlay is busy.
     */
    public static void showFragmentWithAnim(final BaseFragment parentFragment, final Fragment fragment, final String tag, final int animIn, int animOut) {
        showFragment(parentFragment, fragment, tag, animIn, animOut, 2000, false);
    }

    public static void showFragmentSlideUp(final BaseFragment parentFragment, final Fragment fragment, final String tag) {
        showFragmentWithAnim(parentFragment, fragment, tag, R.anim.slide_up, R.anim.slide_down);
    }

    /**
     * Precondition: fragment must be a BaseFragment, as it is cast to one below. If the home
     * activity or its overlay container is missing, the call is dropped without a retry.
     */
    public static void showFragment(final BaseFragment parentFragment, final Fragment fragment, final String tag, final int animIn, int animOut, int duration, boolean ignoreKeyboard) {
        if ((UserHomeActivity.getInstance() != null) && (UserHomeActivity.getInstance().overlayContainer != null)) {
            // All three must hold to show now: main thread, parent not transitioning (a null
            // parent counts as idle), and either ignoreKeyboard or an empty overlay container.
            if ((Looper.myLooper() == Looper.getMainLooper()) && ((parentFragment == null) || !parentFragment.isTransitioning()) && ((ignoreKeyboard) || (UserHomeActivity.getInstance() == null) || (UserHomeActivity.getInstance().overlayContainer.getChildCount() <= 0))) {
                // A retry was queued for this fragment; it is cancelled and its Handler forgotten,
                // because the show happens now.
                Handler handler = pendingHandlers.get(fragment);
                if (handler != null) {
                    pendingHandlers.remove(fragment);
                    handler.removeCallbacksAndMessages(null);
                }

                final UserHomeActivity activity = UserHomeActivity.getInstance();
                if (activity == null) {
                    return;
                }
                FragmentManager manager = activity.getSupportFragmentManager();
                // Any fragment already under this tag is removed first, so the tag then refers
                // only to the new instance.
                Fragment oldFragment = manager.findFragmentByTag(tag);
                if (oldFragment != null) {
                    manager.beginTransaction().remove(oldFragment).commitAllowingStateLoss();
                }

                ChocoApplication.hideSoftInput(activity, 0);
                if (((BaseFragment) fragment).isImmediate()) {
                    activity.overlayContainerBack.clearAnimation();
                    activity.overlayContainerBack.setVisibility(View.VISIBLE);
                    manager.beginTransaction().replace(R.id.overlay_container, fragment, tag).commitAllowingStateLoss();
                } else {
                    animateView(UserHomeActivity.getInstance().overlayContainerBack.getContext(), R.anim.fadeout, UserHomeActivity.getInstance().overlayContainerBack, View.VISIBLE, View.VISIBLE);
                    manager
                            .beginTransaction()
                            .setCustomAnimations(animIn, 0, 0, 0)
                            .replace(R.id.overlay_container, fragment, tag)
                            .commitAllowingStateLoss();
                }

                // Records the tag with the navigator once the commit is queued.
                FragmentNavigator.pushTag(tag);
            } else {
                // Not on the main thread or the overlay is busy: retry after the given delay
                Handler executor = pendingHandlers.get(fragment);
                if (executor == null) {
                    // The Handler is bound to the main looper, so a retry started from a
                    // background thread runs on the main thread and passes the looper check next
                    // time.
                    executor = new Handler(Looper.getMainLooper());
                    pendingHandlers.put(fragment, executor);
                } else {
                    // Drops an earlier queued retry, so only the latest arguments are used.
                    executor.removeCallbacksAndMessages(null);
                }
                executor.postDelayed(() -> {
                    showFragment(parentFragment, fragment, tag, animIn, animOut, duration, ignoreKeyboard);
                }, duration);
            }
        }
    }

    /**
     * Keeps letters, marks, numbers, punctuation, separators, format and surrogate characters and
     * whitespace, and removes everything else, such as symbol and private-use characters; e.g. "Hi
     * ☺ 5$" becomes "Hi  5". str must not be null.
     */
    public static String stripSymbols(String str) {
        return str.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", "");
    }

    /**
     * Does nothing when the view or context is null. A negative visibility value skips that
     * change, so callers can leave visibility untouched at either end; the animation is cleared
     * from the view when it ends.
     */
    public static void animateView(Context context, int animResId, final View view, final int startVisibility, final int endVisibility) {
        if ((view == null) || (context == null)) {
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(context, animResId);
        anim.setAnimationListener(new EmptyAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (startVisibility >= 0) {
                    view.setVisibility(startVisibility);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (endVisibility >= 0) {
                    view.setVisibility(endVisibility);
                }
                view.clearAnimation();
            }
        });
        view.startAnimation(anim);
    }

    /**
     * No-op versions of all three listener callbacks, so subclasses override only the ones they
     * need.
     */
    public static class EmptyAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
