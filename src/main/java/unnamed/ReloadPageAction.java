/*
 * Asks the current Weex instance to reload its page on the DOM side and does nothing on the render
 * side. A context reporting isDestory() is ignored, and a missing instance is only logged.
 */
package unnamed;

import android.util.Log;

final class ReloadPageAction implements ActionHandler, ActionListener {

    private final String TAG = "ReloadPageAction";

    private String pageUrl;

    ReloadPageAction(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    @Override
    public void executeDom(ActionContext actionContext) {
        if (actionContext.isDestory()) {
            return;
        }
        WeexInstance weexInstance = actionContext.getInstance();
        if (weexInstance != null) {
            weexInstance.reloadPage();
        } else {
            Log.e(TAG, "ReloadPageAction executeDom reloadPage instance is null");
        }
    }

    @Override
    public void executeRender(ActionEvent actionEvent) {

    }
}
