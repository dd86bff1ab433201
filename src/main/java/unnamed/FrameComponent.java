/*
 * Weex renderer backed by a WXFrameLayout host view. createView picks the container that receives
 * children: a separate inner layout for sticky components, the host itself otherwise.
 * swapInPlaceholder and restoreView form a pair: the first takes the host's first child out, puts
 * an empty FrameLayout of the layout size in its place and offsets the child; the second puts the
 * child back with no offset, so it needs the views the first one stored.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.taobao.weex.ui.view.WXFrameLayout;

@LazyLoad(lazyload = false)
public class FrameComponent extends Renderer<WXFrameLayout> {

  /**
   * Both constructors pass only instance, node and parent to the superclass; instanceId and lazy
   * are not used.
   */
  @Deprecated
  public FrameComponent(WeexInstance instance, ComponentNode node,
      com.taobao.weex.ui.component.k parent, String instanceId,
      boolean lazy) {
    super(instance, node, parent);
  }

  private int pageIndex = 0;
  private boolean interceptable = true;
  private int wrapperIndex = -1;

  public FrameComponent(WeexInstance instance, ComponentNode node,
      com.taobao.weex.ui.component.k parent, boolean lazy) {
    super(instance, node, parent);
  }

  @Override
  protected WXFrameLayout createView(@NonNull Context context) {
    // Sticky hosts wrap an inner container, so the host itself holds just that one child.
    if(isSticky()){
      WXFrameLayout layout = new WXFrameLayout(context);
      layout.addView(containerView = new WXFrameLayout(context));
      if(isHardwareLayer()) {
        layout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      }
      return layout;
    }else {
      WXFrameLayout layout = new WXFrameLayout(context);
      containerView = layout;
      if(isHardwareLayer()) {
        layout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      }
      return layout;
    }
  }

  public void setInterceptable(boolean v){
    interceptable = v;
  }

  public void restoreView(){
    getHostView().removeView(placeholderView);
    getHostView().addView(contentView);
    contentView.setTranslationX(0);
    contentView.setTranslationY(0);
  }

  private View contentView;
  private View placeholderView;


  private ViewGroup containerView;

  public void swapInPlaceholder(){
    // The host's first child must be a ViewGroup, since it becomes the container below.
    contentView = getHostView().getChildAt(0);
    int[] location = new int[2];
    int[] hostLoc = new int[2];
    getHostView().getLocationOnScreen(location);
    getParentScroller().getView().getLocationOnScreen(hostLoc);
    // transX is the host's screen x minus the parent scroller's screen x, for example 120 - 20 =
    // 100; transY is the parent host view's top inside its own parent.
    int transX = location[0]-hostLoc[0],
        transY = getParent().getHostView().getTop();
    getHostView().removeView(contentView);
    containerView = (ViewGroup) contentView;
    // The placeholder takes the laid-out width and height, so the host keeps its size while the
    // content is out.
    getHostView().addView(placeholderView = new FrameLayout(getContext()),
            new FrameLayout.LayoutParams((int) getLayoutSize().getLayoutWidth(),
            (int) getLayoutSize().getLayoutHeight()));
    contentView.setTranslationX(transX);
    contentView.setTranslationY(transY);
  }

  public void setPageIndex(int pageIndex) {
    this.pageIndex = pageIndex;
  }

  void setWrapperIndex(int wrapperIndex) {
    this.wrapperIndex = wrapperIndex;
  }

  private boolean hardwareLayer = false;

  @Override
  @RestrictTo(RestrictTo.Scope.LIBRARY) public boolean isHardwareLayer() {
    return hardwareLayer;
  }

  /**
   * Detachable only while interception is allowed and the component is not fixed.
   */
  @Override
  public boolean isDetachable() {
    return interceptable && !isFixed();
  }

  @Override
  public ViewGroup getContainerView() {
    return containerView;
  }

  @Override
  public boolean canRecycle() {
    // Requires flat UI to be enabled for this component, the runtime class to be exactly
    // FrameComponent so subclasses are excluded, and the component not to be sticky.
    return getInstance().getFlatUIContext().isFlatUIEnabled(this)
            && FrameComponent.class.equals(getClass())
            && !isSticky();
  }

  @Override
  protected void unregisterListener() {
    // Skipped before the host view exists.
    if(getHostView() != null) {
      ((WXFrameLayout) getHostView()).d(gestureListener);
    }
  }

  @Override
  public void recycleView(){
    if(getHostView() != null){
      getHostView().e();
    }
  }

  public int getPageIndex() {
    return pageIndex;
  }

  public int getWrapperIndex() {
    return wrapperIndex;
  }
}
