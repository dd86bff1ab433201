/*
 * An RxJava Consumer under this name, usable wherever RxJava expects one.
 */
package unnamed;

/**
 * Takes one value.
 */
public interface ValueConsumer<T> extends io.reactivex.functions.Consumer<T> {
    @Override
    void accept(T t) throws Exception;
}
