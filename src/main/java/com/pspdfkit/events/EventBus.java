package com.pspdfkit.events;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Used to broadcast {@link com.pspdfkit.events.Events.Event} to any subscriber
 */
public class EventBus {

    /**
     * Subject used as event bus
     */
    private final Subject<Events.Event, Events.Event> subject;

    public EventBus() {
        // The serialized wrapper lets post be called from several threads. PublishSubject only
        // delivers events posted after a subscriber attached.
        subject = new SerializedSubject<>(PublishSubject.create());
    }

    /**
     * Post an event to the bus
     *
     * @param event event to post
     */
    public void post(Events.Event event) {
        subject.onNext(event);
    }

    public Observable<Events.Event> events() {
        // Returns the subject without backpressure buffering. A slow subscriber may fail when
        // events arrive faster than it requests them.
        return subject;
    }

    public Observable<Events.Event> eventsMainThread() {
        // The buffer absorbs events while the main thread is busy, so observeOn does not fail on
        // backpressure.
        return subject.onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * @return Observable emitting only the events of the given type
     */
    public <T extends Events.Event> Observable<T> eventsWithType(final Class<T> eventType) {
        return subject
                .filter(new Func1<Events.Event, Boolean>() {
                    @Override
                    public Boolean call(Events.Event event) {
                        // isInstance also matches subclasses of the requested type.
                        return eventType.isInstance(event);
                    }
                })
                .cast(eventType)
                .onBackpressureBuffer();
    }

    /**
     * @return Observable emitting only the events of the given type, observed on the main thread
     */
    public <T extends Events.Event> Observable<T> eventsWithTypeMainThread(final Class<T> eventType) {
        return subject
                .filter(new Func1<Events.Event, Boolean>() {
                    @Override
                    public Boolean call(Events.Event event) {
                        return eventType.isInstance(event);
                    }
                })
                .cast(eventType)
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * onCompleted terminates all subscribers
     */
    public void clearSubscriptions() {
        // After completion the bus is terminated. Later posts reach no one, and new subscribers
        // only receive completion.
        subject.onCompleted();
    }
}
