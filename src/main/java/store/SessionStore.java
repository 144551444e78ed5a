package store;

/**
 * The session store a SessionController reads; SessionStoreFactory makes a new one per call.
 */
public final class SessionStore {
}
