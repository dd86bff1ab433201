/*
 * Renders the user-name tag as a styled user mention. render first renders a root node's children,
 * then asks createSpan for a span and applies it between the node's start and end. createSpan
 * reads id, color, size, bold and italic from the node's attributes, shrinks the text size to fit,
 * builds a link for numeric ids and writes everything into the TypedStore under UserProps. The
 * handler registered for TextValueNode then produces the span; with no such handler, nothing is
 * applied.
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class UserTagHandler extends BaseTagRenderer {
   public UserTagHandler() {
   }

   @Override
   @NonNull
   public Collection<String> getSupportedTags() {
      return Collections.singleton("user-name");
   }

   @Override
   public void render(@NonNull RecyclerAdapter adapter, @NonNull RenderState state, @NonNull ParseNode node) {
      if(node.isRoot()) {
         BaseTagRenderer.renderChildren(adapter, state, node.getBranch());
      }

      Object span = this.createSpan(adapter.getRenderContext(), adapter.getStore(), node);
      if(span != null) {
         SpanUtils.setSpans(adapter.getBuilder(), span, node.start(), node.end());
      }

   }

   @Nullable
   public Object createSpan(@NonNull RenderContext context, @NonNull TypedStore store, @NonNull ParseNode node) {
      RequestHandler2 handler = context.getHandlerRegistry().get(TextValueNode.class);
      if(handler == null) {
         return null;
      } else {
         Map attributes = node.getAttributes();
         String id = (String)attributes.get("id");
         String color = (String)attributes.get("color");
         String size = (String)attributes.get("size");
         String bold = (String)attributes.get("bold");
         String italic = (String)attributes.get("italic");
         int textSize = this.parseSize(size);
         int textColor = this.parseColor(color);
         boolean isBold;
         // Only the exact string "true" turns on bold or italic; a missing value or any other
         // value leaves them off.
         if(TextUtils.isEmpty(bold)) {
            isBold = false;
         } else {
            isBold = TextUtils.equals("true", bold);
         }

         boolean isItalic;
         if(!TextUtils.isEmpty(italic) && TextUtils.equals("true", italic)) {
            isItalic = true;
         } else {
            isItalic = false;
         }

         int width = context.getLayoutConfig().getContentWidth();
         // A layout width of 0 falls back to the card width dimension minus 20dp converted to
         // pixels.
         if(width == 0) {
            width = (int)(ContextProvider.getContext().getResources().getDimension(R.dimen.mx_card_width) - WindowUtils.dip2px(ContextProvider.getContext(), 20.0F));
         }

         // The estimated width (textSize - 15) * 10 + 80 must stay within 65% of the width;
         // otherwise the size is worked back from maxWidth. For example, width 400 gives maxWidth
         // 260; size 40 estimates 330, so width becomes 180 and textSize becomes 18 + 15 = 33,
         // which estimates exactly 260.
         int maxWidth = (int)((double)width * 0.65D);
         // 文字过大时按可用宽度缩小字号
         if((textSize - 15) * 10 + 80 > maxWidth) {
            width = maxWidth - 80;
            textSize = width / 10 + 15;
         }

         String link;
         if(!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
            link = "native://showUser?" + id;
         } else {
            link = "";
         }

         UserProps.LINK.set(store, link);
         UserProps.USER_ID.set(store, id);
         UserProps.TEXT_SIZE.set(store, textSize);
         UserProps.TEXT_COLOR.set(store, textColor);
         UserProps.BOLD.set(store, isBold);
         UserProps.ITALIC.set(store, isItalic);
         return handler.process(context, store);
      }
   }
}
