package com.branolor.woxiao_teacher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.branolor.woxiao_teacher.event.MyServerEvent;
import com.branolor.woxiao_teacher.event.ServerEvent;
import com.branolor.woxiao_teacher.event.SocketEvent;
import com.branolor.woxiao_teacher.module.MyServerHandler;
import com.branolor.woxiao_teacher.ui.LoginActivity;
import com.branolor.woxiao_teacher.util.LogUtil;

/**
 * Background side of the IM session, on the service event bus: when the socket (re)connects and a
 * session key is stored, it authenticates with that key (Connect); when the server refuses the
 * key, it sends the user back to the login screen.
 */
public class CoreService extends Service {

    private static final String TAG = "CoreService";

    private MyApp myApp;

    @Override
    public void onCreate() {
        super.onCreate();
        myApp = MyApp.getInstance();
        myApp.getServiceEventBus().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        myApp.getServiceEventBus().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(MyServerEvent event) {
        if (event instanceof SocketEvent) {
            if (event.getWhat() == 0) {
                String sessionKey = myApp.getMySharedPreference().getSessionKey().trim();
                if (!"".equals(sessionKey)) {
                    LogUtil.i(TAG, "socket connected, authenticating");
                    MyServerHandler.getInstance(getApplicationContext()).login_Connect(sessionKey);
                }
            }
        } else if (event instanceof ServerEvent && event.getWhat() == 1) {
            Integer status = (Integer) ((ServerEvent) event).getObj();
            if (status != null && status != 0) {
                // The stored session was refused: it is already cleared, so log in again.
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }
}
