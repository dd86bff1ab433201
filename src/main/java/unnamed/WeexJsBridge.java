package unnamed;

import com.taobao.weex.bridge.WXJSObject;
import com.taobao.weex.bridge.WXParams;

public interface WeexJsBridge extends WeexBridgeBase {
    public static final int RESULT_FAILURE = -1;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_UNDEFINED = 0;

    int callAddElement(String str, String str2, String str3, String str4, String str5);

    int callAddEvent(String str, String str2, String str3);

    int callAppendTreeCreateFinish(String str, String str2, String str3, String str4);

    int callCreateBody(String str, String str2, byte[] bArr, String str3);

    void callCreateFinish(String str, String str2);

    int callLayout(String str, String str2, String str3, String str4, String str5);

    int callMoveElement(String str, String str2, String str3, String str4);

    int callNative(String str, String str2, String str3);

    void callNativeComponent(String str, String str2, String str3, byte[] bArr, byte[] bArr2);

    Object callNativeModule(String str, String str2, String str3, byte[] bArr, byte[] bArr2);

    int callRefreshFinish(String str, byte[] bArr, String str2);

    int callRemoveElement(String str, String str2, String str3);

    int callRemoveEvent(String str, byte[] bArr, String str2);

    int callUpdateAttrs(String str, byte[] bArr, String str2);

    int callUpdateStyle(String str, String str2, byte[] bArr, String str3);

    int execJS(String str, String str2, String str3, WXJSObject[] wXJSObjectArr);

    int execJSService(String str);

    int initFramework(String str, WXParams wXParams);

    void reportJSException(String str, String str2, String str3);

    void takeHeapSnapshot(String str);
}
