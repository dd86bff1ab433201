/*
 * Holds six string values for a theme group, all set at once by the constructor and each
 * replaceable by its own setter. Lombok generates equals, hashCode and toString over every one of
 * these fields, so two groups with the same six strings compare equal.
 */
package com.welbefen.kit.ui.widget.skin.bean;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The generated hashCode reads the mutable fields, so calling a setter on a group already stored
 * in a HashSet or used as a HashMap key changes its hash and makes that entry hard to find.
 */
@EqualsAndHashCode
@ToString
public class JSThemeGroup {
    private String titleWord;
    private String titleMenu;
    private String titleBackground;
    private String theme;
    private String bubbles;
    private String addressList;

    /**
     * All six parameters are Strings, so passing them in the wrong order still compiles; the order
     * must match titleWord, titleMenu, titleBackground, theme, bubbles, addressList.
     */
    public JSThemeGroup(String titleWord, String titleMenu, String titleBackground, String theme, String bubbles,
            String addressList) {
        this.titleWord = titleWord;
        this.titleMenu = titleMenu;
        this.titleBackground = titleBackground;
        this.theme = theme;
        this.bubbles = bubbles;
        this.addressList = addressList;
    }

    public String getAddressList() {
        return addressList;
    }

    public String getBubbles() {
        return bubbles;
    }

    public String getTheme() {
        return theme;
    }

    public String getTitleBackground() {
        return titleBackground;
    }

    public String getTitleMenu() {
        return titleMenu;
    }

    public String getTitleWord() {
        return titleWord;
    }

    public void setAddressList(String addressList) {
        this.addressList = addressList;
    }

    public void setBubbles(String bubbles) {
        this.bubbles = bubbles;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setTitleBackground(String titleBackground) {
        this.titleBackground = titleBackground;
    }

    public void setTitleMenu(String titleMenu) {
        this.titleMenu = titleMenu;
    }

    public void setTitleWord(String titleWord) {
        this.titleWord = titleWord;
    }
}
