/*
 * Ends the WeChat login chain by reporting each token to the login listener under the name
 * "wechat", or an error with a null argument.
 */
package flipboard.service.external;

import flipboard.toolbox.rx.SubscriberAdapter;

class WeChatLoginSubscriber extends SubscriberAdapter {
    final WeChatServiceManager manager;
    final ExternalServiceLoginResultListener loginListener;

    WeChatLoginSubscriber(WeChatServiceManager manager, ExternalServiceLoginResultListener loginListener) {
        this.manager = manager;
        this.loginListener = loginListener;
    }

    @Override
    public void onNext(Object o) {
        String token = (String) o;
        loginListener.onLoginSuccess("wechat", token, null);
    }

    @Override
    public void onError(Throwable e) {
        // The Throwable is ignored; only the fact of failure is reported.
        loginListener.onLoginError(null);
    }
}
