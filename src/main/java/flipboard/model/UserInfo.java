/*
 * A Gson-filled account answer. FlapClient compares its uid with the signed-in user and copies its
 * name, email and avatar into an Account.
 */
package flipboard.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A signed-in account as the server reports it (login, account creation, service login, profile update). */
public class UserInfo {
    public String uid, name, email, avatarUrl;
    /** True when the sign-in found an account that already existed. */
    public boolean existingUser;
    /** The account's experiments, by experiment id: {"group": ..., "client_test": ...} (see Experiments). */
    public Map<String, Object> experiments;
    /** Ids of the items the account hid. */
    public List<String> hiddenItemIds = new ArrayList<>();
}
