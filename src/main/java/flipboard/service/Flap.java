/*
 * Holds the manager for requests to outside servers and defines the success and failure callback
 * they report through. The WeChat token request reports failure at once, without contacting
 * anything.
 */
package flipboard.service;

/** Requests to servers other than the app's own (FlapClient talks to that one). */
public class Flap {
    public FlipboardManager manager;

    public Flap(FlipboardManager manager) {
        this.manager = manager;
    }

    /** The answer of a request: a typed result or a failure message. */
    public interface TypedResultObserver<T> {
        void onSuccess(T result);

        void onFailure(String message);
    }

    /** Trades a WeChat sign-in code for WeChat's access token, for the given user. */
    public class WeChatAccessTokenRequest {
        public WeChatAccessTokenRequest(User user) {
        }

        /**
         * A plain stand-in: WeChat's token endpoint is an outside server that the app never
         * reaches here (WeChat sign-in is never offered), so this always reports a failure.
         */
        public void request(String appId, String appSecret, String code, TypedResultObserver observer) {
            // The observer is raw-typed and is called synchronously, so the failure arrives before
            // request returns.
            observer.onFailure("WeChat is not available");
        }
    }
}
