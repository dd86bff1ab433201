package unnamed;

import java.nio.ByteBuffer;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/** A bunch of methods to implement equals and total ordering on internal data structures. */
public final class ComparisonUtils {

  /**
   * Compares two booleans and defines a total order.
   *
   * @return -1 if left is less than right, 1 if left is greater than right, and 0 if they are *
   *     equal.
   */
  public static int compareBooleans(boolean left, boolean right) {
    // false orders before true.
    return Boolean.valueOf(left).compareTo(right);
  }

  /**
   * Compares two bytes and defines a total order.
   *
   * @return -1 if left is less than right, 1 if left is greater than right, and 0 if they are *
   *     equal.
   */
  public static int compareBytes(byte left, byte right) {
    // Signed comparison, so (byte) 0x80, which is -128, orders before 0x7F, which is 127.
    return left < right ? -1 : (right < left ? 1 : 0);
  }

  /**
   * Compares two shorts and defines a total order.
   *
   * @return -1 if left is less than right, 1 if left is greater than right, and 0 if they are *
   *     equal.
   */
  public static int compareShorts(short left, short right) {
    return left < right ? -1 : (right < left ? 1 : 0);
  }

  /**
   * Compares two integers and defines a total order.
   *
   * @return -1 if left is less than right, 1 if left is greater than right, and 0 if they are *
   *     equal.
   */
  public static int compareInts(int left, int right) {
    return left < right ? -1 : (right < left ? 1 : 0);
  }

  /**
   * Compares two longs and defines a total order.
   *
   * @return -1 if left is less than right, 1 if left is greater than right, and 0 if they are *
   *     equal.
   */
  public static int compareLongs(long left, long right) {
    return left < right ? -1 : (right < left ? 1 : 0);
  }

  /**
   * Compares two Comparable objects to define a total order.
   *
   * @return a negative value if left is less than right, a positive value if left is greater than
   *     right, and 0 if they are equal.
   */
  public static int compareComparables(Comparable left, Comparable right) {
    return left.compareTo(right);
  }

  /**
   * Compares two strings and defines a total order.
   *
   * @return a negative value if left is less than right, a positive value if left is greater than
   *     right, and 0 if they are equal.
   */
  public static int compareStrings(String left, String right) {
    return left.compareTo(right);
  }

  /**
   * Copies the remaining bytes from buffer into target at the given offset and returns the number
   * of bytes copied.
   */
  public static int copyRemaining(ByteBuffer buffer, byte[] target, int offset) {
    // Reads from position for remaining() bytes and leaves position unchanged. The buffer must
    // expose its backing array, and target needs size free bytes from offset.
    int size = buffer.remaining();
    System.arraycopy(buffer.array(), buffer.arrayOffset() + buffer.position(), target, offset, size);
    return size;
  }

  /**
   * Compares two lists and defines a total order. Individual elements are compared recursively
   * using this method.
   *
   * @return a negative value if left is less than right, a positive value if left is greater than
   *     right, and 0 if they are equal.
   */
  public static int compareLists(List left, List right) {
    // Size decides first, so [9] orders before [1, 2]. Only equal-sized lists are compared element
    // by element.
    int cmp = compareInts(left.size(), right.size());
    if (cmp != 0) {
      return cmp;
    }
    for (int i = 0; i < left.size(); ++i) {
      cmp = comparator.compare(left.get(i), right.get(i));
      if (cmp != 0) {
        return cmp;
      }
    }
    return 0;
  }

  /**
   * Compares two maps and defines a total order. Both keys and values are compared recursively
   * using this method. Values must be comparable. Keys must be comparable when sorted as sets.
   *
   * @return a negative value if left is less than right, a positive value if left is greater than
   *     right, and 0 if they are equal.
   */
  public static int compareMaps(Map left, Map right) {
    int cmp = compareInts(left.size(), right.size());
    if (cmp != 0) {
      return cmp;
    }

    // Both maps are re-sorted by key with the shared comparator, so their own iteration order does
    // not matter. Entries are then compared pairwise, key before value. Keys must be mutually
    // comparable.
    TreeMap leftMap = new TreeMap(comparator);
    leftMap.putAll(left);
    Iterator leftIterator = leftMap.entrySet().iterator();
    TreeMap rightMap = new TreeMap(comparator);
    rightMap.putAll(right);
    Iterator rightIterator = rightMap.entrySet().iterator();

    while (leftIterator.hasNext() && rightIterator.hasNext()) {
      Map.Entry leftEntry = (Map.Entry) leftIterator.next();
      Map.Entry rightEntry = (Map.Entry) rightIterator.next();

      cmp = comparator.compare(leftEntry.getKey(), rightEntry.getKey());
      if (cmp != 0) {
        return cmp;
      }

      cmp = comparator.compare(leftEntry.getValue(), rightEntry.getValue());
      if (cmp != 0) {
        return cmp;
      }
    }
    return 0;
  }

