package app.process;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import eg.n;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rg.l_2;

import yb.f0_2;

public final class ProcessInfoHelper {
  public static final ProcessInfoHelper INSTANCE = new ProcessInfoHelper();

  private ProcessInfoHelper() {}

  /** Helper to create the [ProcessInfo] with default values. */
  public static /* synthetic */ f0_2.e_2.d_2.a_2.c_2 buildProcessInfo$default(
          ProcessInfoHelper processInfoHelper,
          String name,
          int pid,
          int importance,
          boolean isDefaultProcess,
          int i,
          Object obj) {
    // Mask bits choose which arguments fall back to defaults: 2 for pid, 4 for importance, 8 for
    // isDefaultProcess. The name has no default. For example, mask 12 zeroes importance and sets
    // isDefaultProcess to false but keeps pid.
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

  private final String getProcessName() {
    String processName;
    // API 33 and above use myProcessName. API 28 to 32 use Application.getProcessName when it is
    // non-null. Everything else returns an empty string.
    if (Build.VERSION.SDK_INT >= 33) {
      processName = android.os.Process.myProcessName();
      l_2.e(processName, "{\n      Process.myProcessName()\n    }");
    } else if (Build.VERSION.SDK_INT >= 28 && (processName = Application.getProcessName()) != null) {
    } else {
      processName = "";
    }
    return processName;
  }

  /** Create a [ProcessInfo] with the given [processName]. */
  public final f0_2.e_2.d_2.a_2.c_2 createProcessInfo(String processName, int pid, int importance) {
    l_2.f(processName, "processName");
    // Mask 8 forces isDefaultProcess to false.
    return buildProcessInfo$default(this, processName, pid, importance, false, 8, null);
  }

  /** Create a [ProcessInfo] with the given [processName] and [importance]. */
  public final f0_2.e_2.d_2.a_2.c_2 buildProcessInfo(
      String processName, int pid, int importance, boolean isDefaultProcess) {
    l_2.f(processName, "processName");
    f0_2.e_2.d_2.a_2.c_2 processInfoActions =
        f0_2.e_2.d_2.a_2.c_2.a()
            .e(processName)
            .d(pid)
            .c(importance)
            .b(isDefaultProcess)
            .a();
    l_2.e(
        processInfoActions,
        "builder()\n      .setProc\u2026ltProcess)\n      .build()");
    return processInfoActions;
  }

  public final List<f0_2.e_2.d_2.a_2.c_2> getSameUidProcesses(Context context) {
    l_2.f(context, "context");
    int processUid = context.getApplicationInfo().uid;
    String processName = context.getApplicationInfo().processName;
    Object systemService = context.getSystemService("activity");

    ActivityManager activityManager =
            systemService instanceof ActivityManager ? (ActivityManager) systemService : null;

    // A missing ActivityManager or a null process list becomes an empty list, so the result is
    // empty rather than failing.
    List<RunningAppProcessInfo> emptyList =
            activityManager != null ? activityManager.getRunningAppProcesses() : null;
    Iterable<RunningAppProcessInfo> emptyList2 = emptyList == null ? n.j() : emptyList;
    emptyList2 = n.J(emptyList2);
    ArrayList<RunningAppProcessInfo> runningProcessInfoList = new ArrayList<>();
    for (Object item : emptyList2) {
      RunningAppProcessInfo it = (RunningAppProcessInfo) item;
      // Only processes that share this app's uid are kept.
      if (it.uid == processUid) {
        runningProcessInfoList.add(it);
      }
    }
    ArrayList<f0_2.e_2.d_2.a_2.c_2> processInfoList = new ArrayList<>(n.s(runningProcessInfoList, 10));
    for (RunningAppProcessInfo runningProcessInfo : runningProcessInfoList) {
      f0_2.e_2.d_2.a_2.c_2 processInfoActions =
          f0_2.e_2.d_2.a_2.c_2.a()
              .e(runningProcessInfo.processName)
              .d(runningProcessInfo.pid)
              .c(runningProcessInfo.importance)
              .b(l_2.a(runningProcessInfo.processName, processName))
              .a();
      processInfoList.add(processInfoActions);
    }
    return processInfoList;
  }

  /** Return the [ProcessInfo] of the current process. */
  public final f0_2.e_2.d_2.a_2.c_2 getCurrentProcessInfo(Context context) {
    l_2.f(context, "context");
    // The loop picks the first same-uid entry whose c() equals this pid.
    int currentPid = android.os.Process.myPid();
    Iterator<f0_2.e_2.d_2.a_2.c_2> it = getSameUidProcesses(context).iterator();
    Object obj;
    while (true) {
      if (!it.hasNext()) {
        obj = null;
        break;
      }
      obj = it.next();
      f0_2.e_2.d_2.a_2.c_2 processInfoActions = (f0_2.e_2.d_2.a_2.c_2) obj;
      if (processInfoActions.c() == currentPid) {
        break;
      }
    }
    f0_2.e_2.d_2.a_2.c_2 currentProcessInfo = (f0_2.e_2.d_2.a_2.c_2) obj;
    // If no entry matches, a new one is built. Mask 12 keeps the real pid but zeroes importance
    // and sets isDefaultProcess to false.
    return currentProcessInfo == null
        ? buildProcessInfo$default(
            this, getProcessName(), currentPid, 0, false, 12, null)
        : currentProcessInfo;
  }
}
