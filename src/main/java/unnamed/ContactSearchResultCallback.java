/*
 * Connects repository callbacks to the handler. A failure posts a null result at once. A success
 * hands the response to a ContactSearchConvertRunnable on the global thread pool, so the
 * conversion runs off the calling thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;

class ContactSearchResultCallback extends ContactSearchCallBack {
    final ContactSearchHandler handler;
    ContactSearchResultCallback(ContactSearchHandler handler_, Context context, String keyword) {
        super(context, keyword);
        handler = handler_;
    }
    @Override
    public void failure(MXError error) {
        super.failure(error);
        // The same code 100 as a success is used, so the UI sees a failure as an empty result. A
        // context that is not an Activity throws on this cast.
        handler.postMessageToUi((Activity)context, null, 100);
    }
    @Override
    public void success(Object response) {
        super.success(response);
        ThreadPoolManager.getGlobalThreadPool().execute(new ContactSearchConvertRunnable(this, response));
    }
}
