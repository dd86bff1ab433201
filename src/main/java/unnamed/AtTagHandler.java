/*
 * Renders an "at" tag as a mention span over the node's text range. handleTag visits the children
 * first when the node is the root, then builds one span with createSpan and attaches it from
 * node.start() to node.end() through SpanUtils. createSpan reads the id, color, size, bold and
 * italic attributes, uses a default color when color is empty, and builds a link target only for
 * an all-digit id.
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.internal.markdown.CustomAtSpan;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class AtTagHandler extends BaseTagRenderer {

    @NonNull
    @Override
    public Collection<String> getSupportedTags() {
        // Only the lowercase name "at" is registered, so this renderer is never given other tags.
        return Collections.singleton("at");
    }

    @Override
    public void handleTag(@NonNull RecyclerAdapter visitor,
                          @NonNull RenderState renderState,
                          @NonNull ParseNode node) {

        if (node.isRoot()) {
            visitChildren(visitor, renderState, node.getBranch());
        }

        final Object span = createSpan(visitor.renderContext(), visitor.properties(), node);
        if (span != null) {
            SpanUtils.setSpans(visitor.builder(),
                    span,
                    node.start(),
                    node.end());
        }
    }

    @Nullable
    public Object createSpan(@NonNull RenderContext renderContext,
                             @NonNull TypedStore properties,
                             @NonNull ParseNode node) {

        final Map<String, String> map = node.getAttributes();
        String userId = map.get("id");
        String color = map.get("color");
        String size = map.get("size");
        String bold = map.get("bold");
        String italic = map.get("italic");
        int fontSize =  parseFontSize(size);
        // An empty or missing color attribute falls back to the fixed default string before
        // parsing.
        int fontColor =  parseColor(TextUtils.isEmpty(color) ? "#ff0060FF" : color);
        String atUid = "";
        if (!TextUtils.isEmpty(userId) && TextUtils.isDigitsOnly(userId)) {
            atUid = String.format("%s?%s", "native://showUser", userId);
        }
        // Only the exact lowercase "true" turns the flag on, so "TRUE" or "1" give false.
        boolean isBold = !TextUtils.isEmpty(bold) && TextUtils.equals("true", bold);
        boolean isItalic = !TextUtils.isEmpty(italic) && TextUtils.equals("true", italic);
        return new CustomAtSpan(
                renderContext.theme(),
                atUid,
                userId,
                fontColor,
                fontSize,
                isBold,
                isItalic,
                renderContext.linkResolver()
        );
    }
}
