/*
 * Abstract layout step that, on a context not yet destroyed, records the root node's layout size,
 * queues itself as a render action and reports DOM success to the instance when there is one.
 */
package unnamed;

import com.taobao.weex.common.WXErrorCode;
import com.taobao.weex.dom.flex.CSSNode;

abstract class DomLayoutComponent extends BaseLayoutNode implements ActionHandler, ActionListener {

    protected int layoutWidth;

    protected int layoutHeight;

    @Override
    public void executeDom(ActionContext actionContext) {
        if (actionContext.isDestory()) {
            return;
        }
        CSSNode cssNode = actionContext.getNode("_root");
        // The int casts drop any fraction, e.g. 120.7 becomes 120.
        this.layoutHeight = (int) cssNode.getLayoutHeight();
        this.layoutWidth = (int) cssNode.getLayoutWidth();
        actionContext.postRenderAction(this);
        WeexInstance mInstance = actionContext.getInstance();
        if (mInstance != null) {
            mInstance.reportStatus("domModule", WXErrorCode.WX_SUCCESS);
        }
    }

}
