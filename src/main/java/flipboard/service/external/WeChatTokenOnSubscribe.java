/*
 * Runs the WeChat token exchange when its observable is subscribed, sending the app id, app secret
 * and auth code through Flap with the current user.
 */
package flipboard.service.external;

import flipboard.service.Flap;
import flipboard.service.FlipboardManager;

import rx.Observable;
import rx.Subscriber;

class WeChatTokenOnSubscribe implements Observable.OnSubscribe {
    final WeChatAuthCodeMapper mapper;
    final String code;

    WeChatTokenOnSubscribe(WeChatAuthCodeMapper mapper, String code) {
        this.mapper = mapper;
        this.code = code;
    }

    @Override
    public void call(Object o) {
        Subscriber subscriber = (Subscriber) o;
        Flap flap = FlipboardManager.flap;
        String appId = WeChatServiceManager.appId;
        String appSecret = WeChatServiceManager.appSecret;
        String code = this.code;
        // Each subscription issues its own request, and the result reaches the subscriber through
        // WeChatAccessTokenObserver.
        flap.new WeChatAccessTokenRequest(flap.manager.user).request(
                appId, appSecret, code, new WeChatAccessTokenObserver(this, subscriber));
    }
}
