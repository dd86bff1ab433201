/*
 * Shows the signed-in user's own messages, using the current identity's id read from the cache
 * when the activity is created. onCreate sets the layout, reads the identity id, then calls
 * initView and initScreen in that order. initScreen needs the title, loading bar and empty-data
 * views that initView looks up. The message screen it builds is placed into the content layout,
 * and onActivityResult passes returned results to WBSysUtils.messageChange along with that
 * screen's messages, adapter and group id. The back key and the title's left button both close the
 * activity.
 */
package com.welbefen.kit.internal.contact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.DetailMessageScreen;

@SuppressLint("UseSparseArrays")
public class WorkCircleMyMessageActivity extends BaseActivity {

    /**
     * Created lazily in initScreen and null until then, which is why onActivityResult checks it
     * before use.
     */
    private DetailMessageScreen messageScreen = null;

    private LinearLayout contentLayout = null;

    private ImageButton leftButton = null;

    private TextView titleView = null;

    /**
     * Holds -999 only until onCreate replaces it with the cached identity's id.
     */
    private int currentIdentityId = -999;

    private ProgressBar firstLoadingBar;
    private LinearLayout noDataLayout;

    /**
     * Reuses an existing screen and only re-issues its query. The layout is cleared first because
     * adding a view that still has a parent throws IllegalStateException.
     */
    private void initScreen() {

        titleView.setText(R.string.mx_work_circle_pop_my_message);

        if (messageScreen == null) {
            messageScreen = new DetailMessageScreen(WorkCircleMyMessageActivity.this, firstLoadingBar, noDataLayout);
        }
        // Queries by the current identity with the "myself" query type, so only this identity's
        // own messages are listed.
        messageScreen.setQueryAndRefresh(currentIdentityId, MessageQueryType.MESSAGE_QUERY_TYPE_MYSELF);
        contentLayout.removeAllViews();
        contentLayout.addView(messageScreen, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.title_name);

        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkCircleMyMessageActivity.this.finish();
            }
        });
        noDataLayout = (LinearLayout) findViewById(R.id.nodata);
        firstLoadingBar = (ProgressBar) findViewById(R.id.firstloading);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (messageScreen != null) {
            WBSysUtils.messageChange(this, messageScreen.getMessages(), messageScreen.getAdapter(), requestCode, resultCode, data, messageScreen.getGroupID());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mx_contact_noswitch_detail);

        contentLayout = (LinearLayout) findViewById(R.id.contact_detail_content);

        // Needs a cached current user with a current identity; if either is null this chain throws
        // NullPointerException before any view is set up.
        currentIdentityId = MXCacheManager.getInstance()
                .getCurrentUser()
                .getCurrentIdentity()
                .getId();

        // Must run before initScreen, which reads titleView, firstLoadingBar and noDataLayout.
        initView();
        initScreen();
    }

    /**
     * Back is consumed (returns true) after finishing; every other key falls through to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            finish();
            return true;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
