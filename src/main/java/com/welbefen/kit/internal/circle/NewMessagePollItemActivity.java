/*
 * Edits or creates one poll option and returns it to the caller as the activity result. When the
 * launching intent carries a "pollItemPO", that option is renamed and sent back with its
 * "pollItemIndex". Otherwise a fresh option is built and returned without an index.
 */
package com.welbefen.kit.internal.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.circle.WBVoteOptionPO;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

public class NewMessagePollItemActivity extends BaseActivity {
    private ImageButton leftButton;
    private MXThemeTitleBarButton rightButton;
    private TextView titleView;
    private EditText itemContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_new_message_poll_item);
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        rightButton = (MXThemeTitleBarButton) findViewById(R.id.title_right_button);
        titleView = (TextView) findViewById(R.id.title_name);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        this.rightButton.setText(R.string.mx_circle_create_new_header_right);
        itemContentView = (EditText) findViewById(R.id.poll_item_content);
        final WBVoteOptionPO pollItem = (WBVoteOptionPO) getIntent().getSerializableExtra("pollItemPO");
        // Defaults to 0 when absent, and it is echoed back only when an existing option was
        // edited.
        final int pollItemIndex = getIntent().getIntExtra("pollItemIndex", 0);

        if (pollItem != null) {
            itemContentView.setText(pollItem.getName());
            // Places the cursor after the existing text, so typing continues at the end.
            itemContentView.setSelection(pollItem.getName().length());
            titleView.setText(R.string.mx_edit_single_poll_item);
        } else {
            titleView.setText(R.string.mx_new_single_poll_item);
        }

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                NewMessagePollItemActivity.this.finish();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = itemContentView.getText().toString();
                // Blank or whitespace-only text keeps the screen open and shows a toast.
                if (content == null || content.trim().length() == 0) {
                    WBSysUtils.toast(NewMessagePollItemActivity.this, getResources().getString(R.string.mx_toast_vote_item_needed), Toast.LENGTH_SHORT);
                    return;
                }

                Intent intent = new Intent();
                if (pollItem != null) {
                    // The caller gets back the renamed option together with the index it sent,
                    // which lets it replace that entry.
                    pollItem.setName(content);
                    intent.putExtra("pollItemPO", pollItem);
                    intent.putExtra("pollItemIndex", pollItemIndex);
                } else {
                    WBVoteOptionPO singlePollItem = new WBVoteOptionPO();
                    // A new option starts with index 1, no users and a zero user count.
                    singlePollItem.setIndex(1);
                    singlePollItem.setName(content);
                    singlePollItem.setUsers(null);
                    singlePollItem.setUsers_count(0);
                    intent.putExtra("pollItemPO", singlePollItem);
                }

                NewMessagePollItemActivity.this.setResult(RESULT_OK, intent);
                NewMessagePollItemActivity.this.finish();
            }
        });
    }
}
