/*
 * An EditText that saves what the user types into an ACache under a caller-set key a few seconds
 * after each edit, and can show a "length/max" counter in a linked TextView. Each user edit
 * reaches afterTextChanged, which stores the latest text, bumps msgCount, refreshes the counter
 * and posts a delayed message to mHandler. When that message arrives, the handler lowers msgCount
 * and writes the current text field under key. AutoEditTextSetText unhooks the watcher around its
 * own setText, so text set by code is neither counted nor saved.
 */
package com.branolor.woxiao_teacher.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.util.ACache;

public class AutoSaveEditText extends EditText {
    private String key;
    private int maxTxtLenght = 0;
    private String TAG = "AutoSaveEditText";
    private mTextWatcher textWatcher = new mTextWatcher();
    private String text;
    private int msgCount = 0;
    private onTextChangerListener listener = null;
    private TextView textView;

    public interface onTextChangerListener {
        public void onTextChanger(String text);
    }

    public void setOnTextChangerListener(onTextChangerListener listener) {
        this.listener = listener;
    }

    private void setTextViewValue(String text) {
        if (textView != null) {
            // The counter shows current length over maxTxtLenght; for example, 12 characters with
            // a limit of 200 show "12/200", and with no limit set it shows "12/0".
            textView.setText(text.length()+"/"+maxTxtLenght);
        }
    }

    /**
     * 替代系统setText方法
     */
    public void AutoEditTextSetText(String text) {
        // The watcher is detached first so this change does not bump msgCount or schedule a save;
        // it is re-added at the end so later typing is tracked again.
        removeTextChangedListener(textWatcher);
        setText(text);
        // Puts the cursor after the new text.
        setSelection(text.length());
        setTextViewValue(text);
        addTextChangedListener(textWatcher);
    }

    private class mTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Pending save messages all write this field as it is when they run, not the text at
            // the time they were posted, so three quick edits produce three saves of the final
            // text.
            text = editable.toString();
            //自动保存标记数++
            msgCount++;
            //设置显示内容
            setTextViewValue(text);
            Message msgtimeover = new Message();
            msgtimeover.what = MSGCODE;
            // The delay is 3 * 1000 = 3000 ms after each edit.
            mHandler.sendMessageDelayed(msgtimeover, SAVE_DELAY_SECONDS * 1000);
        }
    }

    private ACache mCache;

    public AutoSaveEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(textWatcher);
        mCache = ACache.get(context);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoSaveEditText);
        // 0 means no limit, so no length filter is installed.
        maxTxtLenght = ta.getInteger(R.styleable.AutoSaveEditText_maxTextLength, 0);
        if (maxTxtLenght != 0) {
            // setFilters replaces the whole filter array, so a nonzero limit cuts input off at
            // maxTxtLenght characters.
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxTxtLenght)});
        }
        ta.recycle();
    }

    private static final int MSGCODE = 0x12121212;
    private static final int SAVE_DELAY_SECONDS = 3;
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSGCODE) {//数据保存动作
                // Each delivered save message takes one off the count that afterTextChanged
                // raised.
                if (msgCount == 1) {
                    msgCount = 0;
                } else {
                    msgCount--;
                }
                mCache.put(key, text);
            }
        }
    };

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /**
     * Changes only the divisor shown by the counter; the LengthFilter installed in the constructor
     * keeps its original limit.
     */
    public void setMaxTxtLenght(int len) {
        this.maxTxtLenght = len;
    }

}
