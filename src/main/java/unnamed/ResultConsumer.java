package unnamed;

/**
 * 接收发射器并向其推送结果
 *
 * @param <T> 结果类型
 */
public interface ResultConsumer<T> {
    void accept(@NonNull SafeEmitter<T> emitter) throws Exception;
}
