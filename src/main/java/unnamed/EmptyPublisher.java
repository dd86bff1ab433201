/*
 * A Flowable that completes each subscriber immediately without emitting. Because it is a
 * ScalarCallable whose call returns null, RxJava fusion treats it as empty. The private
 * constructor leaves EMPTY as the only instance.
 */
package unnamed;

import io.reactivex.internal.fuseable.ScalarCallable;

import io.reactivex.Flowable;

import org.reactivestreams.Subscriber;

import io.reactivex.internal.subscriptions.EmptySubscription;

/**
 * 空 Publisher，提供 EMPTY 常量
 */
public final class EmptyPublisher extends Flowable<Object> implements ScalarCallable<Object> {

    public static final Flowable<Object> EMPTY = new EmptyPublisher();

    @Override
    public void subscribeActual(Subscriber<? super Object> s) {
        EmptySubscription.complete(s);
    }

    private EmptyPublisher() {}

    @Override
    public Object call() {
        return null;
    }
}
