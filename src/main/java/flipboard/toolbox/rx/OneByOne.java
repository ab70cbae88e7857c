/*
 * A flatMap function that emits each element of a list in order and then completes. A null list
 * gives an empty stream, not an error.
 */
package flipboard.toolbox.rx;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Turns one emitted list into its elements, one by one (for flatMap).
 */
public class OneByOne<T> implements Func1<List<T>, Observable<T>> {
    @Override
    public Observable<T> call(List<T> list) {
        return list == null ? Observable.<T>empty() : Observable.from(list);
    }
}
