package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.common.util.WBSysUtils;

/**
 * The authority of the app's file provider, the one its content URIs for local files carry.
 */
public final class AuthorityHelper {

    private AuthorityHelper() {
    }

    public static String getProviderAuthority(Context context) {
        return WBSysUtils.getFileProviderAuthority(context);
    }
}
