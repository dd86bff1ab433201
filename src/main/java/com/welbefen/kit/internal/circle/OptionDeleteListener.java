/*
 * Confirms the deletion of one poll option. It removes the option from the shared list and its row
 * from the layout, and in a multi-select poll resets both selection bounds to no limit, since they
 * may now exceed the option count.
 */
package com.welbefen.kit.internal.circle;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.welbefen.kit.R;

class OptionDeleteListener implements DialogInterface.OnClickListener {
    final OptionLongClickListener listener;

    OptionDeleteListener(OptionLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        this.listener.options.remove(this.listener.option);
        this.listener.activity.getOptionLayout().removeView(this.listener.view);

        if (TextUtils.equals(this.listener.activity.getPollType(), NewMessagePollActivity.SELECT_TYPE)) {
            this.listener.activity.getMostText().setText(R.string.mx_poll_option_no_limit);
            this.listener.activity.getLeastText().setText(R.string.mx_poll_option_no_limit);
            this.listener.activity.setMostOptions(0);
            this.listener.activity.setLeastOptions(0);
        }
        // Rebuilding renumbers the remaining rows and gives each row's click listener its new
        // index.
        this.listener.activity.refreshOptionViews(this.listener.options);
    }
}
