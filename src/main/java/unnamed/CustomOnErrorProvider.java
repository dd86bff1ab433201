package unnamed;

/**
 * Single-method interface; implementations report whether they supply onError handling.
 */
public interface CustomOnErrorProvider {
    /**
     * 是否提供自定义的 onError 处理
     */
    boolean hasCustomOnError();
}
