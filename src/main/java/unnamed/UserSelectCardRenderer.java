/*
 * Builds an MXCardUserSelectView for a user-select card node that is set to display, and returns
 * null for hidden nodes or other node types.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.MXCardUserSelectNode;
import com.welbefen.kit.internal.card.view.MXCardUserSelectView;

public class UserSelectCardRenderer extends CardNodeRenderer {

    @Nullable
    @Override
    public View createView(final Context context, CardRenderContext cardRenderContext, final CardData cardData, MXCardNode node) {
        if (node instanceof MXCardUserSelectNode) {
            if (!node.isDisplay()) {
                return null;
            }
            MXCardUserSelectView selectView = new MXCardUserSelectView(context);
            MXCardUserSelectNode userSelectNode = (MXCardUserSelectNode) node;
            // The view receives this renderer together with the node and the card data.
            selectView.setSelectNode(UserSelectCardRenderer.this, userSelectNode, cardData);
            return selectView;
        } else {
            return null;
        }
    }
}
