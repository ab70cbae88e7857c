/*
 * Builds Transformers that end a stream at a lifecycle point. Each bindTo wraps a listener in an
 * Observable that emits when the view is detached or the activity is destroyed. takeUntil then
 * completes the source on that first emission. A listener is registered only when the transformed
 * stream is subscribed, and removed when the end stream is unsubscribed. Each subscription gets
 * its own listener.
 */
package flipboard.toolbox.rx;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Ties a stream to a lifetime: it ends (and unsubscribes upstream) when the view is detached from
 * its window, or when the activity is destroyed.
 */
public class BindTransformer {

    public static <T> Observable.Transformer<T, T> bindTo(final View view) {
        // Created lazily: nothing is added to the view until the transformed stream is subscribed.
        final Observable<Object> detached = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(final Subscriber<? super Object> subscriber) {
                final View.OnAttachStateChangeListener listener = new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // Only detachment counts; attaching again emits nothing. A view already
                        // detached at subscription time emits only after it is attached and
                        // detached again.
                        subscriber.onNext(v);
                    }
                };
                view.addOnAttachStateChangeListener(listener);
                // Removing the listener on unsubscribe stops the view from keeping a reference to
                // the subscriber after the stream ends.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        view.removeOnAttachStateChangeListener(listener);
                    }
                }));
            }
        });
        return takeUntil(detached);
    }

    public static <T> Observable.Transformer<T, T> bindTo(final Activity activity) {
        final Observable<Object> destroyed = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(final Subscriber<? super Object> subscriber) {
                final Application app = activity.getApplication();
                // Lifecycle callbacks are registered for the whole application, so every
                // activity's events arrive here.
                final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
                    public void onActivityCreated(Activity a, Bundle b) {
                    }

                    public void onActivityStarted(Activity a) {
                    }

                    public void onActivityResumed(Activity a) {
                    }

                    public void onActivityPaused(Activity a) {
                    }

                    public void onActivityStopped(Activity a) {
                    }

                    public void onActivitySaveInstanceState(Activity a, Bundle b) {
                    }

                    public void onActivityDestroyed(Activity a) {
                        // Compared by identity, since other activities' destruction is reported
                        // too.
                        if (a == activity) {
                            subscriber.onNext(a);
                        }
                    }
                };
                app.registerActivityLifecycleCallbacks(callbacks);
                // Without unregistering, the application would keep the callbacks and, through
                // them, the activity and the subscriber.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        app.unregisterActivityLifecycleCallbacks(callbacks);
                    }
                }));
            }
        });
        return takeUntil(destroyed);
    }

    /** The source, until the given stream emits. */
    private static <T> Observable.Transformer<T, T> takeUntil(final Observable<Object> end) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> source) {
                // takeUntil completes on the end stream's first item and unsubscribes from both
                // streams.
                return source.takeUntil(end);
            }
        };
    }
}
