/*
 * Declares the operations a Weex JavaScript bridge must provide: element, event, layout, attribute
 * and style calls keyed by instance id; native module and component invocations with byte-array
 * arguments; script and service execution; framework initialization; and exception and
 * heap-snapshot reporting.
 */
package unnamed;

import com.taobao.weex.bridge.WXJSObject;
import com.taobao.weex.bridge.WXParams;

public interface WeexJsBridge extends WeexBridgeBase {
    /**
     * Result codes named for the int-returning calls: -1 for failure, 1 for success and 0 for
     * undefined.
     */
    public static final int RESULT_FAILURE = -1;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_UNDEFINED = 0;

    int callAddElement(String instanceId, String ref, String dom, String index, String callback);

    int callAddEvent(String instanceId, String ref, String event);

    int callAppendTreeCreateFinish(String str, String str2, String str3, String str4);

    int callCreateBody(String str, String str2, byte[] bArr, String str3);

    void callCreateFinish(String str, String str2);

    int callLayout(String str, String str2, String str3, String str4, String str5);

    int callMoveElement(String str, String str2, String str3, String str4);

    int callNative(String instanceId, String tasks, String callback);

    void callNativeComponent(String instanceId, String componentRef, String method, byte[] arguments, byte[] options);

    /**
     * Unlike most calls here, callNativeModule returns an Object and callNativeComponent returns
     * nothing, so neither can return the result codes above.
     */
    Object callNativeModule(String instanceId, String module, String method, byte[] arguments, byte[] options);

    int callRefreshFinish(String instanceId, byte[] tasks, String callback);

    int callRemoveElement(String instanceId, String ref, String callback);

    int callRemoveEvent(String instanceId, byte[] tasks, String callback);

    int callUpdateAttrs(String instanceId, byte[] tasks, String callback);

    int callUpdateStyle(String instanceId, String ref, byte[] tasks, String callback);

    /**
     * execJS passes its arguments as WXJSObject values, whereas several update calls carry their
     * task payloads as byte arrays.
     */
    int execJS(String instanceId, String namespace, String function, WXJSObject[] args);

    int execJSService(String javascript);

    int initFramework(String framework, WXParams params);

    void reportJSException(String instanceId, String func, String exception);

    void takeHeapSnapshot(String filename);
}