  /**
   * Compares two sets and defines a total order. Elements in the sets given must be comparable when
   * sorted as sets.
   *
   * @return a negative value if left is less than right, a positive value if left is greater than
   *     right, and 0 if they are equal.
   */
  public static int compareSets(Set left, Set right) {
    int cmp = compareInts(left.size(), right.size());
    if (cmp != 0) {
      return cmp;
    }

    // Both sets are sorted with the shared comparator before the pairwise walk, so their own
    // iteration order does not matter.
    Set leftSet = new TreeSet(comparator);
    leftSet.addAll(left);
    Set rightSet = new TreeSet(comparator);
    rightSet.addAll(right);
    Iterator leftIterator = leftSet.iterator();
    Iterator rightIterator = rightSet.iterator();

    while (leftIterator.hasNext() && rightIterator.hasNext()) {
      cmp = comparator.compare(leftIterator.next(), rightIterator.next());
      if (cmp != 0) {
        return cmp;
      }
    }
    return 0;
  }

  /**
   * Compares two byte arrays and defines a total order.
   *
   * @return -1 if left is less than right, 1 if left is greater than right, and 0 if they are *
   *     equal.
   */
  public static int compareByteArrays(byte[] left, byte[] right) {
    // Length decides first, then signed bytes in order. For example, {1} orders before {0, 0}.
    int cmp = compareInts(left.length, right.length);
    if (cmp != 0) {
      return cmp;
    }
    for (int i = 0; i < left.length; ++i) {
      cmp = compareBytes(left[i], right[i]);
      if (cmp != 0) {
        return cmp;
      }
    }
    return 0;
  }

  /** A Comparator of Objects that defines a total ordering over the types. */
  private static class ObjectComparator implements Comparator {
    /**
     * Nulls order first. The kind is chosen from left only and right is cast to match, so mixing
     * kinds, say a List with a Set, throws ClassCastException.
     */
    @Override
    public int compare(Object left, Object right) {
      if (left == null && right == null) {
        return 0;
      }
      if (left == null) {
        return -1;
      }
      if (right == null) {
        return 1;
      }

      if (left instanceof List) {
        return compareLists((List) left, (List) right);
      }
      if (left instanceof Set) {
        return compareSets((Set) left, (Set) right);
      }
      if (left instanceof Map) {
        return compareMaps((Map) left, (Map) right);
      }
      if (left instanceof byte[]) {
        return compareByteArrays((byte[]) left, (byte[]) right);
      }
      /* 都不是集合类型,就直接用基本类型比较规则比较*/
      return compareComparables((Comparable) left, (Comparable) right);
    }
  }



  /** A single base comparator to reuse. */
  private static final Comparator comparator = new ObjectComparator();

  /**
   * Gives two uppercase digits, for example 0x0A becomes 0x10A, then "10A", then "0A". The mask
   * also handles sign extension: -1 becomes 0x1FF, then "FF".
   */
  public static String toHexString(byte input) {
    // Conversion below requires a nine bit unsigned integer, so do a bitwise
    // OR with 256.
    return Integer.toHexString((input | 0x100) & 0x1ff)
      .toUpperCase()
      // this removes the leading one bit
      .substring(1);
  }

  /**
   * Prints at most 128 bytes, space-separated, starting at arrayOffset. It appends "..." when it
   * stops before the limit.
   */
  public static void appendHex(ByteBuffer buffer, StringBuilder builder) {
    final int MAX_BYTES_TO_PRINT = 128;
    byte[] array = buffer.array();
    int offset = buffer.arrayOffset();
    int limit = offset + buffer.limit();
    int end = limit - offset > MAX_BYTES_TO_PRINT ? offset + MAX_BYTES_TO_PRINT : limit;
    for (int i = offset;
         i < end;
         i++) {
      if (i > offset) {
        builder.append(" ");
      }
      builder.append(toHexString(array[i]));
    }
    if(limit != end){
      builder.append("...");
    }
  }

  /**
   * True only when the backing array, from index 0, is exactly the readable content. Then array()
   * can stand for the whole buffer.
   */
  public static boolean isArrayBacked(ByteBuffer buffer) {
    return buffer.hasArray()
      && buffer.position()==0
      && buffer.arrayOffset()==0
      && buffer.remaining()==buffer.capacity();
  }

  /**
   * The first branch shares the caller's storage. The second wraps a new copy of the remaining
   * bytes.
   */
  public static ByteBuffer ensureArrayBacked(ByteBuffer buffer) {
    if (isArrayBacked(buffer)) {
      return buffer;
    } else {
      return ByteBuffer.wrap(toByteArray(buffer));
    }
  }

  /**
   * The array-backed branch returns the buffer's own array, so writes to the result show in the
   * buffer. The other branch returns a copy.
   */
  public static byte[] toByteArray(ByteBuffer buffer) {
    if (isArrayBacked(buffer)) {
      return buffer.array();
    } else {
      byte[] bytes = new byte[buffer.remaining()];
      copyRemaining(buffer, bytes, 0);
      return bytes;
    }
  }

}
