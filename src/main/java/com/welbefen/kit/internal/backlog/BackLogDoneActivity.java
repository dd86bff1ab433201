/*
 * Shows the current identity's finished backlog tasks in a single list view, set up once in
 * onCreate and refreshed on each resume while the backlog API flag is on.
 */
package com.welbefen.kit.internal.backlog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.backlog.view.BackLogListView;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;

import unnamed.BacklogApi;

public class BackLogDoneActivity extends BaseActivity {

    private ImageButton leftButton;

    private TextView titleView;

    private BackLogListView backlogListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mx_backlog_done_layout);

        leftButton = (ImageButton) this.findViewById(R.id.title_left_button);

        titleView = (TextView) this.findViewById(R.id.title_name);

        titleView.setText(R.string.mx_backlog_done_title);

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        backlogListView = (BackLogListView) findViewById(R.id.mx_backlog_done_list_view);

        final UserAccount account = MXCacheManager.getInstance().getCurrentUser();

        // With no current identity, the list view is left without setup.
        if (account != null && account.getCurrentIdentity() != null) {
            // Unlike the pages in AllBackLogActivity, this list is given the fixed offset -1 and
            // an extra true flag.
            backlogListView.setup(-1L, account.getCurrentIdentity().getId(), null, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (BacklogApi.enabled) {
            // Runs on every resume, including the first one right after onCreate's setup.
            backlogListView.onRefresh();
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, BackLogDoneActivity.class));
    }
}
