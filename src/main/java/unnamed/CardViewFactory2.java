package unnamed;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.internal.card.node.MXCardNode;

/**
 * Builds the view of one card node; a null view leaves the node out.
 */
public interface CardViewFactory2 {

    View createView(Context context, CardRenderContext renderContext, CardData cardData, MXCardNode node);
}
