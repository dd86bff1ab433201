/*
 * A plain View base with the same theming contract as the text view and switch bases: it holds one
 * ThemeDelegate read from the XML attributes, and refreshTheme calls the subclass repaint hook
 * only when the delegate allows theming.
 */
package com.welbefen.kit.ui.widget.skin.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.welbefen.kit.ui.widget.skin.MXTheme;

public abstract class MXThemeBaseView extends View implements ThemeSupport, MXTheme {

  private ThemeDelegate mThemeDelegate;

  public MXThemeBaseView(Context context) {
    this(context, null);
  }

  public MXThemeBaseView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MXThemeBaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    // The other constructors end here, so the delegate is always built after View has been
    // constructed, from the same attrs.
    super(context, attrs, defStyleAttr);
    mThemeDelegate = new ThemeDelegate(context, attrs);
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
