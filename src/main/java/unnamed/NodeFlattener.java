/*
 * Turns a node's direct child chain into a list and detaches each child from the tree while
 * walking it. A node with no children yields a list holding only itself.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 节点展平工具类。
 * 负责将节点的子节点链展开为线性列表，并将子节点逐个分离。
 */
public abstract class NodeFlattener {
    /**
     * 创建展平工具实例。
     */
    @NonNull
    public static NodeFlattener create() {
        return new DefaultFlattener();
    }

    /**
     * 返回节点的子节点列表；没有子节点时返回仅包含该节点本身的列表。
     */
    @NonNull
    public abstract List<Node2> flatten(@NonNull Node2 node);
    static class DefaultFlattener extends NodeFlattener {

        @NonNull
        @Override
        public List<Node2> flatten(@NonNull Node2 start) {
            Node2 current = start.getFirstChild();
            List<Node2> items;
            // With no children the start node is returned alone, in an immutable one-element list.
            if (current == null) {
                items = Collections.singletonList(start);
            } else {
                items = new ArrayList<>();
                while (current != null) {
                    // LinkCard children are left out of the list but are still unlinked below.
                    if (!(current instanceof LinkCard)) {
                        items.add(current);
                    }
                    // Next is read before unlink, so the walk does not rely on the links of a node
                    // that has already been detached.
                    Node2 next = current.getNext();
                    current.unlink();
                    current = next;
                }
            }
            return items;
        }

    }
}
