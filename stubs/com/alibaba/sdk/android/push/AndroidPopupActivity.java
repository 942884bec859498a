/*
 * Stand-in for the Aliyun push SDK's AndroidPopupActivity (the SDK is not served). There is no
 * push service here: an Activity opened from a push notification gets the notice's title,
 * summary and extras as intent extras (EXTRA_TITLE, EXTRA_SUMMARY, EXTRA_MAP, the last a
 * HashMap<String,String>), and this class hands them to onSysNoticeOpened once.
 */
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";
    public static final String EXTRA_MAP = "extraMap";

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_TITLE)) {
            String title = intent.getStringExtra(EXTRA_TITLE);
            String summary = intent.getStringExtra(EXTRA_SUMMARY);
            @SuppressWarnings("unchecked")
            Map<String, String> extras = (Map<String, String>) intent.getSerializableExtra(EXTRA_MAP);
            if (extras == null) {
                extras = new HashMap<String, String>();
            }
            // Handled once: a later onStart of the same screen does not report it again.
            intent.removeExtra(EXTRA_TITLE);
            onSysNoticeOpened(title, summary, extras);
        }
    }

    /** Called with the notification the user opened. */
    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
