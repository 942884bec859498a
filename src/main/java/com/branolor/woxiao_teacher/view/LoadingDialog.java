/*
 * Keeps at most one loading dialog for the whole app in the static mDialog. Each show call
 * dismisses and drops any dialog still held before creating a new one, and dismissLoadingDialog
 * closes and clears it. The plain form uses dialog_progress2 with no text. The message form uses
 * dialog_progress, puts msg in tvLoad, falls back to a default prompt when msg is null or empty,
 * and sets the window width to 60% of the screen.
 */
package com.branolor.woxiao_teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.util.ToolUtils;

public class LoadingDialog {
    /**
     * Static, so the dialog and the Context it was built with stay referenced until dismissed.
     */
    public static Dialog mDialog;
    public static void showLoadingDialog(Context context) {

        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = new Dialog(context, R.style.Base_Theme_AppCompat_Dialog);
        mDialog.setContentView(R.layout.dialog_progress2);
        mDialog.show();
    }
    public static void showLoadingDialog(Context context,String msg) {

        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = new Dialog(context, R.style.Base_Theme_AppCompat_Dialog);
        mDialog.setContentView(R.layout.dialog_progress);
        WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();
        // For example, a screen 1080 px wide gives (int)(1080 * 0.6) = 648.
        layoutParams.width = (int) (ToolUtils.getScreenWidth(context) * 0.6);
        TextView textView=(TextView)mDialog.findViewById(R.id.tvLoad);
        if (msg==null||msg.length()==0){
            textView.setText("正在发送请求");
        }else {
            textView.setText(msg);
        }
        mDialog.show();
    }
    public static void dismissLoadingDialog(){
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
