/*
 * Parses markdown with Markwon and flattens the tree through NodeFlattener into an ordered node
 * list. One view per node comes from ViewFactoryRegistry and is appended to the container. Nodes
 * for which no view is created are skipped. When provided, the click and long-click listeners are
 * set on every created view.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import java.util.List;

class ListChildViewRenderer extends ViewRenderer {

    private final NodeFlattener flattener;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    public ListChildViewRenderer(@NonNull NodeFlattener flattener,View.OnLongClickListener longClickListener,
                                 View.OnClickListener clickListener) {
        this.flattener = flattener;
        this.longClickListener = longClickListener;
        this.clickListener = clickListener;
    }

    /**
     * The container is not cleared first, so rendering twice appends a second copy of the views.
     */
    @Override
    public void render(@NonNull LinearLayout container, @NonNull Markwon markwon, @NonNull String markdown) {
        Node2 rootNode = markwon.parse(markdown);
        List<Node2> flattenNode = flattener.flatten(rootNode);
        for (int i = 0; i < flattenNode.size(); i++) {
            Node2 node = flattenNode.get(i);
            View itemView = ViewFactoryRegistry.getInstance().createView(container.getContext(), markwon, node);
            if (itemView != null) {
                if (longClickListener != null) {
                    itemView.setOnLongClickListener(longClickListener);
                }
                if (clickListener != null) {
                    itemView.setOnClickListener(clickListener);
                }
                container.addView(itemView);
            }
        }
    }
}
