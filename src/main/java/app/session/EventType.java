package app.session;

/**
 * The kind of a SessionEvent; events compare it by reference.
 */
public enum EventType {
}
