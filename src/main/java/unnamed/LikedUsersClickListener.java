/*
 * Opens the likers screen for one work circle message when a view is tapped, passing the
 * MessageAttributePO given at construction as an intent extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.welbefen.kit.internal.circle.CircleConcernedPeopleUI;
import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;

/**
 * Opens the list of the people who liked a work circle message (CircleConcernedPeopleUI).
 */
public class LikedUsersClickListener implements View.OnClickListener {

    private final MessageAttributePO likers;

    public LikedUsersClickListener(MessageAttributePO likers) {
        this.likers = likers;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(v.getContext(), CircleConcernedPeopleUI.class);
        intent.putExtra(CircleConcernedPeopleUI.EXTRA_MESSAGE_ATTRIBUTE_PO, likers);
        // The tapped view's own context starts the activity, so the view has to sit in an activity
        // for a plain start to work.
        v.getContext().startActivity(intent);
    }
}
