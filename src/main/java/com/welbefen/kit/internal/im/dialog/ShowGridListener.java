/*
 * Adds the member grid built by ExpandToggleListener to the dialog's content container once the
 * arrow's expand spin finishes. The layout params carry the height computed from the member count.
 * No other work is done at animation end.
 */
package com.welbefen.kit.internal.im.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;
import android.widget.GridView;

class ShowGridListener extends AnimatorListenerAdapter {
    final ExpandToggleListener toggleListener;
    final GridView gridView;
    final ViewGroup.LayoutParams layoutParams;

    ShowGridListener(ExpandToggleListener toggleListener, GridView gridView, ViewGroup.LayoutParams layoutParams) {
        this.toggleListener = toggleListener;
        this.gridView = gridView;
        this.layoutParams = layoutParams;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        MessageCombineForwardDialog.getBinding(this.toggleListener.forwardDialog).llForwardContent.addView(this.gridView, this.layoutParams);
    }
}
