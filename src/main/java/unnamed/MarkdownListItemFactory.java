/*
 * Builds the list-item span for markdown rendering: bullet items get a BulletMarginSpan at their
 * nesting level, and every other item type gets a LeadingTextSpan carrying its number.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.noties.markwon.core.CoreProps;

public class MarkdownListItemFactory implements RequestHandler2 {

    @Nullable
    @Override
    public Object process(@NonNull RenderContext renderContext, @NonNull TypedStore typedStore) {
        final Object result;

        if (CoreProps.ListItemType.BULLET == RichTextProps.LIST_ITEM_TYPE.require(typedStore)) {
            result = new BulletMarginSpan(
                    renderContext.theme(),
                    RichTextProps.BULLET_LIST_ITEM_LEVEL.require(typedStore));
        } else {
            // For item number 3 the text is "3." followed by one non-breaking space.
            final String span = String.valueOf(RichTextProps.ORDERED_LIST_ITEM_NUMBER.require(typedStore))
                    // non-breaking space after the number
                    + "." + '\u00A0';
            result = new LeadingTextSpan(renderContext.theme(), span);
        }
        return result;
    }
}
