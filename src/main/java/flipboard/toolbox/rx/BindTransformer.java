package flipboard.toolbox.rx;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import rx.Observable;
import rx.subscriptions.Subscriptions;

/**
 * Ties a stream to a lifetime: it ends (and unsubscribes upstream) when the view is detached from
 * its window, or when the activity is destroyed.
 */
public class BindTransformer {

    public static <T> Observable.Transformer<T, T> bindTo(final View view) {
        final Observable<Object> detached = Observable.create(subscriber -> {
            final View.OnAttachStateChangeListener listener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    subscriber.onNext(v);
                }
            };
            view.addOnAttachStateChangeListener(listener);
            subscriber.add(Subscriptions.create(() -> view.removeOnAttachStateChangeListener(listener)));
        });
        return source -> source.takeUntil(detached);
    }

    public static <T> Observable.Transformer<T, T> bindTo(final Activity activity) {
        final Observable<Object> destroyed = Observable.create(subscriber -> {
            final Application app = activity.getApplication();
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
                    if (a == activity) {
                        subscriber.onNext(a);
                    }
                }
            };
            app.registerActivityLifecycleCallbacks(callbacks);
            subscriber.add(Subscriptions.create(() -> app.unregisterActivityLifecycleCallbacks(callbacks)));
        });
        return source -> source.takeUntil(destroyed);
    }
}
