/*
 * Static pass-throughs to RxJava's ObjectHelper for null checks and long comparison, and to
 * RxBinding's main-thread check. The alias methods run the same checks under other names.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.internal.functions.ObjectHelper;

/**
 * Null, order and thread checks shared by the reactive helpers.
 */
public final class Preconditions {

    private Preconditions() {
    }

    public static <T> T requireNonNull(T value, String message) {
        return ObjectHelper.requireNonNull(value, message);
    }

    public static <T> T checkNotNull(T value, String message) {
        return requireNonNull(value, message);
    }

    public static int compare(long v1, long v2) {
        return ObjectHelper.compare(v1, v2);
    }

    public static boolean checkMainThread(Observer<?> observer) {
        // RxBinding's check returns false when called off the main thread, after handing the
        // observer an error, so a caller should stop setting up the binding when this is false.
        return com.jakewharton.rxbinding2.internal.Preconditions.checkMainThread(observer);
    }

    public static boolean checkObserver(Observer<?> observer) {
        return checkMainThread(observer);
    }
}
