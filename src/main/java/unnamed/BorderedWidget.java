/*
 * Contract for a widget with bounds, padding and an optional border. draw paints the widget on a
 * Canvas and drawBorder paints its border; getBorder may return null until setBorder supplies one.
 * layoutChild places the widget in a cell from padding, container size, gravity, cell width and a
 * desired size.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

/**
 * bordered widget
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface BorderedWidget {
  String WIDGET_NAME = "Widget";

  void setPadding(int left, int top, int right, int bottom);

  @NonNull
  Rect getBounds();

  void draw(@NonNull Canvas canvas);

  /**
   * draw the border
   *
   * @param canvas canvas
   */
  void drawBorder(@NonNull Canvas canvas);

  /**
   * @return get the border
   */
  @Nullable
  com.taobao.weex.ui.view.border.b getBorder();

  /**
   * set border
   */
  void setBorder(@NonNull com.taobao.weex.ui.view.border.b border);

  /**
   * layout widget
   */
  void layoutChild(int cellPaddingLeft, int cellPaddingTop, int containerWidth, int containerHeight, int gravity, int cellWidth, Point desiredSize);

  @NonNull
  Point getOffset();
}
