/*
 * Immutable record of one list-view scroll callback: the list view, its scroll state, the first
 * visible position, the visible item count and the total item count. It implements the
 * ComponentBase accessors and defines equality, hashing and a readable string over all five
 * values.
 */
package unnamed;

import android.widget.AbsListView;

import androidx.annotation.NonNull;

final class AbsListViewScrollEvent extends ComponentBase {
  private final AbsListView view;
  private final int scrollState;
  private final int firstVisibleItem;
  private final int visibleItemCount;
  private final int totalItemCount;

  /**
   * A null view is rejected here, so equals, hashCode and toString can dereference it with no
   * further checks.
   */
  AbsListViewScrollEvent(AbsListView view, int scrollState, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {
    if (view == null) {
      throw new NullPointerException("Null view");
    }
    this.view = view;
    this.scrollState = scrollState;
    this.firstVisibleItem = firstVisibleItem;
    this.visibleItemCount = visibleItemCount;
    this.totalItemCount = totalItemCount;
  }

  @Override public int getFirstVisibleItem() {
    return firstVisibleItem;
  }

  @Override public int getScrollState() {
    return scrollState;
  }

  @Override public int getTotalItemCount() {
    return totalItemCount;
  }

  @NonNull @Override public AbsListView getView() {
    return view;
  }

  /**
   * Compares against any ComponentBase through its getters, not only this class, so another
   * implementation carrying the same view and numbers counts as equal; the view uses equals and
   * the four ints use ==.
   */
  @Override public boolean equals(Object o) {
    if (o == this) return true;
    if (o instanceof ComponentBase) {
      ComponentBase that = (ComponentBase) o;
      return (this.view.equals(that.getView())) && (this.scrollState == that.getScrollState())
          && (this.firstVisibleItem == that.getFirstVisibleItem())
          && (this.visibleItemCount == that.getVisibleItemCount())
          && (this.totalItemCount == that.getTotalItemCount());
    }
    return false;
  }

  @Override public int getVisibleItemCount() {
    return visibleItemCount;
  }

  /**
   * Multiplies and xors the fields in the same order equals compares them, so equal events hash
   * equally; int overflow wraps silently, which only spreads the bits.
   */
  @Override public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= view.hashCode();
    h *= 1000003;
    h ^= scrollState;
    h *= 1000003;
    h ^= firstVisibleItem;
    h *= 1000003;
    h ^= visibleItemCount;
    h *= 1000003;
    h ^= totalItemCount;
    return h;
  }

  @Override public String toString() {
    return "AbsListViewScrollEvent{"
        + "view="
        + view
        + ", "
        + "scrollState="
        + scrollState
        + ", "
        + "firstVisibleItem="
        + firstVisibleItem
        + ", "
        + "visibleItemCount="
        + visibleItemCount
        + ", "
        + "totalItemCount="
        + totalItemCount
        + "}";
  }
}
