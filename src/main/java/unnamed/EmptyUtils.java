package unnamed;

import android.os.Build;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import androidx.annotation.RequiresApi;
import androidx.collection.SimpleArrayMap;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * <p>empty工具类</p>
 */
public final class EmptyUtils {
    /**
     * Throwing here also blocks creating an instance through reflection; the class only holds
     * static helpers.
     */
    private EmptyUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 判断两个对象是否值相同。
     *
     * @param obj1 要比较的对象。
     * @param obj2 要比较的对象。
     * @return {@code true}: obj1与obj2值相同。<br>{@code false}: obj1与obj2值不相同。
     */
    public static boolean isEqual(Object obj1, Object obj2) {
        // Two nulls are equal, but a null and a non-null never are. The result depends on
        // obj1.equals, so a non-symmetric equals can give different answers when the arguments are
        // swapped.
        return (obj1 == obj2) || (obj1 != null && obj1.equals(obj2));
    }

    /**
     * 获取一个对象的默认值。
     *
     * @param object 要引用的值。
     * @param defaultValue 一个默认值，如果要检查的对象为{@code null}，则定义返回什么。
     * @param <T>  要测试的对象类型和默认值对象。
     * @return 如果{@code object}非-{@code null}，然后返回——否则默认为{@code defaultValue}。
     */
    public static <T> T defaultIfNull(final T object, final T defaultValue) {
        // When both arguments are null, the result is null.
        return object == null ? defaultValue : object;
    }

    /**
     * 计算引用对象的哈希代码。
     *
     * @param obj 要测试的对象。
     * @return 一个{@code int}哈希码，0为{@code null}。
     */
    public static int hashCodeOf(final Object obj) {
        // Null hashes to 0, so null and an object whose hashCode is 0 collide.
        return obj != null ? obj.hashCode() : 0;
    }

    // =============================================== //
    // ========================================= 判断对象或对象数组是否为空 =========================================
    // =============================================== //

    /**
     * 判断LongSparseArray是否为null或长度为0。
     *
     * @param sparseArray LongSparseArray对象。
     * @param <E>         类型。
     * @return {@code true}: LongSparseArray为null或长度为0。<br> {@code false}: LongSparseArray不为null且长度不为0。
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static <E> boolean isEmpty(LongSparseArray<E> sparseArray) {
        return (sparseArray == null || sparseArray.size() == 0);
    }

    /**
     * 判断SparseArray是否为null或长度为0。
     *
     * @param sparseArray SparseArray对象。
     * @param <E>         类型。
     * @return {@code true}: SparseArray为null或长度为0。<br> {@code false}: SparseArray不为null且长度不为0。
     */
    public static <E> boolean isEmpty(SparseArray<E> sparseArray) {
        return (sparseArray == null || sparseArray.size() == 0);
    }

    /**
     * 判断SparseBooleanArray是否为null或长度为0。
     *
     * @param sparseBooleanArray {@link SparseBooleanArray}对象。
     * @return {@code true}: SparseBooleanArray为null或长度为0。<br> {@code false}: SparseBooleanArray不为null且长度不为0。
     */
    public static boolean isEmpty(SparseBooleanArray sparseBooleanArray) {
        return (sparseBooleanArray == null || sparseBooleanArray.size() == 0);
    }

    /**
     * 判断SparseIntArray是否为null或长度为0。
     *
     * @param sparseIntArray SparseIntArray对象。
     * @return {@code true}: SparseIntArray为null或长度为0。<br> {@code false}: SparseIntArray不为null且长度不为0。
     */
    public static boolean isEmpty(SparseIntArray sparseIntArray) {
        return (sparseIntArray == null || sparseIntArray.size() == 0);
    }

    /**
     * 判断SparseLongArray是否为null或长度为0。
     *
     * @param sparseLongArray SparseLongArray对象。
     * @return {@code true}: SparseLongArray为null或长度为0。<br> {@code false}: SparseLongArray不为null且长度不为0。
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean isEmpty(SparseLongArray sparseLongArray) {
        return (sparseLongArray == null || sparseLongArray.size() == 0);
    }

    /**
     * 判断LongSparseArray是否为null或长度为0。
     *
     * @param longSparseArray LongSparseArray对象。
     * @param <E>             类型。
     * @return {@code true}: LongSparseArray为null或长度为0。<br> {@code false}: LongSparseArray不为null且长度不为0。
     */
    public static <E> boolean isEmpty(androidx.collection.LongSparseArray<E> longSparseArray) {
        return (longSparseArray == null || longSparseArray.size() == 0);
    }

