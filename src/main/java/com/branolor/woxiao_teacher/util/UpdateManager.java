package com.branolor.woxiao_teacher.util;

import android.content.Context;

/**
 * 版本更新. This build names no update source, so the check finds nothing newer and reports
 * NO_UPDATE to the handler, if one is set.
 */
public class UpdateManager {
    public static final int NO_UPDATE = 0;

    public interface UpdateEventHandler {
        void onUpdateHandler(int what);
    }

    private Context mContext;
    private UpdateEventHandler handler;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    public void setUpEventHandler(UpdateEventHandler handler) {
        this.handler = handler;
    }

    public void checkUpdateInfo() {
        LogUtil.d("UpdateManager", "no update source, version " + ToolUtils.getAPPVersionName(mContext));
        if (handler != null) {
            handler.onUpdateHandler(NO_UPDATE);
        }
    }
}
