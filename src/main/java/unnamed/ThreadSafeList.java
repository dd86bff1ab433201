/*
 * Holds UploadChunker items behind a lock on the list itself, so no two calls interleave. On an
 * empty list, contains gives false, first gives null and isEmpty gives true.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ThreadSafeList {
  /**
   * Every method synchronizes on this object, so the field must keep pointing at the same list.
   */
  private List<UploadChunker> items = new ArrayList<>();

  public void clear() {
    synchronized (this.items) {
      if (items != null && !items.isEmpty()) {
        items.clear();
      }
    }
  }

  public boolean contains(UploadChunker item) {
    boolean contains = false;
    synchronized (this.items) {
      if (items != null && !items.isEmpty()) {
        contains = items.contains(item);
      }
    }
    return contains;
  }

  public UploadChunker first() {
    UploadChunker item = null;
    synchronized (this.items) {
      if (items != null && items.size() > 0) {
        // Returns the head without removing it.
        item = items.get(0);
      }
    }

    return item;
  }

  public void add(UploadChunker item) {
    synchronized (this.items) {
      items.add(item);
    }
  }

  public void remove(UploadChunker item) {
    synchronized (this.items) {
      if (items != null && !items.isEmpty()) {
        items.remove(item);
      }
    }
  }

  public boolean isEmpty() {
    boolean isEmpty = true;
    synchronized (this.items) {
      if (items != null) {
        isEmpty = items.isEmpty();
      }
    }
    return isEmpty;
  }
}
