/*
 * When the given view is a CoordinatorLayout, disables scrolling on the controller's layout and
 * reports each direct AppBarLayout child's offset changes as two flags. The first flag marks the
 * bar as fully expanded and the second as fully collapsed.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class CoordinatorLayoutHelper {
    public static void setupAppBarListener(View view, AppBarController appBarController, final BooleanPairListener extendedFACListener) {
        // Any Throwable is swallowed, so a failure leaves setup partly done without any signal to
        // the caller.
        try {
            if (view instanceof CoordinatorLayout) {
                appBarController.getLayout().setScrollEnabled(false);
                attachOffsetListeners((ViewGroup) view, extendedFACListener);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void attachOffsetListeners(ViewGroup viewGroup, final BooleanPairListener booleanPairListener) {
        // Only direct children are scanned, so an AppBarLayout nested deeper gets no listener.
        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof AppBarLayout) {
                ((AppBarLayout) child).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        // Example with a total scroll range of 200: offset 0 gives (true, false),
                        // offset -100 gives (false, false), and offset -200 gives (false, true).
                        booleanPairListener.onChange(verticalOffset >= 0, appBarLayout.getTotalScrollRange() + verticalOffset <= 0);
                    }
                });
            }
        }
    }
}
