/*
 * Contract for loading and rendering a page: string constants shared by implementations, plus one
 * render call that takes the context, a url, an options string, initial data and a map of
 * Serializable properties.
 */
package unnamed;

import android.content.Context;

import java.io.Serializable;
import java.util.Map;

public interface WeexLoader {

    public static final String WEEX = "weex";
    public static final String LOAD = "load";

    public static final String JS_FRAMEWORK = "jsFramework";
    public static final String JS_DOWNLOAD = "jsDownload";
    public static final String DOM_MODULE = "domModule";
    public static final String JS_BRIDGE = "jsBridge";
    public static final String STREAM_MODULE = "streamModule";
    public static final String INVOKE_MODULE = "invokeModule";

    public void render(final Context context,
                       String url,
                       String options,
                       RenderInitData jsonInitData,
                       Map<String, Serializable> properties);
}
