/* Stand-in for com.special.AndroidSmartUpdates (not served): the incremental (patch) upgrade cannot be applied here, so patching reports failure (null). */
package com.special.AndroidSmartUpdates.helper;

import android.content.Context;

public class PatchHelper {

    public PatchHelper(Context context) {
    }

    /**
     * Applies the patch at patchPath to oldApkPath, writing newApkPath. Returns the new file's
     * path, or null when no patch was applied (always, in this stand-in).
     */
    public String a(String patchPath, String newApkPath, String oldApkPath) {
        return null;
    }
}
