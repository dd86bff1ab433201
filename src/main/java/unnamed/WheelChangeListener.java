/*
 * Callback contract a wheel picker uses to report a change, passing the WheelView and two int
 * values.
 */
package unnamed;

import com.welbefen.kit.internal.common.view.cal.WheelView;

/**
 * 选择器变化监听。
 */
public interface WheelChangeListener {
    void onWheelChanged(WheelView wheel, int idx, int val);
}
