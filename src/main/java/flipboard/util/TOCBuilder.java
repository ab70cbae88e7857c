package flipboard.util;

/** What the sign-in step tells the first-launch contents (TOC) setup that follows it. */
public class TOCBuilder {
    /** The user signed in to an account that already existed. */
    public static boolean loggedIntoExistingAccount;
    /** The name of the {@link AccountHelper.SignInMethod} used. */
    public static String signInMethod;
}
