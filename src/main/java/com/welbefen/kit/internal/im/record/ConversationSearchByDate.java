/*
 * Shows a scrolling list of month calendars that marks the days on which a conversation has
 * records, and reports or opens the day the user picks. The query type chooses the date source.
 * Types 4, 5 and any other value of 4 or more except 6 read file-record dates for the selected
 * user. Types 1 to 3 and 6 read message dates, filtered to image, video or share_link, with no
 * filter for 1. When started through startPicker, a picked day is returned as int[]{year, month,
 * day} under EXTRA_KEY_PICK_DATE. Otherwise it opens the messages from that day's midnight to the
 * next midnight.
 */
package com.welbefen.kit.internal.im.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.CalendarMonthAdapter;
import unnamed.CalendarUtils;
import unnamed.ChatDatabase;
import unnamed.DateFormatUtils;
import unnamed.RecordNavigator;

public class ConversationSearchByDate extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_KEY_PICK_DATE = "EXTRA_KEY_PICK_DATE";
    public static final String EXTRA_KEY_SELECTED_DATE = "EXTRA_KEY_SELECTED_DATE";
    public static final String EXTRA_KEY_SELECTED_USER = "EXTRA_KEY_SELECTED_USER";
    public static final String EXTRA_KEY_QUERY_TYPE = "EXTRA_KEY_QUERY_TYPE";
    /**
     * Set only by startPicker; onDatePicked checks it to choose between returning a result and
     * opening the day's messages.
     */
    public static final String EXTRA_KEY_PICK_BACK = "EXTRA_KEY_PICK_BACK";
    public static final int QUERY_TYPE_DEFAULT = 1;
    public static final int QUERY_TYPE_IMAGE = 2;
    public static final int QUERY_TYPE_VIDEO = 3;
    public static final int QUERY_TYPE_SENDER = 4;
    public static final int QUERY_TYPE_RECEIVER = 5;
    public static final int QUERY_TYPE_SHARE_LINK = 6;

    private ListView calendarList;
    private TextView titleName;
    private ImageButton titleLeftButton;
    private CalendarMonthAdapter calendarAdapter;

    /**
     * Starts this activity as a date picker, waiting for the picked date.
     *
     * @param activity       the activity that starts this
     * @param conversationId the ID of conversation for which to query messages
     * @param requestCode    the requestCode to pass to startActiviyForResult(), which generates result intent. The return picked date
     *                       array is stored in EXTRA_KEY_PICK_DATE.
     */
    public static void startPicker(Activity activity, int conversationId, int requestCode, Calendar selectedDate, int seletedUserId, int queryType) {
        // selectedDate is added only when non-null and travels as a Serializable extra, which
        // onCreate reads back as the highlighted day.
        Intent intent = new Intent(activity, ConversationSearchByDate.class);
        intent.putExtra(EXTRA_KEY_PICK_BACK, true);
        if (selectedDate != null) {
            intent.putExtra(EXTRA_KEY_SELECTED_DATE, selectedDate);
        }
        intent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
        intent.putExtra(EXTRA_KEY_SELECTED_USER, seletedUserId);
        intent.putExtra(EXTRA_KEY_QUERY_TYPE, queryType);
        activity.startActivityForResult(intent, requestCode);
    }

    public static final String EXTRA_CONVERSATION_ID = "conversation_id";
    private int conversationId;
    private Calendar monthStart;

    private void handleIntent() {
        // -999 when the intent has no conversation id; it is passed unchanged to the queries and
        // to the navigator.
        conversationId = getIntent().getIntExtra(EXTRA_CONVERSATION_ID, -999);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_search_by_date_layout);
        calendarList = (ListView) findViewById(R.id.simple_calendar_list);
        titleName = (TextView) findViewById(R.id.title_name);
        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);

        handleIntent();
        titleName.setText(R.string.mx_conversation_search_by_date);
        titleLeftButton.setOnClickListener(this);

        // Get Dates with messages
        int identityId = 0;
        // The identity id stays 0 when there is no current account or identity.
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null) {
            identityId = account.getCurrentIdentity().getId();
        }

        int selectedUserId = getIntent().getIntExtra(EXTRA_KEY_SELECTED_USER, -1);
        int queryType = getIntent().getIntExtra(EXTRA_KEY_QUERY_TYPE, QUERY_TYPE_DEFAULT);
        List<String> messageIDsAndTimes = new ArrayList<>();
        if (queryType >= 4 && queryType != QUERY_TYPE_SHARE_LINK) {
            // Type 4 passes sender=true and receiver=false, type 5 the reverse, and any other
            // value in this branch passes both as false.
            messageIDsAndTimes = ChatDatabase.getInstance(ConversationSearchByDate.this).listFileRecordDates(conversationId, identityId, selectedUserId, queryType == QUERY_TYPE_SENDER, queryType == QUERY_TYPE_RECEIVER);
        } else {
            // An empty type array is what QUERY_TYPE_DEFAULT, or any other type below 4, sends to
            // queryMessageDates.
            String[] msgTypes = new String[0];
            if (queryType == QUERY_TYPE_IMAGE) {
                msgTypes = new String[]{"image"};
            } else if (queryType == QUERY_TYPE_VIDEO) {
                msgTypes = new String[]{"video"};
            } else if (queryType == QUERY_TYPE_SHARE_LINK) {
                msgTypes = new String[]{"share_link"};
            }
            messageIDsAndTimes = ChatDatabase.getInstance(ConversationSearchByDate.this).queryMessageDates(conversationId, identityId, selectedUserId, msgTypes);
        }

        // 获取初始化的月份
        Date initialMonthDate = new Date();
        if (messageIDsAndTimes != null && !messageIDsAndTimes.isEmpty()) {
            // The last returned date string decides the first month shown; with no dates the
            // current month is used.
            String messageDate = messageIDsAndTimes.get(messageIDsAndTimes.size() - 1);
            initialMonthDate = DateFormatUtils.parseDate(messageDate);
        }


        monthStart = Calendar.getInstance();
        monthStart.setTime(initialMonthDate);
        // Moves to the first of the month, so a date on the 17th starts the list at the 1st of
        // that month.
        monthStart.set(Calendar.DAY_OF_MONTH, 1);

        // init the adapter, start from the month
        List<Calendar> monthDatas = new ArrayList<Calendar>();
        if (monthStart != null) {
            // get calendar data items
            monthDatas = CalendarUtils.buildMonthList(monthStart);
        }
        // Null when the caller gave no selected date, which is the case unless startPicker was
        // given one.
        Calendar selectedCalendar = (Calendar) getIntent().getSerializableExtra(EXTRA_KEY_SELECTED_DATE);
        calendarAdapter = new CalendarMonthAdapter(this, monthDatas, selectedCalendar, messageIDsAndTimes, new OnDatePickedListener() {

            @Override
            public void onDatePicked(int year, int month, int day) {
                // Picker mode: return the three numbers as received from the adapter and close
                // without navigating.
                if (getIntent() != null && getIntent().getBooleanExtra(EXTRA_KEY_PICK_BACK, false)) {
                    Intent data = new Intent();
                    data.putExtra(EXTRA_KEY_PICK_DATE, new int[]{year, month, day});
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                }

                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day, 0, 0, 0);
                // Milliseconds are cleared because Calendar.getInstance() carries the current
                // time's milliseconds, which set() leaves in place.
                calendar.set(Calendar.MILLISECOND, 0);
                Calendar calendarEnd = Calendar.getInstance();
                calendarEnd.set(year, month, day, 0, 0, 0);
                calendarEnd.set(Calendar.MILLISECOND, 0);
                // add() rolls across month and year ends, so the 31st gives an end at the 1st of
                // the next month, midnight.
                calendarEnd.add(Calendar.DAY_OF_MONTH, 1);
                RecordNavigator.getInstance().showMessagesInRange(ConversationSearchByDate.this, calendar, calendarEnd, conversationId);
            }
        });
        // The week start comes from the default locale's Calendar, so the grid matches local
        // convention.
        calendarAdapter.setFirstDayOfWeek(monthStart.getFirstDayOfWeek());

        calendarList.setAdapter(calendarAdapter);
        // start from the last month
        calendarList.setSelection(monthDatas.size());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_button) {
            finish();
        }
    }

    /**
     * Callback through which the adapter reports the day the user tapped.
     */
    public interface OnDatePickedListener {
        /**
         * Called when a day is picked.
         */
        public void onDatePicked(int year, int month, int day);
    }

}
