/*
 * Receives an external login's outcome: an error message, or service name, token and extra value.
 */
package flipboard.service.external;

public interface ExternalServiceLoginResultListener {
    void onLoginError(String message);

    void onLoginSuccess(String service, String token, String extra);
}
