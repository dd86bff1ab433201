package unnamed;

/**
 * Observer2 that redeclares onSubscribe.
 *
 * @param <T> the value type
 */
public interface SubscribingObserver<T> extends Observer2<T> {

    /**
     * Redeclared from Observer2 to carry the if2 annotation on the parameter.
     */
    @Override
    void onSubscribe(@if2 qq3 subscription);
}
