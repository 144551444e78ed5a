/*
 * Builds Crashlytics ProcessDetails records for this app's processes. getSameUidProcesses asks
 * ActivityManager for running processes, keeps those with the app's uid and marks the one named
 * like the app's main process as default. getCurrentProcessInfo picks this process's entry from
 * that list by pid and, if none matches, builds one from the platform-reported name and the
 * current pid. buildProcessInfo and its $default variant build single records, and the $default
 * variant fills defaulted arguments from a bit mask.
 */
package app.process;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.Application.ProcessDetails;

public final class ProcessInfoHelper {
  /**
   * Stateless singleton; the private constructor keeps it the only instance.
   */
  public static final ProcessInfoHelper INSTANCE = new ProcessInfoHelper();

  private ProcessInfoHelper() {}

  /** Helper to create the [ProcessInfo] with default values. */
  public static /* synthetic */ ProcessDetails buildProcessInfo$default(
          ProcessInfoHelper processInfoHelper,
          String name,
          int pid,
          int importance,
          boolean isDefaultProcess,
          int i,
          Object obj) {
    // Bit mask of arguments to default: 2 zeroes pid, 4 zeroes importance and 8 clears
    // isDefaultProcess; name has no default. Example: mask 12 keeps pid and sets importance to 0
    // and isDefaultProcess to false.
    if ((i & 2) != 0) {
      pid = 0;
    }
    if ((i & 4) != 0) {
      importance = 0;
    }
    if ((i & 8) != 0) {
      isDefaultProcess = false;
    }
    return processInfoHelper.buildProcessInfo(name, pid, importance, isDefaultProcess);
  }

  /**
   * Takes the process name from the newest API available: Process.myProcessName on API 33 and
   * above, Application.getProcessName on API 28 and above when it is non-null, and an empty string
   * otherwise.
   */
  private final String getProcessName() {
    String processName;
    if (Build.VERSION.SDK_INT >= 33) {
      processName = android.os.Process.myProcessName();
      Intrinsics.checkNotNullExpressionValue(processName, "{\n      Process.myProcessName()\n    }");
    } else if (Build.VERSION.SDK_INT >= 28 && (processName = Application.getProcessName()) != null) {
    } else {
      processName = "";
    }
    return processName;
  }

  /** Create a [ProcessInfo] with the given [processName]. */
  public final ProcessDetails createProcessInfo(String processName, int pid, int importance) {
    Intrinsics.checkNotNullParameter(processName, "processName");
    // Mask 8 keeps the given pid and importance and always marks the record as not the default
    // process.
    return buildProcessInfo$default(this, processName, pid, importance, false, 8, null);
  }

  /** Create a [ProcessInfo] with the given [processName] and [importance]. */
  public final ProcessDetails buildProcessInfo(
      String processName, int pid, int importance, boolean isDefaultProcess) {
    Intrinsics.checkNotNullParameter(processName, "processName");
    // Builds one record from exactly the given values, with no defaults applied.
    ProcessDetails processInfoActions =
        ProcessDetails.builder()
            .setProcessName(processName)
            .setPid(pid)
            .setImportance(importance)
            .setDefaultProcess(isDefaultProcess)
            .build();
    Intrinsics.checkNotNullExpressionValue(
        processInfoActions,
        "builder()\n      .setProc\u2026ltProcess)\n      .build()");
    return processInfoActions;
  }

  public final List<ProcessDetails> getSameUidProcesses(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    // The uid selects this app's entries, and processName identifies the default process further
    // down.
    int processUid = context.getApplicationInfo().uid;
    String processName = context.getApplicationInfo().processName;
    Object systemService = context.getSystemService("activity");

    // A missing or unexpected service yields null here, and with it an empty result rather than an
    // exception.
    ActivityManager activityManager =
            systemService instanceof ActivityManager ? (ActivityManager) systemService : null;

    List<RunningAppProcessInfo> emptyList =
            activityManager != null ? activityManager.getRunningAppProcesses() : null;
    // A null process list becomes empty, and null entries are dropped before the list is filtered
    // by uid.
    Iterable<RunningAppProcessInfo> emptyList2 = emptyList == null ? CollectionsKt.emptyList() : emptyList;
    emptyList2 = CollectionsKt.filterNotNull(emptyList2);
    ArrayList<RunningAppProcessInfo> runningProcessInfoList = new ArrayList<>();
    for (Object item : emptyList2) {
      RunningAppProcessInfo it = (RunningAppProcessInfo) item;
      if (it.uid == processUid) {
        runningProcessInfoList.add(it);
      }
    }
    // Presized to the size of the filtered list; 10 is the fallback only for iterables that are
    // not collections.
    ArrayList<ProcessDetails> processInfoList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(runningProcessInfoList, 10));
    for (RunningAppProcessInfo runningProcessInfo : runningProcessInfoList) {
      // isDefaultProcess is true only for the entry whose name equals ApplicationInfo.processName,
      // compared null-safely.
      ProcessDetails processInfoActions =
          ProcessDetails.builder()
              .setProcessName(runningProcessInfo.processName)
              .setPid(runningProcessInfo.pid)
              .setImportance(runningProcessInfo.importance)
              .setDefaultProcess(Intrinsics.areEqual(runningProcessInfo.processName, processName))
              .build();
      processInfoList.add(processInfoActions);
    }
    return processInfoList;
  }

  /** Return the [ProcessInfo] of the current process. */
  public final ProcessDetails getCurrentProcessInfo(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    // The loop picks the first same-uid entry whose getPid() equals this pid.
    int currentPid = android.os.Process.myPid();
    Iterator<ProcessDetails> it = getSameUidProcesses(context).iterator();
    Object obj;
    while (true) {
      if (!it.hasNext()) {
        obj = null;
        break;
      }
      obj = it.next();
      ProcessDetails processInfoActions = (ProcessDetails) obj;
      if (processInfoActions.getPid() == currentPid) {
        break;
      }
    }
    ProcessDetails currentProcessInfo = (ProcessDetails) obj;
    // Fallback for when no listed process has this pid, for example when the list is empty: mask
    // 12 gives importance 0 and isDefaultProcess false, using the platform-reported name.
    return currentProcessInfo == null
        ? buildProcessInfo$default(
            this, getProcessName(), currentPid, 0, false, 12, null)
        : currentProcessInfo;
  }
}
