package unnamed;

/**
 * 流数据发布者接口
 * 用于表示可以订阅的流数据生产者
 */
public interface Publisher<T> {
    /**
     * Subscribes the given observer to this source.
     *
     * @param s the observer interested in data/events
     */
    void subscribe(Observer<? super T> s);
}
