package com.welbefen.kit.ui.widget.skin.base;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The theme's colour groups: "default" and "group-1" to "group-8".
 */
public class ThemeGroup {

    @StringDef({"default", "group-1", "group-2", "group-3", "group-4", "group-5", "group-6", "group-7", "group-8"})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Group {
    }
}
