package com.branolor.woxiao_teacher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branolor.woxiao_teacher.module.MyServerHandler;

/**
 * Receives the heartbeat alarm set by MyServerHandler.setAlarm (every 300 s) and sends the
 * heartbeat.
 */
public class MyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.yimingkeji.xueyou.alarm".equals(intent.getAction())) {
            MyServerHandler.getInstance(context.getApplicationContext()).send_Ative_Test();
        }
    }
}
