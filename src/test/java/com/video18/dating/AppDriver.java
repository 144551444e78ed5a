package com.video18.dating;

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

import com.dalsavel.ui.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.FakeBackend;

/** Runs the app as a person would: the replacement backend, the launcher, each activity it starts, until the screen settles. */
public final class AppDriver {

    public final FakeBackend backend;
    private final List<Activity> activities = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    public AppDriver() throws Exception {
        // normal permissions, which an install grants
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK);
        String url = RuntimeEnvironment.getApplication().getString(R.string.BASE_SERVER_API_URL);
        backend = FakeBackend.start(URI.create(url).getPort());
    }

    /** Starts the launcher activity and runs until the screen settles. */
    public Activity launch() {
        start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        return settle(30000);
    }

    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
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
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
            }
            String now = describe();
            if (!now.equals(last) || next != null) {
                last = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 3000) {
                break;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                break;
            }
        }
        return current();
    }

    /** Moves the main looper's clock on by ms, running the timers and animations due meanwhile. */
    public void advance(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Lets ms pass on the main looper's clock, so delayed posts (retries, timers) run, then settles. */
    public Activity passTime(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return settle(5000);
    }

    /** The newest activity that is still open. */
    public Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing() && !activities.get(i).isDestroyed()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** Makes another user a contact of an account through the server's own calls (authorize, create-contact). */
    public void addContact(long userId, long otherId) throws Exception {
        String[] c = backend.credentials(userId);
        StringBuilder sig = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(("contact" + c[0] + c[1] + "YOUR_AUTH_SALT").getBytes(StandardCharsets.UTF_8))) {
            sig.append(String.format("%02x", b & 0xff));
        }
        HttpURLConnection auth = (HttpURLConnection) new URL(backend.baseUrl() + "authorize?android_id=contact&user_id="
                + c[0] + "&secret=" + c[1] + "&sig=" + sig).openConnection();
        String session = auth.getHeaderField("Set-Cookie").split(";")[0];
        HttpURLConnection create = (HttpURLConnection) new URL(backend.baseUrl() + "create-contact?user_id_to=" + otherId).openConnection();
        create.setRequestProperty("Cookie", session);
        if (!new String(create.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"err_code\":0")) {
            throw new IllegalStateException("create-contact failed");
        }
    }

    public void stop() {
        // the screens close as the process ends, so the app's process-wide state holds none of them
        for (ActivityController<? extends Activity> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }

    /** What the screen shows: the activity, its visible fragments and the texts shown. */
    public String describe() {
        Activity a = current();
        StringBuilder sb = new StringBuilder();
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
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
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
