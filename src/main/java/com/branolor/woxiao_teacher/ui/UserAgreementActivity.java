/*
 * Shows the license agreement and records consent in shared preferences when the user agrees. All
 * three buttons close the screen.
 */
package com.branolor.woxiao_teacher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;

/**
 * 使用许可协议: 同意后记下标志, LoginActivity 的用户名输入框才可以使用.
 */
public class UserAgreementActivity extends BaseActivity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        View include = this.findViewById(R.id.id_useragreement_include);
        ImageButton btn_back = (ImageButton) include.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(this);
        TextView title = (TextView) include.findViewById(R.id.id_action_bar_title);
        title.setText("使用许可协议");

        Button btn_agree = (Button) this.findViewById(R.id.id_useragreement_btn_agree);
        btn_agree.setOnClickListener(this);
        Button btn_disagree = (Button) this.findViewById(R.id.id_useragreement_btn_disagree);
        btn_disagree.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only agree writes the flag. Disagree and back close without touching it, so a consent
        // stored earlier stays stored.
        if (v.getId() == R.id.id_useragreement_btn_agree) {
            MyApp.getInstance().getMySharedPreference().setUserAgreement(true);
        }
        // finish runs for every registered button, so the caller sees the result only through the
        // stored flag.
        finish();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_user_agreement;
    }
}