    /**
     * 判断ArrayMap是否为null或长度为0。
     *
     * @param arrayMap ArrayMap对象。
     * @param <K>      K
     * @param <V>      V
     * @return {@code true}: ArrayMap为null或长度为0。<br> {@code false}: ArrayMap不为null且长度不为0。
     */
    public static <K, V> boolean isEmpty(SimpleArrayMap<K, V> arrayMap) {
        return (arrayMap == null || arrayMap.isEmpty());
    }

    /**
     * 判断字符序列是否为null或长度为0。
     *
     * <pre>
     *     EmptyUtils.isEmpty(null)      = true;
     *     EmptyUtils.isEmpty("")        = true;
     *     EmptyUtils.isEmpty(" ")       = false;
     *     EmptyUtils.isEmpty("abc")     = false;
     * </pre>
     *
     * @param s 要检查的字符序列
     * @return {@code true}: 字符序列为null或长度为0。<br>{@code false}: 字符序列不为null且长度不为0。
     */
    public static boolean isEmpty(CharSequence s) {
        // Only length counts, so whitespace is not empty: " " has length 1 and returns false.
        return (s == null || s.toString().length() == 0);
    }

    /**
     * 判断对象/对象数组是否是null或长度为0。
     *
     * @param obj 要检查的对象
     * @return {@code true}: 对象为null或长度为0。<br>{@code false}: 对象不为null且长度不为0。
     */
    public static boolean isEmpty(Object obj) {
        // The overload is chosen by the caller's static type. A List held in an Object variable
        // ends up here and is caught by the instanceof checks below.
        if (obj == null) {
            return true;
        }

        // This works for primitive arrays too. Only the outer length counts, so an array holding
        // one empty array has length 1 and is not empty.
        if (obj.getClass().isArray() && Array.getLength(obj) == 0) {
            return true;
        }

        // This matches isEmpty(CharSequence): only length 0 counts, and whitespace does not.
        if (obj instanceof CharSequence && obj.toString().length() == 0) {
            return true;
        }

        if (obj instanceof Collection && ((Collection) obj).isEmpty()) {
            return true;
        }

        if (obj instanceof Map && ((Map) obj).isEmpty()) {
            return true;
        }

        //获取SimpleArrayMap的对象，判断是否为空
        if (obj instanceof SimpleArrayMap && ((SimpleArrayMap) obj).isEmpty()) {
            return true;
        }

        //获取SparseArray对象，长度是否为0
        if (obj instanceof SparseArray && ((SparseArray) obj).size() == 0) {
            return true;
        }

        //获取SparseBooleanArray对象，长度是否为0
        if (obj instanceof SparseBooleanArray && ((SparseBooleanArray) obj).size() == 0) {
            return true;
        }

        // 获取SparseIntArray对象，长度是否为0
        if (obj instanceof SparseIntArray && ((SparseIntArray) obj).size() == 0) {
            return true;
        }
        // 获取SparseLongArray对象，长度是否为0
        if (obj instanceof SparseLongArray && ((SparseLongArray) obj).size() == 0) {
            return true;
        }
        // 获取LongSparseArray对象，长度是否为0
        if (obj instanceof androidx.collection.LongSparseArray && ((androidx.collection.LongSparseArray) obj).size() == 0) {
            // The androidx class and the platform LongSparseArray are separate types, so both are
            // checked; no object can match both branches.
            return true;
        } else if (obj instanceof LongSparseArray && ((LongSparseArray) obj).size() == 0) {
            return true;
        }

        // A non-null object of any other type is never empty, whatever it holds.
        return false;
    }

    /**
     * 判断集合是否为null或长度为0。
     *
     * @param collection 要检查的集合。
     * @return {@code true}: 集合为null或长度为0。<br>{@code false}: 集合不为null且长度不为0。
     */
    public static boolean isEmpty(Collection collection) {
        return (collection == null || collection.isEmpty());
    }

    /**
     * 判断字典是否为null或长度为0。
     *
     * @param map 要检查的字典。
     * @return {@code true}: 字典为null或长度为0。<br>{@code false}: 字典不为null且长度不为0。
     */
    public static boolean isEmpty(Map map) {
        return (map == null || map.isEmpty());
    }

    // =============================================== //
    // ========================================= 判断对象或对象数组是否不为空 =========================================
    // =============================================== //

    /**
     * 判断LongSparseArray是否不为null且长度不为0。
     *
     * @param sparseArray LongSparseArray对象。
     * @param <E>         类型。
     * @return {@code true}: LongSparseArray不为null且长度不为0。<br> {@code false}: LongSparseArray为null或长度为0。
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static <E> boolean isNotEmpty(LongSparseArray<E> sparseArray) {
        // Every isNotEmpty is the exact negation of its isEmpty overload, so null always gives
        // false.
        return !isEmpty(sparseArray);
    }

    /**
     * 判断SparseArray是否不为null且长度不为0。
     *
     * @param sparseArray SparseArray对象。
     * @param <E>         类型。
     * @return {@code true}: SparseArray不为null且长度不为0。<br> {@code false}: SparseArray为null或长度为0。
     */
    public static <E> boolean isNotEmpty(SparseArray<E> sparseArray) {
        return !isEmpty(sparseArray);
    }

