/*
 * Binds a fastjson object onto the theme switch and the list of skin entries.
 */
package com.welbefen.kit.ui.widget.skin.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class RemoteTheme {

    /**
     * <p>
     * managmentEditSwitch: Boolean 换肤功能状态（true 开启，false关闭）
     * </p>
     */
    @JSONField(name = "managmentEditSwitch")
    private boolean isRemoteThemeEnabled;
    /**
     * <p>
     * skinArr: RemoteThemeInfo[] 皮肤信息列表
     * </p>
     */
    @JSONField(name = "skinArr")
    private RemoteThemeInfo[] remoteThemeInfoArray;

    public boolean getIsRemoteThemeEnabled() {
        return isRemoteThemeEnabled;
    }

    /**
     * Returns the stored array itself, not a copy; it stays null until a value is set.
     */
    public RemoteThemeInfo[] getRemoteThemeInfoArray() {
        return remoteThemeInfoArray;
    }

    /**
     * The primitive flag reads false whenever it has not been set.
     */
    public void setRemoteThemeEnabled(boolean isRemoteThemeEnabled) {
        this.isRemoteThemeEnabled = isRemoteThemeEnabled;
    }

    public void setRemoteThemeInfoArray(RemoteThemeInfo[] remoteThemeInfoList) {
        this.remoteThemeInfoArray = remoteThemeInfoList;
    }
}
