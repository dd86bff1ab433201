/*
 * Abstract popup base that stores the anchor view, the chosen animation and a duration that
 * defaults to 400; subclasses supply show, hide and destroy.
 */
package unnamed;

import android.view.View;

import com.lxj.xpopup.enums.PopupAnimation;

/**
 * Description: PopupView基类，定义规范
 */
public abstract class BasePopup {

    public int duration = 400; //动画时长

    public View target; //依附的目标View
    public PopupAnimation animation; //指定的动画

    public abstract void show();

    public abstract void hide();

    public abstract void destroy();

    public BasePopup() {

    }

    public BasePopup(View target) {
        // The animation is left null, so subclasses must handle a popup with no animation.
        this(target, null);
    }

    public BasePopup(View target, PopupAnimation animation) {
        this.target = target;
        this.animation = animation;
    }

}
