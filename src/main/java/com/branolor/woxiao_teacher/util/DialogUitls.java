/*
 * Short UI helpers: brief toasts from text or a string resource, and two one-button AlertDialogs
 * that are built and shown at once.
 */
package com.branolor.woxiao_teacher.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * 提示与对话框
 */
public class DialogUitls {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /** 提示框: title, message and 确定. */
    public static void showAlertDialog(Context context, String title, String msg) {
        // A null listener on the positive button means tapping it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }

    /** 显示全文 */
    public static void popDialog2(Context context, String content) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(content)
                .setPositiveButton("关闭", null)
                .create();
        // Tapping outside this dialog also closes it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
