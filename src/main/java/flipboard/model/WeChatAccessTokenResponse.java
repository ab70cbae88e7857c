/*
 * The field names stay in snake_case because Gson maps JSON keys onto field names as they are
 * written.
 */
package flipboard.model;

/** The token answer of WeChat's OAuth endpoint (snake_case as that endpoint sends it). */
public class WeChatAccessTokenResponse {
    public String access_token;
    public String refresh_token;
    public String openid;
}
