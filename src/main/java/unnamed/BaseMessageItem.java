package unnamed;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;

/**
 * Base of the view holders of the messages the current user sent: they show the user's own avatar
 * and ornament, and a tap on the failed mark asks the conversation screen to resend (code 8).
 */
public abstract class BaseMessageItem extends ConversationMessageItemBase {

    protected String mAvatarUrl;
    protected String mAvatarOrnamentUrl;

    public BaseMessageItem() {
        reLoadAvatarUrl();
    }

    /**
     * Reads the current identity's avatar and ornament again, after the user changed them.
     */
    public void reLoadAvatarUrl() {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null) {
            mAvatarUrl = account.getCurrentIdentity().getAvatar_url();
            mAvatarOrnamentUrl = account.getCurrentIdentity().getOrnament_url();
        }
    }

    /**
     * The row position travels as a string, as the screen reads it back from the list.
     */
    protected void handleResendEvent(int position) {
        if (viewEventHandler != null) {
            viewEventHandler.sendMessage(viewEventHandler.obtainMessage(8, String.valueOf(position)));
        }
    }
}
