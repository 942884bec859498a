/*
 * Shows an about screen. The back button in the action bar closes it. The version line joins the
 * app name resource with the version name from ToolUtils. Tapping the agreement text opens
 * WebAppActivity with a page address and a title passed as intent extras.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.util.ToolUtils;

public class AboutActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ImageButton btnBack = (ImageButton) this.findViewById(R.id.id_action_bar_left_imgbutton);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                AboutActivity.this.finish();
            }
        });
        TextView title = (TextView) this.findViewById(R.id.id_action_bar_title);
        title.setText("关于学优");


        TextView tv_Version = (TextView) this.findViewById(R.id.tvVersion);
        // The result is the app name, one space, then the version name string.
        tv_Version.setText(this.getResources().getString(R.string.app_name) + " " + ToolUtils.getAPPVersionName(this));

        TextView btn_User_Protocol = (TextView) this.findViewById(R.id.tv_user_agreement);
        btn_User_Protocol.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
               Intent intent = new Intent(AboutActivity.this,WebAppActivity.class);
               // The extra keys OPEN_URL and TITLE must match the names WebAppActivity reads, so
               // change them on both sides together.
               intent.putExtra("OPEN_URL","https://res.school-app.example/html/app_PrivacyProtocol/privacy_protocol_tea.html");
               intent.putExtra("TITLE","学优");
                AboutActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        // Every id looked up in onCreate must exist in this layout, because the findViewById
        // results are used without null checks.
        return R.layout.activity_about;
    }
}
