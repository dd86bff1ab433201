package unnamed;

import android.content.Context;

import com.welbefen.kit.MXKit;

/**
 * After a name-and-password login completes, syncs the conversations and their messages from the
 * last seen point.
 */
public class LoginSyncHelper {

    public void sync(Context context) {
        MXKit.getInstance().refreshConversations(context, null, false);
    }
}
