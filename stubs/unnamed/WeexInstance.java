// Stand-in for the Weex SDK's page instance (Weex is not served; the code names its instance
// WeexInstance): it keeps the page, size and callbacks the app's Weex screens use and renders
// nothing, answering each render request with onException so the host keeps its own layout.
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.taobao.weex.common.WXErrorCode;
import com.taobao.weex.common.WXRenderStrategy;

import java.net.URI;
import java.util.Map;

public class WeexInstance {

    private static int nextId = 1;

    private final Context context;
    private final String instanceId;
    private RenderCallback renderCallback;
    private WXRenderStrategy renderStrategy;
    private boolean destroyed;
    private NotificationListener notificationListener;
    private String pageName;
    private String bundleUrl;
    private int layoutWidth;
    private int layoutHeight;

    /** Wall-clock time of the last render request, in milliseconds. */
    public long renderStartTime;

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
        this.pageName = pageName;
        this.bundleUrl = source;
        this.renderStartTime = System.currentTimeMillis();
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

    /** Renders the last page again. */
    public void reloadPage() {
        if (bundleUrl != null) {
            render(pageName, bundleUrl, renderStrategy);
        }
    }

    /** The listener told when the page's DOM is ready; none is set in this build. */
    public NotificationListener getNotificationListener() {
        return notificationListener;
    }

    /**
     * Ends an APPEND_ONCE render, where the page's views are attached all at once; this instance
     * builds no views, so there is nothing to attach.
     */
    public void finishAppendOnce() {
    }

    /** Records the size the page was laid out to. */
    public void setLayoutSize(int width, int height) {
        this.layoutWidth = width;
        this.layoutHeight = height;
    }

    /** Logs a module's status report. */
    public void reportStatus(String module, WXErrorCode code) {
        Log.d("WeexInstance", "instance " + instanceId + " " + module + ": " + code);
    }

    /** A relative uri is resolved against the page's bundle URL; others are kept. */
    public Uri rewriteUri(Uri uri, String type) {
        if (uri == null || uri.isAbsolute() || bundleUrl == null) {
            return uri;
        }
        try {
            return Uri.parse(URI.create(bundleUrl).resolve(uri.toString()).toString());
        } catch (IllegalArgumentException e) {
            return uri;
        }
    }

    /** A refresh of the page is laid out: tells the render callback its size. */
    public void onRefreshFinish(int width, int height) {
        if (renderCallback != null) {
            renderCallback.onRefreshSuccess(this, width, height);
        }
    }

    /** The page's render finished: tells the render callback, with the size it was laid out to. */
    public void notifyRenderFinished() {
        if (renderCallback != null) {
            renderCallback.onRenderSuccess(this, layoutWidth, layoutHeight);
        }
    }

    /** Dispatches an event with its params to the page's JS; without the Weex engine it is only logged. */
    public void dispatchEvent(String event, String params) {
        Log.d("WeexInstance", "instance " + instanceId + " no JS framework for event " + event + ": " + params);
    }
}
