/*
 * Growable list of short primitives with a public size and backing array. It starts at capacity 16
 * and grows by 1.75× when full; other code may read elements directly.
 */
package unnamed;

public final class ShortArrayList {

  public int size;
  public short[] elements;
  public boolean growable = true;

  public ShortArrayList() {
    this.elements = new short[16];
  }

  /**
   * Copies at most min(size, newLen) elements, so shrinking drops the tail.
   */
  private short[] resizeElements(int newLen) {
    short[] newArray = new short[newLen];
    System.arraycopy(elements, 0, newArray, 0, Math.min(size, newLen));
    elements = newArray;
    return elements;
  }

  public final short get(int index) {
    // Only the upper bound is checked; a negative index fails in the array access instead.
    if (index >= size)
      throw new IndexOutOfBoundsException("index can't be >= size: " + index + " >= " + size);
    return elements[index];
  }

  public final void add(short elem) {
    short[] array = elements;
    int s = size;
    if (s == array.length)
      array = resizeElements(Math.max(8, (int) (s * 1.75f)));
    array[size++] = elem;
  }

  /**
   * Makes room for count more elements without changing size, and returns the backing array.
   */
  public final short[] reserve(int count) {
    int required = size + count;
    if(required > elements.length)
      resizeElements(Math.max(8, required));
    return elements;
  }

  @Override
  public final boolean equals(Object object) {
    if(object == this)
      return true;
    if(!(object instanceof ShortArrayList))
      return false;
    ShortArrayList other = (ShortArrayList)object;
    if(size != other.size)
      return false;
    // Compares only the first size elements, so spare capacity never affects equality.
    for(int i =0,n=size;i<n;i++) {
      if(elements[i] != other.elements[i])
        return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // A constant hash is consistent with equals, but every list lands in the same hash bucket.
    return 42; // don't care
  }

  @Override
  public final String toString() {
    if(size == 0)
      return "[]";
    short[] elements = this.elements;
    StringBuilder buffer = new StringBuilder(32);
    buffer.append('[');
    buffer.append(elements[0]);
    for(int i = 1, n = size; i < n; ++i) {
      buffer.append(", ");
      buffer.append(elements[i]);
    }
    buffer.append(']');
    return buffer.toString();
  }
}
