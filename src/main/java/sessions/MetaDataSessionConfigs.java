/*
 * Reads session settings from the application's manifest meta-data Bundle, loaded once in the
 * constructor. Each getter returns null when its key is absent, so callers can tell an unset value
 * from a set one and fall back to another SessionConfigSource. refresh has no work to do because
 * manifest values do not change while the app runs.
 */
package sessions;

import android.content.Context;
import android.os.Bundle;

import java.time.Duration;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MetaDataSessionConfigs implements SessionConfigSource {
    private static final Companion companion = new Companion(null);
    private final Bundle metaData;

    private static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public MetaDataSessionConfigs(Context context) {
        try {
            // 128 is PackageManager.GET_META_DATA, without which metaData is not filled; an app
            // with no meta-data gets Bundle.EMPTY, so the getters never see null.
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData;
            this.metaData = bundle == null ? Bundle.EMPTY : bundle;
        } catch (Throwable thrown) {
            // Rethrows the lookup failure unchanged, including the checked NameNotFoundException,
            // without declaring it.
            throw sneakyThrow(thrown);
        }
    }

    @Override // SessionConfigSource
    public Boolean isSessionEnabled() {
        if (this.metaData.containsKey("firebase_sessions_enabled")) {
            return Boolean.valueOf(this.metaData.getBoolean("firebase_sessions_enabled"));
        }
        return null;
    }

    @Override // SessionConfigSource
    public Duration getRestartTimeout() {
        if (this.metaData.containsKey("firebase_sessions_sessions_restart_timeout")) {
            // The stored int is taken as seconds, so a value of 1800 gives a 30-minute timeout.
            return Duration.ofSeconds(this.metaData.getInt("firebase_sessions_sessions_restart_timeout"));
        }
        return null;
    }

    @Override // sessions.SessionConfigSource
    public Object refresh(Continuation<? super Unit> continuation) {
        // Uses the interface default, which finishes at once with Unit.
        return SessionConfigSource.DefaultImpls.refresh(this, continuation);
    }

    @Override // SessionConfigSource
    public Double getSamplingRate() {
        if (this.metaData.containsKey("firebase_sessions_sampling_rate")) {
            return Double.valueOf(this.metaData.getDouble("firebase_sessions_sampling_rate"));
        }
        return null;
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
