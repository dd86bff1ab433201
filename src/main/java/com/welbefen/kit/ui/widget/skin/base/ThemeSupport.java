package com.welbefen.kit.ui.widget.skin.base;

/**
 * A view that themes itself through a {@link ThemeDelegate}.
 */
public interface ThemeSupport {

    ThemeDelegate getThemeDelegate();
}
