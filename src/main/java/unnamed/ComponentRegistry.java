/*
 * Keeps three lookup tables that tie components to renderers, appearance bindings and widget refs,
 * so getViewByRef can go from a ref to its component and then to that renderer's A0 view.
 * shouldSkip folds readiness, an exact class match, the "_root" check, renderer presence and
 * requiresWrapper into one answer. destroy releases every stored binding and renderer and then
 * empties all three tables.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.collection.ArrayMap;

import com.taobao.weex.ui.component.d;

import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ComponentRegistry implements Destroyable {

  private Map<d, Renderer> renderers = new ArrayMap<>();
  private Map<d, AppearanceBinding> appearanceMap = new ArrayMap<>();
  private Map<BorderedWidget, d> refToComponent = new ArrayMap<>();

  public void bindRef(@NonNull BorderedWidget ref, @NonNull d component) {
    refToComponent.put(ref, component);
  }

  public void bindAppearance(@NonNull d component, @NonNull AppearanceBinding binding) {
    appearanceMap.put(component, binding);
  }

  public void bindRenderer(@NonNull d component, @NonNull Renderer renderer) {
    // A ViewStateHolder renderer is stored only when onStateChanged(true) returns true; if it
    // returns false, nothing is added and any renderer already stored for the component stays.
    if (renderer instanceof ViewStateHolder) {
      final ViewStateHolder holder = (ViewStateHolder) renderer;
      if (holder.onStateChanged(true)) {
        renderers.put(component, renderer);
      }
    } else {
      renderers.put(component, renderer);
    }
  }

  public boolean shouldSkip(@NonNull d component, boolean inspectRenderer, @NonNull Class<? extends d<?>> clazz) {
    // True means skip, and any one failing check is enough. With inspectRenderer false, a missing
    // renderer does not force a skip, and clazz must equal the runtime class exactly, so a
    // subclass of clazz is skipped.
    return !isReady(component) || !clazz.equals(component.getClass()) ||
            TextUtils.equals(component.a(), "_root") ||
            (inspectRenderer && (getRenderer(component) == null)) ||
            requiresWrapper(component);
  }

  public boolean isReady(d component) {
    return component.V0();
  }

  @Nullable
  public View getViewByRef(BorderedWidget ref) {
    d component = getComponentByRef(ref);
    // A ref with no bound component, or a component with no renderer, yields null.
    if (component != null) {
      final Renderer renderer = getRenderer(component);
      if (renderer != null) {
        return renderer.A0();
      }
    }
    return null;
  }

  @Nullable
  public Renderer getRenderer(@NonNull d component) {
    return renderers.get(component);
  }

  @Nullable
  public AppearanceBinding getAppearance(@NonNull d component) {
    return appearanceMap.get(component);
  }

  @Nullable
  private d getComponentByRef(@NonNull BorderedWidget ref) {
    return refToComponent.get(ref);
  }

  @Override
  @RestrictTo(RestrictTo.Scope.LIBRARY)
  public void destroy() {
    refToComponent.clear();
    // Each binding and renderer is called once, before its map is cleared, so none is dropped
    // without its release call.
    for (Map.Entry<d, AppearanceBinding> entry : appearanceMap.entrySet()) {
      entry.getValue().destroy();
    }
    appearanceMap.clear();
    for (Map.Entry<d, Renderer> entry : renderers.entrySet()) {
      entry.getValue().x2();
    }
    renderers.clear();
  }

  private boolean requiresWrapper(@NonNull d component) {
    // Checks the component's styles, attributes and descriptor entries for anything that needs special handling.
    final ComponentDescriptor descriptor = component.y0();
    if (descriptor != null) {
      final StyleMap style = descriptor.d();
      final AttributeMap attrs = descriptor.c();
      // Any one of these style or attribute keys, a true G0 or H0, a non-empty t0 or a non-empty l
      // list makes this true. A component with no descriptor gives false.
      return style.containsKey("opacity") || style.containsKey("transform") || style.containsKey("visibility")
              || attrs.containsKey("elevation") || attrs.containsKey("ariaHidden") || attrs.containsKey("ariaLabel")
              || attrs.containsKey("fixedSize") || attrs.containsKey("disabled") || style.G0() || style.H0()
              || !style.t0().isEmpty()
              || descriptor.l().size() > 0;
    }
    return false;
  }
}
