// Stand-in for the utility class of the Apollo music player (com.andrew.apollo.utils), which is not
// a library that can be had. It holds the two helpers that the project calls, written for real.
package com.andrew.apollo.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Process;

import java.util.List;

public final class ApolloUtils {

    private ApolloUtils() {
    }

    /**
     * Runs the task with the arguments: one after another with the other serial tasks when
     * forceSerial is set, otherwise in parallel on the thread pool.
     */
    @SafeVarargs
    public static <T> void execute(final boolean forceSerial, final AsyncTask<T, ?, ?> task, final T... args) {
        task.executeOnExecutor(forceSerial ? AsyncTask.SERIAL_EXECUTOR : AsyncTask.THREAD_POOL_EXECUTOR, args);
    }

    /**
     * Whether the user has left the app: the top running task belongs to another package, or this
     * app's process is not the foreground one (newer systems list only the caller's own tasks, so the
     * process importance tells it there).
     */
    public static boolean isApplicationSentToBackground(final Context context) {
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            final ComponentName topActivity = tasks.get(0).topActivity;
            if (topActivity != null && !topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        final List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (final ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
