/*
 * A Subscriber whose callbacks do nothing. Unlike ObserverAdapter, it is also a Subscription, so
 * it can be unsubscribed and can hold other subscriptions.
 */
package flipboard.toolbox.rx;

import rx.Subscriber;

/**
 * An rx Subscriber with empty callbacks; subclasses override only what they need.
 */
public class SubscriberAdapter<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(T t) {
    }
}
