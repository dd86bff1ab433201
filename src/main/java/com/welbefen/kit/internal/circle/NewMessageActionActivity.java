/*
 * Builds the screen for posting an event message to a circle group. It extends the general
 * new-message screen with theme, location and content inputs, three date-hour pickers and a share
 * switch. Picker callbacks fill paired strings (startTime with startDate, and so on), and
 * isSendAllowed checks the required fields before it checks the time order. performSend only
 * resolves the receiver and starts the attachment upload. collectUploadedIds then runs the
 * superclass step and posts the event through helper with everything collected here. On success it
 * reports a duration metric, returns the first created message as the "messagePO" result extra and
 * finishes.
 */
package com.welbefen.kit.internal.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.wheel.WheelDialogs;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.DateUtils2;
import unnamed.PersonListCallback;

public class NewMessageActionActivity extends NewMessageActivity implements PersonListCallback {
    EditText themeInput;
    EditText locationInput;
    EditText contentInput;
    TextView startTimeView;
    TextView endTimeView;
    TextView confirmTimeView;
    /**
     * startTime, endTime and confirmTime hold the picked value after
     * WheelDialogs.replaceTodayText, and they are what validateTimes parses. The matching Date
     * fields hold the same moment reformatted with a seconds suffix, and they are what
     * validateFields checks and postEvent sends. Each pair is assigned together in one picker
     * callback, so a non-empty date means its time string was set too.
     */
    String startTime;
    String endTime;
    String confirmTime;
    String startDate;
    String endDate;
    String confirmDate;
    /**
     * Stays -1 until resolveReceiver assigns it, just before the upload starts.
     */
    private int receiverId = -1;
    /**
     * Starts true and changes only through the share switch listener set up in onCreate; the event
     * is posted with its current value.
     */
    private boolean allowShare = true;

    /**
     * Checks the required inputs in screen order and toasts only the first one missing: theme,
     * start, end, confirmation time, then location. Content is optional. Each value is trimmed
     * before the length test, so whitespace-only text counts as missing.
     */
    private boolean validateFields() {
        String theme = themeInput.getText().toString();
        if (theme == null || theme.trim().length() == 0) {
            WBSysUtils.toast(this, R.string.mx_toast_activity_subject_input, Toast.LENGTH_SHORT);
            return false;
        }
        if (startDate == null || startDate.trim().length() == 0) {
            WBSysUtils.toast(this, R.string.mx_toast_activity_start_time_select, Toast.LENGTH_SHORT);
            return false;
        }
        if (endDate == null || endDate.trim().length() == 0) {
            WBSysUtils.toast(this, R.string.mx_toast_activity_end_time_select, Toast.LENGTH_SHORT);
            return false;
        }
        if (confirmDate == null || confirmDate.trim().length() == 0) {
            WBSysUtils.toast(this, R.string.mx_toast_activity_stop_time_select, Toast.LENGTH_SHORT);
            return false;
        }
        String location = locationInput.getText().toString();
        if (location == null || location.trim().length() == 0) {
            WBSysUtils.toast(this, R.string.mx_toast_activity_address_input, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Runs only after validateFields passes, because isSendAllowed joins the two with &&, so none
     * of the parsed time strings is null here. Start must be strictly before end: start 10:00 with
     * end 10:00 is rejected, just like a later start. The confirm time may equal the start but not
     * fall after it: confirm 09:00 with start 10:00 passes, while confirm 10:30 fails. A parse
     * failure is logged and blocks sending without a toast.
     */
    private boolean validateTimes() {
        DateFormat dateFormat = new SimpleDateFormat(getString(R.string.mx_date_format_y_m_d_h_m));
        try {
            if (dateFormat.parse(startTime).after(dateFormat.parse(endTime)) || dateFormat.parse(startTime).equals(dateFormat.parse(endTime))) {
                WBSysUtils.toast(this, getResources().getString(R.string.mx_toast_start_time_late_than_end_time_warnning), Toast.LENGTH_SHORT);
                return false;
            }
            if (dateFormat.parse(confirmTime).after(dateFormat.parse(startTime))) {
                WBSysUtils.toast(this, getResources().getString(R.string.mx_toast_stop_time_late_than_start_time_warnning), Toast.LENGTH_SHORT);
                return false;
            }
        } catch (ParseException e) {
            MXLog.e(this.getClass().getSimpleName(), e.getMessage(), e);
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText(R.string.mx_send);
        // The event layout goes into the superclass's plugin container before the activity-level
        // findViewById lookups below, so the inputs and the share switch are in the searched
        // hierarchy.
        RelativeLayout plugin = (RelativeLayout) rootView.findViewById(R.id.plugin);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.mx_new_message_sub_action, null);
        plugin.addView(view);
        themeInput = (EditText) findViewById(R.id.action_theme);
        locationInput = (EditText) findViewById(R.id.action_location);
        contentInput = (EditText) findViewById(R.id.action_content);
        View startLayout = view.findViewById(R.id.action_start_item);
        startTimeView = (TextView) startLayout.findViewById(R.id.action_start);
        View endLayout = view.findViewById(R.id.action_end_item);
        endTimeView = (TextView) endLayout.findViewById(R.id.action_end);
        View confirmLayout = view.findViewById(R.id.action_confirm_item);
        confirmTimeView = (TextView) confirmLayout.findViewById(R.id.action_confirm);

        MXThemeSwitch switchView = (MXThemeSwitch) findViewById(R.id.switch_mx_allow_share);
        switchView.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MXThemeSwitch switchView, boolean isChecked) {
                allowShare = isChecked;
            }
        });

        // All three time rows share timeClickListener, which tells them apart by view id.
        startLayout.setOnClickListener(timeClickListener);
        endLayout.setOnClickListener(timeClickListener);
        confirmLayout.setOnClickListener(timeClickListener);
        // Registers this activity as the PersonListCallback, so persons picked for mentions arrive
        // in onPersonsLoaded and are inserted into contentInput.
        setAtPersonSelector(this);
        hideAtPersonLayout();
    }

