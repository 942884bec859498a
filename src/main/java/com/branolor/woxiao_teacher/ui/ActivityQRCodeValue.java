/*
 * Displays the text of a scanned QR code in an editable field. The value arrives as the RESULT
 * string extra of the starting intent. The back button in the included action bar closes the
 * screen.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActionBarActivity;
import com.branolor.woxiao_teacher.R;

public class ActivityQRCodeValue extends BaseActionBarActivity {

    private EditText et_value;
    private ImageButton btn_back;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //键盘默认隐藏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The back button and title are looked up inside the included action bar, not the whole
        // layout, since their ids belong to that include.
        View include = this.findViewById(R.id.id_qrcode_value_include);

        btn_back = (ImageButton) include.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) include.findViewById(R.id.id_action_bar_title);
        title.setText("扫一扫结果");

        et_value = (EditText) findViewById(R.id.id_qrcode_value_et);

        Intent intent = this.getIntent();
        // If the intent has no RESULT extra, getStringExtra returns null and the field is shown
        // empty.
        et_value.setText(intent.getStringExtra("RESULT"));

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_qrcode_value;
    }
}
