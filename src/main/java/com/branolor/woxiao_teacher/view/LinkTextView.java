/*
 * A TextView that handles its own taps through a GestureDetector fed by its touch listener,
 * instead of relying on a movement method. A confirmed single tap is turned into a character
 * offset in the layout. If a URLSpan sits there, it is classed as a web or tel link and passed to
 * linkClickListener, or opened through the span itself when no listener is set. Long press and
 * double tap report itemPos, the list position set by setItemPos.
 */
package com.branolor.woxiao_teacher.view;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class LinkTextView extends TextView {
    public static final int LINKTYPE_URL = 0;
    public static final int LINKTYPE_TEL = 1;
    public static final int LINKTYPE_DEFAULT = 2;
    /**
     * One listener per view, so a list row's taps reach the listener set when that row was bound.
     */
    public OnLinkClickListener linkClickListener;
    /**
     * Alias of this, so the anonymous gesture listener can reach the view's layout, padding and
     * scroll.
     */
    private LinkTextView self;
    private int itemPos = 0;
    private boolean linkHit;
    private GestureDetector mGestureDetector;

    public LinkTextView(Context context) {
        super(context);
        initGestureDetoctor(context);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetoctor(context);
    }

    public LinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestureDetoctor(context);
    }

    private void initGestureDetoctor(final Context context) {
        self = this;
        self.setClickable(false);
        self.setLongClickable(true);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (null != linkClickListener) {
                    linkClickListener.onLongClick(itemPos);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (null != linkClickListener) {
                    linkClickListener.onDoubleClick(itemPos);
                }
                // The default SimpleOnGestureListener returns false.
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts the touch point from view coordinates into layout coordinates. For
                // example, a tap at x = 50 with 10 px total left padding and scrollX 0 becomes
                // layout x 40.
                x -= self.getTotalPaddingLeft();
                y -= self.getTotalPaddingTop();

                x += self.getScrollX();
                y += self.getScrollY();

                Layout layout = self.getLayout();
                int line = layout.getLineForVertical(y);
                // Gives the character offset nearest the tapped x on that line.
                int off = layout.getOffsetForHorizontal(line, x);

                // Wrapping the text allows getSpans whatever CharSequence type getText returns;
                // spans from Spanned text are carried into the copy.
                Spannable text = new SpannableString(self.getText());
                URLSpan[] link = text.getSpans(off, off, URLSpan.class);
                // When several spans cover the offset, only the first one returned is used.
                if (link.length > 0) {
                    URLSpan span = link[0];
                    int type = 0;
                    String uri = span.getURL();
                    // A plain substring test anywhere in the URL, so a "tel:" link that also
                    // contains "http" is reported as LINKTYPE_URL.
                    if (uri.contains("https") || uri.contains("http")) {
                        type = LINKTYPE_URL;
                        if (null != linkClickListener) {
                            linkClickListener.onClick(type, uri);
                        } else {
                            span.onClick(self);
                        }
                    } else if (uri.contains("tel:")) {
                        type = LINKTYPE_TEL;
                        if (null != linkClickListener) {
                            linkClickListener.onClick(type, uri);
                        } else {
                            span.onClick(self);
                        }
                    } else {
                        // Any other scheme opens through the span and is never reported to the
                        // listener.
                        span.onClick(self);
                    }
                } else {
                    // 未点中链接时只通知监听器，没有可响应的链接
                    if (null != linkClickListener) {
                        linkClickListener.onClick(LINKTYPE_DEFAULT, "");
                    }
                }
                return false;
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result is returned, so whenever it is false the event also goes
                // on to TextView's own touch handling.
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    public boolean hasFocusable() {
        // Reporting no focusable content lets a ListView row that contains this view still receive
        // item clicks.
        return false;
    }

    public void setItemPos(int pos) {
        itemPos = pos;
    }

    public static class LinkTextViewMovementMethod extends LinkMovementMethod {
        private long lastClickTime;
        private static LinkTextViewMovementMethod sInstance;

        /**
         * One shared instance, created on the first call.
         */
        public static LinkTextViewMovementMethod getInstance() {
            if (sInstance == null) sInstance = new LinkTextViewMovementMethod();
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            // Returns false without calling super, so LinkMovementMethod never opens links or
            // moves selection; setting it leaves taps to the gesture detector.
            return false;
        }
    }

    public interface OnLinkClickListener {
        /**
         * linktype is one of the LINKTYPE_ constants; url is "" for LINKTYPE_DEFAULT.
         */
        void onClick(int linktype, String url);

        void onLongClick(int pos);

        void onDoubleClick(int pos);
    }

    public void setTextViewHTML(String html) {
        // Anchor tags become URLSpans, which the single-tap handler then finds by offset.
        CharSequence sequence = Html.fromHtml(html);

        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        setText(strBuilder);
    }


    public OnLinkClickListener getLinkClickListener() {
        return linkClickListener;
    }

    public void setLinkClickListener(OnLinkClickListener linkClickListener) {
        this.linkClickListener = linkClickListener;
    }

}
