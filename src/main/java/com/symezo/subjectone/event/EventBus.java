/*
 * Gives the app one shared bus: post pushes any object into a serialized PublishSubject, and
 * ofType hands out a stream filtered by class.
 */
package com.symezo.subjectone.event;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/** App-wide event bus; events reach subscribers on the posting thread. */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();
    /**
     * toSerialized lets several threads post at once without breaking the order of calls, and as a
     * PublishSubject it only delivers events posted after a subscriber joins.
     */
    private final Subject<Object> subject = PublishSubject.create().toSerialized();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        subject.onNext(event);
    }

    public <T> Observable<T> ofType(Class<T> type) {
        return subject.ofType(type);
    }
}
