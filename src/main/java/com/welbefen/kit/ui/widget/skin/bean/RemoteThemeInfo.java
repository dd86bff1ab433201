package com.welbefen.kit.ui.widget.skin.bean;

/**
 * One skin of the managed theme list (skinArr): its colour group. fastjson binds it under the
 * key "themeGroup".
 */
public class RemoteThemeInfo {

    private RemoteThemeGroup themeGroup;

    public RemoteThemeGroup getThemeGroup() {
        return themeGroup;
    }

    public void setThemeGroup(RemoteThemeGroup themeGroup) {
        this.themeGroup = themeGroup;
    }
}
