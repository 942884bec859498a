/*
 * Stand-in for the HiPermission library (me.weyye.hipermission, not served): the screen that lists
 * the permissions HiPermission still needs, asks the system for them and reports each answer to the
 * PermissionCallback (onGuarantee / onDeny, then onFinish when all are granted, else onClose).
 * Its view is built in code. Needs a manifest entry (a translucent theme suits it).
 */
package me.weyye.hipermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.List;

/**
 * Reads the list and callback from HiPermission's static fields and finishes silently if either is
 * unset. Its dialog cannot be cancelled. The result reports each grant or denial by index,
 * followed by one onFinish or onClose.
 */
public class PermissionActivity extends Activity {

    private static final int REQUEST_CODE = 0x1a1;
    private List<PermissionItem> mPermissions;
    private PermissionCallback mCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissions = HiPermission.sPermissions;
        mCallback = HiPermission.sCallback;
        if (mPermissions == null || mCallback == null) {
            finish();
            return;
        }
        StringBuilder names = new StringBuilder();
        for (PermissionItem item : mPermissions) {
            names.append("\n· ").append(item.PermissionName);
        }
        new AlertDialog.Builder(this)
                .setTitle(HiPermission.sTitle)
                .setMessage(HiPermission.sMsg + "\n" + names)
                .setCancelable(false)
                .setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] permissions = new String[mPermissions.size()];
                        for (int i = 0; i < permissions.length; i++) {
                            permissions[i] = mPermissions.get(i).Permission;
                        }
                        requestPermissions(permissions, REQUEST_CODE);
                    }
                })
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCallback.onClose();
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        boolean allGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                mCallback.onGuarantee(permissions[i], i);
            } else {
                allGranted = false;
                mCallback.onDeny(permissions[i], i);
            }
        }
        if (allGranted) {
            mCallback.onFinish();
        } else {
            mCallback.onClose();
        }
        finish();
    }
}
