/*
 * Immutable record of a child view removed from a ViewGroup. Both views must be non-null, and
 * equality and hashing cover the container and the child.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

final class ViewGroupChildViewRemoveEvent extends ChildViewEvent {
    private final ViewGroup parent;
    private final View child;
  
    /**
     * Null checks here let equals, hashCode and toString dereference both fields with no further
     * checks.
     */
    ViewGroupChildViewRemoveEvent(ViewGroup parent, View child) {
      if (parent == null) {
        throw new NullPointerException("Null view");
      }
      this.parent = parent;
      if (child == null) {
        throw new NullPointerException("Null child");
      }
      this.child = child;
    }
  
    @NonNull @Override public View getView() {
      return child;
    }
  
    @NonNull @Override public ViewGroup getContainer() {
      return parent;
    }
  
    @Override public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      // Accepts any ChildViewEvent, so another event type with the same container and child
      // compares equal.
      if (o instanceof ChildViewEvent) {
        ChildViewEvent that = (ChildViewEvent) o;
        return (this.parent.equals(that.getContainer())) && (this.child.equals(that.getView()));
      }
      return false;
    }
  
    /**
     * Combines both hashes in the same order equals compares them.
     */
    @Override public int hashCode() {
      int h = 1;
      h *= 1000003;
      h ^= parent.hashCode();
      h *= 1000003;
      h ^= child.hashCode();
      return h;
    }
  
    /**
     * The container is printed under the label "view" and the removed view under "child".
     */
    @Override public String toString() {
      return "ViewGroupHierarchyChildViewRemoveEvent{"
          + "view="
          + parent
          + ", "
          + "child="
          + child
          + "}";
    }
  }
