package unnamed;

import io.reactivex.Observable;
/**
 * 数据转换器接口定义
 *
 */
public interface Transformer<T, R> {
    /**
     * 转换操作实践
     */
    @NonNull2
    R transform(@NonNull2 Observable<T> upstream);
}
