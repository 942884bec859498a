/*
 * Replaces the system input method for registered password fields with an in-app keyboard built
 * entirely in code. The constructor inflates the given layout into keyboardPlace, fills its key
 * container with rows of Buttons and hides it. putEditText then wires each field so that a touch
 * or focus shows the keyboard and points mEditText at that field. Every key writes into, or
 * deletes from, whichever field mEditText holds, and release detaches the listeners and the
 * keyboard view.
 */
package com.branolor.woxiao_teacher.ui.safekeyboard;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 密码输入用的应用内安全键盘：密码框不弹系统输入法，而是在 keyboardPlace 里显示字母数字键盘。
 * 键盘布局 keyboardLayoutRes 里 id 为 keyboardViewId 的 ViewGroup 用来放按键。
 */
public class SafeKeyboard {

    /**
     * Each string is one row of character keys; the last row also gets the shift and delete keys
     * on either side.
     */
    private static final String[] ROWS = { "1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm" };
    private static final String[] SYMBOLS = { "!", "@", "#", "$", "%", "&", "*", "-", "_", "." };

    private Context mContext;
    private LinearLayout keyboardPlace;
    private View keyContainer;
    private EditText mEditText;
    /**
     * Fields registered by putEditText, kept so that release can remove their listeners.
     */
    private List<EditText> editTextList = new ArrayList<EditText>();
    /**
     * Holds only letter keys, so shift changes their case and leaves the digits alone.
     */
    private List<Button> letterKeys = new ArrayList<Button>();
    /**
     * Current shift state, flipped by the shift key.
     */
    private boolean isCapes = false;

    public SafeKeyboard(Context context, LinearLayout keyboardPlace, int keyboardLayoutRes, int keyboardViewId,
                        View rootView, View scrollLayout) {
        this.mContext = context;
        this.keyboardPlace = keyboardPlace;
        // Inflated without attaching, so the view takes keyboardPlace's layout params; it is added
        // explicitly below.
        keyContainer = LayoutInflater.from(context).inflate(keyboardLayoutRes, keyboardPlace, false);
        ViewGroup keyboardView = (ViewGroup) keyContainer.findViewById(keyboardViewId);
        initKeys(keyboardView);
        keyboardPlace.addView(keyContainer);
        // The keyboard starts hidden until a registered field is touched or focused.
        keyboardPlace.setVisibility(View.GONE);
    }

    /**
     * Builds rows from top to bottom: the four character rows, then a symbol row, then a row
     * holding only 完成. Widths are set by weight so each row fills the width. For example, the last
     * letter row sums shift 1.5 + 7 letters + delete 1.5 = 10, the same as the ten-key rows.
     */
    private void initKeys(ViewGroup keyboardView) {
        View.OnClickListener input = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is the button's current label, so after shift a letter key
                // inserts its upper-case form.
                insert(((Button) v).getText().toString());
            }
        };
        for (int r = 0; r < ROWS.length; r++) {
            LinearLayout row = newRow(keyboardView);
            if (r == ROWS.length - 1) {
                addKey(row, "⇧", 1.5f, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isCapes = !isCapes;
                        for (Button key : letterKeys) {
                            String s = key.getText().toString();
                            key.setText(isCapes ? s.toUpperCase() : s.toLowerCase());
                        }
                    }
                });
            }
            for (char c : ROWS[r].toCharArray()) {
                Button key = addKey(row, String.valueOf(c), 1, input);
                if (Character.isLetter(c)) {
                    letterKeys.add(key);
                }
            }
            if (r == ROWS.length - 1) {
                addKey(row, "删除", 1.5f, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mEditText == null) {
                            return;
                        }
                        Editable editable = mEditText.getText();
                        int start = mEditText.getSelectionStart();
                        int end = mEditText.getSelectionEnd();
                        // A selection is deleted as a whole; otherwise the one character before
                        // the cursor goes, and at position 0 nothing changes.
                        if (start != end) {
                            editable.delete(Math.min(start, end), Math.max(start, end));
                        } else if (start > 0) {
                            editable.delete(start - 1, start);
                        }
                    }
                });
            }
        }
        // Symbol keys share the insert listener and are not added to letterKeys, so shift leaves
        // them alone.
        LinearLayout row = newRow(keyboardView);
        for (String s : SYMBOLS) {
            addKey(row, s, 1, input);
        }
        row = newRow(keyboardView);
        // As the only child of its row, 完成 takes the full width.
        addKey(row, "完成", 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
    }

    private LinearLayout newRow(ViewGroup keyboardView) {
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        keyboardView.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private Button addKey(LinearLayout row, String text, float weight, View.OnClickListener listener) {
        Button key = new Button(mContext);
        key.setText(text);
        key.setAllCaps(false);
        key.setPadding(0, 0, 0, 0);
        key.setOnClickListener(listener);
        // A width of 0 with a weight makes LinearLayout share the row by weight rather than by
        // text width.
        row.addView(key, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return key;
    }

    private void insert(String text) {
        if (mEditText == null) {
            return;
        }
        Editable editable = mEditText.getText();
        // Selection positions can be -1 when the field has none, so they are raised to 0, which
        // inserts at the start; an existing selection is replaced by the text.
        int start = Math.max(mEditText.getSelectionStart(), 0);
        int end = Math.max(mEditText.getSelectionEnd(), 0);
        editable.replace(Math.min(start, end), Math.max(start, end), text);
    }

    /**
     * 让这个输入框使用安全键盘
     */
    public void putEditText(final EditText editText) {
        editTextList.add(editText);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This call exists only from Lollipop on; on older releases only showKeyboard's
            // explicit hide keeps the system input method away.
            editText.setShowSoftInputOnFocus(false);
        }
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showKeyboard(editText);
                }
                // Returning false leaves the touch to the EditText, so the cursor still moves to
                // where the user tapped.
                return false;
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboard(editText);
                } else if (mEditText == editText) {
                    hideKeyboard();
                }
            }
        });
    }

    /**
     * Makes the field the target, dismisses any system input method on its window and shows the
     * keyboard. After layout, it asks the parent views to scroll the field into view.
     */
    private void showKeyboard(final EditText editText) {
        mEditText = editText;
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        keyboardPlace.setVisibility(View.VISIBLE);
        // 键盘出来后让输入框滚到看得见的位置
        editText.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                editText.getDrawingRect(rect);
                editText.requestRectangleOnScreen(rect);
            }
        });
    }

    public void hideKeyboard() {
        keyboardPlace.setVisibility(View.GONE);
    }

    private boolean isShow() {
        return keyboardPlace.getVisibility() == View.VISIBLE;
    }

    /**
     * 键盘还在显示时返回 true（返回键要先收起键盘）；ifIsToHide 为 true 时顺便收起
     */
    public boolean stillNeedOptManually(boolean ifIsToHide) {
        // Reports the state from before hiding, so a caller gets true on the back press that
        // closes the keyboard and can consume that press.
        boolean show = isShow();
        if (show && ifIsToHide) {
            hideKeyboard();
        }
        return show;
    }

    /**
     * Afterwards the instance holds no context and no target, so this must be the last call on it.
     */
    public void release() {
        for (EditText editText : editTextList) {
            editText.setOnTouchListener(null);
            editText.setOnFocusChangeListener(null);
        }
        editTextList.clear();
        letterKeys.clear();
        keyboardPlace.removeView(keyContainer);
        mEditText = null;
        mContext = null;
    }
}
