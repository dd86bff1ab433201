/*
 * Finishes a rename once the server accepts it. It updates the row's name view, rewrites the local
 * store row for the entry's fid from the server's JSON reply, and asks the shared callback to
 * refresh.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.pan.db.PanStoreContract;

class RenameCallBack extends WBViewCallBack {
    final RenameClickListener listener;

    RenameCallBack(RenameClickListener listener, Context context) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void failure(MXError error) {
        super.failure(error);
    }

    @Override
    public void success(Object obj) {
        super.success(obj);
        // The name view gets the text read from the same EditText that RenameClickListener used.
        this.listener.nameView.setText(this.listener.editText.getText().toString());
        ContentResolver resolver = this.context.getContentResolver();
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        // The row is selected by fid equal to the entry's getCreateTime value, and the reply must
        // be a JSONObject for the cast to succeed.
        resolver.update(PanStoreContract.PanStoreColumns.getContentUri(this.context), CloudFileInfo.toContentValues((JSONObject) obj, account), "fid=" + PanFileListAdapter.itemsOf(this.listener.adapter).get(this.listener.position).getCreateTime(), null);
        CallbackManager.Callback2 callBack = CallbackManager.getInstance().getCallback();
        if (callBack != null) {
            callBack.onUpdate();
        }
    }
}
