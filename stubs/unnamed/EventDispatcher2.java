// Stand-in for the Weex SDK's manager (Weex is not served; the code names it EventDispatcher2): it
// holds the render manager; with no Weex JS framework here, component definitions and events are
// only logged.
package unnamed;

import java.util.List;
import java.util.Map;

public class EventDispatcher2 {

    private static final EventDispatcher2 INSTANCE = new EventDispatcher2();

    private final RenderManager renderManager = new RenderManager();

    private EventDispatcher2() {
    }

    public static EventDispatcher2 getInstance() {
        return INSTANCE;
    }

    public RenderManager getRenderManager() {
        return renderManager;
    }

    /** Registers component definitions (type and methods) with the JS side. */
    public void dispatch(List<Map<String, Object>> components) {
        LogUtils.debug("EventDispatcher2", "no JS framework for components " + components);
    }

    /** Fires a component event, with the DOM changes it brings, on the JS side. */
    public void fireEvent(String instanceId, String ref, String type, Map<String, Object> params,
                          Map<String, Object> domChanges) {
        LogUtils.debug("EventDispatcher2", "no JS framework for event " + type + " on " + ref
                + " of instance " + instanceId);
    }
}
