package unnamed;

import android.content.Context;

import com.taobao.weex.common.WXRenderStrategy;

import java.util.Map;

/**
 * One Weex page instance (the app's name for Weex's SDK instance). The Weex SDK is not served, so
 * this instance renders nothing: each render request is answered with onException on the render
 * callback, and the host keeps its own layout.
 */
public class WeexInstance {

    private static int nextId = 1;

    private final Context context;
    private final String instanceId;
    private RenderCallback renderCallback;
    private WXRenderStrategy renderStrategy;
    private boolean destroyed;

    public WeexInstance(Context context) {
        this.context = context;
        synchronized (WeexInstance.class) {
            this.instanceId = String.valueOf(nextId++);
        }
    }

    public Context getContext() {
        return context;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public WXRenderStrategy getRenderStrategy() {
        return renderStrategy;
    }

    public void setRenderCallback(RenderCallback renderCallback) {
        this.renderCallback = renderCallback;
    }

    /** Renders the bundle at url; without the Weex engine the callback gets onException. */
    public void renderUrl(String pageName, String url, Map<String, Object> options, String jsonInitData,
                          int width, int height, WXRenderStrategy flag) {
        render(pageName, url, flag);
    }

    /** Renders the local bundle at path; without the Weex engine the callback gets onException. */
    public void renderFile(String pageName, String path, Map<String, Object> options, String jsonInitData,
                           int width, int height, WXRenderStrategy flag) {
        render(pageName, path, flag);
    }

    private void render(String pageName, String source, WXRenderStrategy flag) {
        if (destroyed) {
            return;
        }
        this.renderStrategy = flag;
        if (renderCallback != null) {
            renderCallback.onException(this, "render_unavailable",
                    "Weex engine is not available: " + pageName + " " + source);
        }
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        destroyed = true;
        renderCallback = null;
    }
}
