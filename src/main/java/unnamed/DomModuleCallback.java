package unnamed;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.common.WXErrorCode;

/**
 * On the DOM thread it queues itself to run on the UI thread, then reports success for domModule;
 * on the UI thread it hands the options to the component's updater.
 */
final class DomModuleCallback implements ActionHandler, ActionListener {

    private final String componentId;

    private final JSONObject options;

    public DomModuleCallback(String componentId, JSONObject options) {
        this.componentId = componentId;
        this.options = options;
    }

    @Override
    public void executeDom(ActionContext context) {

        // A destroyed context gets nothing queued and no report.
        if ( context.isDestory() ) return;

        WeexInstance instance = context.getInstance();
        context.postRenderAction(this);
        if ( instance != null ) {
            instance.reportStatus("domModule", WXErrorCode.WX_SUCCESS );
        }
    }

    @Override
    public void executeRender(ActionEvent event) {

        // Nothing happens if the component or its updater is missing.
        com.taobao.weex.ui.component.d widgetNode = event.getComponent(componentId);
        if (widgetNode == null) {
            return;
        }
        DomUpdater updater = widgetNode.I0();
        if (updater == null) {
            return;
        }
        updater.applyOptions(widgetNode, options );
    }
}
