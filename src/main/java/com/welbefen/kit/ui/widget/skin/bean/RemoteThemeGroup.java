/*
 * Binds a JSON object of eight string keys onto fields through the @JSONField names. Several keys
 * differ from the Java names (header goes to headerBackground, addmenuword to menuWord,
 * addresslisticon to addressList), so renaming a field leaves the JSON key as it is, while
 * changing a name attribute changes what is read and written.
 */
package com.welbefen.kit.ui.widget.skin.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class RemoteThemeGroup {

    /**
     * theme：主题色
     */
    @JSONField(name = "theme")
    private String themeColor;
    /**
     * headerword：头部文字颜色
     */
    @JSONField(name = "headerword")
    private String headerWord;
    /**
     * header：头部背景色
     */
    @JSONField(name = "header")
    private String headerBackground;
    /**
     * mine：消息，自己气泡
     */
    @JSONField(name = "mine")
    private String mine;
    /**
     * other：消息，其他气泡
     */
    @JSONField(name = "other")
    private String other;
    /**
     * addmenuword：添加按钮文字颜色
     */
    @JSONField(name = "addmenuword")
    private String menuWord;
    /**
     * addresslisticon：通讯录图标颜色
     */
    @JSONField(name = "addresslisticon")
    private String addressList;

    /**
     * Read from the chatbubble key and kept apart from the mine and other values.
     */
    @JSONField(name = "chatbubble")
    private String chatBubble;

    /**
     * Each getter returns the raw string held for its key, or null if that key was never set.
     */
    public String getAddressList() {
        return addressList;
    }

    public String getChatBubble() {
        return chatBubble;
    }

    public String getHeaderBackground() {
        return headerBackground;
    }

    public String getHeaderWord() {
        return headerWord;
    }

    public String getMenuWord() {
        return menuWord;
    }

    public String getMine() {
        return mine;
    }

    public String getOther() {
        return other;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public void setAddressList(String addressList) {
        this.addressList = addressList;
    }

    public void setChatBubble(String chatBubble) {
        this.chatBubble = chatBubble;
    }

    public void setHeaderBackground(String headerBackground) {
        this.headerBackground = headerBackground;
    }

    public void setHeaderWord(String headerWord) {
        this.headerWord = headerWord;
    }

    public void setMenuWord(String menuWord) {
        this.menuWord = menuWord;
    }

    public void setMine(String mine) {
        this.mine = mine;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }
}
