package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;

/**
 * The signed-in user's ids: the account id and the network (org) id of the current identity.
 * Both read as null when no one is signed in.
 */
public final class UserPrefs {
    private static final UserPrefs INSTANCE = new UserPrefs();

    private UserPrefs() { }

    public static UserPrefs get(Context context) {
        return INSTANCE;
    }

    public String getUserId() {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        return account == null ? null : String.valueOf(account.getAccount_id());
    }

    public String getOrgId() {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return null;
        }
        return String.valueOf(account.getCurrentIdentity().getNetwork_id());
    }
}
