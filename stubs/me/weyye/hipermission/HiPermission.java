/*
 * Stand-in for the HiPermission library (me.weyye.hipermission, not served): asks for the runtime
 * permissions not yet granted (through PermissionActivity, which explains them first) and reports
 * the outcome to the PermissionCallback. Below Android 6.0, or with everything granted, it
 * finishes at once.
 */
package me.weyye.hipermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the permissions not yet granted. It passes them, with the title, message and
 * callback, to PermissionActivity through static fields that the activity reads when it starts.
 */
public class HiPermission {

    static String sTitle;
    static String sMsg;
    static List<PermissionItem> sPermissions;
    static PermissionCallback sCallback;

    private Context mContext;
    private String mTitle;
    private String mMsg;
    private List<PermissionItem> mPermissions = new ArrayList<PermissionItem>();

    private HiPermission(Context context) {
        mContext = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission title(String title) {
        mTitle = title;
        return this;
    }

    public HiPermission msg(String msg) {
        mMsg = msg;
        return this;
    }

    public HiPermission permissions(List<PermissionItem> permissions) {
        mPermissions = permissions;
        return this;
    }

    public void checkMutiPermission(PermissionCallback callback) {
        if (Build.VERSION.SDK_INT < 23) {
            callback.onFinish();
            return;
        }
        List<PermissionItem> needed = new ArrayList<PermissionItem>();
        for (PermissionItem item : mPermissions) {
            if (mContext.checkSelfPermission(item.Permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(item);
            }
        }
        if (needed.isEmpty()) {
            callback.onFinish();
            return;
        }
        sTitle = mTitle;
        sMsg = mMsg;
        sPermissions = needed;
        sCallback = callback;
        Intent intent = new Intent(mContext, PermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
