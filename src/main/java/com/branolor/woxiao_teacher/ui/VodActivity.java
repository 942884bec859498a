/*
 * Hosts the two 微课 pages in one frame and switches between them with a radio group. onCreate adds
 * both fragments once and hides the web page. Later switching only shows one and hides the other,
 * so neither is recreated and each keeps its state. A result for request 487 makes the local page
 * reload, and the back key is offered to the web page first while it is visible.
 */
package com.branolor.woxiao_teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.branolor.woxiao_teacher.BaseActivity;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.ui.vod.Vod_LocalManagerFragment;
import com.branolor.woxiao_teacher.ui.vod.Vod_WebManagerFragment;

/**
 * 微课: 本地视频 (Vod_LocalManagerFragment) 与 视频管理 (Vod_WebManagerFragment) 两页.
 */
public class VodActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener
{
    /**
     * Both fragments are created in onCreate and kept for the activity's life, and the other
     * methods expect them to be set.
     */
    private Vod_LocalManagerFragment localFragment;
    private Vod_WebManagerFragment webFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ImageButton btn_back = (ImageButton) this.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) this.findViewById(R.id.id_action_bar_title);
        title.setText("微课");

        localFragment = new Vod_LocalManagerFragment();
        webFragment = new Vod_WebManagerFragment();
        // Both fragments go in one transaction with the web page hidden, so the local page is the
        // first view shown.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.id_vod_framelayout, localFragment)
                .add(R.id.id_vod_framelayout, webFragment)
                .hide(webFragment)
                .commit();
        ((RadioGroup) this.findViewById(R.id.id_vod_radiogroup)).setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than the local button shows the web page.
        if (checkedId == R.id.id_vod_rb_local) {
            getSupportFragmentManager().beginTransaction().show(localFragment).hide(webFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().show(webFragment).hide(localFragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 487 refreshes the local list; any other result goes to the superclass
        // alone.
        if (requestCode == 487) {
            localFragment.onRefresh();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here only while the web page is visible. It first closes the custom view
        // the fragment reports, then steps back in the WebView history. Only when neither applies
        // does the default key handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webFragment.isVisible()) {
            if (webFragment.getCustomView()) {
                webFragment.hideCustomView();
                return true;
            } else if (webFragment.getWebView().canGoBack()) {
                webFragment.getWebView().goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_vod;
    }
}
