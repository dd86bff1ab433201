/*
 * Turns an "a" tag's attributes into link styling in the TypedStore: size, color, bold and italic.
 * If an href is present and a LinkRequestKey handler is registered, it also records the
 * destination and returns that handler's result; otherwise it returns null. The styling is stored
 * even when there is no href.
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class FontTagHandler extends ContextAwareCollector {

    @NonNull
    @Override
    public Collection<String> getNames() {
        return Collections.singleton("a");
    }

    @Nullable
    @Override
    public Object collectFrom(@NonNull RenderContext renderContext
            , @NonNull TypedStore typedStore
            , @NonNull ParseNode parseNode) {
        Map<String, String> attrs = parseNode.getAttributes();
        String color = attrs.get("color");
        String size = attrs.get("size");
        String bold = attrs.get("bold");
        String italic = attrs.get("italic");

        int fontsize = parseSize(size);
        RichTextProps.LINK_TEXT_SIZE.set(typedStore, fontsize);

        int fontcolor;
        // A missing or empty color attribute falls back to a fixed default string, which is parsed
        // by the same parseColor.
        if (TextUtils.isEmpty(color)) {
            fontcolor = parseColor("#ff0060FF");
        } else {
            fontcolor = parseColor(color);
        }
        RichTextProps.LINK_TEXT_COLOR.set(typedStore, fontcolor);

        boolean isBold = false;
        // Only the exact lowercase "true" turns bold on, so "TRUE" or "1" leave it false. Italic
        // follows the same rule.
        if (!TextUtils.isEmpty(bold) && TextUtils.equals("true", bold)) {
            isBold = true;
        }
        RichTextProps.LINK_BOLD.set(typedStore, isBold);

        boolean isItalic = false;
        if (!TextUtils.isEmpty(italic) && TextUtils.equals("true", italic)) {
            isItalic = true;
        }
        RichTextProps.LINK_ITALIC.set(typedStore, isItalic);

        String link = attrs.get("href");
        if (!TextUtils.isEmpty(link)) {
            // LINK_DESTINATION is set only when a handler exists, so an href that is not processed
            // leaves no destination in the store.
            RequestHandler2 comparator = renderContext.getHandlers().getHandler(LinkRequestKey.class);
            if (comparator != null) {
                RichTextProps.LINK_DESTINATION.set(typedStore, link);
                return comparator.process(renderContext, typedStore);
            }
        }
        return null;
    }
}
