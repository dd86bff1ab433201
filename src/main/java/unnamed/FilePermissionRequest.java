/*
 * Hands the given permission list, together with the context passed to the superclass, to
 * PermissionHelper.requestPermissions.
 */
package unnamed;

import android.content.Context;

import java.util.List;

/**
 * 申请权限
 *
 */

public class FilePermissionRequest extends BasePermissionRequest {
    
    public FilePermissionRequest(Context context) {
        super(context);
    }
    
    @Override
    public void requestPermissions(List<String> permissions) {
        PermissionHelper.requestPermissions(context, permissions);
    }
}
