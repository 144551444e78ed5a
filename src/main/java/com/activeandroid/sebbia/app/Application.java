/*
 * Android application base class that starts ORM initialization on the shared thread pool, but
 * only in the app's main process, and disposes the ORM on terminate. The main-process check looks
 * up the current pid in the running-process list and compares that process's name with the package
 * name. The static pool is a CustomThreadExecutor shared by the whole process.
 */
package com.activeandroid.sebbia.app;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.activeandroid.sebbia.ActiveAndroid;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Базовый класс, наследник android.app.Application. Запускает инициализацию ORM
 * на другом потоке, а так же предоставляет пул потоков и функцию для определения,
 * запущено ли приложение на переднем плане.
 */
public class Application extends android.app.Application {

    public static boolean dbIsInitialized;
    public static boolean dbIsInitializedFirstStep;
    /**
     * Queue capacity is eight per core, so a 4-core device queues up to 32 pending tasks.
     */
    private static ArrayBlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(Runtime.getRuntime().availableProcessors() * 8);
    /**
     * Core size equals the core count, there is no practical thread maximum, and idle extra
     * threads exit after 20 seconds.
     */
    public static CustomThreadExecutor executorService = new CustomThreadExecutor(
            Runtime.getRuntime().availableProcessors(),
            Integer.MAX_VALUE,
            20,
            TimeUnit.SECONDS,
            workQueue);

    /**
     * Does this application appear in the foreground (visible to the user) or not?
     */
    public boolean appInForeground() {
        try {
            final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            if (procInfos != null) {
                for (final ActivityManager.RunningAppProcessInfo appProcessInfo : procInfos) {
                    // Only the entry with this exact process name is checked, and the first match
                    // decides the result.
                    if ("com.example.app".equals(appProcessInfo.processName)) {
                        Log.v("TEST", "appProcessInfo:" + appProcessInfo.processName + " appProcessInfo.processName:" + appProcessInfo.importance);
                        // Foreground or visible importance means true; any other importance stops
                        // the search and yields false.
                        if (appProcessInfo.importance ==
                                ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                                appProcessInfo.importance ==
                                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)
                            return true;
                        else
                            break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Also reached when the list is null, nothing matches, or any exception is swallowed.
        return false;
    }

    public String getProcessNameVL() {
        try {
            final int pid = android.os.Process.myPid();
            final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            // When the list is missing, the package name is returned, so isMainProcess reports
            // true.
            if (procInfos == null)
                return getPackageName();
            for (final ActivityManager.RunningAppProcessInfo appProcessInfo : procInfos) {
                if (appProcessInfo.pid == pid) {
                    return appProcessInfo.processName;
                }
            }
        } catch (Exception ignored) {
        }
        return getPackageName();
    }

    protected boolean isMainProcess() {
        return getPackageName().equals(getProcessNameVL());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Other processes skip ORM setup; initialization runs off the main thread so onCreate
        // returns at once.
        if (isMainProcess())
            executorService.execute(() -> ActiveAndroid.initialize(Application.this));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ActiveAndroid.dispose();
    }
}
