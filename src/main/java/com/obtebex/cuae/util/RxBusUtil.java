package com.obtebex.cuae.util;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's one event bus: what is sent reaches every current subscriber of toObservable().
 */
@Singleton
public class RxBusUtil {
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    @Inject
    public RxBusUtil() {
    }

    public void send(Object event) {
        bus.onNext(event);
    }

    public Observable<Object> toObservable() {
        return bus;
    }
}
