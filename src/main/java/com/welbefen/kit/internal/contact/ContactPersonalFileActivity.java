/*
 * Lists the files owned by one user. onCreate reads person_id, then initView builds a
 * DetailFileListScreen, starts loading the user's files, and adds it to the root layout. Tapping a
 * file opens a FileActionPopup whose open action calls back into the list screen to show that
 * row's progress. Which constructor argument the popup gets depends on whether the
 * save-to-cloud-disk option is displayed. onRestart refreshes the list's adapter when the activity
 * comes back.
 */
package com.welbefen.kit.internal.contact;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.FileQueryType;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.DetailFileListScreen;

import unnamed.FileActionPopup;

public class ContactPersonalFileActivity extends BaseActivity {
    private LinearLayout rootLayout;
    private TextView titleView;
    private ImageButton leftButton;
    private DetailFileListScreen fileListScreen;
    private int person_id = -999;
    private LinearLayout noDataLayout;
    private ProgressBar progressBar;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_personal_root_circle_file);
        // Must run before initView, because loadFiles uses person_id.
        loadPersonId();
        initView();
    }

    private void loadPersonId() {
        person_id = this.getIntent().getIntExtra("person_id", -999);
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.title_name);
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ContactPersonalFileActivity.this.finish();
            }
        });
        titleView.setText(R.string.mx_personal_files);
        noDataLayout = (LinearLayout) findViewById(R.id.nodata);
        progressBar = (ProgressBar) findViewById(R.id.firstloading);
        rootLayout = (LinearLayout) findViewById(R.id.root);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        fileListScreen = new DetailFileListScreen(this, progressBar, noDataLayout);
        // The listener receives the tapped row's own progress bar together with its FilePO, so the
        // open action can report progress on that row.
        fileListScreen.setOnFileClickListener((final ProgressBar fileProgressBar, final FilePO filePO) -> {
            // The two branches differ only in the popup's second constructor argument, 5 here and
            // 6 below; the open listener and the placement are the same in both.
            if (WBSysUtils.isDisplaySaveToCloudDiskOption(ContactPersonalFileActivity.this)) {
                FileActionPopup popup = new FileActionPopup(ContactPersonalFileActivity.this, filePO,
                        5, 1);
                popup.setOnOpenClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opening hands control back to the list screen, which drives the row's
                        // progress bar for this file.
                        fileListScreen.showFileProgress(fileProgressBar, filePO);
                    }
                });
                if (!popup.isShowing()) {

                    // The y offset is the soft-button bar height, so the bottom-anchored popup
                    // sits above the navigation bar rather than under it.
                    popup.showAtLocation(fileListScreen, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort(ContactPersonalFileActivity.this));
                }
            } else {
                FileActionPopup popup = new FileActionPopup(ContactPersonalFileActivity.this, filePO,
                        6,
                        1);
                popup.setOnOpenClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        fileListScreen.showFileProgress(fileProgressBar, filePO);
                    }
                });
                if (!popup.isShowing()) {
                    popup.showAtLocation(fileListScreen, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort(ContactPersonalFileActivity.this));
                }
            }
        });
        // The load starts before the screen is attached; the screen was already given the progress
        // bar and no-data view to use while loading.
        fileListScreen.loadFiles(person_id, FileQueryType.FILE_OWN_BY_USERS);
        rootLayout.addView(fileListScreen, lp);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The null check covers an activity whose initView never assigned the screen.
        if(fileListScreen!=null){
            // Redraws the rows when the activity returns, so they show any state that changed
            // while it was stopped.
            fileListScreen.notifyAdapterChanged();
        }
    }
}
