/*
 * Extends LinkMovementMethod so that a tap on a span of a chosen class selects that span's text
 * and posts the spans found there to a Handler. Touch down and up positions are kept in fields.
 * Only an ACTION_UP less than 10 pixels from the last down on both axes counts as a tap, and only
 * a tap that lands on such a span is handled here; every other event goes to the parent class.
 */
package com.welbefen.kit.ui.chat.internal;

import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.welbefen.kit.ui.widget.richeditor.bean.MessageSpan;

public class LinkMovementMethodExt extends LinkMovementMethod {
    private static LinkMovementMethod sInstance;

    private Handler handler = null;
    private Class spanClass = null;

    /**
     * A new instance is created when the handler or span class differs from the previous call.
     * Otherwise the same shared instance is returned.
     */
    public static MovementMethod getInstance(Handler handler, Class spanClass) {
        // Each call with a different handler or span class creates a new shared object, and
        // widgets set up earlier keep the object they were given.
        if (sInstance == null || ((LinkMovementMethodExt) sInstance).handler != handler
                || ((LinkMovementMethodExt) sInstance).spanClass != spanClass) {
            sInstance = new LinkMovementMethodExt();
            ((LinkMovementMethodExt) sInstance).handler = handler;
            ((LinkMovementMethodExt) sInstance).spanClass = spanClass;
        }

        return sInstance;
    }

    public boolean canSelectArbitrarily() {
        return true;
    }

    /**
     * upX and upY keep the previous gesture's values until the next ACTION_UP; this does not
     * matter because only ACTION_UP acts on the comparison.
     */
    int downX = 0;
    int downY = 0;
    int upX = 0;
    int upY = 0;

    public boolean onKeyUp(TextView widget, Spannable buffer, int keyCode,
                           KeyEvent event) {
        return false;
    }

    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getX();
            downY = (int) event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = (int) event.getX();
            upY = (int) event.getY();
        }

        if (Math.abs(downX - upX) < 10 && Math.abs(downY - upY) < 10) {

            if (action == MotionEvent.ACTION_UP) {

                int x = (int) event.getX();
                int y = (int) event.getY();
                // Converts the touch point to layout coordinates by removing padding and adding
                // scroll; for example, touch x 120, padding 16 and scroll 0 give 104.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                Object[] link = buffer.getSpans(off,
                        off, spanClass);

                // Only the first span at the offset is selected, but the whole array is sent;
                // handler must not be null here, since obtainMessage is called on it.
                if (link.length != 0) {

                    // 默认选中span对应的文体
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));

                    // 将Span数据发送给Handler
                    MessageSpan messageSpan = new MessageSpan();
                    messageSpan.setObject(link);
                    messageSpan.setView(widget);
                    Message msg = handler.obtainMessage();
                    msg.obj = messageSpan; // 这个view中包括这些数据
                    msg.what = 200; //用handler的时候。这个值要设定准
                    msg.sendToTarget();
                    return true;
                }
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }

}
