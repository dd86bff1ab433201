package unnamed;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.common.WXErrorCode;

/**
 * Runs once per instance. It removes itself from the context when the instance is ready, then
 * reports success for domModule.
 */
final class DomModuleCallback implements ActionHandler, ActionListener {

    private final String componentId;

    private final JSONObject options;

    public DomModuleCallback(String componentId, JSONObject options) {
        this.componentId = componentId;
        this.options = options;
    }

    @Override
    public void onInstanceReady(ActionContext context) {

        // A destroyed context gets no removal and no report.
        if ( context.isDestory() ) return;

        WeexInstance instance = context.getInstance();
        context.removeHandler(this);
        if ( instance != null ) {
            instance.reportResult("domModule", WXErrorCode.WX_SUCCESS );
        }
    }

    @Override
    public void updateComponent(ActionEvent event) {

        // Nothing happens if the component or its updater is missing.
        com.taobao.weex.ui.component.d widgetNode = event.findComponent(componentId);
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
