package unnamed;

import android.content.Context;

import com.welbefen.client.core.ServiceError;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Result callback of the client's service requests. success goes to onSuccess and then onResult;
 * failure goes to onFailure. A callback made with copyFrom forwards to its source.
 */
public class ActivityCallbackBase {
    protected Context context;
    protected ActivityCallbackBase source;

    public ActivityCallbackBase() {
    }

    public ActivityCallbackBase(Context context) {
        this.context = context;
    }

    public void copyFrom(ActivityCallbackBase other) {
        this.source = other;
        if (other != null && context == null) {
            context = other.context;
        }
    }

    public Context getContext() {
        return context;
    }

    public void success(Object result) {
        onSuccess(result);
        if (source != null) {
            source.success(result);
        }
    }

    public void failure(ServiceError error) {
        onFailure(error);
        if (source != null) {
            source.failure(error);
        }
    }

    public void onSuccess(Object result) {
        onResult(result);
    }

    public void onResult(Object result) {
    }

    public void onFailure(ServiceError error) {
        if (error != null) {
            MXLog.log("mx_app_warning", "[ActivityCallbackBase] failure {} {}", error.getErrors(), error.getMessage());
        }
    }
}
