/*
 * Non-instantiable holder of a static factory that checks a view is not null and returns an
 * Observable of its clicks.
 */
package unnamed;

import io.reactivex.Observable;
import android.view.View;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

/**
 * 封装视图点击事件
 */
public final class ViewClicks {

  private ViewClicks() {
    // Any attempt to instantiate, even by reflection, fails.
    throw new AssertionError("No instances.");
  }

  /**
   * 订阅视图的点击回调
   *
   * @param view 要监听点击回调的视图
   * @return 订阅后在视图上监听点击回调的 Observable
   */
  @CheckResult @NonNull
  public static Observable<View> clicks(@NonNull View view) {
    ObserverValidator.checkNotNull(view, "view == null");
    return new ViewClickSource(view);
  }
}
