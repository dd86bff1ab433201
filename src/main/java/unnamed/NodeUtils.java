/*
 * Static node helper with a private constructor; moveChildren relinks nodes onto node1.
 */
package unnamed;

import androidx.annotation.NonNull;

/**
 * 节点操作工具类。
 */
public abstract class NodeUtils {
    private NodeUtils() {
    }
    //将node2之后的所有节点依次移动到node1下
    public static void moveChildren(@NonNull ListNode node1, @NonNull ListNode node2) {
        Node2 node = node2.getNext();
        while (node != null) {
            // The next node is saved first because appendChild may relink node.
            Node2 next = node.getNext();
            node1.appendChild(node);
            node = next;
        }
    }
}
