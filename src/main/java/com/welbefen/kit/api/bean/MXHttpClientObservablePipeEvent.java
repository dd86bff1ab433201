/*
 * Pipe event that subscribes a stored Observable when execute() runs, after moving delivery onto
 * the Scheduler taken from the request builder. Each constructor sets either an Observer or a
 * ValueConsumer, leaving the other null.
 */
package com.welbefen.kit.api.bean;

import android.content.Context;

import unnamed.ValueConsumer;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import unnamed.RequestBuilder2;
import io.reactivex.Observable;

public class MXHttpClientObservablePipeEvent extends MXBasePipeEvent {

    private RequestBuilder2 hrp;
    private Observer<Object> observer;
    private Observable<Object> httpClientObservable;
    private Context context;
    private ValueConsumer<Object> consumer;

    public MXHttpClientObservablePipeEvent(Context context, RequestBuilder2 hrp, Observable<Object> httpClientObservable, Observer<Object> observer) {
        this.context = context;
        this.hrp = hrp;
        this.httpClientObservable = httpClientObservable;
        this.observer = observer;
    }

    public MXHttpClientObservablePipeEvent(Context context, RequestBuilder2 hrp, Observable<Object> httpClientObservable, ValueConsumer<Object> consumer) {
        this.context = context;
        this.hrp = hrp;
        this.httpClientObservable = httpClientObservable;
        this.consumer = consumer;
    }

    @Override
    public void execute() {
        if (httpClientObservable != null) {
            // The builder must be non-null here, since C() is called on it whenever an Observable
            // is present.
            Scheduler progressInfo = hrp.C();
            // The field is replaced with the observeOn result, so a second execute adds another
            // observeOn on top and subscribes again.
            httpClientObservable = httpClientObservable.observeOn(progressInfo);
            // The consumer is used first, then the observer; with neither, subscribe() runs the
            // stream with no one receiving its items.
            if (consumer != null) {
                httpClientObservable.subscribe(consumer);
            } else if (observer != null) {
                httpClientObservable.subscribe(observer);
            } else {
                httpClientObservable.subscribe();
            }
        }
    }
}
