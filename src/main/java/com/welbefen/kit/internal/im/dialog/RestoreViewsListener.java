/*
 * Restores the dialog content views that ExpandToggleListener removed, once the arrow's collapse
 * spin finishes. It reads the captured views from that listener and re-adds each non-null one.
 */
package com.welbefen.kit.internal.im.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class RestoreViewsListener extends AnimatorListenerAdapter {
    final ExpandToggleListener toggleListener;

    RestoreViewsListener(ExpandToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (this.toggleListener.firstChildView != null) {
            // Index 0 is inserted before index 1, so the two views return in their original order.
            MessageCombineForwardDialog.getBinding(this.toggleListener.forwardDialog).llForwardContent.addView(this.toggleListener.firstChildView, 0);
        }

        if (this.toggleListener.secondChildView != null) {
            MessageCombineForwardDialog.getBinding(this.toggleListener.forwardDialog).llForwardContent.addView(this.toggleListener.secondChildView, 1);
        }

    }
}
