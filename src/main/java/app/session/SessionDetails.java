/*
 * Immutable record of one session: its id, the id of the first session, its index and its start
 * timestamp. Equality and hashing use all four fields, with ids compared by value and numbers
 * exactly.
 */
package app.session;

public final class SessionDetails {
    private final String firstSessionId;
    private final String sessionId;
    private final int sessionIndex;
    private final long sessionStartTimestampUs;

    public SessionDetails(String sessionId, String firstSessionId, int sessionIndex, long sessionStartTimestampUs) {
        // Both ids must be non-null; a null throws here, so hashCode can call hashCode on them
        // directly.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(firstSessionId, "firstSessionId");
        this.sessionId = sessionId;
        this.firstSessionId = firstSessionId;
        this.sessionIndex = sessionIndex;
        this.sessionStartTimestampUs = sessionStartTimestampUs;
    }

    public final String getFirstSessionId() {
        return this.firstSessionId;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public final int getSessionIndex() {
        return this.sessionIndex;
    }

    public final long getSessionStartTimestampUs() {
        return this.sessionStartTimestampUs;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SessionDetails)) {
            return false;
        }
        SessionDetails sessionDetails = (SessionDetails) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.sessionId, sessionDetails.sessionId)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.firstSessionId, sessionDetails.firstSessionId)) {
            return false;
        }
        if (this.sessionIndex != sessionDetails.sessionIndex) {
            return false;
        }
        // Timestamps must match exactly; any difference makes the records unequal.
        if (this.sessionStartTimestampUs == sessionDetails.sessionStartTimestampUs) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // Folds the four fields with multiplier 31; Long.hashCode XORs the high and low 32 bits,
        // so a timestamp of 1 contributes 1, while sessionIndex contributes its own value.
        return (((((this.sessionId.hashCode() * 31) + this.firstSessionId.hashCode()) * 31) + Integer.hashCode(this.sessionIndex)) * 31) + Long.hashCode(this.sessionStartTimestampUs);
    }

    public String toString() {
        return "SessionDetails(sessionId=" + this.sessionId + ", firstSessionId=" + this.firstSessionId + ", sessionIndex=" + this.sessionIndex + ", sessionStartTimestampUs=" + this.sessionStartTimestampUs + ')';
    }
}
