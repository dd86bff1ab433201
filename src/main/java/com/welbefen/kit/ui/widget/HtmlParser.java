package com.welbefen.kit.ui.widget;

import android.text.Editable;

import org.xml.sax.Attributes;

/**
 * HTML tag handling that also sees each tag's attributes.
 */
public class HtmlParser {

    public interface TagHandler {
        /**
         * @return true when the tag is fully handled here
         */
        boolean handleTag(boolean opening, String tag, Editable output, Attributes attributes);
    }

    /**
     * The value of the named attribute (case-insensitive), or null when absent.
     */
    public static String getValue(Attributes attributes, String name) {
        if (attributes == null) {
            return null;
        }
        for (int i = 0; i < attributes.getLength(); i++) {
            if (name.equalsIgnoreCase(attributes.getLocalName(i))) {
                return attributes.getValue(i);
            }
        }
        return null;
    }
}
