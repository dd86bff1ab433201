package cn.seldato.skin.manager.entity;

/**
 * An attribute of a view added in code whose value follows the skin: the attribute name
 * ("background", "textColor", "src") and the app resource it refers to.
 */
public class DynamicAttr {

    public String attrName;

    public int refResId;

    public DynamicAttr(String attrName, int refResId) {
        this.attrName = attrName;
        this.refResId = refResId;
    }
}
