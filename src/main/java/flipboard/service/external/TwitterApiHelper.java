/*
 * Pairs one TwitterAuthClient, made when the helper is built, with the result listener; both are
 * package-visible so code in this package can reach them.
 */
package flipboard.service.external;

import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Holds the Twitter auth client for one login helper and the listener its login callback reports to.
 */
public class TwitterApiHelper {
    final TwitterAuthClient authClient = new TwitterAuthClient();
    final ExternalServiceLoginResultListener loginListener;

    public TwitterApiHelper(ExternalServiceLoginResultListener loginListener) {
        this.loginListener = loginListener;
    }
}
