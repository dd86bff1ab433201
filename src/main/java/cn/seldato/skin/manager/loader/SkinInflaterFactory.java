/*
 * Acts as a LayoutInflater factory. For tags flagged enable="true" in the skin namespace, it
 * builds the view itself and records which supported attributes point at resource ids. If an
 * external skin is loaded, it paints them at once. Inflation, views added in code and applySkin
 * share one map from view to attribute list; applySkin repaints every entry from SkinManager on
 * each skin change. Only clean removes entries.
 */
package cn.seldato.skin.manager.loader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.seldato.skin.manager.entity.DynamicAttr;
import cn.seldato.skin.manager.util.L;

/**
 * Layout factory that notes the views marked skin:enable="true" and their skinnable attributes
 * (background, textColor, src), and re-applies those attributes from the current skin.
 */
public class SkinInflaterFactory implements LayoutInflater.Factory {

    private static final String NAMESPACE = "http://schemas.android.com/android/skin";
    private static final String ATTR_ENABLE = "enable";

    private final Map<View, List<DynamicAttr>> skinItems = new HashMap<View, List<DynamicAttr>>();

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Returning null lets the inflater build unflagged views the normal way.
        if (!attrs.getAttributeBooleanValue(NAMESPACE, ATTR_ENABLE, false)) {
            return null;
        }
        View view = createView(context, name, attrs);
        // Creation failed, so null hands the tag back to normal inflation; the view then exists
        // but is not recorded.
        if (view == null) {
            return null;
        }
        List<DynamicAttr> skinAttrs = new ArrayList<DynamicAttr>();
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String attrName = attrs.getAttributeName(i);
            String attrValue = attrs.getAttributeValue(i);
            // Compiled layouts give resource references as "@" plus the decimal id, e.g.
            // "@2131034112", so literal values and other forms are skipped.
            if (isSupportedAttr(attrName) && attrValue != null && attrValue.startsWith("@")) {
                try {
                    int id = Integer.parseInt(attrValue.substring(1));
                    // 0 is never a valid resource id, so it is not recorded.
                    if (id != 0) {
                        skinAttrs.add(new DynamicAttr(attrName, id));
                    }
                } catch (NumberFormatException e) {
                    L.e("skin attr not a resource id: " + attrValue);
                }
            }
        }
        if (!skinAttrs.isEmpty()) {
            skinItems.put(view, skinAttrs);
            // At inflation the app's own resources are already applied, so repainting is needed
            // only for an external skin.
            if (SkinManager.getInstance().isExternalSkin()) {
                apply(view, skinAttrs);
            }
        }
        return view;
    }

    private View createView(Context context, String name, AttributeSet attrs) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Bare tag names are framework classes: "View" is looked up in android.view, other
            // names in android.widget.
            if (name.indexOf('.') == -1) {
                if ("View".equals(name)) {
                    return inflater.createView(name, "android.view.", attrs);
                }
                View view = inflater.createView(name, "android.widget.", attrs);
                return view != null ? view : inflater.createView(name, "android.webkit.", attrs);
            }
            // A dotted name is a full class name and is used without a prefix.
            return inflater.createView(name, null, attrs);
        } catch (Exception e) {
            L.e("create skin view failed: " + name + " " + e);
            return null;
        }
    }

    private static boolean isSupportedAttr(String attrName) {
        return "background".equals(attrName) || "textColor".equals(attrName) || "src".equals(attrName);
    }

    private static void apply(View view, List<DynamicAttr> attrs) {
        SkinManager skinManager = SkinManager.getInstance();
        for (DynamicAttr attr : attrs) {
            // For background the resource type picks the setter: a "color" resource goes through
            // setBackgroundColor, and any other type is loaded as a drawable.
            String type = view.getResources().getResourceTypeName(attr.refResId);
            if ("background".equals(attr.attrName)) {
                if ("color".equals(type)) {
                    view.setBackgroundColor(skinManager.getColor(attr.refResId));
                } else {
                    view.setBackground(skinManager.getDrawable(attr.refResId));
                }
            } else if ("textColor".equals(attr.attrName) && view instanceof TextView) {
                ((TextView) view).setTextColor(skinManager.getColorStateList(attr.refResId));
            } else if ("src".equals(attr.attrName) && view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(skinManager.getDrawable(attr.refResId));
            }
        }
    }

    public void applySkin() {
        // Walks the live map, so every view recorded since the last clean is repainted.
        for (Map.Entry<View, List<DynamicAttr>> entry : skinItems.entrySet()) {
            apply(entry.getKey(), entry.getValue());
        }
    }

    public void dynamicAddSkinEnableView(Context context, View view, String attrName, int attrValueResId) {
        // Wraps the single attribute in a list and reuses the list form.
        List<DynamicAttr> attrs = new ArrayList<DynamicAttr>();
        attrs.add(new DynamicAttr(attrName, attrValueResId));
        dynamicAddSkinEnableView(context, view, attrs);
    }

    public void dynamicAddSkinEnableView(Context context, View view, List<DynamicAttr> pDAttrs) {
        List<DynamicAttr> attrs = new ArrayList<DynamicAttr>();
        for (DynamicAttr attr : pDAttrs) {
            // Unsupported names are dropped, keeping only background, textColor and src.
            if (isSupportedAttr(attr.attrName)) {
                attrs.add(attr);
            }
        }
        // Replaces any earlier list for the same view rather than merging with it.
        skinItems.put(view, attrs);
        // Unlike inflation, this applies at once, so the view matches the current skin even when
        // that is the app's own.
        apply(view, attrs);
    }

    public void clean() {
        skinItems.clear();
    }
}
