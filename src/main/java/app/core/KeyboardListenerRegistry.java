/*
 * Watches each registered activity's decor view on every global layout. It reports the keyboard as
 * open with its height, or closed with 0, but only when that reported value changes. One layout
 * listener is kept per activity in a weak map, so registering again replaces the old listener and
 * unregister detaches it. The view and the callback are held only weakly, so the caller must keep
 * the callback referenced or the reports stop.
 */
package app.core;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

// Tells an activity when the soft keyboard opens or closes and how tall it is
public class KeyboardListenerRegistry {

    public interface KeyboardListener {
        void onKeyboardHeightChanged(boolean open, int height);
    }

    private static final Map<Activity, ViewTreeObserver.OnGlobalLayoutListener> registered = new WeakHashMap<>();

    public static synchronized void register(Activity activity, KeyboardListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        // Drops any earlier listener for the same activity first, so only one listener reports for
        // it.
        unregister(activity);
        final View root = activity.getWindow().getDecorView();
        final WeakReference<View> rootRef = new WeakReference<>(root);
        final WeakReference<KeyboardListener> listenerRef = new WeakReference<>(listener);
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starting at -1 makes the first layout report in every case, even a closed keyboard
            // with height 0.
            private int lastHeight = -1;

            @Override
            public void onGlobalLayout() {
                View view = rootRef.get();
                KeyboardListener keyboardListener = listenerRef.get();
                if (view == null || keyboardListener == null) {
                    return;
                }
                Rect visible = new Rect();
                view.getWindowVisibleDisplayFrame(visible);
                int screenHeight = view.getRootView().getHeight();
                // The height is the part of the window below the visible frame, clamped so it
                // never goes negative.
                int height = Math.max(0, screenHeight - visible.bottom);
                // less than a sixth of the screen is a system bar, not a keyboard
                boolean open = height > screenHeight / 6;
                // Example: on a 1920 px tall screen the threshold is 320 px, so a 900 px gap is
                // reported as open with 900, while a 126 px gap is reported as closed with 0.
                int reported = open ? height : 0;
                if (reported != lastHeight) {
                    lastHeight = reported;
                    keyboardListener.onKeyboardHeightChanged(open, reported);
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        registered.put(activity, layoutListener);
    }

    public static synchronized void unregister(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = registered.remove(activity);
        if (layoutListener != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }
}
