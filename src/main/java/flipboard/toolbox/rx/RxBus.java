/*
 * Publishes events through a serialized PublishSubject, so posts from several threads reach
 * subscribers one at a time. It exposes the raw stream, a buffered one and a filter by the state
 * of Event values. A subscriber sees only events posted after it subscribed.
 */
package flipboard.toolbox.rx;

import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * An event bus: posted events go to everyone subscribed at that moment. E is the event type, M
 * the type of the state an {@link Event} carries.
 */
public class RxBus<E, M> {
    /**
     * SerializedSubject makes concurrent onNext calls allowed; a bare PublishSubject expects them
     * one after another.
     */
    private final Subject<E, E> subject = new SerializedSubject<>(PublishSubject.<E>create());
    public final Observable<E> observable = subject.asObservable();

    public void post(E event) {
        subject.onNext(event);
    }

    /** The events, each subscriber buffering those it has not taken yet (e.g. behind observeOn). */
    public Observable<E> events() {
        return observable.onBackpressureBuffer();
    }

    /** Only the events whose state is one of the given types. */
    @SafeVarargs
    public final Observable<E> ofTypes(M... types) {
        final List<M> wanted = Arrays.asList(types);
        return observable.filter(new Func1<E, Boolean>() {
            @Override
            public Boolean call(E e) {
                // Events that don't implement Event are always filtered out, and an empty types
                // list lets nothing through.
                return e instanceof Event && wanted.contains(((Event) e).getState());
            }
        });
    }

    public interface Event {
        Enum getState();
    }
}
