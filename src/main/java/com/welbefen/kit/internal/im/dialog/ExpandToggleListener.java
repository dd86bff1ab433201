/*
 * Switches the forward dialog's content area between its normal layout and a four-column grid of
 * the people the message goes to. Each click captures the content container's first two children,
 * empties the container, flips the dialog's expanded flag, and spins the expand arrow by 180
 * degrees over 200 ms. Collapsing passes control to RestoreViewsListener, which puts the captured
 * views back when the spin ends. Expanding builds the grid and its layout params and passes them
 * to ShowGridListener, which adds the grid when the spin ends. Both listeners read this object's
 * fields, so the views must be captured before removeAllViews runs.
 */
package com.welbefen.kit.internal.im.dialog;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.ForwardMemberGridAdapter;

class ExpandToggleListener implements View.OnClickListener {
    final MessageCombineForwardDialog forwardDialog;
    /**
     * Set on the first click only, while still null. Later clicks find the grid in the container
     * and must not capture it in place of these views.
     */
    View firstChildView;
    View secondChildView;

    ExpandToggleListener(MessageCombineForwardDialog forwardDialog) {
        this.forwardDialog = forwardDialog;
    }

    @Override
    public void onClick(View view) {
        // On a collapse click the grid sits at index 0, but this field is already set, so the
        // original view is kept.
        if (this.firstChildView == null) {
            this.firstChildView = MessageCombineForwardDialog.getBinding(this.forwardDialog).llForwardContent.getChildAt(0);
        }

        if (this.secondChildView == null) {
            this.secondChildView = MessageCombineForwardDialog.getBinding(this.forwardDialog).llForwardContent.getChildAt(1);
        }

        // The container is emptied at once in both branches, and the replacement views arrive only
        // when the arrow animation ends.
        MessageCombineForwardDialog.getBinding(this.forwardDialog).llForwardContent.removeAllViews();
        List<CachePerson> persons;
        int count;
        int index;
        if (MessageCombineForwardDialog.isAvatarExpanded(this.forwardDialog)) {
            MessageCombineForwardDialog.setAvatarExpanded(this.forwardDialog, false);
            MessageCombineForwardDialog.getBinding(this.forwardDialog).etMessageInput.setVisibility(View.VISIBLE);
            // Dropping the listener before cancel means a spin still running from a quick earlier
            // click ends without its callback. Its views are then not added along with this
            // click's views.
            MessageCombineForwardDialog.getBinding(this.forwardDialog).avatarExpandArrow.animate().setListener(null).cancel();
            MessageCombineForwardDialog.getBinding(this.forwardDialog).avatarExpandArrow.animate().rotationBy(-180.0F).setDuration(200L).setListener(new RestoreViewsListener(this)).start();
        } else {
            MessageCombineForwardDialog.setAvatarExpanded(this.forwardDialog, true);
            MessageCombineForwardDialog.getBinding(this.forwardDialog).etMessageInput.setVisibility(View.GONE);
            // The icon and smiley panels are hidden only if input was not already hidden, and the
            // flag is then set true either way.
            if (!MessageCombineForwardDialog.isInputHidden(this.forwardDialog)) {
                MessageCombineForwardDialog.getBinding(this.forwardDialog).flIconContainer.setVisibility(View.GONE);
                MessageCombineForwardDialog.getBinding(this.forwardDialog).messageSmileyPanel.setVisibility(View.GONE);
            }

            MessageCombineForwardDialog.setInputHidden(this.forwardDialog, true);
            // Hiding the soft keyboard keeps it from covering the grid that replaces the input
            // field.
            WBSysUtils.hideSoftInput(view.getContext(), MessageCombineForwardDialog.getBinding(this.forwardDialog).etMessageInput);
            GridView gridView = new GridView(this.forwardDialog.getContext());
            gridView.setNumColumns(4);
            persons = new ArrayList<>();
            String[] userIds = MessageCombineForwardDialog.getForwardInfo(this.forwardDialog).userIds;
            count = userIds.length;

            // Ids with no cached person are skipped, as are people whose role code is 5, so the
            // grid can hold fewer entries than userIds.
            for (index = 0; index < count; ++index) {
                String userId = userIds[index];
                CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(view.getContext(), userId);
                if (person != null && person.getRole_code() != 5) {
                    persons.add(person);
                }
            }

            gridView.setAdapter(new ForwardMemberGridAdapter(this.forwardDialog.getContext(), persons));
            DisplayMetrics displayMetrics = this.forwardDialog.getResources().getDisplayMetrics();
            // One row of avatars with name, two rows up to eight people, otherwise a fixed height
            float gridHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0F, displayMetrics) + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20.0F, displayMetrics);
            // At density 2 and font scale 1, one row is 60dp + 20sp
            // = 120 + 40 = 160px. Six people double that to 320px. More than eight get a fixed
            // 200dp (400px), and the grid scrolls within it.
            if (persons.size() > 4) {
                if (persons.size() <= 8) {
                    gridHeight *= 2.0F;
                } else {
                    gridHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200.0F, displayMetrics);
                }
            }

            // The cast drops any fractional pixel.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) gridHeight);
            // As in the collapse branch, a pending end callback is detached first. The grid and
            // its computed height go to ShowGridListener, so nothing is added until the spin
            // finishes.
            MessageCombineForwardDialog.getBinding(this.forwardDialog).avatarExpandArrow.animate().setListener(null).cancel();
            MessageCombineForwardDialog.getBinding(this.forwardDialog).avatarExpandArrow.animate().rotationBy(180.0F).setDuration(200L).setListener(new ShowGridListener(this, gridView, layoutParams)).start();
        }

    }
}
