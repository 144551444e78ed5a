/*
 * Immutable record of one running process: its name, pid, importance and whether it is the app's
 * default process. ProcessDetailsProvider builds these, and equality checks every field, so two
 * records for the same pid with different importance are not equal.
 */
package app.session;

public final class ProcessDetails {
    private final int importance;
    private final boolean isDefaultProcess;
    private final int pid;
    private final String processName;

    public ProcessDetails(String processName, int pid, int importance, boolean isDefaultProcess) {
        // A null name throws here, which is why hashCode calls processName.hashCode with no check.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(processName, "processName");
        this.processName = processName;
        this.pid = pid;
        this.importance = importance;
        this.isDefaultProcess = isDefaultProcess;
    }

    public final int getImportance() {
        return this.importance;
    }

    public final int getPid() {
        return this.pid;
    }

    public final String getProcessName() {
        return this.processName;
    }

    public final boolean isDefaultProcess() {
        return this.isDefaultProcess;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProcessDetails)) {
            return false;
        }
        ProcessDetails processDetails = (ProcessDetails) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.processName, processDetails.processName)) {
            return false;
        }
        if (this.pid != processDetails.pid) {
            return false;
        }
        if (this.importance != processDetails.importance) {
            return false;
        }
        if (this.isDefaultProcess == processDetails.isDefaultProcess) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // Folds the fields with multiplier 31, then adds 1 for a default process or 0 otherwise.
        // With name hash h, pid 100 and importance 200 this is ((h*31+100)*31+200)*31 plus the
        // flag, since Integer.hashCode returns the value itself.
        int hashCode = ((((this.processName.hashCode() * 31) + Integer.hashCode(this.pid)) * 31) + Integer.hashCode(this.importance)) * 31;
        boolean defaultProcess = this.isDefaultProcess;
        int flag = 1;
        if (!defaultProcess) {
            flag = 0;
        }
        return hashCode + flag;
    }

    public String toString() {
        return "ProcessDetails(processName=" + this.processName + ", pid=" + this.pid + ", importance=" + this.importance + ", isDefaultProcess=" + this.isDefaultProcess + ')';
    }
}
