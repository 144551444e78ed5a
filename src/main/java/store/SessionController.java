package store;

import com.google.firebase.inject.Provider;

/**
 * Controls the session; its SessionStore is got from the provider only when needed.
 */
public final class SessionController {
    /**
     * A provider, not the store, so the store is made only when needed.
     */
    private final Provider<SessionStore> sessionStore;

    public SessionController(Provider<SessionStore> sessionStore) {
        this.sessionStore = sessionStore;
    }
}
