package app.session;

import app.session.b_2;
import app.session.c0_2;
import app.session.i_2;

/**
 * Bundles event type, session data and application info; equals and hashCode cover all three.
 */
public final class SessionEvent {
    private final b_2 applicationInfo;
    private final i_2 eventType;
    private final c0_2 sessionData;

    public SessionEvent(i_2 eventType, c0_2 sessionData, b_2 applicationInfo) {
        rg.l_2.f(eventType, "eventType");
        rg.l_2.f(sessionData, "sessionData");
        rg.l_2.f(applicationInfo, "applicationInfo");
        this.eventType = eventType;
        this.sessionData = sessionData;
        this.applicationInfo = applicationInfo;
    }

    public final b_2 getApplicationInfo() {
        return this.applicationInfo;
    }

    public final i_2 getEventType() {
        return this.eventType;
    }

    public final c0_2 getSessionData() {
        return this.sessionData;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SessionEvent)) {
            return false;
        }
        SessionEvent sessionEvent = (SessionEvent) other;
        // eventType is compared by reference with !=, not with equals.
        if (this.eventType != sessionEvent.eventType) {
            return false;
        }
        if (!rg.l_2.a(this.sessionData, sessionEvent.sessionData)) {
            return false;
        }
        if (!rg.l_2.a(this.applicationInfo, sessionEvent.applicationInfo)) {
            return false;
        }
        return true;
    }

    /**
     * Every field is dereferenced, so all three must be non-null when hashed.
     */
    public int hashCode() {
        return (((this.eventType.hashCode() * 31) + this.sessionData.hashCode()) * 31) + this.applicationInfo.hashCode();
    }

    public String toString() {
        return "SessionEvent(eventType=" + this.eventType + ", sessionData=" + this.sessionData + ", applicationInfo=" + this.applicationInfo + ')';
    }
}
