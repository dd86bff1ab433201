/*
 * A themeable text view base: a ThemeDelegate is built from the view's XML attributes and decides
 * whether refreshTheme forwards to the subclass hook innerRefreshTheme. Subclasses use
 * getThemeDelegate to reach the color and drawable helpers.
 */
package com.welbefen.kit.ui.widget.skin.base;

import android.content.Context;
import android.util.AttributeSet;

import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXTheme;

public abstract class MXThemeBaseTextView extends MXVariableTextView implements ThemeSupport, MXTheme {

  private ThemeDelegate mThemeDelegate;

  public MXThemeBaseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mThemeDelegate = new ThemeDelegate(context, attrs);
  }

  public MXThemeBaseTextView(Context context, AttributeSet attrs) {
    // Both shorter constructors chain into the three-argument one, with null attrs and
    // defStyleAttr 0, so the delegate is created once on every path.
    this(context, attrs, 0);
  }

  public MXThemeBaseTextView(Context context) {
    this(context, null);
  }

  @Override
  public void refreshTheme(ThemeParams params) {
    if (mThemeDelegate.isSupportTheme()) {
      innerRefreshTheme(params);
    }
  }

  protected abstract void innerRefreshTheme(ThemeParams params);

  @Override
  public ThemeDelegate getThemeDelegate() {
    return mThemeDelegate;
  }

}
