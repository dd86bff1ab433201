/*
 * Shows one to-do item in three modes: creating a new one, viewing its details, and editing it.
 * Static launch helpers pack the mode, a default day, an optional person, an assistant type and
 * either the task or its id into Intent extras. onCreate binds the views, reads those extras, then
 * fills the form from defaults, from the passed task, or from a server query by id. The mode field
 * is the shared state behind which views show, the header text, what the bottom button does and
 * whether the more menu appears, so each mode change is followed by the same refresh calls. Chosen
 * times live in startAt, endAt and remindAt as numeric strings and are sent with BacklogApi calls
 * whose success sets BacklogApi.enabled.
 */
package com.welbefen.kit.internal.backlog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.backlog.bean.BackLogBean;
import com.welbefen.kit.internal.backlog.bean.BackLogTask;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.calendar.bean.Calendar;
import com.welbefen.kit.internal.common.view.wheel.WheelView;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.ActionSheetDialog;
import unnamed.DateRange;
import unnamed.DateFormatUtils;
import unnamed.BacklogApi;
import unnamed.CacheEngine;

public class BackLogActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    /**
     * Picker types passed to showTimePicker; its OK handler uses them to decide whether the chosen
     * text goes to startAt, endAt or remindAt.
     */
    private static final int TIME_START = 1;

    private static final int TIME_CONFIRM = 2;

    private static final int TIME_REMIND = 3;

    /**
     * Screen modes sent in the KEY_SHOW_MODEL extra; handleIntent falls back to MODE_CREATE when
     * the extra is missing.
     */
    public static final int MODE_DETAIL = 100;

    public static final int MODE_CREATE = 200;

    public static final int MODE_EDIT = 300;

    /**
     * Read from the intent in handleIntent, then switched between MODE_DETAIL and MODE_EDIT by the
     * more menu, handleBack and a successful saveEdit; each switch is followed by the view refresh
     * calls.
     */
    private int mode = MODE_CREATE;

    /**
     * Intent extra keys written by the launch helpers and read back in handleIntent, so both sides
     * depend on these exact strings.
     */
    public static final String KEY_DEFAULT_CALENDAR = "default_calendat";

    public static final String KEY_SHOW_MODEL = "show_model";

    public static final String KEY_SHOW_BACKLOG = "show_backlog";

    public static final String KEY_SHOW_BACKLOG_ID = "show_backlog_id";

    public static final String KEY_PERSON_ID = "person_id";

    /**
     * -99 marks that no person extra was given; handleIntent then replaces it with the signed-in
     * user's id.
     */
    private int personId = -99;

    public static final String KEY_TODO_ASSISTANT = "todo_assistant";

    public static final String KEY_FINISH_RESULT = "finish_result_key";

    /**
     * launchForResult and launchForResultWithPerson start the screen with REQUEST_CODE_SELECT,
     * launchTaskForResult with REQUEST_CODE_TASK.
     */
    public static final int REQUEST_CODE_NEW = 10000;

    public static final int REQUEST_CODE_SELECT = 10002;

    public static final int REQUEST_CODE_TASK = 10003;

    /**
     * Day the form opens on. Its month is 1-based: handleIntent adds 1 to java.util.Calendar.MONTH
     * and setDefaultStartTime subtracts 1 again.
     */
    private Calendar defaultCalendar;

    /**
     * Start time as a numeric string, from DateFormatUtils.toTimestamp or from the task; read by
     * the end-time check in showTimePicker and sent on create and update.
     */
    private String startAt;

    /**
     * End and reminder times in the same string form; null means none, and null is what addBacklog
     * and updateBacklog then receive.
     */
    private String endAt = null;

    private String remindAt = null;

    /**
     * The other person the item is for, looked up only when the person extra names someone other
     * than the current user. While it is null, the person id and public flag are sent as null.
     */
    private CachePerson person;

    private ImageButton leftButton;

    private TextView titleLabel;

    private ImageButton rightButton;

    private EditText titleEdit;

    private EditText remarkEdit;

    private RelativeLayout startTimeLayout;

    private TextView startTimeView;

    private RelativeLayout confirmLayout;

    private TextView endTimeView;

    private RelativeLayout remindLayout;

    private TextView remindView;

    private LinearLayout bottomButton;

    private TextView bottomButtonText;

    private ImageView bottomButtonIcon;

    private RelativeLayout titleLayout;

    private TextView titleView;

    private TextView sourceView;

    private TextView remarkView;

    private TextView titleCountView;

    private TextView remarkCountView;

    /**
     * Caps applied to the editors by InputFilter.LengthFilter in onCreate and shown as the
     * right-hand number of each counter.
     */
    protected int titleMaxLength = 500;

    protected int remarkMaxLength = 140;

    /**
     * Item being shown or edited; null in create mode and while loadBacklog is still waiting for
     * the server.
     */
    private BackLogTask task;

    /**
     * Assistant type from the intent, -1 when absent; refreshRightBtn hides the more button for
     * some values.
     */
    private int todoAssistant = -1;

    private RelativeLayout publicLayout;

    private TextView publicView;

    /**
     * Visibility choice made in showPublicMenu; it is sent only when person is set.
     */
    private boolean isPublic = true;

    /**
     * Item id from launchById; when no task object is passed, a non-create onCreate uses it to
     * query the server.
     */
    private String backlogId = null;

    /**
     * Id of the signed-in identity, left at 0 when there is no account or identity; compared with
     * personId and with the task's creator.
     */
    private int currentUserId = 0;

    /**
     * Sends no person extra, so personId falls back to the current user and the public row keeps
     * its layout visibility.
     */
    public static void launchForResult(Activity activity, Calendar defautlCalendar, int mode) {
        Intent intent = new Intent(activity, BackLogActivity.class);
        intent.putExtra(KEY_DEFAULT_CALENDAR, defautlCalendar);
        intent.putExtra(KEY_SHOW_MODEL, mode);
        activity.startActivityForResult(intent, REQUEST_CODE_SELECT);
    }

    /**
     * Passing someone else's id makes the public row visible and lets updateTitle name that person
     * in the header.
     */
    public static void launchForResultWithPerson(Activity activity, Calendar defautlCalendar,
            int mode, int personId, int todoAssistant) {
        Intent intent = new Intent(activity, BackLogActivity.class);
        intent.putExtra(KEY_DEFAULT_CALENDAR, defautlCalendar);
        intent.putExtra(KEY_SHOW_MODEL, mode);
        intent.putExtra(KEY_PERSON_ID, personId);
        intent.putExtra(KEY_TODO_ASSISTANT, todoAssistant);
        activity.startActivityForResult(intent, REQUEST_CODE_SELECT);
    }

    /**
     * Passes the task object itself, so a non-create mode binds it directly without a server
     * query.
     */
    public static void launchTaskForResult(Activity activity, Calendar defautlCalendar, int mode,
            BackLogTask task) {
        Intent intent = new Intent(activity, BackLogActivity.class);
        intent.putExtra(KEY_DEFAULT_CALENDAR, defautlCalendar);
        intent.putExtra(KEY_SHOW_MODEL, mode);
        intent.putExtra(KEY_SHOW_BACKLOG, task);
        activity.startActivityForResult(intent, REQUEST_CODE_TASK);
    }

    /**
     * Starts the screen without expecting a result, with a task object plus person and assistant
     * extras.
     */
    public static void launchTask(Context context, Calendar defautlCalendar, int mode, int personId,
            int todoAssistant, BackLogTask task) {
        Intent intent = new Intent(context, BackLogActivity.class);
        intent.putExtra(KEY_DEFAULT_CALENDAR, defautlCalendar);
        intent.putExtra(KEY_SHOW_MODEL, mode);
        intent.putExtra(KEY_PERSON_ID, personId);
        intent.putExtra(KEY_TODO_ASSISTANT, todoAssistant);
        intent.putExtra(KEY_SHOW_BACKLOG, task);
        context.startActivity(intent);
    }

    /**
     * Passes only the item id; with no task extra, a non-create onCreate loads the item through
     * loadBacklog.
     */
    public static void launchById(Context context, Calendar defautlCalendar, int mode,
            int personId, int todoAssistant, String todoId) {
        Intent intent = new Intent(context, BackLogActivity.class);
        intent.putExtra(KEY_DEFAULT_CALENDAR, defautlCalendar);
        intent.putExtra(KEY_SHOW_MODEL, mode);
        intent.putExtra(KEY_PERSON_ID, personId);
        intent.putExtra(KEY_TODO_ASSISTANT, todoAssistant);
        intent.putExtra(KEY_SHOW_BACKLOG_ID, todoId);
        context.startActivity(intent);
    }

    /**
     * Range the day wheel offers: from three months before now to nine months after, twelve months
     * in all, both ends keeping the current time of day.
     */
    private DateRange getTimeRange() {
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.add(java.util.Calendar.MONTH, -3);
        java.util.Calendar end = java.util.Calendar.getInstance();
        end.add(java.util.Calendar.MONTH, 9);
        DateRange dateRange = new DateRange();
        dateRange.setStartDate(start.getTime());
        dateRange.setEndDate(end.getTime());
        return dateRange;
    }

    /**
     * Must run after publicLayout is looked up, because it sets that view's visibility; it also
     * settles personId, person and currentUserId before updateTitle reads them.
     */
    private void handleIntent() {
        defaultCalendar = (Calendar) getIntent().getSerializableExtra(KEY_DEFAULT_CALENDAR);
        mode = getIntent().getIntExtra(KEY_SHOW_MODEL, MODE_CREATE);
        task = (BackLogTask) getIntent().getSerializableExtra(KEY_SHOW_BACKLOG);
        personId = getIntent().getIntExtra(KEY_PERSON_ID, -99);
        backlogId = getIntent().getStringExtra(KEY_SHOW_BACKLOG_ID);

        // Without a caller-supplied day, today is built and flagged as the current day, so
        // setDefaultStartTime uses the today label.
        if(defaultCalendar == null) {
            defaultCalendar = new Calendar();
            java.util.Calendar rightNow = java.util.Calendar.getInstance();
            int year = rightNow.get(java.util.Calendar.YEAR);
            // java.util.Calendar months count from 0 and this Calendar bean's from 1, hence the
            // +1.
            int month = rightNow.get(java.util.Calendar.MONTH) + 1;
            int day = rightNow.get(java.util.Calendar.DAY_OF_MONTH);
            defaultCalendar.setYear(year);
            defaultCalendar.setMonth(month);
            defaultCalendar.setDay(day);
            defaultCalendar.setCurrentDay(true);
        }
        UserAccount myAccount = MXCacheManager.getInstance().getCurrentUser();
        if(myAccount != null && myAccount.getCurrentIdentity() != null) {
            currentUserId = myAccount.getCurrentIdentity().getId();
        }
        // No person extra: the item is the user's own, person stays null and publicLayout keeps
        // the visibility the layout gives it.
        if(personId == -99) {
            personId = currentUserId;
        } else {
            // A different person is looked up in the local cache and the public choice is offered;
            // passing one's own id hides the row instead.
            if(personId != currentUserId) {
                person = CacheEngine.getInstance(this).getPersonById(personId);
                publicLayout.setVisibility(View.VISIBLE);
            } else {
                publicLayout.setVisibility(View.GONE);
            }
        }
        todoAssistant = getIntent().getIntExtra(KEY_TODO_ASSISTANT, -1);
    }

    /**
     * Turns a wheel or default label into text toTimestamp can parse: the today label is replaced
     * by today's formatted date, and any other text passes through unchanged.
     */
    private String handleSelectedDateStr(String currentDate) {
        if(currentDate.contains(getString(R.string.mx_time_today))) {
            java.util.Calendar rightNow = java.util.Calendar.getInstance();
            Date d = rightNow.getTime();
            String todayStr = DateFormatUtils.formatDate(d);
            currentDate = currentDate.replace(getString(R.string.mx_time_today), todayStr);
        }
        return currentDate;
    }

    /**
     * The start hour is one hour after the current hour, on the day taken from defaultCalendar, or
     * on the next day when that hour passes midnight on the current day.
     * For example, at 14:20 on the current day, the label is the today label plus " 15:00". The
     * timestamp is parsed from the same text after the today label is replaced by the real date.
     */
    private void setDefaultStartTime() {
        java.util.Calendar rightNow = java.util.Calendar.getInstance();
        rightNow.add(java.util.Calendar.HOUR_OF_DAY, 1);
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // Minus 1 converts the bean's 1-based month to java.util.Calendar's 0-based one; only the
        // date part of this instance is formatted below.
        calendar.set(defaultCalendar.getYear(), defaultCalendar.getMonth() - 1, defaultCalendar.getDay());
        if(defaultCalendar.isCurrentDay()) {
            // Adding one hour at 23:xx gives hour 0 of the next day, so the label becomes that
            // day's formatted date rather than the today label; at 14:20 it stays the today label
            // with hour 15.
            String dayLabel = rightNow.get(java.util.Calendar.HOUR_OF_DAY) == 0 ? DateFormatUtils.formatDate(rightNow.getTime()) : getString(R.string.mx_time_today);
            String defaultStartTime = dayLabel + " " + rightNow.get(java.util.Calendar.HOUR_OF_DAY) + ":00";
            startTimeView.setText(defaultStartTime);
            startAt = String.valueOf(DateFormatUtils.toTimestamp(handleSelectedDateStr(defaultStartTime)));
        } else {
            // For any other day the hour still comes from now plus one, so at 14:20 a chosen day
            // opens at its 15:00, and at 23:xx at that same day's 0:00; the text already holds a
            // real date and is parsed directly.
            Date d = calendar.getTime();
            String yearMonthDay = DateFormatUtils.formatDate(d);
            String defaultStartTime = yearMonthDay + " " + rightNow.get(java.util.Calendar.HOUR_OF_DAY) + ":00";
            startTimeView.setText(defaultStartTime);
            startAt = String.valueOf(DateFormatUtils.toTimestamp(defaultStartTime));
        }
    }

    /**
     * Sends only the mode, so handleIntent builds today's date and personId becomes the current
     * user.
     */
    public static void start(Context context, int mode) {
        Intent intent = new Intent(context, BackLogActivity.class);
        intent.putExtra(KEY_SHOW_MODEL, mode);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * The time rows and the public row are read-only in detail mode; the bottom button creates,
     * saves or toggles completion depending on mode.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.trans_start_time_layout) {
            if(mode == MODE_DETAIL) return;
            showTimePicker(TIME_START);
        } else if(id == R.id.trans_confirm_layout) {
            if(mode == MODE_DETAIL) return;
            showTimePicker(TIME_CONFIRM);
        } else if(id == R.id.trans_remind_layout) {
            if(mode == MODE_DETAIL) return;
            showTimePicker(TIME_REMIND);
        } else if(id == R.id.mx_backlog_bottom_btn) {
            if(mode == MODE_CREATE) {
                createBacklog();
            } else if(mode == MODE_EDIT) {
                saveEdit();
            } else if(mode == MODE_DETAIL) {
                toggleComplete();
            }
        } else if(id == R.id.title_right_more) {
            showMoreMenu();
        } else if(id == R.id.title_left_button) {
            handleBack();
        } else if(id == R.id.chose_public_layout) {
            if(mode == MODE_DETAIL) return;
            showPublicMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mx_new_backlog_layout);

        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleLabel = (TextView) findViewById(R.id.title_name);
        rightButton = (ImageButton) findViewById(R.id.title_right_more);

        titleEdit = (EditText) findViewById(R.id.mx_backlog_title_edit_text);
        remarkEdit = (EditText) findViewById(R.id.mx_backlog_remark_edit_text);
        startTimeLayout = (RelativeLayout) findViewById(R.id.trans_start_time_layout);
        startTimeView = (TextView) findViewById(R.id.trans_start_time);
        confirmLayout = (RelativeLayout) findViewById(R.id.trans_confirm_layout);
        endTimeView = (TextView) findViewById(R.id.trans_confirm);
        remindLayout = (RelativeLayout) findViewById(R.id.trans_remind_layout);
        remindView = (TextView) findViewById(R.id.mx_trans_remind);
        bottomButton = (LinearLayout) findViewById(R.id.mx_backlog_bottom_btn);
        bottomButtonText = (TextView) findViewById(R.id.mx_backlog_bottom_btn_text);
        bottomButtonIcon = (ImageView) findViewById(R.id.mx_backlog_bottom_btn_icon);
        titleLayout = (RelativeLayout) findViewById(R.id.mx_backlog_title_rl);
        titleView = (TextView) findViewById(R.id.mx_backlog_title_tv);
        sourceView = (TextView) findViewById(R.id.mx_backlog_source_tv);
        remarkView = (TextView) findViewById(R.id.mx_backlog_remark_tv);
        titleCountView = (TextView) findViewById(R.id.title_count_tips);
        remarkCountView = (TextView) findViewById(R.id.remark_count_tips);
        publicLayout = (RelativeLayout) findViewById(R.id.chose_public_layout);
        publicView = (TextView) findViewById(R.id.mx_chose_public);

        // Runs after every view is found, since it touches publicLayout, and before updateTitle,
        // which reads person and publicLayout's visibility.
        handleIntent();

        // The filters cap the raw length, spaces included, while the counters show the trimmed
        // length.
        titleEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(titleMaxLength) });
        remarkEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(remarkMaxLength) });

        updateTitle();

        // Create mode gets a start one hour ahead and no end or reminder. Other modes bind the
        // passed task or, without one, request it by id, leaving the form empty until the reply
        // arrives.
        if(mode == MODE_CREATE) {
            setDefaultStartTime();
            endTimeView.setText(R.string.mx_new_backlog_no_end_time);
            remindView.setText(R.string.mx_new_backlog_no_remind);
        } else {
            if(task != null) {
                bindTask();
            } else {
                loadBacklog();
            }
        }
        // These refreshes depend on the mode and task set above; the same group is repeated after
        // every later mode change.
        refreshRightBtn();

        updateEditVisibility();

        updateCounters();

        refreshBottomButton();

        leftButton.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        confirmLayout.setOnClickListener(this);
        remindLayout.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        publicLayout.setOnClickListener(this);

        // Each text change in either editor recomputes both counters through onTextChanged.
        titleEdit.addTextChangedListener(this);
        remarkEdit.addTextChangedListener(this);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        updateCounters();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Back from edit mode drops the edits: the mode returns to detail and bindTask resets the
     * shown texts and all three time fields from task, undoing picker changes. From any other mode
     * it closes the screen.
     */
    void handleBack() {
        if(mode == MODE_EDIT) {
            mode = MODE_DETAIL;
            updateEditVisibility();
            refreshBottomButton();
            refreshRightBtn();
            updateTitle();
            bindTask();
        } else {
            finish();
        }
    }

    /**
     * Opens a day and hour wheel for the start, end or reminder time. The wheels preselect the
     * hour after the current one, on the today label or, past 23:00, on the next day. Only the
     * reminder picker shows the "no reminder" action, which clears remindAt so no reminder is sent.
     */
    @SuppressWarnings("InflateParams")
    void showTimePicker(final int pickerType) {
        final ActionSheetDialog dialog = new ActionSheetDialog(BackLogActivity.this, R.style.ActionSheetDialogStyle);
        View rootView = LayoutInflater.from(this).inflate(R.layout.mx_date_hour_wheel_layout, null);
        final WheelView wvDay = (WheelView) rootView.findViewById(R.id.mx_wv_left);
        final WheelView wvHour = (WheelView) rootView.findViewById(R.id.mx_wv_right);
        ArrayList<String> dayList = DateFormatUtils.getDayLabels(this, getTimeRange());
        ArrayList<String> hourList = DateFormatUtils.getHourLabels();
        // The day wheel opens on the today label's position in the list built from getTimeRange.
        int dayDefault = dayList.indexOf(getString(R.string.mx_time_today));
        java.util.Calendar rightNow = java.util.Calendar.getInstance();
        rightNow.add(java.util.Calendar.HOUR_OF_DAY, 1);
        int hour = rightNow.get(java.util.Calendar.HOUR_OF_DAY);
        // At 23:xx the next hour is 0, so the default day moves one step forward, matching
        // setDefaultStartTime.
        if(hour == 0) dayDefault += 1;
        // Hour labels are looked up as the hour plus ":00" without zero padding, so 9 gives
        // "9:00"; the lookup relies on getHourLabels using that same form.
        int hourDefault = hourList.indexOf(hour + ":00");
        wvDay.setItems(dayList, dayDefault);
        wvHour.setItems(hourList, hourDefault);
        TextView ok = (TextView) rootView.findViewById(R.id.tv_ok);
        TextView cancel = (TextView) rootView.findViewById(R.id.tv_cancel);
        TextView no_remind = (TextView) rootView.findViewById(R.id.tv_no_remind);
        if(pickerType == TIME_REMIND) {
            no_remind.setVisibility(View.VISIBLE);
        } else {
            no_remind.setVisibility(View.GONE);
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before any check, so a rejected end time means reopening the
                // picker.
                dialog.dismiss();
                String day = wvDay.getSelectedItem();
                String time = wvHour.getSelectedItem();
                String timeStr = day + " " + time;
                if(pickerType == TIME_START) {
                    startTimeView.setText(timeStr);
                    startAt = String.valueOf(DateFormatUtils.toTimestamp(handleSelectedDateStr(timeStr)));
                } else if(pickerType == TIME_CONFIRM) {
                    // The end must be strictly later than startAt: a start of today 15:00 with an
                    // end of today 15:00 shows the toast and leaves endAt and its label as they
                    // were.
                    long confirm = DateFormatUtils.toTimestamp(handleSelectedDateStr(timeStr));
                    long start = Long.parseLong(startAt);
                    if(confirm <= start) {
                        WBSysUtils.toast(BackLogActivity.this, getString(R.string.mx_new_backlog_endAt_before_startAt_tip), Toast.LENGTH_SHORT);
                        return;
                    }
                    endAt = String.valueOf(confirm);
                    endTimeView.setText(timeStr);
                } else if(pickerType == TIME_REMIND) {
                    // The reminder is not compared with the start or end time.
                    remindView.setText(timeStr);
                    remindAt = String.valueOf(DateFormatUtils.toTimestamp(handleSelectedDateStr(timeStr)));
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Shown only in the reminder picker; clearing remindAt makes create and update send null
        // for it.
        no_remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(pickerType == TIME_REMIND) {
                    remindView.setText(R.string.mx_new_backlog_no_remind);
                    remindAt = null;
                }
            }
        });
        if(dialog.isShowing()) return;
        dialog.setContentView(rootView);
        dialog.show();
    }

    /**
     * Create and edit show a fixed label with no icon; detail shows the completion state, and a
     * null task (still loading) gives an empty label and no icon.
     */
    void refreshBottomButton() {
        if(mode == MODE_CREATE) {
            bottomButtonText.setText(R.string.mx_new_backlog_compelte);
            bottomButtonText.setTextColor(getResources().getColor(R.color.mx_create_backlog_bottom_btn_text_color));
            bottomButtonIcon.setVisibility(View.GONE);
        } else if(mode == MODE_EDIT) {
            bottomButtonText.setText(R.string.mx_backlog_update_complete);
            bottomButtonText.setTextColor(getResources().getColor(R.color.mx_create_backlog_bottom_btn_text_color));
            bottomButtonIcon.setVisibility(View.GONE);
        } else if(mode == MODE_DETAIL) {
            if(task == null) {
                bottomButtonText.setText("");
                bottomButtonIcon.setVisibility(View.GONE);
            } else {
                // Text, color and icon follow task.isCompleted(); toggleComplete re-runs this
                // after the server accepts the change.
                if(task.isCompleted()) {
                    bottomButtonText.setText(R.string.mx_backlog_detail_complete_btn);
                    bottomButtonText.setTextColor(getResources().getColor(R.color.mx_backlog_detail_complete_btn_text_color));
                    bottomButtonIcon.setImageResource(R.drawable.mx_backlog_sign_todo);
                    bottomButtonIcon.setVisibility(View.VISIBLE);
                } else {
                    bottomButtonText.setText(R.string.mx_backlog_detail_no_complete_btn);
                    bottomButtonText.setTextColor(getResources().getColor(R.color.mx_backlog_detail_no_complete_btn_text_color));
                    bottomButtonIcon.setImageResource(R.drawable.mx_backlog_sign_done);
                    bottomButtonIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The more button, which leads to edit and delete, can only show in detail mode, and only when
     * the item is for another person or was created by the current user.
     */
    void refreshRightBtn() {
        if(mode == MODE_DETAIL) {
            // assistant types 0 and 4 never show the more button
            if(todoAssistant == 0 || todoAssistant == 4) {
                rightButton.setVisibility(View.GONE);
            } else {
                if(person != null || (task != null && task.getCreateUserId() == currentUserId)) {
                    rightButton.setVisibility(View.VISIBLE);
                } else {
                    rightButton.setVisibility(View.GONE);
                }
            }
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Counts trimmed characters, so "  abc " in the title shows "3/500".
     */
    void updateCounters() {
        String title = titleEdit.getText().toString().trim();
        String remark = remarkEdit.getText().toString().trim();
        int titleRemain = title.length();
        int remarkRemain = remark.length();
        titleCountView.setText(titleRemain + "/" + titleMaxLength);
        remarkCountView.setText(remarkRemain + "/" + remarkMaxLength);
    }

    /**
     * Detail mode swaps the editors and counters for read-only text views; create and edit do the
     * reverse.
     */
    void updateEditVisibility() {
        if(mode == MODE_DETAIL) {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            sourceView.setVisibility(View.VISIBLE);
            remarkView.setVisibility(View.VISIBLE);

            remarkEdit.setVisibility(View.GONE);
            titleEdit.setVisibility(View.GONE);

            titleCountView.setVisibility(View.GONE);
            remarkCountView.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            sourceView.setVisibility(View.GONE);
            remarkView.setVisibility(View.GONE);

            remarkEdit.setVisibility(View.VISIBLE);
            titleEdit.setVisibility(View.VISIBLE);

            titleCountView.setVisibility(View.VISIBLE);
            remarkCountView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The mode title gives way to one naming the other person when the public row is visible and
     * person was found, so this relies on handleIntent having run.
     */
    void updateTitle() {
        if(mode == MODE_CREATE) {
            titleLabel.setText(R.string.mx_new_backlog_title);
        } else if(mode == MODE_DETAIL) {
            titleLabel.setText(R.string.mx_backlog_detail_title);
        } else if(mode == MODE_EDIT) {
            titleLabel.setText(R.string.mx_common_edit);
        }
        if(publicLayout.getVisibility() == View.VISIBLE && person != null) {
            titleLabel.setText(getString(R.string.mx_create_leader_backlog_title, person.getName()));
        }
    }

    /**
     * Does nothing without an id. On success the reply's task becomes task and the screen is
     * rebound; a null reply leaves the form empty, and a failure gets only the base callback
     * handling.
     */
    void loadBacklog() {
        if(backlogId == null) return;
        BacklogApi backlogApi = new BacklogApi();
        WBViewCallBack processor = new WBViewCallBack(BackLogActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object o) {
                super.success(o);
                if(o == null) return;
                BackLogBean backLogBean = (BackLogBean) o;
                // Only the first entry of getTasks() is used, since the query names a single id.
                task = backLogBean.getTasks().get(0);
                bindTask();
                refreshBottomButton();
                refreshRightBtn();
            }

            @Override
            public void failure(MXError mxError) {
                super.failure(mxError);
            }
        };
        backlogApi.queryDetail(backlogId, processor);
    }

    /**
     * Needs task to be set. Task times are multiplied by 1000 before formatting and copied into
     * startAt, endAt and remindAt unchanged; 0 means unset.
     */
    void bindTask() {
        titleView.setText(task.getTitle());
        sourceView.setText(getString(R.string.mx_backlog_list_item_source, task.getSource()));
        remarkView.setText(task.getRemark());

        long startTime = task.getStartAt();
        // A zero start falls back to the default start computed from defaultCalendar.
        if(startTime == 0) {
            setDefaultStartTime();
        } else {
            startAt = String.valueOf(startTime);
            String timeStr = DateFormatUtils.formatDateTime(startTime * 1000L);
            startTimeView.setText(timeStr);
        }

        long endTime = task.getEndAt();
        if(endTime == 0) {
            endAt = null;
            endTimeView.setText(R.string.mx_new_backlog_no_end_time);
        } else {
            endAt = String.valueOf(endTime);
            String timeStr = DateFormatUtils.formatDateTime(endTime * 1000L);
            endTimeView.setText(timeStr);
        }

        // Only the first reminder is kept; updateBacklog receives just that single remindAt.
        List<Long> remindTimes = task.getRemindTimes();
        if(remindTimes == null || remindTimes.isEmpty()) {
            remindAt = null;
            remindView.setText(R.string.mx_new_backlog_no_remind);
        } else {
            long remindTime = remindTimes.get(0);
            remindAt = String.valueOf(remindTime);
            String timeStr = DateFormatUtils.formatDateTime(remindTime * 1000L);
            remindView.setText(timeStr);
        }
    }

    /**
     * The delete request runs only from the listener passed here, after the user confirms the
     * warning.
     */
    void confirmDelete() {
        WBSysUtils.showSystemDialog(BackLogActivity.this, getString(R.string.mx_backlog_delete_warn_title), getString(R.string.mx_backlog_delete_warn_msg), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteBacklog();
            }
        }, null, true);
    }

    /**
     * True while no create request is pending; createBacklog clears it before sending and both
     * callbacks set it again, so repeated taps cannot send twice.
     */
    boolean submitting = true;

    /**
     * An empty trimmed title is rejected with a toast before any request is made.
     */
    void createBacklog() {
        if(!submitting) return;
        String title = titleEdit.getText().toString().trim();
        String remark = remarkEdit.getText().toString().trim();
        if(TextUtils.isEmpty(title)) {
            WBSysUtils.toast(this, getString(R.string.mx_new_backlog_title_is_empty_tip), Toast.LENGTH_SHORT);
            return;
        }

        submitting = false;
        BacklogApi backlogApi = new BacklogApi();
        WBViewCallBack processor = new WBViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object o) {
                super.success(o);
                // Reset before the null check, so a null reply still allows another attempt while
                // the screen stays open.
                submitting = true;
                if(o == null) return;
                // Each successful create, update, delete or completion change sets this static
                // flag on BacklogApi.
                BacklogApi.enabled = true;
                submitting = true;
                finish();
            }

            @Override
            public void failure(MXError mxError) {
                super.failure(mxError);
                submitting = true;
            }
        };
        // The person id and public flag are sent only for another person; for one's own item both
        // are null.
        backlogApi.addBacklog(title, startAt, endAt, remindAt, remark, person == null ? null : String.valueOf(person.getPersonID()), person == null ? null : Boolean.valueOf(isPublic), processor);
    }

    /**
     * Uses task's id; on success the screen closes.
     */
    void deleteBacklog() {
        if(task == null) return;
        BacklogApi backlogApi = new BacklogApi();
        WBViewCallBack processor = new WBViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object o) {
                super.success(o);
                BacklogApi.enabled = true;
                finish();
            }

            @Override
            public void failure(MXError mxError) {
                super.failure(mxError);
            }
        };
        backlogApi.deleteBacklog(String.valueOf(task.getId()), processor);
    }

    /**
     * Sends the edited title and remark with the current time fields. On success the screen
     * returns to detail mode and shows the texts that were sent.
     */
    void saveEdit() {
        if(task == null) return;
        final String title = titleEdit.getText().toString().trim();
        final String remark = remarkEdit.getText().toString().trim();
        BacklogApi backlogApi = new BacklogApi();
        WBViewCallBack processor = new WBViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object o) {
                super.success(o);
                mode = MODE_DETAIL;
                titleView.setText(title);
                remarkView.setText(remark);
                // The reply is cast to BackLogTask and replaces task, so later detail actions work
                // on what the server returned.
                task = (BackLogTask) o;
                updateEditVisibility();
                refreshBottomButton();
                refreshRightBtn();
                updateTitle();
                updateCounters();
                BacklogApi.enabled = true;
            }

            @Override
            public void failure(MXError mxError) {
                super.failure(mxError);
            }
        };
        backlogApi.updateBacklog(String.valueOf(task.getId()), title, startAt, endAt, remindAt, remark, person == null ? null : String.valueOf(person.getPersonID()), person == null ? null : Boolean.valueOf(isPublic), processor);
    }

    /**
     * Choices are matched by label text, not by position. Edit copies the shown title and remark
     * into the editors before the mode switch.
     */
    void showMoreMenu() {
        MXDialog.Builder builder = new MXDialog.Builder(this);
        final List<String> items = new ArrayList<String>();
        items.add(getString(R.string.mx_backlog_edit));
        items.add(getString(R.string.mx_backlog_delete));
        builder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(TextUtils.equals(items.get(i), getString(R.string.mx_backlog_edit))) {
                    mode = MODE_EDIT;
                    String title = titleView.getText().toString().trim();
                    String remark = remarkView.getText().toString().trim();
                    titleEdit.setText(title);
                    remarkEdit.setText(remark);
                    updateEditVisibility();
                    refreshBottomButton();
                    refreshRightBtn();
                    updateTitle();
                    updateCounters();
                } else if(TextUtils.equals(items.get(i), getString(R.string.mx_backlog_delete))) {
                    confirmDelete();
                }
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Changes only isPublic and its label; the value is sent only when person is set.
     */
    void showPublicMenu() {
        MXDialog.Builder builder = new MXDialog.Builder(this);
        final List<String> items = new ArrayList<String>();
        items.add(getString(R.string.mx_backlog_is_public));
        items.add(getString(R.string.mx_backlog_is_not_public));
        builder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(TextUtils.equals(items.get(i), getString(R.string.mx_backlog_is_public))) {
                    isPublic = true;
                    publicView.setText(R.string.mx_backlog_is_public);
                } else if(TextUtils.equals(items.get(i), getString(R.string.mx_backlog_is_not_public))) {
                    isPublic = false;
                    publicView.setText(R.string.mx_backlog_is_not_public);
                }
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Requests the opposite of the current state. task and the button change only after the server
     * succeeds, so a failure leaves both as they were.
     */
    void toggleComplete() {
        if(task == null) return;
        final boolean complete = !task.isCompleted();
        BacklogApi backlogApi = new BacklogApi();
        WBViewCallBack processor = new WBViewCallBack(BackLogActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object o) {
                super.success(o);
                task.setCompleted(complete);
                refreshBottomButton();
                BacklogApi.enabled = true;
            }

            @Override
            public void failure(MXError mxError) {
                super.failure(mxError);
            }
        };
        backlogApi.completeBacklog(String.valueOf(task.getId()), complete, processor);
    }

}
