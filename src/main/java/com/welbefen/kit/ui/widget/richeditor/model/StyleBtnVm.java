/*
 * Holds one style button's type, icon view, two icon resource ids and clicked view, built through
 * Builder and then toggled with setLight. build copies every builder field except the light flag.
 * A new button therefore starts unlit, and its icon view is not touched until setLight is first
 * called.
 */
package com.welbefen.kit.ui.widget.richeditor.model;

import android.view.View;
import android.widget.ImageView;

/**
 * A style button of the editor: the style type, its icon view with the normal and highlighted
 * icons, and the view that toggles it.
 */
public class StyleBtnVm {

    private String type;
    private ImageView ivIcon;
    private int iconNormalResId;
    private int iconLightResId;
    private View clickedView;
    /**
     * Not set by the builder, so it is false right after build.
     */
    private boolean isLight;

    /**
     * Each builder value is copied here, so changing the builder afterwards does not affect this
     * button.
     */
    private StyleBtnVm(Builder builder) {
        type = builder.type;
        ivIcon = builder.ivIcon;
        iconNormalResId = builder.iconNormalResId;
        iconLightResId = builder.iconLightResId;
        clickedView = builder.clickedView;
    }

    public String getType() {
        return type;
    }

    public ImageView getIvIcon() {
        return ivIcon;
    }

    public int getIconNormalResId() {
        return iconNormalResId;
    }

    public int getIconLightResId() {
        return iconLightResId;
    }

    public View getClickedView() {
        return clickedView;
    }

    public boolean isLight() {
        return isLight;
    }

    public void setLight(boolean light) {
        isLight = light;
        // A button without an icon view still tracks its light state.
        if (ivIcon != null) {
            // Swaps the icon on every call, even when the state is unchanged.
            ivIcon.setImageResource(light ? iconLightResId : iconNormalResId);
        }
    }

    public static class Builder {
        private String type;
        private ImageView ivIcon;
        private int iconNormalResId;
        private int iconLightResId;
        private View clickedView;

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setIvIcon(ImageView ivIcon) {
            this.ivIcon = ivIcon;
            return this;
        }

        public Builder setIconNormalResId(int iconNormalResId) {
            this.iconNormalResId = iconNormalResId;
            return this;
        }

        public Builder setIconLightResId(int iconLightResId) {
            this.iconLightResId = iconLightResId;
            return this;
        }

        public Builder setClickedView(View clickedView) {
            this.clickedView = clickedView;
            return this;
        }

        public StyleBtnVm build() {
            return new StyleBtnVm(this);
        }
    }
}
