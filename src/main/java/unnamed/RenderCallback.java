/*
 * Callbacks for a WeexInstance reporting view creation, render and refresh success with the
 * resulting size, and errors with a code and message.
 */
package unnamed;

import android.view.View;

public interface RenderCallback {
    void onViewCreated(WeexInstance weexInstance, View view);
    void onRenderSuccess(WeexInstance weexInstance, int width, int height);
    void onRefreshSuccess(WeexInstance weexInstance, int width, int height);
    void onException(WeexInstance weexInstance, String errCode, String msg);
}
