package app.session;

/**
 * The application's info carried by a SessionEvent; only its identity is used (equals, hashCode,
 * toString).
 */
public final class ApplicationInfo {
}
