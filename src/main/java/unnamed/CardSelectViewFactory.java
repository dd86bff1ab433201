/*
 * Renderer that builds an MXCardSelectView for select-type card nodes. It returns null both for
 * any other node type and for select nodes that are not displayed, so callers must accept a null
 * view.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.MXCardSelectNode;
import com.welbefen.kit.internal.card.view.MXCardSelectView;

public class CardSelectViewFactory extends CardNodeRenderer{

    @Nullable
    @Override
    public View createView(Context context, CardRenderContext globalContext, CardData dataModel, MXCardNode cardNode) {
        if(cardNode instanceof MXCardSelectNode){
            if(!cardNode.isDisplay()){
                // A hidden select node produces no view, just like an unsupported node type.
                return null;
            }
            MXCardSelectView selectView = new MXCardSelectView(context);
            // The renderer itself is passed to the view, together with the node and the data
            // model.
            selectView.setSelectNode(this,(MXCardSelectNode) cardNode,dataModel);
            return selectView;
        }
        return null;
    }
}
