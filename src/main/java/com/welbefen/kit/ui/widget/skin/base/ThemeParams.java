/*
 * Carries options into refreshTheme. getInstance builds a new object on each call, with the
 * remote-theme flag read from MXThemeSkinPreferenceUtil, while the no-argument constructor leaves
 * the flag false.
 */
package com.welbefen.kit.ui.widget.skin.base;

import android.content.Context;

import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

public class ThemeParams {

  private boolean mIsRemoteTheme = false; //远程主题 默认false

  public ThemeParams() {
  }

  public static ThemeParams getInstance(Context context) {
    ThemeParams params = new ThemeParams();
    params.mIsRemoteTheme = MXThemeSkinPreferenceUtil.getManagerChangeSkin(context);
    return params;
  }

  public boolean getIsRemoteTheme() {

    return mIsRemoteTheme;
  }

}
