package unnamed;

/**
 * 接受两个参数进行操作
 *
 * @param <T1> t 1
 * @param <T2> t 2
 */
public interface ThrowingBiConsumer<T1, T2> {
    /**
     * Unlike java.util.function.BiConsumer, accept may throw checked exceptions.
     */
    void accept(T1 t1, T2 t2) throws Exception;
}
