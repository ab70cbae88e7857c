/*
 * Adapts the Flap access-token request result to an Rx subscriber, so the observable emits one
 * formatted token and completes, or fails.
 */
package flipboard.service.external;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.WeChatAccessTokenResponse;
import flipboard.service.Flap;

import rx.Subscriber;

class WeChatAccessTokenObserver implements Flap.TypedResultObserver {
    final WeChatTokenOnSubscribe tokenSubscribe;
    final Subscriber subscriber;

    WeChatAccessTokenObserver(WeChatTokenOnSubscribe tokenSubscribe, Subscriber subscriber) {
        this.tokenSubscribe = tokenSubscribe;
        this.subscriber = subscriber;
    }

    @Override
    public final void onSuccess(Object o) {
        WeChatAccessTokenResponse response = (WeChatAccessTokenResponse) o;
        // The format resource gets the access token, refresh token and open id, in that order.
        String token = String.format(FlipboardApplication.instance.getString(R.string.connect_token_wechat_format), response.access_token, response.refresh_token, response.openid);
        subscriber.onNext(token);
        subscriber.onCompleted();
    }

    @Override
    public final void onFailure(String message) {
        // The failure message is not passed on to the subscriber.
        subscriber.onError(null);
    }
}
