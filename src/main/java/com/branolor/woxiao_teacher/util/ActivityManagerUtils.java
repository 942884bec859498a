package com.branolor.woxiao_teacher.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.branolor.woxiao_teacher.ui.ChatActivity;
import com.branolor.woxiao_teacher.ui.LoginActivity;

import java.util.List;

/**
 * Tells where the user is, so MyServerHandler can route its events: the login screen on top, the
 * app in the foreground on any other screen, or the app in the background.
 */
public class ActivityManagerUtils {

    public enum ActivityStatus {
        ACTIVITY_LOGIN,
        ACTIVITY_MAIN,
        ACTIVITY_BACKGROUND
    }

    public static ActivityStatus getActivityStatus(Context ctx) {
        ComponentName top = getTopActivity(ctx);
        if (top == null || !isAppForeground(ctx)) {
            return ActivityStatus.ACTIVITY_BACKGROUND;
        }
        if (LoginActivity.class.getName().equals(top.getClassName())) {
            return ActivityStatus.ACTIVITY_LOGIN;
        }
        return ActivityStatus.ACTIVITY_MAIN;
    }

    public static boolean isChatActivity(Context ctx) {
        ComponentName top = getTopActivity(ctx);
        return top != null && ChatActivity.class.getName().equals(top.getClassName());
    }

    /** The top activity of this app's task, or null when it is not known. */
    private static ComponentName getTopActivity(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        ComponentName top = tasks.get(0).topActivity;
        return ctx.getPackageName().equals(top.getPackageName()) ? top : null;
    }

    private static boolean isAppForeground(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == android.os.Process.myPid()) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
