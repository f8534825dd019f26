package com.zenlera.common.rxbus;

import android.util.Pair;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

/**
 * Event bus: each event is a code with an object, which may be null.
 */
public class RxBus {
    private static final RxBus instance = new RxBus();
    private final Subject<Pair<Integer, Object>> bus = PublishSubject.<Pair<Integer, Object>>create().toSerialized();

    public static RxBus getInstance() {
        return instance;
    }

    public void send(int code, Object obj) {
        bus.onNext(new Pair<>(code, obj));
    }

    /**
     * Receives the object of each event sent with code, on the sending thread.
     */
    public Disposable subscribe(int code, Consumer<Object> onEvent) {
        return bus.filter(event -> event.first == code).subscribe(event -> onEvent.accept(event.second));
    }
}
