/*
 * Displays one topic, named and identified by intent extras, with two tabs: a message feed for the
 * topic and the topic's files. onCreate reads the extras, initView binds the title bar, tab
 * switcher, no-data view and loading bar, and initScreen then shows the message screen and wires
 * the tab clicks. Each tab click builds a fresh screen, which replaces the content area and
 * reloads its data. The messageScreen and fileListScreen fields point at the most recently built
 * screens. Activity results are forwarded to the current message screen's list, and a restart
 * notifies the file list adapter if that screen was ever built.
 */
package com.welbefen.kit.internal.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.DetailFileListScreen;
import com.welbefen.kit.internal.common.view.DetailMessageScreen;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.common.view.TabSwitcher;
import com.welbefen.kit.ui.circle.CircleManager;

import unnamed.FileActionPopup;
import unnamed.OnFileClickListener;

public class TopicsDetailActivity extends BaseActivity {

    public static final String EXTRA_SEARCHED_PERSON_DETAIL = "searched_person_detail";

    public static final String EXTRA_TOPIC_NAME = "topic_name";

    /**
     * Read with a default of -1, so a missing extra makes every query use topic -1.
     */
    public static final String EXTRA_TOPIC_ID = "topic_id";

    private TabSwitcher tabSwitcher;

    private LinearLayout contentContainer = null;

    private LinearLayout noDataView;

    private ProgressBar loadingBar;

    private DetailMessageScreen messageScreen = null;

    private DetailFileListScreen fileListScreen = null;

    private ImageButton backButton = null;

    private TextView titleView = null;

    /**
     * Copied from the intent once in onCreate; every screen built later queries with it.
     */
    private int topicId;

    private String topicName;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-null once onCreate has finished, because initScreen always builds the first message
        // screen. The result is applied to whichever message screen was built last.
        if (messageScreen != null) {
            WBSysUtils.messageChange(TopicsDetailActivity.this, messageScreen.getMessages(), messageScreen.getAdapter(),
                    requestCode, resultCode, data, messageScreen.getGroupID());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 0, item 0 copies the tapped link's plain text to the clipboard. Group 0, item 1
        // calls the reply delete listener registered on the CircleManager, if one is set. The menu
        // info is cast to SpannableTextView.ContextInfo, so these items must come from that view's
        // context menu.
        if (item.getGroupId() == 0 && item.getItemId() == 0) {
            SpannableTextView.ContextInfo info = (SpannableTextView.ContextInfo) item.getMenuInfo();
            String linkText = info.spanView.getLinkPlainText();
            ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(linkText);
            WBSysUtils.toast(this, getString(R.string.mx_toast_have_copy_to_clipboard), Toast.LENGTH_SHORT);
        } else if (item.getGroupId() == 0 && item.getItemId() == 1) {
            CircleManager.ReplyMessageDeleteListener deleteListener = MXUIEngine.getInstance().getCircleManager()
                    .getReplyMessageDeleteListener();
            if (deleteListener != null) {
                deleteListener.onDelete();
            }
        }
        // Returns false for every item, so normal menu processing continues after the handling
        // here.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_topic_switch_detail);
        contentContainer = (LinearLayout) findViewById(R.id.contact_detail_content);
        topicId = getIntent().getIntExtra(EXTRA_TOPIC_ID, -1);
        topicName = getIntent().getStringExtra(EXTRA_TOPIC_NAME);
        // initView must run first, because initScreen uses titleView, noDataView and loadingBar,
        // which initView looks up.
        initView();
        initScreen();
    }

    private void initScreen() {
        // Without the extra, the title keeps whatever the layout shows.
        if (topicName != null) {
            titleView.setText(topicName);
        }
        // Shared by both tabs so that each screen fills the content container.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        if (tabSwitcher != null) {
            tabSwitcher.setOnItemClickLisener(new TabSwitcher.OnItemClickListener() {
                @Override
                public void onItemClick(View item, int position) {
                    // Both indicators are hidden before the new screen starts, leaving them to the
                    // screen that is about to load.
                    noDataView.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);

                    switch (position) {
                        case 0:
                            // Replacing the field means onActivityResult acts on this new screen,
                            // not on one from an earlier visit to the tab.
                            messageScreen = new DetailMessageScreen(TopicsDetailActivity.this, loadingBar, noDataView);
                            messageScreen.setQueryAndRefresh(topicId,
                                    MessageQueryType.MESSAGE_QUERY_TYPE_ABOUT_TOPIC);
                            contentContainer.removeAllViews();
                            contentContainer.addView(messageScreen, params);
                            break;
                        case 1:
                            fileListScreen = new DetailFileListScreen(TopicsDetailActivity.this, loadingBar, noDataView);
                            fileListScreen.setOnFileClickListener(new OnFileClickListener() {
                                @Override
                                public void onFileClick(final ProgressBar progressBar, final FilePO file) {
                                    // The two branches differ only in the third argument given to
                                    // FileActionPopup. In both, the popup's action shows progress
                                    // for the tapped file in that row's progress bar.
                                    if (WBSysUtils.isDisplaySaveToCloudDiskOption(TopicsDetailActivity.this)) {
                                        FileActionPopup popupAction = new FileActionPopup(TopicsDetailActivity.this,
                                                file, 5, 1);
                                        View.OnClickListener listener = new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                fileListScreen.showFileProgress(progressBar, file);
                                            }
                                        };
                                        popupAction.setActionListener(listener);
                                        if (!popupAction.isShowing()) {
                                            // The y offset equals the soft navigation bar height,
                                            // which lifts the popup above that bar.
                                            popupAction.showAtLocation(fileListScreen, Gravity.BOTTOM, 0,
                                                    WBSysUtils.getSoftButtonsBarSizePort(TopicsDetailActivity.this));
                                        }
                                    } else {
                                        FileActionPopup popupAction = new FileActionPopup(TopicsDetailActivity.this,
                                                file, 6, 1);
                                        View.OnClickListener listener = new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                fileListScreen.showFileProgress(progressBar, file);
                                            }
                                        };
                                        popupAction.setActionListener(listener);
                                        if (!popupAction.isShowing()) {
                                            popupAction.showAtLocation(fileListScreen, Gravity.BOTTOM, 0,
                                                    WBSysUtils.getSoftButtonsBarSizePort(TopicsDetailActivity.this));
                                        }
                                    }
                                }

                            });
                            // Loading starts before the screen is attached, and the previous tab's
                            // view is then removed.
                            fileListScreen.loadTopicFiles(topicId);
                            contentContainer.removeAllViews();
                            contentContainer.addView(fileListScreen, params);
                            break;
                    }
                }
            });
        }

        // This runs whether or not a tab switcher exists, so the message feed is always the first
        // content and matches tab 0.
        messageScreen = new DetailMessageScreen(TopicsDetailActivity.this, loadingBar, noDataView);
        messageScreen.setQueryAndRefresh(topicId, MessageQueryType.MESSAGE_QUERY_TYPE_ABOUT_TOPIC);
        contentContainer.removeAllViews();
        contentContainer.addView(messageScreen, params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key finishes the activity and consumes the event, the same as the title
            // bar's back button.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.title_name);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        // The back button is shown explicitly and closes the activity without setting a result.
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabSwitcher = (TabSwitcher) findViewById(R.id.topic_detail_switcher);
        noDataView = (LinearLayout) findViewById(R.id.nodata);
        loadingBar = (ProgressBar) findViewById(R.id.firstloading);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only matters once tab 1 has been opened; before that the field is null and nothing
        // happens.
        if (fileListScreen != null) {
            fileListScreen.notifyAdapterChanged();
        }
    }
}
