/*
 * Draws an index strip of A to Z plus # with each letter in an equal horizontal band, and turns
 * touches into letter choices. dispatchTouchEvent maps the touch's y to a band, stores it in
 * choose, notifies the listener, shows the letter in the optional overlay TextView and
 * invalidates, so onDraw highlights that band. Lifting or cancelling the touch clears choose and
 * hides the overlay. The letters array is public and static, so every instance shares it.
 */
package com.branolor.woxiao_teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的 A-Z 索引条。手指按到哪个字母就回调哪个字母，并在中间的 TextView 上显示它。
 */
public class SideBar extends View {

    public static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z", "#" };

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index of the highlighted letter. -1 means none, and it matches no band in onDraw.
     */
    private int choose = -1;
    private Paint paint = new Paint();
    private TextView mTextDialog;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 中间显示当前字母的 TextView
     */
    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer division: a height of 540 with 27 letters gives 20 px bands, and any remainder
        // stays empty at the bottom.
        int singleHeight = height / letters.length;
        // The text takes 80% of the band height or of the width, whichever is smaller, so it fits
        // in both directions.
        float textSize = Math.min(singleHeight * 0.8f, width * 0.8f);
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            // The baseline sits on the band's bottom edge, so letter 0 is drawn at y =
            // singleHeight.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
            // The paint is reset after each letter, which is why colour, typeface, anti-aliasing
            // and size are set again on each pass.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        // Maps y to a band by proportion: y=270 in a 540 px bar gives 270/540*27 = 13.5, which
        // truncates to 13.
        final int letterIndex = (int) (y / getHeight() * letters.length);

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                setBackgroundColor(Color.parseColor("#33000000"));
                // Only a change of band fires the callback, so moving within one letter does not
                // repeat it. Indices outside 0..26 are ignored, but the background stays tinted.
                if (oldChoose != letterIndex && letterIndex >= 0 && letterIndex < letters.length) {
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(letters[letterIndex]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(letters[letterIndex]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    choose = letterIndex;
                    invalidate();
                }
                break;
        }
        // Always consumes the event, so the strip keeps receiving the move and up events of the
        // gesture.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
