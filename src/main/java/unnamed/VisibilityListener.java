/*
 * Callback told whether the content became visible or hidden.
 */
package unnamed;

/**
 * 内容可见性监听器
 */
public interface VisibilityListener {
    void onVisibilityChanged(boolean isVisible);
}
