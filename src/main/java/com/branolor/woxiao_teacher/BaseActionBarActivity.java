package com.branolor.woxiao_teacher;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 带操作栏、承载 Fragment 的页面的基类: each subclass names its layout in getLayoutResource(), set here before the
 * subclass looks its views up.
 */
public abstract class BaseActionBarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
    }

    protected abstract int getLayoutResource();
}
