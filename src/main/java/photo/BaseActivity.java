package photo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import app.core.FragmentOverlayManager;

/**
 * Base of the app's activities: caps the font scale at 1.0 before the layout is built and lets
 * a screen draw behind the system bars.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate so the capped font scale applies to the views built
        // there.
        FragmentOverlayManager.resetFontScale(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Lets the layout extend behind the status bar and/or the navigation bar; a bar the layout
     * extends behind becomes transparent.
     */
    public void setupWindow(boolean behindStatusBar, boolean behindNavigationBar) {
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Existing flags are kept. LAYOUT_STABLE keeps the insets steady while the bars show or
        // hide.
        int flags = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (behindStatusBar) {
            window.setStatusBarColor(Color.TRANSPARENT);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (behindNavigationBar) {
            window.setNavigationBarColor(Color.TRANSPARENT);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        // Without the added flags a transparent bar would still take its space.
        decorView.setSystemUiVisibility(flags);
    }
}
