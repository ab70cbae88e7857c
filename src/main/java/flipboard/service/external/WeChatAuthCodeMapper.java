/*
 * Maps each WeChat auth code to a new observable that, once subscribed, exchanges that code for a
 * token.
 */
package flipboard.service.external;

import rx.Observable;
import rx.functions.Func1;

final class WeChatAuthCodeMapper implements Func1 {
    @Override
    public final Object call(Object o) {
        String code = (String) o;
        return Observable.create(new WeChatTokenOnSubscribe(this, code));
    }
}
