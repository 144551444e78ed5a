/*
 * Value holder for one session id, compared and hashed by that id alone; two instances with equal
 * ids, or both null, are equal.
 */
package app.session;

public final class FirebaseSessionsData {
    private final String sessionId;

    public FirebaseSessionsData(String sessionId) {
        this.sessionId = sessionId;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FirebaseSessionsData)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.sessionId, ((FirebaseSessionsData) other).sessionId)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        String str = this.sessionId;
        // A null id hashes to 0, which agrees with equals treating two null ids as equal.
        if (str == null) {
            return 0;
        }
        return str.hashCode();
    }

    public String toString() {
        return "FirebaseSessionsData(sessionId=" + this.sessionId + ')';
    }
}
