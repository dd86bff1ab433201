package unnamed;

import io.reactivex.Observer;

/**
 * Argument and thread checks of the view observables: a null argument throws, and a subscription
 * made off the main thread is refused (the observer gets an error, the method gives false).
 */
public final class ObserverValidator {

    private ObserverValidator() {
    }

    public static void checkNotNull(Object value, String message) {
        com.jakewharton.rxbinding2.internal.Preconditions.checkNotNull(value, message);
    }

    public static void requireNonNull(Object value, String message) {
        checkNotNull(value, message);
    }

    public static boolean validate(Observer<?> observer) {
        return com.jakewharton.rxbinding2.internal.Preconditions.checkMainThread(observer);
    }

    public static boolean check(Observer<?> observer) {
        return validate(observer);
    }

    public static boolean checkObserver(Observer<?> observer) {
        return validate(observer);
    }

    public static boolean isObserverValid(Observer<?> observer) {
        return validate(observer);
    }

    public static boolean isValidObserver(Observer<?> observer) {
        return validate(observer);
    }
}
