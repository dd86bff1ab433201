/*
 * A vertical LinearLayout that adds a default divider between its children. The one- and
 * two-argument constructors chain to the three-argument one, so setupDivider runs once, after the
 * superclass has applied any XML or style attributes.
 */
package com.welbefen.kit.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;

public class LinearLayoutWithDivider extends LinearLayout {

  public LinearLayoutWithDivider(Context context) {
    this(context, null);
  }

  public LinearLayoutWithDivider(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, -1);
  }

  public LinearLayoutWithDivider(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setupDivider();
  }

  @SuppressLint("NewApi")
  private void setupDivider(){
    // The default drawable is loaded every time but is applied only when no divider was set.
    // Middle-only dividers are turned on only while the mode is still none. Orientation is forced
    // to vertical regardless.
    Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.mx_divider_line_left_right_margin10dp);
    if (getDividerDrawable() == null) {
      setDividerDrawable(drawable);
    }

    if (getShowDividers() == LinearLayout.SHOW_DIVIDER_NONE) {
      setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }
    setOrientation(LinearLayout.VERTICAL);
  }
}
