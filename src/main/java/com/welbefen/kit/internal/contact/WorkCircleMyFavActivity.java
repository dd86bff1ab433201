/*
 * Shows the current identity's stored work circle messages inside a ContactDetailFavMessageScreen
 * placed in the detail content container. onCreate sets the layout, reads the identity id, runs
 * initView to find the title, back button, empty layout and progress bar, then runs initScreen.
 * initScreen must come after initView, because it passes the empty layout and progress bar to the
 * screen and sets the title text. Results from activities opened from the list come back through
 * onActivityResult. They are handed to WBSysUtils.messageChange with the screen's messages,
 * adapter and group id.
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
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;

@SuppressLint("UseSparseArrays")
public class WorkCircleMyFavActivity extends BaseActivity {

    private ContactDetailFavMessageScreen screen = null;

    private LinearLayout contentLayout = null;

    private ImageButton backButton = null;

    private TextView titleText = null;

    /**
     * Stays -999 when there is no current user or identity, and this value is then passed to the
     * query unchanged.
     */
    private int currentUserId = -999;

    private LinearLayout noDataLayout;

    private ProgressBar progressBar;

    private void initScreen() {
        this.titleText.setText(R.string.mx_work_circle_pop_my_favmessage);
        // The screen is built only once; later calls reuse it, rerun the store query and reattach
        // it to the emptied container.
        if (screen == null) {
            screen = new ContactDetailFavMessageScreen(this, progressBar, noDataLayout);
        }
        this.screen.setQueryAndRefresh(currentUserId, MessageQueryType.MESSAGE_QUERY_TYPE_MY_STORE);
        // Clears the container first so the screen is never added twice.
        this.contentLayout.removeAllViews();
        this.contentLayout.addView(screen, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void initView() {
        titleText = (TextView) findViewById(R.id.title_name);

        backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkCircleMyFavActivity.this.finish();
            }
        });
        noDataLayout = (LinearLayout) findViewById(R.id.nodata);
        progressBar = (ProgressBar) findViewById(R.id.firstloading);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored until the screen exists.
        if (screen != null) {
            WBSysUtils.messageChange(this, this.screen.getMessages(), this.screen.getAdapter(), requestCode, resultCode, data, screen.getGroupID());
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.mx_contact_noswitch_detail);
        this.contentLayout = (LinearLayout) findViewById(R.id.contact_detail_content);
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            currentUserId = currentUser.getCurrentIdentity().getId();
        }
        initView();
        initScreen();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            this.finish();
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }
}
