package flipboard.model;

/** A signed-in account as the server reports it (login, account creation, service login, profile update). */
public class UserInfo {
    public String uid, name, email, avatarUrl;
    /** True when the sign-in found an account that already existed. */
    public boolean existingUser;
}
