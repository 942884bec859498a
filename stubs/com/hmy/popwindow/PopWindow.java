/*
 * Stand-in for the PopWindow library (com.hmy.popwindow, not served): a pop-up menu. In the PopUp
 * style it slides up from the bottom of the screen with the given view and a 取消 button below it.
 */
package com.hmy.popwindow;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class PopWindow {

    public enum PopWindowStyle {
        PopUp
    }

    private Activity mActivity;
    private PopWindowStyle mStyle = PopWindowStyle.PopUp;
    private View mView;
    private Dialog mDialog;

    public PopWindow(Activity activity) {
        mActivity = activity;
    }

    public PopWindow setStyle(PopWindowStyle style) {
        mStyle = style;
        return this;
    }

    public PopWindow setView(View view) {
        mView = view;
        return this;
    }

    public void show() {
        if (mDialog == null) {
            LinearLayout content = new LinearLayout(mActivity);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setBackgroundColor(Color.WHITE);
            if (mView != null) {
                content.addView(mView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            Button cancel = new Button(mActivity);
            cancel.setText("取消");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            content.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            mDialog = new Dialog(mActivity);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(content);
            mDialog.setCanceledOnTouchOutside(true);
            Window window = mDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
