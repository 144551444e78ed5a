/*
 * Lists the processes that run under the app's uid and finds the current one among them.
 * getProcessDetailsList asks ActivityManager for running processes, keeps those with the app's uid
 * and wraps each in ProcessDetails, marking as default the one whose name equals the application's
 * process name. getCurrentProcessDetails searches that list by pid and builds a fallback record
 * when nothing matches, using getProcessName. The class keeps no state, so one shared INSTANCE
 * serves every call.
 */
package app.session;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ProcessDetailsProvider {
    public static final ProcessDetailsProvider INSTANCE = new ProcessDetailsProvider();

    private ProcessDetailsProvider() {
    }

    private final ProcessDetails createProcessDetails(String processName, int pid, int importance, boolean isDefaultProcess) {
        return new ProcessDetails(processName, pid, importance, isDefaultProcess);
    }

    public final ProcessDetails getCurrentProcessDetails(Context context) {
        Object obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        int myPid = Process.myPid();
        // Linear search: the first record whose pid equals this process's pid wins.
        Iterator it = getProcessDetailsList(context).iterator();
        while (true) {
            if (it.hasNext()) {
                obj = it.next();
                if (((ProcessDetails) obj).getPid() == myPid) {
                    break;
                }
            } else {
                obj = null;
                break;
            }
        }
        ProcessDetails processDetails = (ProcessDetails) obj;
        if (processDetails == null) {
            // With no match, for example when no process list is available, the record gets the
            // resolved name, importance 0 and isDefaultProcess false.
            return createProcessDetails(getProcessName(), myPid, 0, false);
        }
        return processDetails;
    }

    public final List<ProcessDetails> getProcessDetailsList(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        int uid = context.getApplicationInfo().uid;
        String processName = context.getApplicationInfo().processName;
        Object systemService = context.getSystemService("activity");
        List<ActivityManager.RunningAppProcessInfo> list = null;
        // A missing service, or one that is not an ActivityManager, leaves list null.
        ActivityManager activityManager = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;
        if (activityManager != null) {
            list = activityManager.getRunningAppProcesses();
        }
        if (list == null) {
            // A null list becomes empty, so the method returns an empty list instead of failing.
            list = CollectionsKt.emptyList();
        }
        ArrayList<ActivityManager.RunningAppProcessInfo> arrayList2 = new ArrayList<>();
        // Null entries are dropped first; processes of any other uid are left out.
        for (Object obj : (Iterable) CollectionsKt.filterNotNull(list)) {
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = (ActivityManager.RunningAppProcessInfo) obj;
            if (runningAppProcessInfo.uid == uid) {
                arrayList2.add(runningAppProcessInfo);
            }
        }
        // Capacity matches the filtered count, so the list never grows while filling.
        ArrayList<ProcessDetails> arrayList3 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(arrayList2, 10));
        Iterator<ActivityManager.RunningAppProcessInfo> it2 = arrayList2.iterator();
        while (it2.hasNext()) {
            ActivityManager.RunningAppProcessInfo next = it2.next();
            String infoProcessName = next.processName;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(infoProcessName, "runningAppProcessInfo.processName");
            int pid = next.pid;
            int importance = next.importance;
            // A process whose name differs from the application's process name is marked as not
            // default.
            boolean isDefault = kotlin.jvm.internal.Intrinsics.areEqual(next.processName, processName);
            arrayList3.add(new ProcessDetails(infoProcessName, pid, importance, isDefault));
        }
        return arrayList3;
    }

    /**
     * Never returns null. It tries myProcessName from API 33, then Application.getProcessName from
     * API 28 when non-null, then ProcessUtils.getMyProcessName(), then an empty string.
     */
    public final String getProcessName() {
        if (Build.VERSION.SDK_INT >= 33) {
            String currentName = Process.myProcessName();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(currentName, "myProcessName()");
            return currentName;
        } else if (Build.VERSION.SDK_INT >= 28) {
            String applicationProcessName = Application.getProcessName();
            if (applicationProcessName != null) {
                return applicationProcessName;
            }
        }
        String fallbackName = com.google.android.gms.common.util.ProcessUtils.getMyProcessName();
        if (fallbackName != null) {
            return fallbackName;
        }
        return "";
    }
}
