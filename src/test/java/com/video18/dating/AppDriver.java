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
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import server.FakeBackend;

/** Runs the app as a person would: the replacement backend, the launcher, each activity it starts, until the screen settles. */
public final class AppDriver {

    public final FakeBackend backend;
    private final List<Activity> activities = new ArrayList<>();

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
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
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

    /** The newest activity that is still open. */
    public Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing() && !activities.get(i).isDestroyed()) {
                return activities.get(i);
            }
        }
        return null;
    }

    public void stop() {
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
