/*
 * Base fragment for the app's screens, configured through public and protected fields that a
 * subclass or navigator sets before the screen is shown. The lifecycle callbacks read those
 * fields. onResume pushes the bar colours and icon style to the activity window.
 * onViewStateRestored installs a window-insets listener on rootView that records topInset and
 * bottomInset and pads the view. onSaveInstanceState and onCreate carry the two insets across
 * recreation. A ready flag is cleared by setReadyState(false) and set back on the main thread
 * after a delay; it marks a screen change in progress.
 */
package app.ftf;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import logging.Logger;

import com.nabinbhandari.android.permissions.PermissionsActivity;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.ui.activity.UserHomeActivity;

import app.navigation.AppConfig;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseFragment extends Fragment {

    private boolean isTablet;
    /**
     * Starts true. isReady and isTransitioning read it, and only setReadyStateDelayed and
     * resetReadyFlag write it.
     */
    private AtomicBoolean readyFlag = new AtomicBoolean(true);
    /**
     * Bound to the main looper so the delayed reset runs on the UI thread. Being private and used
     * only for that reset, clearing its whole queue cancels nothing else.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    public WeakReference<BaseFragment> activityRef = new WeakReference<>(null);
    /**
     * One-shot choice consumed by onCreateAnimation. A positive value is an anim resource, 0 means
     * an instant invisible animation, and a negative value falls back to the default. It returns
     * to -1 after use.
     */
    public int enterAnimRes = -1;
    public boolean useBottomPadding = false;
    public boolean hideStatusBar = false;
    /**
     * Embedded screens skip inset padding. Unless ignoreInsets is also set, they skip bar styling
     * and the insets listener too.
     */
    public boolean isEmbedded = false;
    /**
     * Lets an embedded screen still style the bars and receive onInsetsApplied, while the listener
     * itself then applies no padding or margin.
     */
    public boolean ignoreInsets = false;

    protected int insetMode = 0;
    protected boolean hasToolbar = false;
    protected boolean backEnabled = false;
    protected boolean keepScreenOn = false;
    protected boolean hideActionBar = false;

    // Status bar style
    public boolean drawBehind = false;
    public int statusBarColor = 0x7C000000;        // default translucent black
    public int navBarColor = 0xFFFAFAFA;           // default light
    public boolean lightStatusBar = false;      // true = dark icons, false = light icons
    public boolean lightNavBar = true;           // true = dark navbar icons
    public boolean fullBleed = false;

    /**
     * System-bar insets in pixels from the last accepted dispatch. They are saved across
     * recreation so applyInsetPadding has values before the next dispatch arrives.
     */
    public int topInset = 0;
    public int bottomInset = 0;
    /**
     * Set by BindingFragment.onCreateView to the binding root, and nulled in both onDestroyView
     * and onDestroy.
     */
    public View rootView;
    protected ViewTreeObserver.OnPreDrawListener preDrawListener;

    public boolean animateEnter = true;
    /**
     * Only a default; onCreateAnimation reads enterAnimRes, not this field.
     */
    public int enterAnimation = com.video18.dating.R.anim.fadein;
    public boolean exitAnimation = false;
    // Read by FragmentOverlayManager and FragmentNavigator.
    public boolean restoresBackground = true;
    public boolean stopsRecursivePop = false;

    /**
     * Called from onDestroy after the view and listener references are dropped and before
     * super.onDestroy.
     */
    public abstract void releaseResources();

    public boolean shouldAllowBack() {
        return this.backEnabled;
    }

    public String getScreenTitle() {
        return null;
    }

    public boolean isReady() {
        return getActivity() != null && this.readyFlag != null && this.readyFlag.get();
    }

    public boolean shouldHideActionBar() {
        return this.hideActionBar;
    }

    public boolean shouldKeepScreenOn() {
        return this.keepScreenOn;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Logger.tag("TEST").log("FRAGMENT:onCreate:" + this + " savedInstanceState:" + (bundle != null ? "RECONSTRUCTED" : "NEW"));
        if (bundle != null) {
            this.topInset = bundle.getInt("topInset", this.topInset);
            this.bottomInset = bundle.getInt("bottomInset", this.bottomInset);
        }
    }

    /**
     * Reapplies the stored insets without waiting for a new dispatch; onBroughtToFront uses it
     * when a screen returns to the top. Example: bottomInset 48, navigationHeight 56 and
     * useBottomPadding give 104 px bottom padding, with topMargin set to topInset. If the parent's
     * params are not margin params the cast throws after the padding is set, and the catch only
     * prints the trace.
     */
    public void applyInsetPadding() {
        if (this.isEmbedded || getView() == null) {
            return;
        }
        try {
            if (this.fullBleed) {
                getView().setPadding(0, 0, 0, 0);
                ((ViewGroup.MarginLayoutParams) getView().getLayoutParams()).topMargin = 0;
            } else {
                getView().setPadding(0, 0, 0, this.useBottomPadding ? this.bottomInset + AppConfig.navigationHeight : this.bottomInset);
                ((ViewGroup.MarginLayoutParams) getView().getLayoutParams()).topMargin = this.topInset;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyStatusBarStyle() {
        setSystemBarStyle(this.statusBarColor, this.navBarColor, this.lightStatusBar, this.lightNavBar);
    }

    @SuppressLint({"WrongConstant"})
    public void setSystemBarStyle(int statusBarColor, int navBarColor, boolean lightStatusBar, boolean lightNavBar) {
        // Returns when detached, or when embedded without ignoreInsets, so the window's bars keep
        // whatever style the host screen set.
        if (getActivity() == null || this.isEmbedded && !this.ignoreInsets) {
            return;
        }
        Window window = getActivity().getWindow();
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navBarColor);
        // From API level 30 the insets controller is used. The mask 24 is 8|16, so only these two
        // light-bar bits change. Example: lightStatusBar true and lightNavBar false set appearance
        // 8 within mask 24.
        if (Build.VERSION.SDK_INT >= 30) {
            window.getInsetsController().setSystemBarsAppearance((lightStatusBar ? 8 : 0) | (lightNavBar ? 16 : 0), 24);
            return;
        }
        // Older versions edit the decor view's visibility flags in place, setting or clearing one
        // bit per bar and keeping every other flag.
        int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
        if (lightStatusBar) {
            systemUiVisibility |= 8192;
        } else {
            systemUiVisibility &= ~8192;
        }
        if (lightNavBar) {
            systemUiVisibility |= 16;
        } else {
            systemUiVisibility &= ~16;
        }
        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Logger.tag("TEST").log("FRAGMENT:onCreateView:" + this + " savedInstanceState:" + (bundle != null ? "RECONSTRUCTED" : "NEW"));
        // setReadyState(true) sets the flag at once; the 300 ms delay only matters when clearing
        // it.
        setReadyState(true);
        setHasOptionsMenu(true);
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Logger.tag("TEST").log("FRAGMENT:onViewCreated:" + this + " savedInstanceState:" + (bundle != null ? "RECONSTRUCTED" : "NEW"));
    }


    @Override
    public void onDestroy() {
        // References are dropped before releaseResources so the subclass cleanup runs against an
        // already detached state.
        Logger.tag("TEST").log("FRAGMENT:onDestroy:" + this + ":" + this.rootView);
        this.rootView = null;
        this.activityRef.clear();
        this.preDrawListener = null;
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.tag("TEST").log("FRAGMENT:onDestroyView:" + this + ":" + this.rootView);
        if (this.rootView != null) {
            ViewTreeObserver viewTreeObserver = this.rootView.getViewTreeObserver();
            // The listener is removed only from a live observer, because removing from a dead
            // ViewTreeObserver throws.
            if (viewTreeObserver != null && viewTreeObserver.isAlive() && this.preDrawListener != null) {
                Logger.tag("TEST").log("FRAGMENT:onDestroyView:removeOnPreDrawListener:" + this.preDrawListener);
                viewTreeObserver.removeOnPreDrawListener(this.preDrawListener);
            }
            this.rootView = null;
        }
        this.preDrawListener = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Pairs with the restore in onCreate; the key names must match.
        bundle.putInt("topInset", this.topInset);
        bundle.putInt("bottomInset", this.bottomInset);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isTablet = ChocoApplication.isTablet;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen restores its own bar colours over
        // those of the screen that was on top.
        applyStatusBarStyle();

        // On the permission screen, the ready flag is set again once neither PermissionsActivity
        // nor this class holds a pending handler.
        if (PermissionsActivity.permissionHandler == null && CamMicPermissionFragment.permissionAction == null && (this instanceof CamMicPermissionFragment)) {
            setReadyState(true);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
        Logger.tag("TEST").log("FRAGMENT:onViewStateRestored:" + this + " savedInstanceState:" + (bundle != null ? "RECONSTRUCTED" : "NEW"));
        // Makes the first child of rootView clickable with a logging listener, so taps on it are
        // consumed there. A rootView that is not a ViewGroup, or one with no child, throws into
        // the empty catch.
        if (this.rootView != null) {
            try {
                View child = ((ViewGroup) this.rootView).getChildAt(0);
                child.setClickable(true);
                child.setOnClickListener(v -> BaseFragment.onChildClick(v));
            } catch (Exception e) {
            }
        }

        if (this.isEmbedded && !this.ignoreInsets) {
            return;
        }

        // Each dispatch stores the system-bar insets, pads the view unless ignoreInsets is set,
        // and then calls onInsetsApplied. It returns the insets unconsumed, so child views still
        // receive them.
        ViewCompat.setOnApplyWindowInsetsListener(this.rootView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
                // Dispatches arriving before UserHomeActivity exists, or after the view is gone,
                // leave the stored insets untouched.
                if (UserHomeActivity.getInstance() != null && BaseFragment.this.getView() != null) {
                    Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
                    BaseFragment.this.topInset = insets.top;
                    BaseFragment.this.bottomInset = insets.bottom;

                    try {
                        if (!BaseFragment.this.ignoreInsets) {
                            if (BaseFragment.this.fullBleed) {
                                BaseFragment.this.getView().setPadding(0, 0, 0, 0);
                                ((ViewGroup.MarginLayoutParams) BaseFragment.this.getView().getLayoutParams()).topMargin = 0;
                            } else {
                                BaseFragment.this.getView().setPadding(0, 0, 0,
                                        BaseFragment.this.useBottomPadding ? insets.bottom + AppConfig.navigationHeight : insets.bottom);
                                // Only this branch checks the params type, so a parent without
                                // margin params gets the bottom padding and no top margin.
                                if (BaseFragment.this.getView().getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                                    ((ViewGroup.MarginLayoutParams) BaseFragment.this.getView().getLayoutParams()).topMargin = insets.top;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    BaseFragment.this.onInsetsApplied(windowInsetsCompat);
                }
                return windowInsetsCompat;
            }
        });
    }


    public void onInsetsApplied(WindowInsetsCompat windowInsetsCompat) {
    }

    // Hook for subclasses that keep inset-dependent layout (VideoCallActiveFragment overrides it).
    public void onWindowInsetsCleared() {
    }

    private static void onChildClick(View view) {
        Logger.tag("TEST").log("Click on " + 0 + " child after onViewStateRestored");
    }

    /**
     * Target of the delayed post; it sets true whatever state was last requested.
     */
    private void resetReadyFlag() {
        if (this.readyFlag != null) {
            this.readyFlag.set(true);
        }
    }

    public void onChildAttached(BaseFragment baseFragment) {
    }

    // Called when this screen is back on top of the navigator's stack.
    public void onBroughtToFront() {
        applyInsetPadding();
        onFragmentShown();
    }

    public void onFragmentShown() {
    }

    // An immediate overlay is shown and hidden without animation.
    public boolean isImmediate() {
        return false;
    }

    // True while the ready flag is cleared, i.e. during a screen change.
    public boolean isTransitioning() {
        return this.readyFlag != null && !this.readyFlag.get();
    }

    public boolean shouldShowMenu() {
        return true;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enterAnimRes > 0) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), enterAnimRes);
            enterAnimRes = -1;
            return anim;
        } else if (enterAnimRes == 0) {
            Animation anim = new android.view.animation.AlphaAnimation(0f, 0f);
            anim.setDuration(0);
            enterAnimRes = -1;
            return anim;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }


    public boolean onPrepareOptions(Menu menu) {
        return false;
    }

    public void openUserHome() {
        UserHomeActivity activity = UserHomeActivity.getInstance();
        if (activity != null) {
            ChocoApplication.hideSoftInput(activity, 0);
        }
    }


    public void setReadyState(boolean ready) {
        setReadyStateDelayed(ready, 300);
    }

    /**
     * Clearing the flag cancels any earlier pending reset and schedules a new one, so repeated
     * calls extend the not-ready window. Example: false at t=0 and again at t=200, both with 300
     * ms, leaves the screen ready at t=500. Setting true takes effect at once and leaves any
     * pending reset in place.
     */
    public void setReadyStateDelayed(boolean ready, int delayMs) {
        this.readyFlag.set(ready);
        if (!ready && this.mainHandler != null) {
            this.mainHandler.removeCallbacksAndMessages(null);
            this.mainHandler.postDelayed(() -> resetReadyFlag(), delayMs);
        }
    }

}
