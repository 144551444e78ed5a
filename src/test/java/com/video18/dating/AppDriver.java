package com.video18.dating;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsavel.app.ChocoApplication;
import com.dalsavel.ui.activity.SplashActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.core.FragmentOverlayManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.FakeBackend;

/** Runs the app as a person would: the replacement backend, the launcher, each activity it starts, until the screen settles. */
public final class AppDriver extends ExternalResource {

    // Robolectric's ANDROID_ID is null; the app sends it as "null"
    public static final String DEVICE = "null";

    /**
     * Started in before on the port of the app's API URL and stopped in after.
     */
    public FakeBackend backend;
    private final List<Activity> activities = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    @Override
    protected void before() throws Exception {
        // normal permissions, which an install grants
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK);
        String url = RuntimeEnvironment.getApplication().getString(R.string.BASE_SERVER_API_URL);
        // The fake backend listens on the port of the app's own base URL. That URL needs an
        // explicit port, since getPort gives -1 without one.
        backend = FakeBackend.start(URI.create(url).getPort());
    }

    /** Starts the launcher activity and runs until the screen settles. */
    public Activity launch() {
        start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        return settle(30000);
    }

    public Activity start(Intent intent) {
        try {
            // Builds whichever activity class the intent names, so the intent must have an
            // explicit component.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start and resume in order.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            controllers.add(controller);
            Activity a = controller.get();
            activities.add(a);
            return a;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and the started activities until nothing changes for a while, or maxMs pass. */
    public Activity settle(long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        long quietSince = System.currentTimeMillis();
        String last = "";
        while (System.currentTimeMillis() < end) {
            // Runs everything due now on the main looper without moving its clock.
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric only records startActivity, so the driver starts each activity itself,
            // one per pass.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
            }
            String now = describe();
            // The screen counts as settled after 3 s of real time with the same text and no new
            // activity.
            if (!now.equals(last) || next != null) {
                last = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 3000) {
                break;
            }
            try {
                // The real pause lets background threads and the backend answer between passes.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt ends settling early.
                break;
            }
        }
        return current();
    }

    /** Home (camera allowed, past the rating prompt of the day's first launch), then the messages tab. */
    public Activity openContacts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        Activity home = launch();
        // Skipped when the prompt is not shown.
        View later = home.findViewById(R.id.ask_later_btn);
        if (later != null) {
            later.performClick();
            settle(5000);
        }
        home.findViewById(R.id.action_messages).performClick();
        settle(10000);
        return home;
    }

    /** Opens the chat of a row of the contact list (0 = top). */
    public void openChat(Activity home, int row) {
        RecyclerView contacts = home.findViewById(R.id.contacts_list);
        // getChildAt counts only rows that are laid out, so the row must be on screen.
        contacts.getChildAt(row).findViewById(R.id.contact_content_container).performClick();
        settle(10000);
    }

    /** Clicks a view of the activity (it must be there) and settles. */
    public Activity click(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) {
            // The failure shows what the screen held, to tell a wrong screen from a missing view.
            throw new AssertionError("no view " + a.getResources().getResourceEntryName(id) + " in\n" + describe());
        }
        v.performClick();
        return settle(10000);
    }

    /** Clicks the view if the activity shows it, then moves the clock on half a second. */
    public void tap(Activity a, int id) {
        View v = a.findViewById(id);
        if (v != null) {
            v.performClick();
        }
        advance(500);
    }

    /** Moves the main looper's clock on by ms, running the timers and animations due meanwhile. */
    public void advance(long ms) {
        // The condition never holds, so this always runs the full ms in 100 ms steps.
        runUntil(() -> false, ms);
    }

    /** Moves the app's clock on in steps, letting the server answer, until the condition holds or maxMs pass. */
    public void runUntil(BooleanSupplier done, long maxMs) {
        // The clock moves in 100 ms steps, so maxMs rounds up to a whole step: 250 runs three
        // steps, 300 ms in all.
        for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The real 30 ms pause lets server and app threads answer between steps.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Runs the app in real time (the service, the long poll and the server use threads) until cond holds or maxMs pass. */
    public void waitFor(BooleanSupplier cond, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            // The condition is checked only between rounds, so waiting can overrun maxMs by up to
            // one 200 ms round.
            settle(200);
        }
    }

    /** The bottom sheet in root peeks at 55% of the screen, and the view above it keeps 16 dp over it. */
    public static void assertSheetAt55(View root, int sheetId, int aboveId) {
        int peek = BottomSheetBehavior.from(root.findViewById(sheetId)).getPeekHeight();
        Activity a = (Activity) root.getContext();
        // For example, a display 2000 px tall gives a peek of 1100 px; the cast truncates.
        assertEquals((int) (FragmentOverlayManager.getRealDisplayMetrics(a).heightPixels * 0.55f), peek);
        int margin = ((ViewGroup.MarginLayoutParams) root.findViewById(aboveId).getLayoutParams()).bottomMargin;
        // The margin of 16 dp is converted with the app's own dpToPx, so both sides round alike.
        assertEquals(peek + ChocoApplication.getInstance().dpToPx(16), margin);
    }

    /** Stands for the Remote Config console: the service serves this value for the key. */
    @SuppressWarnings("unchecked")
    public static void remoteConfig(String key, String value) throws Exception {
        // Writes into FirebaseRemoteConfig's private defaults map by reflection, so this depends
        // on the library keeping that field.
        java.lang.reflect.Field f = FirebaseRemoteConfig.class.getDeclaredField("defaults");
        f.setAccessible(true);
        ((Map<String, String>) f.get(FirebaseRemoteConfig.getInstance())).put(key, value);
    }

    /** Lets ms pass on the main looper's clock, so delayed posts (retries, timers) run, then settles. */
    public Activity passTime(long ms) {
        // Moves the clock on by ms at once, running everything that falls due up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return settle(5000);
    }

    /** The newest activity that is still open. */
    public Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            // Finished or destroyed activities are skipped, so a closed screen is never returned.
            if (!activities.get(i).isFinishing() && !activities.get(i).isDestroyed()) {
                return activities.get(i);
            }
        }
        return null;
    }

    @Override
    protected void after() {
        // the screens close as the process ends, so the app's process-wide state holds none of them
        try {
            // Only activities not yet destroyed are taken down, through pause, stop and destroy in
            // lifecycle order.
            for (ActivityController<? extends Activity> controller : controllers) {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            }
            // Runs what the teardown posted before the backend goes away.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // In finally, so the port is freed even when teardown throws.
            backend.stop();
        }
    }

    /** What the screen shows: the activity, its visible fragments and the texts shown. */
    public String describe() {
        Activity a = current();
        StringBuilder sb = new StringBuilder();
        // ShadowToast keeps the latest toast shown, so it stays listed after it would have
        // vanished.
        if (ShadowToast.getLatestToast() != null) {
            sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        if (a == null) {
            return sb.append("(no activity)").toString();
        }
        sb.append("activity: ").append(a.getClass().getName()).append('\n');
        if (a instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    sb.append("fragment: ").append(f.getClass().getName()).append('\n');
                }
            }
        }
        texts(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // Hidden or gone views and all their children are left out.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("text: ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