    /**
     * 判断SparseBooleanArray是否不为null且长度不为0。
     *
     * @param sparseBooleanArray SparseBooleanArray对象。
     * @return {@code true}: SparseBooleanArray不为null且长度不为0。<br> {@code false}: SparseBooleanArray为null或长度为0。
     */
    public static boolean isNotEmpty(SparseBooleanArray sparseBooleanArray) {
        return !isEmpty(sparseBooleanArray);
    }

    /**
     * 判断SparseIntArray是否不为null且长度不为0。
     *
     * @param sparseIntArray SparseIntArray对象。
     * @return {@code true}: SparseIntArray不为null且长度不为0。<br> {@code false}: SparseIntArray为null或长度为0。
     */
    public static boolean isNotEmpty(SparseIntArray sparseIntArray) {
        return !isEmpty(sparseIntArray);
    }

    /**
     * 判断SparseLongArray是否不为null且长度不为0。
     *
     * @param sparseLongArray SparseLongArray对象。
     * @return {@code true}: SparseLongArray不为null且长度不为0。<br> {@code false}: SparseLongArray为null或长度为0。
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean isNotEmpty(SparseLongArray sparseLongArray) {
        return !isEmpty(sparseLongArray);
    }

    /**
     * 判断LongSparseArray是否不为null且长度不为0。
     *
     * @param longSparseArray LongSparseArray对象。
     * @param <E>             类型。
     * @return {@code true}: LongSparseArray不为null且长度不为0。<br> {@code false}: LongSparseArray为null或长度为0。
     */
    public static <E> boolean isNotEmpty(androidx.collection.LongSparseArray<E> longSparseArray) {
        return (!isEmpty(longSparseArray));
    }

    /**
     * 判断ArrayMap是否不为null且长度不为0。
     *
     * @param arrayMap ArrayMap对象。
     * @param <K>      K
     * @param <V>      V
     * @return {@code true}: ArrayMap不为null且长度不为0。<br> {@code false}: ArrayMap为null或长度为0。
     */
    public static <K, V> boolean isNotEmpty(SimpleArrayMap<K, V> arrayMap) {
        return !isEmpty(arrayMap);
    }

    /**
     * 判断字符序列是否不为null且长度不为0。
     *
     * <pre>
     *     EmptyUtils.isNotEmpty(null)     = false;
     *     EmptyUtils.isNotEmpty("")       = false;
     *     EmptyUtils.isNotEmpty(" ")      = true;
     *     EmptyUtils.isNotEmpty("abc")    = true;
     * </pre>
     *
     * @param s 要检查的字符序列。
     * @return {@code true}: 字符序列不为null且长度不为0。<br> {@code false}: 字符序列为null或长度为0。
     */
    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /**
     * 判断对象/对象数组是否不为null且长度不为0。
     *
     * @param obj 要检查的对象。
     * @return {@code true}: 对象不为null且长度不为0。<br> {@code false}: 对象为null或长度为0。
     */
    public static boolean isNotEmpty(Object obj) {
        // This negates the Object overload, so any non-null object of an unrecognised type counts
        // as not empty.
        return !isEmpty(obj);
    }

    /**
     * 判断集合是否为null以及长度是否不为0。
     *
     * @param collection 要检查的集合。
     * @return {@code true}: 集合不为null且长度不为0。<br> {@code false}: 集合为null或长度为0。
     */
    public static boolean isNotEmpty(Collection collection) {
        return !isEmpty(collection);
    }

    /**
     * 判断字典是否不为null且长度不为0。
     *
     * @param map 要检查的字典。
     * @return {@code true}: 字典非null且长度不为0。<br> {@code false}: 字典为null或长度为0。
     */
    public static boolean isNotEmpty(Map map) {
        return (!isEmpty(map));
    }

    // =============================================== //
    // ========================================= requireNonNull =========================================
    // =============================================== //

    /**
     * 确保对象不为null。
     *
     * <pre>
     *     EmptyUtils.requireNonNull(null, "msg")       = throw new NullPointerException("msg");
     *     EmptyUtils.requireNonNull("", "msg")         = "";
     * </pre>
     *
     * @param obj     要检查的对象。
     * @param message 在引发异常之前要使用的详细消息
     * @return 指定的对象。
     * @throws NullPointerException 对象为null时抛出
     */
    public static <T> T requireNonNull(final T obj, final String message) {
        // It returns the same reference, so it can be used inline in assignments. The message may
        // be null and is passed to the exception unchanged.
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }
}
