package com.welbefen.kit.ui.widget.skin;

import com.welbefen.kit.ui.widget.skin.base.ThemeParams;

/**
 * A themed view: applies the current theme's parameters to itself.
 */
public interface MXTheme {

    void refreshTheme(ThemeParams params);
}
