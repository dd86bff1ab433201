/*
 * Builds the view for a card divider node: a FrameLayout holding one full-width line, 1dp high, in
 * #E5E5E6. Any node that is not an MXCardDividerNode, and any divider whose isDisplay is false,
 * gets null instead of a view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.welbefen.kit.internal.card.node.MXCardDividerNode;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.common.util.WindowUtils;

public class DividerCardRenderer extends CardNodeRenderer {
    @Override
    @Nullable
    public View createView(Context context, CardRenderContext renderContext, CardData cardData, MXCardNode node) {
        if (!(node instanceof MXCardDividerNode)) {
            return null;
        }
        MXCardDividerNode divider = (MXCardDividerNode) node;
        if (!divider.isDisplay()) {
            return null;
        }
        FrameLayout newLayoutView = new FrameLayout(context);

        View line = new View(context);

        line.setBackgroundColor(Color.parseColor("#E5E5E6"));
        // A width of -1 is FrameLayout.LayoutParams.MATCH_PARENT, and the height is 1dp converted
        // to pixels by WindowUtils.dip2px.
        newLayoutView.addView(line, new FrameLayout.LayoutParams(-1, WindowUtils.dip2px(context, 1.0f)));

        return newLayoutView;
    }
}
