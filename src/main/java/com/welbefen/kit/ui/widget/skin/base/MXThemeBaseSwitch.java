/*
 * A switch base class that gives every instance its own ThemeDelegate, built from the same context
 * and XML attributes the switch was inflated with, and passes theme refreshes through it. Callers
 * use refreshTheme, and the subclass repaints in innerRefreshTheme, which runs only while the
 * delegate reports theme support.
 */
package com.welbefen.kit.ui.widget.skin.base;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.skin.MXTheme;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;

public abstract class MXThemeBaseSwitch extends MXThemeSwitch implements ThemeSupport, MXTheme {

  private ThemeDelegate mThemeDelegate;

  public MXThemeBaseSwitch(Context context) {
    super(context);
    mThemeDelegate = new ThemeDelegate(context, null);
  }

  public MXThemeBaseSwitch(Context context, AttributeSet attrs) {
    super(context, attrs);
    mThemeDelegate = new ThemeDelegate(context, attrs);
  }

  public MXThemeBaseSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mThemeDelegate = new ThemeDelegate(context, attrs);
  }

  @Override
  public ThemeDelegate getThemeDelegate() {
    return mThemeDelegate;
  }

  @Override
  public void refreshTheme(ThemeParams params) {
    // The flag starts as the MXIsSupportTheme attribute (true when absent) and can be changed
    // later by setIsSupportTheme, so an opted-out switch ignores refreshes.
    if (mThemeDelegate.isSupportTheme()) {
      innerRefreshTheme(params);
    }

  }

  @Override
  protected abstract void innerRefreshTheme(ThemeParams params);
}
