/*
 * Screen for composing a poll. It collects a subject, a list of vote options edited in a child
 * activity, single or multiple choice with optional lower and upper selection bounds, start and
 * stop times, and flags for changing votes, viewing results and sharing. The options list holds
 * the data, and optionLayout is rebuilt from it after every add, edit or delete. isSendAllowed
 * checks the input and the times, and collectUploadedIds takes the uploaded attachment ids, posts
 * the vote and returns the created message to the caller. Option rows delete themselves through
 * OptionLongClickListener and OptionDeleteListener, which call back into the package-private
 * accessors here.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.circle.WBVoteOptionPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.wheel.WheelDialogs;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DateUtils2;

public class NewMessagePollActivity extends NewMessageActivity {

    /**
     * Request codes that tell onActivityResult whether the returned option is new or replaces the
     * one at pollItemIndex.
     */
    private static final int REQUEST_ADD_OPTION = 19991;
    private static final int REQUEST_EDIT_OPTION = 19992;

    private RelativeLayout addOptionLayout;
    private EditText subjectEdit;
    private LinearLayout optionLayout;
    /**
     * Source of truth for the options, in display order. optionLayout only mirrors it, and the
     * option names are sent in this order.
     */
    private List<WBVoteOptionPO> options = new ArrayList<WBVoteOptionPO>();
    private RelativeLayout typeLayout;
    private TextView typeText;
    private static final String RADIO_TYPE = "radio";
    /**
     * Package-private so that OptionDeleteListener can tell multi-select polls apart.
     */
    static final String SELECT_TYPE = "select";

    private LinearLayout mostLayout;
    private TextView mostText;
    private LinearLayout leastLayout;
    private TextView leastText;

    private RelativeLayout startTimeLayout;
    private TextView startTimeView;
    /**
     * startTimeText holds the picked text and startTimeFormatted the value sent with the vote.
     * Both are null until a valid start is picked, and validateInput then fills in the current
     * time.
     */
    private String startTimeText;
    private String startTimeFormatted;
    /**
     * A stop time is required: validateInput refuses to send while stopTimeFormatted is empty.
     */
    private String stopTimeText;
    private String stopTimeFormatted;

    private RelativeLayout allowChangeLayout;
    private TextView allowChangeText;
    private LinearLayout lookResultLayout;
    private TextView lookResultText;

    private String pollType = RADIO_TYPE;
    private boolean allowChange = true;
    private boolean allowLookResult = true;

    /**
     * Selection bounds, sent as strings. A single-choice poll keeps both at 1, and in a
     * multi-select poll 0 means no limit.
     */
    private int mostOptions = 1;
    private int leastOptions = 1;
    private boolean allowShare = true;

    private TextView confirmText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText(R.string.mx_send);

        // The poll form is inflated into the base screen's plugin container, so the views below
        // are looked up in mView.
        RelativeLayout mParent = (RelativeLayout) rootView.findViewById(R.id.plugin);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mView = mInflater.inflate(R.layout.mx_new_message_sub_poll, null);
        mParent.addView(mView);

        optionLayout = (LinearLayout) mView.findViewById(R.id.poll_layout);
        subjectEdit = (EditText) mView.findViewById(R.id.poll_theme);
        addOptionLayout = (RelativeLayout) mView.findViewById(R.id.click_add);
        addOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewMessagePollActivity.this, NewMessagePollItemActivity.class);
                startActivityForResult(intent, REQUEST_ADD_OPTION);
            }
        });

        typeLayout = (RelativeLayout) mView.findViewById(R.id.poll_type_parent);
        typeText = (TextView) mView.findViewById(R.id.poll_type);
        mostLayout = (LinearLayout) mView.findViewById(R.id.poll_most_layout);
        mostText = (TextView) mView.findViewById(R.id.poll_most);
        leastLayout = (LinearLayout) mView.findViewById(R.id.poll_least_layout);
        leastText = (TextView) mView.findViewById(R.id.poll_least);

        // The form starts as a single-choice poll, so the bound rows stay hidden until
        // showPollTypeDialog switches to multi-select.
        typeText.setText(R.string.mx_poll_the_radio);
        mostLayout.setVisibility(View.GONE);
        leastLayout.setVisibility(View.GONE);

        typeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showPollTypeDialog();
            }
        });

        mostLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showMostPicker();
            }
        });

        leastLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showLeastPicker();
            }
        });

        allowChangeLayout = (RelativeLayout) mView.findViewById(R.id.poll_allow_change_layout);
        allowChangeText = (TextView) mView.findViewById(R.id.poll_allow_change);
        allowChangeText.setText(R.string.mx_poll_is_allow_change);
        allowChangeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showAllowChangeDialog();
            }
        });

        lookResultLayout = (LinearLayout) mView.findViewById(R.id.poll_allow_look_result_layout);
        lookResultText = (TextView) mView.findViewById(R.id.poll_allow_look_result);
        lookResultText.setText(R.string.mx_poll_is_allow_change);
        lookResultLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showLookResultDialog();
            }
        });

        startTimeLayout = (RelativeLayout) mView.findViewById(R.id.poll_start_time_layout);
        startTimeView = (TextView) mView.findViewById(R.id.poll_start_time);
        startTimeView.setText(R.string.mx_poll_default_start_time);
        startTimeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                WheelDialogs.showDateHourDialog(NewMessagePollActivity.this, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The picker hands its chosen date and hour over through the clicked
                        // view's tag, and WheelDialogs.replaceTodayText turns that into the text
                        // that is validated and shown.
                        String pickDate = (String) view.getTag();
                        startTimeText = WheelDialogs.replaceTodayText(NewMessagePollActivity.this, pickDate);
                        if (validateStartTime()) {
                            startTimeView.setText(startTimeText);
                            // ":00" supplies the seconds that the y-m-d-h-m-s pattern expects.
                            // A rejected pick clears it again, so the default start is sent.
                            startTimeFormatted = DateUtils2.reformatDateTime(getString(R.string.mx_date_format_y_m_d_h_m_s), startTimeText + ":00");
                        } else {
                            startTimeText = null;
                            startTimeFormatted = null;
                            startTimeView.setText(R.string.mx_poll_default_start_time);
                        }
                    }
                }, null);
            }
        });

        RelativeLayout confirmItem = (RelativeLayout) mView.findViewById(R.id.poll_confirm_item);
        confirmText = (TextView) confirmItem.findViewById(R.id.poll_confirm);
        confirmItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                WheelDialogs.showDateHourDialog(NewMessagePollActivity.this, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String pickDate = (String) view.getTag();
                        // The previous stop text is kept so that a rejected pick can restore it.
                        // The label and stopTimeFormatted change only when the pick passes, so the
                        // earlier valid stop stays in force.
                        String lastStopTimeText = stopTimeText;
                        stopTimeText = WheelDialogs.replaceTodayText(NewMessagePollActivity.this, pickDate);
                        if (validateStopTime()) {
                            confirmText.setText(stopTimeText);
                            stopTimeFormatted = DateUtils2.reformatDateTime(getString(R.string.mx_date_format_y_m_d_h_m_s), stopTimeText + ":00");
                        } else {
                            stopTimeText = lastStopTimeText;
                        }
                    }
                }, null);
            }
        });
        hideAtPersonLayout();
        // The share switch is looked up in the whole activity, not in mView. Its state is copied
        // into allowShare, which starts as true.
        MXThemeSwitch allowShareSwitcher = (MXThemeSwitch) findViewById(R.id.switch_mx_allow_share);
        allowShareSwitcher.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(MXThemeSwitch mxts, boolean isChecked) {
                allowShare = isChecked;

            }
        });
    }

    /**
     * @param type
     *            0: most 1: least
     */
    private void showOptionPicker(final List<String> pickerOptions, final int type) {
        String title;
        if (type == 0) {
            title = getResources().getString(R.string.mx_poll_most_option);
        } else {
            title = getResources().getString(R.string.mx_poll_least_option);
        }
        // Picking the no-limit entry stores 0, and any other entry is parsed as a count. If
        // parsing fails, a toast is shown and both the stored bound and its label keep their old
        // values.
        new PollOptionDialog(this, title, pickerOptions, new PollOptionDialog.OptionSelectListener() {

            @Override
            public void onOptionSelected(PollOptionDialog dialog, String clickText) {

                // The dialog is dismissed first, so it closes even when the parse below fails.
                dialog.dismiss();
                if (type == 0) {
                    if (TextUtils.equals(clickText, getResources().getString(R.string.mx_poll_option_no_limit))) {
                        mostOptions = 0;
                    } else {
                        try {
                            mostOptions = Integer.parseInt(clickText);
                        } catch (Exception e) {
                            WBSysUtils.toast(NewMessagePollActivity.this, getResources().getString(R.string.mx_common_format_parse_err), Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                    mostText.setText(clickText);
                } else {
                    if (TextUtils.equals(clickText, getResources().getString(R.string.mx_poll_option_no_limit))) {
                        leastOptions = 0;
                    } else {
                        try {
                            leastOptions = Integer.parseInt(clickText);
                        } catch (Exception e) {
                            WBSysUtils.toast(NewMessagePollActivity.this, getResources().getString(R.string.mx_common_format_parse_err), Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                    leastText.setText(clickText);
                }
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An added option is appended. An edited one replaces the entry at the index the row
        // passed out, which is 0 when the extra is missing. Any other result code leaves the list
        // unchanged.
        if (requestCode == REQUEST_ADD_OPTION) {
            if (resultCode == Activity.RESULT_OK) {
                WBVoteOptionPO option = (WBVoteOptionPO) data.getSerializableExtra("pollItemPO");
                options.add(option);
                refreshOptionViews(options);
            }
        } else if (requestCode == REQUEST_EDIT_OPTION) {
            if (resultCode == Activity.RESULT_OK) {
                WBVoteOptionPO option = (WBVoteOptionPO) data.getSerializableExtra("pollItemPO");
                int index = data.getIntExtra("pollItemIndex", 0);
                // Removing and then adding at the same index keeps the order: editing row 2 of 3
                // puts the new option back at index 1.
                options.remove(index);
                options.add(index, option);
                refreshOptionViews(options);
            }
        }
    }

    /**
     * Rebuilds every row from scratch, so the numbering follows list order: options named A and B
     * show as 1.A and 2.B. A click on a row opens the editor with its option and position, and a
     * long click offers to delete it.
     */
    public void refreshOptionViews(List<WBVoteOptionPO> options) {
        optionLayout.removeAllViews();
        for (int i = 0; i < options.size(); i++) {
            final WBVoteOptionPO option = options.get(i);
            LayoutInflater mInflater = LayoutInflater.from(this);
            View view = mInflater.inflate(R.layout.mx_new_message_poll_option_item, null);
            TextView optionContent = (TextView) view.findViewById(R.id.poll_option_item_content);
            // Copied to a final local so that each click listener keeps its own row index.
            final int position = i;
            String text = (i + 1) + "." + option.getName();
            optionContent.setText(text);
            view.setOnLongClickListener(new OptionLongClickListener(this, options, option, view));
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clickView) {
                    Intent intent = new Intent(NewMessagePollActivity.this, NewMessagePollItemActivity.class);
                    intent.putExtra("pollItemPO", option);
                    intent.putExtra("pollItemIndex", position);
                    startActivityForResult(intent, REQUEST_EDIT_OPTION);
                }
            });
            optionLayout.addView(view);
        }
    }

    @Override
    protected boolean isSendAllowed() {
        // validateInput runs first. It rejects an empty subject, fewer than two options or a
        // missing stop time, and fills a missing start. The times are then checked again against
        // the clock, because a pick that was in the future may have passed by now.
        return validateInput() && validateTimes();
    }

    private boolean validateInput() {

        String subjectText = subjectEdit.getText().toString();
        if (subjectText == null || subjectText.trim().length() == 0) {
            WBSysUtils.toast(this, R.string.mx_toast_vote_input_subject, Toast.LENGTH_SHORT);
            return false;
        }

        if (options.size() < 2) {
            WBSysUtils.toast(this, R.string.mx_toast_vote_two_item_at_lest, Toast.LENGTH_SHORT);
            return false;
        }

        if (stopTimeFormatted == null || stopTimeFormatted.trim().length() == 0) {
            WBSysUtils.toast(this, R.string.mx_toast_vote_stop_time_needed, Toast.LENGTH_SHORT);
            return false;
        }

        // A missing start is filled in here as a side effect, so the vote starts at the send
        // moment. startTimeText stays null.
        if (startTimeFormatted == null || startTimeFormatted.trim().length() == 0) {
            startTimeFormatted = DateUtils2.formatIsoMinute(System.currentTimeMillis());
        }

        return true;
    }

    /**
     * The stop counts as the last second of its minute and the start as the first. So a stop of
     * 10:30 is read as 10:30:59: it still passes against a start of 10:30, and a stop in the
     * current minute is not yet in the past.
     */
    private boolean validateStopTime() {
        SimpleDateFormat sdf1 = new SimpleDateFormat(getString(R.string.mx_date_format_y_m_d_h_m_s));
        try {
            if (sdf1.parse(stopTimeText + ":59").before(new Date(System.currentTimeMillis()))) {
                WBSysUtils.toast(NewMessagePollActivity.this, getResources().getString(R.string.mx_toast_vote_stop_should_not_early_than_today), Toast.LENGTH_SHORT);
                return false;
            }
            // The stop-before-start check only runs once a start has been picked.
            if (startTimeText != "" && startTimeText != null) {
                if (sdf1.parse(stopTimeText + ":59").before(sdf1.parse(startTimeText + ":00"))) {
                    WBSysUtils.toast(NewMessagePollActivity.this, getResources().getString(R.string.mx_toast_vote_stop_should_not_early_than_vote_start), Toast.LENGTH_SHORT);
                    return false;
                }
            }
        } catch (ParseException e) {
            MXLog.e("mx_app_warning", e);
        }
        return true;
    }

    private boolean validateStartTime() {
        SimpleDateFormat sdf1 = new SimpleDateFormat(getString(R.string.mx_date_format_y_m_d_h_m_s));
        try {
            // The start counts from the first second of its minute, so picking the current minute
            // is rejected as soon as any second of it has passed, e.g. 10:30:00 against a clock of
            // 10:30:15.
            if (sdf1.parse(startTimeText + ":00").before(new Date(System.currentTimeMillis()))) {
                WBSysUtils.toast(NewMessagePollActivity.this, getResources().getString(R.string.mx_toast_vote_start_should_not_early_than_today), Toast.LENGTH_SHORT);
                return false;
            }
        } catch (ParseException e) {
            MXLog.e("mx_app_warning", e);
        }
        return true;
    }

    private boolean validateTimes() {
        // Start is checked first, and a failure stops there, so at most one toast appears.
        return validateStartTime() && validateStopTime();
    }

    /**
     * Only offered in a multi-select poll with at least two options. The choices run from 1 up to
     * the current upper bound, or up to the option count when unbounded: with 4 options and
     * mostOptions 3 they are no limit, 1, 2, 3.
     */
    private void showLeastPicker() {

        List<String> pickerOptions = new ArrayList<String>();
        pickerOptions.add(getResources().getString(R.string.mx_poll_option_no_limit));
        if (TextUtils.equals(pollType, SELECT_TYPE)) {

            // The row count equals the size of options because refreshOptionViews rebuilds the
            // rows after each change.
            int length = optionLayout.getChildCount();
            if (length < 2) {
                WBSysUtils.toast(this, getResources().getString(R.string.mx_toast_vote_two_item_at_lest), Toast.LENGTH_SHORT);
                return;
            }
            for (int i = 1; i <= length; i++) {
                int max = mostOptions == 0 ? length : mostOptions;
                if (i <= max) {
                    pickerOptions.add("" + i);
                }
            }
            showOptionPicker(pickerOptions, 1);
        }
    }

    /**
     * Mirror of showLeastPicker: the choices start at the current lower bound, or at 1 when it is
     * 0. With 4 options and leastOptions 2 they are no limit, 2, 3, 4.
     */
    private void showMostPicker() {

        List<String> pickerOptions = new ArrayList<String>();
        pickerOptions.add(getResources().getString(R.string.mx_poll_option_no_limit));

        if (TextUtils.equals(pollType, SELECT_TYPE)) {

            int length = optionLayout.getChildCount();
            if (length < 2) {
                WBSysUtils.toast(this, getResources().getString(R.string.mx_toast_vote_two_item_at_lest), Toast.LENGTH_SHORT);
                return;
            }
            for (int i = 1; i <= length; i++) {
                int min = leastOptions == 0 ? 0 : leastOptions;
                if (i >= min) {
                    pickerOptions.add("" + i);
                }
            }
            showOptionPicker(pickerOptions, 0);
        }
    }

    /**
     * Item 0 allows changing a cast vote and item 1 forbids it. The flag and its label change
     * together.
     */
    private void showAllowChangeDialog() {

        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setTitle(R.string.mx_poll_allow_change);
        builder.setItems(new String[] { getResources().getString(R.string.mx_poll_is_allow_change), getResources().getString(R.string.mx_poll_not_allow_change) }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    allowChange = true;
                    allowChangeText.setText(R.string.mx_poll_is_allow_change);
                } else {
                    allowChange = false;
                    allowChangeText.setText(R.string.mx_poll_not_allow_change);
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The same two-item choice as showAllowChangeDialog, applied to whether voters may see the
     * results.
     */
    private void showLookResultDialog() {

        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setTitle(R.string.mx_poll_allow_look_result);
        builder.setItems(new String[] { getResources().getString(R.string.mx_poll_is_allow_change), getResources().getString(R.string.mx_poll_not_allow_change) }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    allowLookResult = true;
                    lookResultText.setText(R.string.mx_poll_is_allow_change);
                } else {
                    allowLookResult = false;
                    lookResultText.setText(R.string.mx_poll_not_allow_change);
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The type can only be chosen once there are two or more options. Single choice hides the
     * bound rows and pins both bounds to 1. Multi-select shows the rows and resets both bounds to
     * 0, shown as no limit, so old bounds never outlive a type change.
     */
    private void showPollTypeDialog() {

        int size = optionLayout.getChildCount();
        if (size < 2) {
            WBSysUtils.toast(this, getResources().getString(R.string.mx_toast_vote_two_item_at_lest), Toast.LENGTH_SHORT);
            return;
        }

        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setTitle(R.string.mx_poll_type);
        builder.setItems(new String[] { getResources().getString(R.string.mx_poll_the_radio), getResources().getString(R.string.mx_poll_multi_select) }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    pollType = RADIO_TYPE;
                    typeText.setText(R.string.mx_poll_the_radio);
                    mostLayout.setVisibility(View.GONE);
                    leastLayout.setVisibility(View.GONE);
                    mostOptions = 1;
                    leastOptions = 1;
                } else {
                    pollType = SELECT_TYPE;
                    typeText.setText(R.string.mx_poll_multi_select);
                    mostLayout.setVisibility(View.VISIBLE);
                    leastLayout.setVisibility(View.VISIBLE);
                    mostText.setText(R.string.mx_poll_option_no_limit);
                    leastText.setText(R.string.mx_poll_option_no_limit);
                    mostOptions = 0;
                    leastOptions = 0;
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    // Accessors used by the option delete dialog listener
    LinearLayout getOptionLayout() {
        return optionLayout;
    }

    String getPollType() {
        return pollType;
    }

    TextView getMostText() {
        return mostText;
    }

    TextView getLeastText() {
        return leastText;
    }

    /**
     * Used by OptionDeleteListener to clear the bounds after a deletion. The caller updates the
     * matching labels itself.
     */
    void setMostOptions(int mostOptions) {
        this.mostOptions = mostOptions;
    }

    void setLeastOptions(int leastOptions) {
        this.leastOptions = leastOptions;
    }

    @Override
    public void performSend() {
        // The vote itself is posted from collectUploadedIds, which receives the ids of the
        // uploaded attachments.
        uploadAttachments(false);
    }

    @Override
    public void collectUploadedIds(final ArrayList<String> uploadedIds) {
        super.collectUploadedIds(uploadedIds);

        // Start of the timing that is reported as the poll-send duration event on success.
        final long startExecution = System.currentTimeMillis();

        // Only the option names are sent, in list order.
        ArrayList<String> names = new ArrayList<String>();
        for (WBVoteOptionPO option : options) {
            names.add(option.getName());
        }

        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();

        String subject = subjectEdit.getText().toString();

        // Posts to the chosen contact's group when needSendContact is set and group exists, and to
        // selectedGroupId otherwise.
        int group_id = needSendContact && group != null ? group.getId() : selectedGroupId;
        // The bounds are sent as strings, so a no-limit bound goes out as "0".
        helper.postVote(NewMessagePollActivity.this, group_id, currentUser.getCurrentIdentity().getName(), subject, names, mostOptions + "", leastOptions + "", allowChange, allowLookResult, startTimeFormatted, stopTimeFormatted, uploadedIds, selectedTopics, allowShare, new WBViewCallBack(NewMessagePollActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object data) {

                final long endExecution = System.currentTimeMillis();
                Map<String, String> mapItems = new HashMap<String, String>();
                // The duration is the time in seconds from startExecution to the success callback,
                // computed by DateUtils2.secondsDiffBoxed. No extra attributes are attached.
                MXKit.getInstance().callBackCountDurationEvent(context, "mx_circles_poll_send", mapItems, DateUtils2.secondsDiffBoxed(endExecution, startExecution));

                WBSysUtils.toast(NewMessagePollActivity.this, R.string.mx_message_create_complete_toast_poll, Toast.LENGTH_SHORT);

                saveSelectedGroup();
                // The result is cast to a list, and its first element goes back to the caller as
                // messagePO with RESULT_OK before the screen closes.
                ArrayList<?> messages = (ArrayList<?>) data;
                Intent intent = new Intent();
                intent.putExtra("messagePO", (Serializable) messages.get(0));
                setResult(Activity.RESULT_OK, intent);
                finish();
                onAttachmentsChanged();
            }
        });
    }
}
