/*
 * Checks whether CoreService is in the system's list of running services by comparing class names,
 * and starts a given service class with an explicit Intent.
 */
package com.branolor.woxiao_teacher.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.branolor.woxiao_teacher.CoreService;

import java.util.List;

/**
 * 核心服务状态
 */
public class ServiceStatesManager {

    /** Is CoreService running? */
    public static boolean isServiceRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list, so no cap can hide the match; on recent
        // Android versions this call lists only the caller's own services.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (CoreService.class.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void startService(Context context, Class<?> service) {
        // Any service class can be passed here, but isServiceRunning only ever looks for
        // CoreService.
        context.startService(new Intent(context, service));
    }
}
