/*
 * Turns font and div size attributes into absolute text-size spans and del tags into strikethrough
 * while HtmlParser builds the styled text. On each opening tag the current output length is pushed
 * onto startIndex, and for font and div the size attribute, or null, is pushed onto propertyValue;
 * the matching closing tag pops them and spans from that offset to the current end. Both stacks
 * are popped last-in first-out, so the spans depend on tags being properly nested.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;

import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.Collection;
import java.util.Stack;

import org.xml.sax.Attributes;

public class CustomerTagHandler implements HtmlParser.TagHandler {
    private Context mContext;

    /**
     * Output offsets where open tags began; created on the first opening tag.
     */
    private Stack<Integer> startIndex;

    /**
     * Size values of open font and div tags, with null where the tag had no size.
     */
    private Stack<String> propertyValue;


    public CustomerTagHandler(Context context) {
        mContext = context;
    }

    /**
     * Returns true only for del, in any letter case.
     */
    private boolean handlerBYDefault(String tag) {
        // del is fully handled here
        if (tag.equalsIgnoreCase("del"))
            return true;
        return false;
    }

    private void handlerEndDEL(Editable output) {
        // Needs a matching opening del, since it pops the most recent start offset.
        output.setSpan(new StrikethroughSpan(), startIndex.pop(), output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void handlerEndDIV(Editable output) {
        if (!isEmpty(propertyValue)) {
            try {
                int start = startIndex.pop();
                String size = propertyValue.pop();
                // No size attribute: both entries are already popped, so the tag ends with no
                // span.
                if (size == null) return;
                // The size is read as whole sp, e.g. size="16" gives a span of sp2px(16) pixels; a
                // non-integer value throws here, is logged, and leaves no span.
                int fontSize = Integer.parseInt(size);
                // Exclusive bounds keep text inserted later at either edge outside the span.
                output.setSpan(new AbsoluteSizeSpan(WindowUtils.sp2px(mContext, fontSize)), start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        }
    }

    private void handlerEndFONT(Editable output) {
        if (!isEmpty(propertyValue)) {
            try {
                int start = startIndex.pop();
                String size = propertyValue.pop();
                if (size == null) return;
                int fontSize = Integer.parseInt(size);
                output.setSpan(new AbsoluteSizeSpan(WindowUtils.sp2px(mContext, fontSize)), start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        }
    }

    private void handlerEndTAG(String tag, Editable output, Attributes attributes) {
        if (tag.equalsIgnoreCase("font")) {
            handlerEndFONT(output);
        } else if (tag.equalsIgnoreCase("del")) {
            handlerEndDEL(output);
        } else if (tag.equalsIgnoreCase("div")) {
            handlerEndDIV(output);
        }
    }

    private void handlerStartDEL(Editable output) {
        if (startIndex == null) {
            startIndex = new Stack();
        }
        startIndex.push(output.length());
    }

    private void handlerStartDIV(Editable output, Attributes attributes) {
        if (startIndex == null) {
            startIndex = new Stack();
        }
        startIndex.push(output.length());

        if (propertyValue == null) {
            propertyValue = new Stack();
        }
        // Null is pushed when size is absent so propertyValue stays paired with the start offset
        // pushed above.
        if (HtmlParser.getValue(attributes, "size") != null) {
            propertyValue.push(HtmlParser.getValue(attributes, "size"));
        } else {
            propertyValue.push(null);
            String style = HtmlParser.getValue(attributes, "style");
        }
    }

    private void handlerStartFONT(Editable output, Attributes attributes) {
        if (startIndex == null) {
            startIndex = new Stack();
        }
        startIndex.push(output.length());

        if (propertyValue == null) {
            propertyValue = new Stack();
        }
        if (HtmlParser.getValue(attributes, "size") != null) {
            propertyValue.push(HtmlParser.getValue(attributes, "size"));
        } else {
            propertyValue.push(null);
            String style = HtmlParser.getValue(attributes, "style");
        }
    }

    private void handlerStartTAG(String tag, Editable output, Attributes attributes) {
        if (tag.equalsIgnoreCase("font")) {
            handlerStartFONT(output, attributes);
        } else if (tag.equalsIgnoreCase("del")) {
            handlerStartDEL(output);
        } else if (tag.equalsIgnoreCase("div")) {
            handlerStartDIV(output, attributes);
        }
    }

    private boolean isEmpty(Collection collection) {
        return collection == null || collection.size() == 0;
    }

    @Override
    public boolean handleTag(boolean opening, String tag, Editable output, Attributes attributes) {
        if (opening) {
            handlerStartTAG(tag, output, attributes);
        } else {
            handlerEndTAG(tag, output, attributes);
        }
        return handlerBYDefault(tag);
    }
}
