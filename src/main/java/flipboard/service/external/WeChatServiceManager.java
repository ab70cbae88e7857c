/*
 * Base for the WeChat login integrations: auth codes pushed into loginSubject flow through
 * authCodeObservable, where each is exchanged for a token by its own observable.
 */
package flipboard.service.external;

import rx.Observable;
import rx.subjects.PublishSubject;

public abstract class WeChatServiceManager {

    private static final boolean isCnBuild = "flipboard.app".equals("flipboard.cn.internal");
    protected static final String appId = isCnBuild ? "YOUR_CN_WECHAT_APP_ID" : "YOUR_WECHAT_APP_ID";
    protected static final String appSecret = isCnBuild ? "YOUR_CN_WECHAT_APP_SECRET" : "YOUR_WECHAT_APP_SECRET";

    public static Integer authRequestCode = 65536;
    public static Integer shareRequestCode = 131072;
    /**
     * As a PublishSubject, it delivers codes only to subscribers present when they are emitted;
     * codes pushed earlier are lost.
     */
    public static PublishSubject<String> loginSubject = PublishSubject.create();

    static Observable<String> authCodeObservable() {
        return loginSubject.asObservable().flatMap(new WeChatAuthCodeMapper());
    }

    public abstract void startLogin();

    public abstract void logout();

    public abstract boolean isWeChatInstalled();
}
