/*
 * Tracks the visibility of one component. checkVisible tests the component's View on demand, and
 * updateVisible stores the last boolean and reports a change as STATE_APPEARED, STATE_DISAPPEARED
 * or STATE_NONE. The state int and the two flags are kept apart from that boolean and change only
 * through setState and setFlag, so the caller decides how they relate.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

/**
 * 跟踪单个 Component 的可见性变化状态
 */
public class ComponentVisibilityTracker {
    public static final int STATE_NONE = 0;
    
    /**
     * STATE_INITIAL is the same 0 as STATE_NONE, so the one-argument constructor starts the state
     * at 0; STATE_VISIBLE is likewise the same 1 as STATE_APPEARED.
     */
    public static final int STATE_INITIAL = STATE_NONE;
    public static final int STATE_APPEARED = 1;
    public static final int STATE_VISIBLE = STATE_APPEARED;
    public static final int STATE_DISAPPEARED = -1;
    
    
    // 被跟踪的 Component
    private final com.taobao.weex.ui.component.d component;
    
    // 当前可见状态
    private boolean visible = false;
    
    /**
     * Holds two flags, read together by isAnyFlagSet; setFlag accepts only index 0 or 1, and any
     * other index throws ArrayIndexOutOfBoundsException.
     */
    private boolean[] flags = new boolean[]{false, false};
    
    // 当前状态
    private int state = STATE_INITIAL;

    /**
     * A single Rect is reused by every checkVisible call, and getLocalVisibleRect overwrites its
     * contents each time.
     */
    private Rect visibleRect = new Rect();
    
    /**
     * 创建可见性跟踪器
     */
    public ComponentVisibilityTracker(final com.taobao.weex.ui.component.d component) {
        this(component, STATE_NONE);
    }
    
    /**
     * 创建可见性跟踪器
     */
    public ComponentVisibilityTracker(final com.taobao.weex.ui.component.d component, final int state) {
        this.component = component;
        this.state = state;
    }
    
    /**
     * 获取跟踪的 Component
     */
    public com.taobao.weex.ui.component.d getComponent() {
        return component;
    }
    

    /**
     * 获取当前状态
     */
    public int getState() {
        return state;
    }
    
    /**
     * 当前是否可见
     */
    public boolean isVisible() {
        return visible;
    }
    
    /**
     * 当前可见性
     * 
     * @return true 可见 false 不可见
     */
    public boolean checkVisible(boolean fixMeasureHeight) {
        final View view = component.A0();
        
        if (fixMeasureHeight && view != null && view.getVisibility() == View.VISIBLE && view.getMeasuredHeight() == 0) {
            return true;
        }
                
        // A null view gives false; otherwise the result is whether getLocalVisibleRect finds any
        // part of the view unclipped.
        return view != null && view.getLocalVisibleRect(visibleRect);
    }

    public boolean isAnyFlagSet() {
        return flags[0] || flags[1];
   }
    
    /**
     * 更新可见性
     * 
     * @return 1 变为可见，-1 变为不可见，0 无变化
     */
    public int updateVisible(boolean visible) {
        // The stored value changes only on a transition: false then true returns 1, and a second
        // true returns 0.
        if (this.visible != visible) {
            this.visible = visible;
            return visible ? STATE_APPEARED : STATE_DISAPPEARED;
        }
        
        return STATE_NONE;
    }
    
    /**
     * 设置状态
     */
    public void setState(int state) {
        this.state = state;
    }

    public void setFlag(int flag, boolean val) {
        flags[flag] = val;
    }
}
