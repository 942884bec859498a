/*
 * Displays the string from ExtendInfoUtils, built with this activity as its context, in the
 * layout's single text view; it only reads and shows.
 */
package com.branolor.woxiao_teacher;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.branolor.woxiao_teacher.util.ExtendInfoUtils;

public class TestUI extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_ui);

        TextView tvExtendInfo = (TextView) findViewById(R.id.textView2);
        tvExtendInfo.setText(ExtendInfoUtils.getInstance(TestUI.this).getExtendInfo());

    }


}
