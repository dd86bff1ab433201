package unnamed;

import android.content.Context;

import java.util.List;

/**
 * Asks for a list of runtime permissions on behalf of a context; each kind of request says how.
 */
public abstract class BasePermissionRequest {
    protected final Context context;

    public BasePermissionRequest(Context context) {
        this.context = context;
    }

    public abstract void requestPermissions(List<String> permissions);
}
