package app.session;

/**
 * The session data carried by a SessionEvent; only its identity is used (equals, hashCode,
 * toString).
 */
public final class SessionInfo {
}
