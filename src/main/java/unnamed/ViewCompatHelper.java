/*
 * Static wrappers that forward to View.setLayerType, setBackground and postOnAnimation through
 * nested holder classes. There is no runtime version check, so callers need API 11 for
 * setLayerType and API 16 for the other two.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewCompatHelper {
	@TargetApi(11)
	static class Api11 {
		public static void setLayerType(View view, int type) {
			view.setLayerType(type, null);
		}
	}

	@TargetApi(16)
	static class Api16 {
		public static void setBackground(View view, Drawable bg) {
			view.setBackground(bg);
		}

		public static void postOnAnimation(View view, Runnable action) {
			view.postOnAnimation(action);
		}
	}

	public static void setLayerType(View view, int type) {
		Api11.setLayerType(view, type);
	}

	public static void setBackgroundCompat(View view, Drawable bg) {
		Api16.setBackground(view, bg);
	}

	public static void postOnAnimationCompat(View view, Runnable action) {
		Api16.postOnAnimation(view, action);
	}
	
}
