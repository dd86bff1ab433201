/*
 * DOM action that queues itself as a render action and reports domModule success while its context
 * is alive; in the render phase it tells the instance that rendering finished.
 */
package unnamed;

import com.taobao.weex.common.WXErrorCode;

final class DomModuleCallback2 implements ActionHandler, ActionListener {
    @Override
    public void executeDom(ActionContext actionContext) {
        // A destroyed context gets neither the render action nor the status report.
        if (!actionContext.isDestory()) {
            actionContext.postRenderAction(this);
            WeexInstance instance = actionContext.getInstance();
            if (instance != null) {
                instance.reportStatus("domModule", WXErrorCode.WX_SUCCESS);
            }
        }
    }

    @Override
    public void executeRender(ActionEvent actionEvent) {
        actionEvent.getInstance().notifyRenderFinished();
    }
}
