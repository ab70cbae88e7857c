/*
 * Builds and submits first-launch analytics events for the sign-in and account-creation screens.
 * Each public method starts from the shared event helper, which fixes the category and tags the
 * screen type and first-launch flag. It then adds its own fields and submits at once, keeping no
 * state between calls.
 */
package flipboard.util;

import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent.CommonEventData;
import flipboard.toolbox.usage.UsageEvent.EventAction;
import flipboard.toolbox.usage.UsageEvent.EventCategory;

/** Analytics of the sign-in screens, recorded as {@link UsageEvent}s. */
public class FirstLaunchHelper {

    /** The sign-in (loginOnly) or account creation screen was shown. */
    public static void onLoginStarted(boolean inFirstLaunch, boolean loginOnly, String navFrom) {
        event(EventAction.enter, inFirstLaunch, loginOnly).set(CommonEventData.nav_from, navFrom).submit();
    }

    /** The screen was left: result 1 after signing in with method, 0 when abandoned. */
    public static void onLoginFinished(boolean inFirstLaunch, boolean loginOnly, String navFrom, AccountHelper.SignInMethod method,
                                       boolean existingAccount, AccountHelper.UserCredential credential, int result) {
        // A null method is recorded as a null value rather than throwing, and result goes into the
        // success field unchanged.
        event(EventAction.exit, inFirstLaunch, loginOnly).set(CommonEventData.nav_from, navFrom)
                .set(CommonEventData.method, method != null ? method.name() : null)
                .set(CommonEventData.existing_account, existingAccount).set(CommonEventData.success, result).submit();
    }

    public static void onSignInMethodSelected(boolean loginOnly, AccountHelper.SignInMethod method) {
        // method must be non-null here because name() is called directly, and taps always record
        // the first-launch flag as false.
        event(EventAction.tap, false, loginOnly).set(CommonEventData.method, method.name()).submit();
    }

    private static UsageEvent event(EventAction action, boolean inFirstLaunch, boolean loginOnly) {
        // loginOnly true gives type sign_in and false gives create_account.
        return UsageEvent.create(action, EventCategory.firstlaunch).set(CommonEventData.type, loginOnly ? "sign_in" : "create_account")
                .set(CommonEventData.in_first_launch, inFirstLaunch);
    }
}
