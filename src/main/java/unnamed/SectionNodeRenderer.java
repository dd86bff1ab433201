/*
 * Builds the Android view for a section card node, returning null unless the node is a displayed
 * MXCardSectionNode with fields. A non-empty list is laid out as a horizontal row of equal-weight
 * items, each given a maximum width from the card width. Otherwise a content node and an extra
 * node are paired, side by side or stacked, in an order set by the extra's align value. Child
 * views come from factories that cardRenderContext looks up by node type.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.MXCardSectionNode;
import com.welbefen.kit.internal.card.node.SectionFields;
import com.welbefen.kit.internal.common.util.WindowUtils;

import java.util.List;

public class SectionNodeRenderer extends CardNodeRenderer {
    @Nullable
    @Override
    public View createView(Context context, CardRenderContext cardRenderContext, CardData cardData, MXCardNode mxCardNode) {
        if (!(mxCardNode instanceof MXCardSectionNode)) {
            return null;
        }
        MXCardSectionNode sectionNode = (MXCardSectionNode) mxCardNode;
        if (!sectionNode.isDisplay()) {
            return null;
        }
        SectionFields sectionFields = sectionNode.getFields();
        if (sectionFields == null) {
            return null;
        }
        int maxWidth = cardData.getWidth();

        View view = null;
        LinearLayout container = new LinearLayout(context);
        List<MXCardNode> list = sectionFields.getList();
        MXCardNode content = sectionFields.getContent();
        MXCardNode extra = sectionFields.getExtra();

        // A non-empty list takes precedence, and content and extra are ignored in that case.
        if (list != null && !list.isEmpty()) {
            int size = list.size();
            container.setOrientation(LinearLayout.HORIZONTAL);

            for (int i = 0; i < size; i++){
                MXCardNode node = list.get(i);
                // Null items are skipped but still count in size, so they still reduce every other
                // item's width share.
                if (node == null) {
                    continue;
                }
                // Split the available width, leaving 14dp between neighbouring items
                if (size == 1) {
                    node.setMaxWidth(maxWidth);
                } else if (size == 2) {
                    node.setMaxWidth((maxWidth - WindowUtils.dip2px(context, 14f)) / 2);
                } else{
                    // With n items there are n-1 gaps of 14dp. For example, if the card is 1000px
                    // wide and 14dp is 42px, three items each get (1000 - (42 + 42)) / 3 = 305px.
                    node.setMaxWidth((maxWidth - (WindowUtils.dip2px(context, 14f) + WindowUtils.dip2px(context, 14f) * (size - 2))) / size);
                }

                String type = node.getType();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1f;
                // A single item gets no margins. Otherwise the first item has 7dp on its right,
                // the last 7dp on its left, and middle items both, so each gap totals 14dp.
                if (size > 1) {
                    if (i == 0) {
                        layoutParams.rightMargin = WindowUtils.dip2px(context, 7f);
                    } else if (i == list.size() - 1) {
                        layoutParams.leftMargin = WindowUtils.dip2px(context, 7f);
                    } else {
                        layoutParams.rightMargin = WindowUtils.dip2px(context, 7f);
                        layoutParams.leftMargin = WindowUtils.dip2px(context, 7f);
                    }
                }

                // Items with no factory for their type, or whose factory returns null, are left
                // out of the row.
                CardViewFactory2 factory2 = cardRenderContext.get(type);
                if (factory2 != null) {
                    View v = factory2.createView(context, cardRenderContext, cardData, node);
                    if (v == null) {
                        continue;
                    }
                    FrameLayout frameLayout = new FrameLayout(context);
                    frameLayout.addView(v);
                    container.addView(frameLayout, layoutParams);
                }
            }
            // Returned even if no child was added, so callers may get an empty row.
            return container;
        }

        // Both content and extra are required; if either is missing, the method returns null.
        if (content == null || extra == null) {
            return null;
        }
        maxWidth = cardData.getWidth();
        CardViewFactory2 contentFactory = cardRenderContext.get(content.getType());
        String type = extra.getType();
        String align = extra.getAlign();
        int extraWidth = WindowUtils.dip2px(context, extra.getMaxWidth());
        LinearLayout.LayoutParams param1;
        LinearLayout.LayoutParams param2;
        // Extra's max width is converted to pixels and compared with the card width. If it would
        // take the whole width, both children span the full width and are stacked vertically.
        // Otherwise content takes the remaining weight beside the extra.
        if (extraWidth >= maxWidth) {
            param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            container.setOrientation(LinearLayout.VERTICAL);
        } else {
            param1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param1.weight = 1f;
            container.setOrientation(LinearLayout.HORIZONTAL);
        }

        float value = 0;
        if(TextUtils.equals(type, "image")){
            // Image extras get an explicit size, using their max width or 40dp when that is 0.
            extra.setAssignSize(extraWidth == 0? WindowUtils.dip2px(context,40f): extraWidth);
        }
        CardViewFactory2 extraFactory2 = cardRenderContext.get(type);
        // Only the exact value "right" puts content first and extra after it. Any other align
        // value, including null, puts extra first.
        boolean isRight = TextUtils.equals("right", align);
        if (isRight) {
            if (contentFactory != null){
                View v1 = contentFactory.createView(context, cardRenderContext, cardData, content);
                if (v1 != null) {
                    // Top margin for the extra view, derived from the text's font metrics
                    if (v1 instanceof TextView) {
                        Paint paint = ((TextView) v1).getPaint();
                        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
                        float ascent = fontMetricsInt.ascent;
                        float	descent = Math.abs((float) fontMetricsInt.top) ;
                        // The offset is 1.5 times the gap between the font's top and ascent. For
                        // example, top -30 and ascent -26 give 1.5 * (30 - 26) = 6px.
                        value = 1.5f * (descent - Math.abs(ascent));
                    }
                    container.addView(v1, param1);
                }
            }

            if (extraFactory2 != null){
                View v1 = extraFactory2.createView(context, cardRenderContext, cardData, extra);
                if (v1 != null) {
                    // value is already known here because content was added first.
                    param2.leftMargin = WindowUtils.dip2px(context, 20f);
                    param2.topMargin = (int)value;
                    container.addView(v1, param2);
                }
            }
        } else {
            if (extraFactory2 != null){
                view = extraFactory2.createView(context, cardRenderContext, cardData, extra);
                if (view != null) {
                    param2.rightMargin = WindowUtils.dip2px(context, 20f);
                    container.addView(view, param2);
                }
            }

            if (contentFactory != null){
                View v1 = contentFactory.createView(context, cardRenderContext, cardData, content);
                if (v1 != null) {
                    // Top margin for the extra view, derived from the text's font metrics
                    if (v1 instanceof TextView) {
                        Paint paint = ((TextView)v1).getPaint();
                        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
                        float ascent = fontMetricsInt.ascent;
                        float	descent = Math.abs((float) fontMetricsInt.top) ;
                        value = 1.5f * (descent - Math.abs(ascent));
                    }
                    container.addView(v1, param1);
                }
            }

            // Extra was added before content, so its top margin is set afterwards. Its layout
            // params are param2, which was used when it was added.
            if(value != 0 && view != null){
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                params.topMargin = (int)value;
                view.setLayoutParams(params);
            }
        }

        return container;
    }
}