    /**
     * Uses the passed-in group when needSendContact is set and a group exists; otherwise it uses
     * the group picked on screen.
     */
    protected void resolveReceiver() {
        if (needSendContact && group != null) {
            receiverId = group.getId();
        } else {
            receiverId = selectedGroupId;
        }
        //先上传附件
        uploadAttachments(false);
    }

    @Override
    protected boolean isSendAllowed() {
        return validateFields() && validateTimes();
    }

    @Override
    public void performSend() {
        // Sending does not post directly: it fixes receiverId and starts the upload, and the event
        // is posted from collectUploadedIds once file ids are supplied.
        resolveReceiver();
    }

    View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.action_start_item) {
                WheelDialogs.showDateHourDialog(NewMessageActionActivity.this,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The dialog hands over the chosen value as the clicked view's
                                // tag. The raw value is shown on screen, the normalised string is
                                // kept for parsing, and a copy with ":00" appended is reformatted
                                // with the seconds pattern for sending.
                                String value = (String) v.getTag();
                                startTimeView.setText(value);
                                startTime = WheelDialogs.replaceTodayText(NewMessageActionActivity.this, value);
                                startDate = DateUtils2.reformatDateTime(getString(R.string.mx_date_format_y_m_d_h_m_s), startTime + ":00");
                            }
                        }, null);
            } else if (id == R.id.action_end_item) {
                WheelDialogs.showDateHourDialog(NewMessageActionActivity.this,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String value = (String) v.getTag();
                                endTimeView.setText(value);
                                endTime = WheelDialogs.replaceTodayText(NewMessageActionActivity.this, value);
                                endDate = DateUtils2.reformatDateTime(getString(R.string.mx_date_format_y_m_d_h_m_s), endTime + ":00");
                            }
                        }, null);
            } else if (id == R.id.action_confirm_item) {
                WheelDialogs.showDateHourDialog(NewMessageActionActivity.this,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String value = (String) v.getTag();
                                confirmTimeView.setText(value);
                                confirmTime = WheelDialogs.replaceTodayText(NewMessageActionActivity.this, value);
                                confirmDate = DateUtils2.reformatDateTime(getString(R.string.mx_date_format_y_m_d_h_m_s), confirmTime + ":00");
                            }
                        }, null);
            }
        }
    };

    @Override
    public void collectUploadedIds(final ArrayList<String> uploadFileIDs) {
        // Taken before the superclass step and the post, so the success callback can measure the
        // elapsed milliseconds.
        final long start = System.currentTimeMillis();
        // Runs the superclass's own collectUploadedIds first, then posts the event with the same
        // ids.
        superSend(uploadFileIDs);
        String theme = themeInput.getText().toString();
        String location = locationInput.getText().toString();
        String content = contentInput.getText().toString();
        // Sends the reformatted dates, the superclass's selected topics and the current
        // share-switch state along with the typed texts.
        helper.postEvent(receiverId, theme, location, content,
                startDate, endDate, confirmDate, uploadFileIDs, selectedTopics, allowShare,
                new WBViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources()
                        .getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object obj) {
                        final long end = System.currentTimeMillis();
                        final HashMap<String, String> mxCirclesEventSendMap = new HashMap<String, String>();
                        // The elapsed time is truncated to int, and the metric is reported with an
                        // empty attribute map.
                        final int duration = (int) (end - start);
                        MXKit.getInstance().callBackCountDurationEvent(context, "mx_circles_event_send", mxCirclesEventSendMap, duration);
                        WBSysUtils.toast(NewMessageActionActivity.this, R.string.mx_message_create_complete_toast_action, Toast.LENGTH_SHORT);
                        saveSelectedGroup();
                        Intent resultIntent = new Intent();
                        // Expects the success result to be a list whose first element is the
                        // created, Serializable message; any other shape throws here before a
                        // result is set.
                        resultIntent.putExtra("messagePO", (Serializable) ((ArrayList) obj).get(0));
                        NewMessageActionActivity.this.setResult(RESULT_OK, resultIntent);
                        NewMessageActionActivity.this.finish();
                        NewMessageActionActivity.this.onAttachmentsChanged();
                    }
                });
    }

    /**
     * Public bridge to the superclass's collectUploadedIds, which this class overrides; calling
     * collectUploadedIds from inside the override would recurse into itself.
     */
    public void superSend(ArrayList<String> uploadFileIDs) {
        super.collectUploadedIds(uploadFileIDs);
    }

    @Override
    public void onPersonsLoaded(List<WBPersonPO> entitys) {
        insertMentions(contentInput, entitys);
    }
}
