/*
 * Long-click handler for one poll option row. It keeps the activity, the shared options list, the
 * option and its row view, which OptionDeleteListener reads when the user confirms in the system
 * dialog.
 */
package com.welbefen.kit.internal.circle;

import android.content.res.Resources;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.circle.WBVoteOptionPO;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.util.List;

class OptionLongClickListener implements View.OnLongClickListener {
    final NewMessagePollActivity activity;
    final List options;
    final WBVoteOptionPO option;
    final View view;

    OptionLongClickListener(NewMessagePollActivity activity, List options, WBVoteOptionPO option, View view) {
        this.activity = activity;
        this.options = options;
        this.option = option;
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        Resources resources = activity.getResources();
        WBSysUtils.showSystemDialog(activity, resources.getString(R.string.mx_system_tip), resources.getString(R.string.mx_ask_delete_poll_option), new OptionDeleteListener(this), null, true);
        // Returning true consumes the long press, so the row's click handler does not also open
        // the editor.
        return true;
    }
}
