/*
 * Static helpers for Android views: finding a ViewHolder's position even when the adapter reports
 * none, building a one-line ellipsized text view, reaching a host's decor view, reading a view's
 * id name from its toString text, and telling whether a view scrolls its own content. The helpers
 * share no state and are independent of each other.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.ScrollingView;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.lang.reflect.Field;

public final class ViewUtils {
  public static final String NO_ID_STRING = "NO_ID";
  private static final char SPACE_CHAR = ' ';

  private ViewUtils() {
    throw new AssertionError();
  }

  /**
   * 获取RecyclerView.ViewHolder的位置信息
   */
  public static int getViewHolderPosition(@NonNull RecyclerView.ViewHolder holder) {
    //获取位置
    int position = holder.getAdapterPosition();
    // A negative adapter position triggers parsing of holder.toString(): the second
    // space-separated token, such as "position=7", gives 7. isDigitsOnly rejects "-1", so a
    // negative value is never parsed.
    if (position < 0) {
      //从holder的字符串中提取位置的int值
      String[] holderInfo = holder.toString().split(" ");
      if (holderInfo.length > 1) {
        String[] positionInfo = holderInfo[1].split("=");
        if (positionInfo.length > 1 && TextUtils.isDigitsOnly(positionInfo[1])) {
          position = Integer.parseInt(positionInfo[1]);
        }
      }
    }

    // As a last resort the private mPosition field is read by reflection; if it is absent or
    // cannot be read, the negative position is returned.
    if (position < 0) {
      try {
        Field f = RecyclerView.ViewHolder.class.getDeclaredField("mPosition");
        f.setAccessible(true);
        position = (Integer) f.get(holder);
      } catch (NoSuchFieldException e) {
      } catch (IllegalAccessException e) {
      }
    }

    return position;
  }

  /**
   * The text shows on one line and is cut with an ellipsis at the end when it does not fit.
   */
  public static View createSingleLineText(Context context, int color, int size, String text) {
    MXVariableTextView tv = new MXVariableTextView(context);
    tv.setTextColor(color);
    tv.setTextSize(size);
    tv.setText(text);
    tv.setSingleLine(true);
    tv.setEllipsize(TextUtils.TruncateAt.END);
    return tv;
  }

  @Nullable
  public static View findDecorView(@NonNull Object object) {
    // Returns null when ActivityUtils cannot get a window for the given object.
    Window window = ActivityUtils.getWindow2(object);
    return window != null ? window.getDecorView() : null;
  }

  /**
   * Returns the id name taken from the end of the {@code view}'s toString(), or NO_ID when the view
   * has no id or an id without a package part.
   */
  public static String getViewIdName(@NonNull View view) {
    // Parsing runs only when the view has an id and isValidViewId rejects it, meaning the id has a
    // nonzero top byte or zero low 24 bits.
    if (view.getId() != View.NO_ID && !isValidViewId(view.getId())) {
      String toStringText = view.toString();
      if (toStringText != null) {
        int lastSpaceIndex = toStringText.lastIndexOf(SPACE_CHAR);
        if (lastSpaceIndex != -1) {
          int start = lastSpaceIndex + 1;
          // Takes the text after the last space and drops the final char; for "...app:id/title}"
          // this yields "app:id/title".
          return toStringText.substring(start, toStringText.length() - 1);
        }
      }
    }

    return NO_ID_STRING;
  }

  private static boolean isValidViewId(int id) {
    // True when the top byte is zero and the low 24 bits are not; for example 0x00000005 gives
    // true and 0x7f0a0012 gives false.
    return (id & 0xff000000) == 0 && (id & 0x00ffffff) != 0;
  }

  /**
   * Whether a view scrolls its own content (lists, scroll views, web views, nested-scrolling
   * views), so a search for the child under a point stops at it.
   */
  public static boolean shouldSkipChildren(View view) {
    return view instanceof AbsListView || view instanceof ScrollView || view instanceof WebView
        || view instanceof ScrollingView || view instanceof NestedScrollingChild;
  }
}
