/*
 * Re-dispatches a module event to its instance as moduleId|eventName, e.g. m1|tap; no instance, no
 * dispatch.
 */
package unnamed;

public class EventModule extends WeexModule {
    @ExposedMethod
    public void fireModuleEvent(String moduleId, String eventName, String params) {
        WeexInstance instance = mWXSDKInstance;
        if (instance != null) {
            instance.dispatchEvent(moduleId + "|" + eventName, params);
        }
    }
}
