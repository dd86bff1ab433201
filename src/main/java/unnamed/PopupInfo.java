/*
 * Mutable settings for showing one popup, read and written through public fields.
 */
package unnamed;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupType;

public class PopupInfo {
    public PopupType popupType = null;
    /**
     * Boxed Booleans that default to true and may also be set to null.
     */
    public Boolean isDismissOnBackPressed = true,
            isDismissOnTouchOutside = true,
            isDestroyOnDismiss = true, hasShadowBg = true;
    public PopupCallback popupListener;
    public ViewGroup contentParent;
    public PopupAnimation popupAnimation = null;
    public PointF touchPoint = null;
    public Boolean isViewMode = false;
    private View atView = null;
    public BasePopup customAnimator = null;
    public int maxWidth, maxHeight;

    public View getAtView() {
        return atView;
    }

    /**
     * Setting the anchor view also switches the popup type to AttachView, overriding any type set
     * earlier.
     */
    public void attachTo(View atView) {
        this.atView = atView;
        popupType = PopupType.AttachView;
    }

    @Override
    public String toString() {
        // isDestroyOnDismiss, isViewMode, contentParent and popupListener are left out of this
        // text.
        return "PopupInfo{" +
                "popupType=" + popupType +
                ", isDismissOnBackPressed=" + isDismissOnBackPressed +
                ", isDismissOnTouchOutside=" + isDismissOnTouchOutside +
                ", hasShadowBg=" + hasShadowBg +
                ", atView=" + atView +
                ", popupAnimation=" + popupAnimation +
                ", customAnimator=" + customAnimator +
                ", touchPoint=" + touchPoint +
                ", maxWidth=" + maxWidth +
                ", maxHeight=" + maxHeight +
                '}';
    }
}
