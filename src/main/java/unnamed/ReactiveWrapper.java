/*
 * Adapts an Observable into a Flowable. Each subscriber gets an ObserverSubscriber that subscribes
 * to the Observable, acts as the subscriber's Subscription and forwards every signal unchanged.
 * Requests are ignored, so items arrive as fast as the Observable emits them, and cancel disposes
 * the upstream.
 */
package unnamed;

import org.reactivestreams.Subscriber;
import io.reactivex.Observer;
import io.reactivex.Observable;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import org.reactivestreams.Subscription;

public final class ReactiveWrapper<T> extends Flowable<T> {

  private final Observable<T> source;

  public ReactiveWrapper(Observable<T> source) {
    this.source = source;
  }

  @Override
  protected void subscribeActual(final Subscriber<? super T> subscriber) {
    source.subscribe(new ObserverSubscriber<>(subscriber));
  }

  static class ObserverSubscriber<T> implements Observer<T>, Subscription {

    private final Subscriber<? super T> downstream;

    private Disposable disposable;

    ObserverSubscriber(Subscriber<? super T> downstream) {
      this.downstream = downstream;
    }

    @Override public void request(long n) {
      // right now we aren't controlling the amount of emissions, so we don't do anything here
    }

    @Override public void cancel() {
      // Disposes the upstream Observable, which is only set once onSubscribe has run.
      disposable.dispose();
    }

    @Override
    public void onComplete() {
      downstream.onComplete();
    }

    @Override
    public void onError(Throwable e) {
      downstream.onError(e);
    }

    @Override
    public void onNext(T t) {
      downstream.onNext(t);
    }

    @Override
    public void onSubscribe(Disposable d) {
      // Stored before handing this Subscription downstream, so a cancel from inside the
      // subscriber's onSubscribe reaches the upstream.
      this.disposable = d;
      downstream.onSubscribe(this);
    }
  }
}
