/*
 * Runnable that, when run, joins the stored user IDs with StringUtils2.joinWithComma and passes
 * the result and context to ChatController's shared instance to request user info.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.ui.chat.internal.ChatController;

import java.util.List;

public class UserInfoRequestTask implements Runnable{

    private List<String> userIds;
    private Context context;

    public UserInfoRequestTask(Context context, List<String> userIds) {
        super();
        this.userIds = userIds;
        this.context = context;
    }

    public void run() {
        ChatController.getInstance().requestUserInfo(context, StringUtils2.joinWithComma(userIds));
    }
}
