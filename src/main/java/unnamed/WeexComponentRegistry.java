/*
 * Static registry of components by type that also reports each registration to EventDispatcher2.
 * registerComponent posts a Runnable that adds the type and the component's methods to the
 * property map, validates and stores the component, dispatches the map and keeps it in
 * pendingComponents. flushPending posts a Runnable that dispatches every kept map again, one per
 * call.
 */
package unnamed;

import android.text.TextUtils;

import com.taobao.weex.common.WXException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WeexComponentRegistry {

    private static Map<String, WeexComponent> components =
            new HashMap<String, WeexComponent>();

    private static ArrayList<Map<String, Object>> pendingComponents =
            new ArrayList<Map<String, Object>>();

    public static WeexComponent getComponent(String type) {
        return components.get(type);
    }

    public static boolean registerComponent(final String type,
                                            final WeexComponent component,
                                            final Map<String, Object> properties) throws WXException {
        // A null component or empty type returns false before anything is posted.
        if (component == null || TextUtils.isEmpty(type)) {
            return false;
        }

        com.taobao.weex.bridge.b.Z().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A non-null properties map is the caller's own and gets "type" and "methods"
                    // written into it.
                    Map<String, Object> tempProps = properties;
                    if (tempProps == null) {
                        tempProps = new HashMap<String, Object>();
                    }

                    tempProps.put("type", type);
                    tempProps.put("methods", component.getMethods());
                    // If validate throws a WXException, the catch below skips the store, the
                    // dispatch and the pending entry.
                    putComponent(type, component);
                    notifyBridge(tempProps);
                    pendingComponents.add(tempProps);
                } catch (WXException e) {
                    LogUtils.error("register component error:", e);
                }
            }
        });

        // True only means the work was posted; failures inside the Runnable are logged, not
        // returned.
        return true;
    }

    private static boolean notifyBridge(Map<String, Object> component) throws WXException {
        ArrayList<Map<String, Object>> components = new ArrayList<Map<String, Object>>();
        components.add(component);
        EventDispatcher2.getInstance().dispatch(components);
        return true;
    }

    private static boolean putComponent(String type, WeexComponent component) throws WXException {
        try {
            component.validate();
            components.put(type, component);
        } catch (ArrayStoreException e){
            e.printStackTrace();
        }
        return true;
    }

    public static void flushPending(){
        com.taobao.weex.bridge.b.Z().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Entries are not removed, so each flush sends all maps kept so far; a
                    // WXException stops the loop for the rest.
                    Iterator<Map<String, Object>> it = pendingComponents.iterator();

                    Map<String, Object> mod;
                    while (it.hasNext()) {
                        mod = it.next();
                        notifyBridge(mod);
                    }
                } catch (WXException e) {
                    LogUtils.error("",e);
                }
            }
        });
    }
}
