/*
 * Visits a list node's children between the before and after hooks, then marks the node with the
 * adapter length taken before the children.
 */
package unnamed;

import androidx.annotation.NonNull;

public class SlotAdapter implements RecyclerAdapter.Binder2<ListNode> {
  @Override
  public void visit(@NonNull RecyclerAdapter adapter, @NonNull ListNode node) {
    adapter.beforeNode(node);
    int listLength = adapter.length();
    adapter.visitChildren(node);
    adapter.markNode(node, listLength);
    adapter.afterNode(node);
  }
}
