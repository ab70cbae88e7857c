/*
 * Lets a caller pass an rx.Observer that ignores whatever it does not override; errors are dropped
 * unless onError is overridden.
 */
package flipboard.toolbox.rx;

/**
 * An rx Observer with empty callbacks; subclasses override only what they need.
 */
public class ObserverAdapter<T> implements rx.Observer<T> {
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
