// Stand-in for XPopup (not served): the popup kinds; the app only sets AttachView (a popup attached to a view).
package com.lxj.xpopup.enums;

public enum PopupType {
    AttachView
}
