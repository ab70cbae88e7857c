package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/** A signed-in account as the server reports it (login, account creation, service login, profile update). */
public class UserInfo {
    public String uid, name, email, avatarUrl;
    /** True when the sign-in found an account that already existed. */
    public boolean existingUser;
    /** Ids of the items the account hid. */
    public List<String> hiddenItemIds = new ArrayList<>();
}
