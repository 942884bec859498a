/*
 * Posts a status-bar notification that opens the app's launch activity. It first creates the
 * channel on Android O and above. The NotificationManager is kept in a static field so clear() can
 * cancel every notification later; until the first post, clear() does nothing.
 */
package com.branolor.woxiao_teacher.view;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.branolor.woxiao_teacher.R;

/**
 * 消息通知：收到的聊天、通知、作业在状态栏提示，点开回到应用；回到主界面时全部清除。
 */
public class Notifier {

    private static final String CHANNEL_ID = "woxiao_message";
    private static NotificationManager mNotificationManager;

    public static void setmNotificationManager(Context context, int id, String title, CharSequence content) {
        Context ctx = context.getApplicationContext();
        mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists has no effect, so doing it on every call is
            // fine.
            mNotificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "消息通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
        // PendingIntent, refreshed on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // Posting with an id already shown replaces that notification; different ids appear side
        // by side.
        mNotificationManager.notify(id, notification);
    }

    public static void clear() {
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
    }
}
