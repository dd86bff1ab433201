/*
 * Lists the files owned by the current identity in a DetailFileListScreen that fills the detail
 * content container. onCreate sets the layout and reads the identity id, then runs initView to
 * find the title, back button, empty layout and progress bar. initScreen runs last because it uses
 * those views to build the screen and start loading. When the activity comes back from the stopped
 * state, onRestart asks the screen to refresh its adapter rather than load the files again. The
 * back key and the back button both just finish the activity.
 */
package com.welbefen.kit.internal.contact;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.FileQueryType;
import com.welbefen.kit.internal.common.view.DetailFileListScreen;

@SuppressLint("UseSparseArrays")
public class WorkCircleMyFileActivity extends BaseActivity {

    private DetailFileListScreen screen = null;

    private LinearLayout contentLayout = null;

    private ImageButton backButton = null;

    private TextView titleText = null;

    private int currentUserId = -999;

    private LinearLayout noDataLayout;

    private ProgressBar progressBar;

    private void initScreen() {
        this.titleText.setText(R.string.mx_work_circle_my_file);
        // The screen is created once and reused; each call reloads the owned files and reattaches
        // the screen to the cleared container.
        if (screen == null) {
            this.screen = new DetailFileListScreen(this, progressBar, noDataLayout);
        }
        this.screen.loadFiles(currentUserId, FileQueryType.FILE_OWN_BY_USERS);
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
                WorkCircleMyFileActivity.this.finish();
            }
        });
        noDataLayout = (LinearLayout) findViewById(R.id.nodata);
        progressBar = (ProgressBar) findViewById(R.id.firstloading);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.mx_contact_noswitch_detail);
        this.contentLayout = (LinearLayout) findViewById(R.id.contact_detail_content);
        // Reads the identity id with no null check, so a current user with an identity must exist
        // when this screen opens; the -999 default is always overwritten here.
        currentUserId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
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

    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.screen != null) {
            this.screen.notifyAdapterChanged();
        }
    }
}
