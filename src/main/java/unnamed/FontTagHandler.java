package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.noties.markwon.core.CoreProps;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Handles the "a" tag. Its color, size, bold, italic and href attributes are read into the typed
 * store.
 */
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
        CoreProps.f.g(typedStore, fontsize);

        int fontcolor;
        if (TextUtils.isEmpty(color)) {
            // A missing or empty color attribute falls back to a fixed default.
            fontcolor = parseColor("#ff0060FF");
        } else {
            fontcolor = parseColor(color);
        }
        CoreProps.g.g(typedStore, fontcolor);

        boolean isBold = false;
        // Only the exact value "true" sets bold. Italic follows the same rule below.
        if (!TextUtils.isEmpty(bold) && TextUtils.equals("true", bold)) {
            isBold = true;
        }
        CoreProps.h.g(typedStore, isBold);

        boolean isItalic = false;
        if (!TextUtils.isEmpty(italic) && TextUtils.equals("true", italic)) {
            isItalic = true;
        }
        CoreProps.i.g(typedStore, isItalic);

        String link = attrs.get("href");
        // A link is produced only when href is non-empty and a LinkRequestKey handler is
        // registered. Otherwise null is returned after the style values are stored.
        if (!TextUtils.isEmpty(link)) {
            RequestHandler2 comparator = renderContext.getHandlers().getHandler(LinkRequestKey.class);
            if (comparator != null) {
                // Stored before process runs, so the handler can read it from the store.
                CoreProps.e.g(typedStore, link);
                return comparator.process(renderContext, typedStore);
            }
        }
        return null;
    }
}
