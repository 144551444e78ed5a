/*
 * Immutable event pairing an event type with session data and application info. All three are
 * required, and equality and hashing use all of them.
 */
package app.session;

import app.session.ApplicationInfo;
import app.session.SessionInfo;
import app.session.EventType;

public final class SessionEvent {
    private final ApplicationInfo applicationInfo;
    private final EventType eventType;
    private final SessionInfo sessionData;

    public SessionEvent(EventType eventType, SessionInfo sessionData, ApplicationInfo applicationInfo) {
        // Every argument is checked before any field is set, so a null throws at construction and
        // hashCode can call hashCode on each field without a check.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(eventType, "eventType");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sessionData, "sessionData");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(applicationInfo, "applicationInfo");
        this.eventType = eventType;
        this.sessionData = sessionData;
        this.applicationInfo = applicationInfo;
    }

    public final ApplicationInfo getApplicationInfo() {
        return this.applicationInfo;
    }

    public final EventType getEventType() {
        return this.eventType;
    }

    public final SessionInfo getSessionData() {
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
        // eventType is compared with !=, by reference; sessionData and applicationInfo are
        // compared with equals.
        if (this.eventType != sessionEvent.eventType) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.sessionData, sessionEvent.sessionData)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.applicationInfo, sessionEvent.applicationInfo)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Same 31-multiplier fold as the other records, in field order: type, session data,
        // application info.
        return (((this.eventType.hashCode() * 31) + this.sessionData.hashCode()) * 31) + this.applicationInfo.hashCode();
    }

    public String toString() {
        return "SessionEvent(eventType=" + this.eventType + ", sessionData=" + this.sessionData + ", applicationInfo=" + this.applicationInfo + ')';
    }
}
