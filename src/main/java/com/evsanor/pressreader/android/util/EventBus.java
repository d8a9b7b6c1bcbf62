package com.evsanor.pressreader.android.util;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The app's event bus: events are posted to the subject and heard by type.
 */
public final class EventBus {

    public static final EventBus instance = new EventBus();

    public final Subject<Object> subject = PublishSubject.create().toSerialized();

    public <T> Observable<T> observe(Class<T> type) {
        return subject.ofType(type);
    }
}
