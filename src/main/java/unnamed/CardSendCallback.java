/*
 * Result callback for forwarding a card message from ChatFileAdapter. After the base handling, a
 * failure shows the error text as a short toast. A success shows the completion toast, broadcasts
 * the message refresh action under the app signature permission, marks ChatSettings dirty and
 * finishes the host when it is an Activity, the same steps SendResultCallback takes.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

class CardSendCallback extends WBViewCallBack {
    private final ChatFileAdapter mAdapter;

    CardSendCallback(ChatFileAdapter adapter, Context context) {
        super(context);
        this.mAdapter = adapter;
    }

    @Override
    public void failure(MXError error) {
        super.failure(error);
        WBSysUtils.shortToast(mContext, error.getMessage());
    }

    @Override
    public void success(Object object) {
        super.success(object);
        WBSysUtils.toast(context, context.getString(R.string.mx_message_create_complete_toast_text),
                Toast.LENGTH_SHORT);
        Intent intent = new Intent("com.welbefen.action.message.refresh");
        mContext.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
        ChatSettings.getInstance().markDirty();
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }
}
