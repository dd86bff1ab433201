/*
 * Joins arrays end to end into one new array whose runtime component type comes from the first
 * array; for example [1,2], [3] and [4,5] give [1,2,3,4,5].
 */
package unnamed;

import java.util.Arrays;

public class ArrayUtils {
    private ArrayUtils() {}

    //连接两个或以上数组
    public static <T> T[] concat(T[] array, T[]... followingArrays) {
        int totalLength = array.length;
        for (T[] follArr : followingArrays) {
            totalLength += follArr.length;
        }
        // copyOf keeps the first array's elements and pads the result with nulls, and the loop
        // below fills those slots; an element that the first array's type cannot hold throws
        // ArrayStoreException.
        T[] ret = Arrays.copyOf(array, totalLength);
        int insertPos = array.length;
        for (int i = 0; i < followingArrays.length; i++) {
            System.arraycopy(followingArrays[i], 0, ret, insertPos, followingArrays[i].length);
            insertPos += followingArrays[i].length;
        }
        return ret;
    }
}
