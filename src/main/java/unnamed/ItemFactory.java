/*
 * Builds a TextStyleSpan from style values read out of the TypedStore through ItemProps keys, and
 * from the AtMentionData held by the RenderContext.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ItemFactory implements RequestHandler2 {
  @Nullable
  @Override
  public Object process(@NonNull final RenderContext ctx, @NonNull final TypedStore store) {
    final String color = ItemProps.COLOR.get(store);
    final int fontSize = ItemProps.FONT_SIZE.get(store);
    final int marginLeft = ItemProps.MARGIN_LEFT.get(store);
    final boolean isBold = ItemProps.BOLD.get(store);
    final boolean isItalic = ItemProps.ITALIC.get(store);
    final AtMentionData data = ctx.getAtMentionData();
    // The constructor takes its arguments in the order data, marginLeft, fontSize, bold, italic,
    // which differs from the order in which they are read above.
    return new TextStyleSpan(data, marginLeft, fontSize, isBold, isItalic);
  }
}
