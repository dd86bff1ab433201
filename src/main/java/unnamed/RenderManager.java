/*
 * Keeps one RenderInstanceHolder per instance id and routes lookups, component and data updates,
 * and posted render work to the matching holder. Work posted through runOnUiThread and
 * runUIExecute rechecks the registry when it runs, so tasks for an instance removed in the
 * meantime are dropped. Updates for unknown ids are ignored without error. Removal must happen on
 * the main thread and destroys the holder.
 */
package unnamed;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.taobao.weex.common.WXRuntimeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RenderManager {

  /**
   * Concurrent map so registration and lookups can come from different threads; keyed by instance
   * id.
   */
  private ConcurrentHashMap<String, RenderInstanceHolder> renderers = new ConcurrentHashMap<>();
  /**
   * All posted work, immediate or delayed, goes through this one handler, wrapped by WXThread.wrap
   * first.
   */
  private MainHandler handler = new MainHandler();

  public List<WeexInstance> getAllInstances() {
    // Stays null when nothing is registered, so callers get null rather than an empty list.
    List<WeexInstance> clients = null;
    if (renderers != null && !renderers.isEmpty()) {
      clients = new ArrayList<>();
      for (Map.Entry<String, RenderInstanceHolder> entry : renderers.entrySet()) {
        RenderInstanceHolder renderInstanceHolder = entry.getValue();
        if (renderInstanceHolder != null) {
          clients.add(renderInstanceHolder.getInstance());
        }
      }
    }
    return clients;
  }

  public RenderInstanceHolder getRenderer(String instanceId) {
    return renderers.get(instanceId);
  }

  @Nullable
  public com.taobao.weex.ui.component.d getComponent(String instanceId,
      String ref) {
    // A null instance id or an empty or null ref short-circuits to null before any lookup.
    if (instanceId == null || TextUtils.isEmpty(ref)) {
      return null;
    }
    com.taobao.weex.ui.component.d component = null;
    RenderInstanceHolder renderer = getRenderer(instanceId);
    if (renderer != null) {
      component = renderer.getComponent(ref);
    }
    return component;
  }

  public WeexInstance getInstance(String instanceId) {
    RenderInstanceHolder creator = renderers.get(instanceId);
    if (creator == null) {
      return null;
    }
    return creator.getInstance();
  }

  public void postDelayed(Runnable runnable, long delay) {
    handler.postDelayed(WXThread.wrap(runnable), delay);
  }

  public void setComponent(String instanceId, String reference,
      com.taobao.weex.ui.component.d component) {
    RenderInstanceHolder creator = renderers.get(instanceId);
    if (creator != null) {
      creator.setComponent(reference, component);
    }
  }

  /**
   * Register {@link WeexInstance} to Render Manager.
   */
  public void addInstance(WeexInstance instance) {
    // put replaces any holder already registered under the same id.
    renderers.put(instance.getInstanceId(), new RenderInstanceHolder(instance));
  }

  public void removeInstance(String instanceId) {
    // Checked before touching the map, so a wrong-thread call throws WXRuntimeException and leaves
    // the instance registered.
    if (!WXThreadUtils.isMainThread()) {
      throw new WXRuntimeException("[WXRenderManager] "
          + "removeRenderStatement can only be called in main thread");
    }
    // Removal comes before destroy, so tasks that run afterwards see no holder and return early.
    RenderInstanceHolder holder = renderers.remove(instanceId);
    if (holder != null) {
      holder.destroy();
    }
  }

  public void runOnUiThread(final String instanceId, final ExecutableTask task) {
    handler.post(WXThread.wrap(new Runnable() {

      @Override
      public void run() {
        // Checked at run time, not post time, because the instance may have been removed while the
        // task waited.
        if (renderers.get(instanceId) == null) {
          return;
        }
        task.execute();
      }
    }));
  }

  public void runUIExecute(final String instanceId,
      final ActionListener listener) {
    // Uptime at post time. When tracing, uptimeDelay for a BaseLayoutNode is the wait from posting
    // until the task starts.
    final long startTime = SystemClock.uptimeMillis();
    handler.post(WXThread.wrap(new Runnable() {
      @Override
      public void run() {
        if (renderers.get(instanceId) == null) {
          return;
        }
        if (PerfTracer.isEnabled()) {
          if (listener instanceof BaseLayoutNode) {
            ((BaseLayoutNode) listener).uptimeDelay = SystemClock.uptimeMillis()
                - startTime;
          }
        }
        // Wall-clock time for the trace event's start, while nanoTime below measures duration
        // monotonically.
        long walTime = System.currentTimeMillis();
        long start = System.nanoTime();
        listener.executeRender(getRenderer(instanceId));
        if (PerfTracer.isEnabled()) {
          long end = System.nanoTime();
          // diff is in nanoseconds; it goes through TimeFormatter.formatNanos before landing in
          // durationMs.
          long diff = end - start;
          if (listener instanceof BaseLayoutNode) {
            // BackgroundUiTask listeners get no UIExecute trace event but still get recordEnd.
            // recordEnd is called only while tracing is enabled.
            if (!(listener instanceof BackgroundUiTask)) {
              PerfTracer.Record arg = PerfTracer
                  .start("UIExecute", instanceId,
                      ((BaseLayoutNode) listener).tag);
              arg.durationMs = TimeFormatter.formatNanos(diff);
              arg.startTime = walTime;
              arg.report();
            }
            ((BaseLayoutNode) listener).recordEnd();
          }
        }
      }
    }));
  }



  /**
   * Like updateLayoutNode and setComponent, an unknown id is a silent no-op.
   */
  public void updateData(String instanceId, String reference, Object data) {
    RenderInstanceHolder creator = renderers.get(instanceId);
    if(creator == null){
      return;
    }
    creator.updateData(reference, data);
  }



  public void updateLayoutNode(String instanceId, String reference,
      ComponentNode node) {
    RenderInstanceHolder creator = renderers.get(instanceId);
    if(creator == null){
      return;
    }
    creator.updateLayoutNode(reference, node);
  }


}
