/*
 * An EditText subclass that declares the TextWatcher callbacks but leaves them empty, with
 * onTextChanged simply passing through to EditText. The shorter constructors chain to the
 * three-argument one, ending with the platform editTextStyle as the default style. It never adds
 * itself with addTextChangedListener, so the watcher callbacks run only if a caller registers it.
 */
package com.branolor.woxiao_teacher.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class ChatEditText extends EditText implements TextWatcher {

	public ChatEditText(Context context) {
		this(context, null);
	}

	public ChatEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ChatEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

}
