package unnamed;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;

/**
 * Receives the result of a call made for a screen: success with the result, or failure with the
 * error. It keeps the screen's context and, for calls that show a progress dialog while they run,
 * that dialog's title and message.
 */
public abstract class ResultCallback {

    protected Context mContext;
    protected boolean isToggleLoading;
    protected String loadingTitle;
    protected String loadingMessage;

    public ResultCallback() {
    }

    public ResultCallback(Context context) {
        this.mContext = context;
    }

    public ResultCallback(Context context, boolean isToggleLoading, String loadingTitle, String loadingMessage) {
        this.mContext = context;
        this.isToggleLoading = isToggleLoading;
        this.loadingTitle = loadingTitle;
        this.loadingMessage = loadingMessage;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract void success(Object response);

    public abstract void failure(MXError error);
}
