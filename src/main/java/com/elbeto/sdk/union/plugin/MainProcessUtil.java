/*
 * Finds this pid among the running processes and reports whether that process's name equals the
 * package name, which is the main process's name.
 */
package com.elbeto.sdk.union.plugin;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/**
 * 进程工具
 */
public class MainProcessUtil {

    /**
     * 当前进程名与包名相同时为主进程
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                // A process named with the package plus ":remote" gives false.
                return context.getPackageName().equals(info.processName);
            }
        }
        return false;
    }
}
