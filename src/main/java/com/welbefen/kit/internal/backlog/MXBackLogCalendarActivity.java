/*
 * Shows a person's backlog as a horizontally paged calendar, with one list page per day from one
 * year before today to one year after. onCreate gets the person and the selected day from the
 * current user and the Intent, builds the date strings, and hands them to a PagerAdapter that
 * creates a BackLogListView for each page as it is needed. Swiping rewrites the date title and
 * updates the shared selectedCalendar, which the new-task button passes on. onResume refreshes the
 * current page and its neighbours. Setup after setContentView runs only when a current user with
 * an identity exists.
 */
package com.welbefen.kit.internal.backlog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.backlog.bean.BackLogTask;
import com.welbefen.kit.internal.backlog.view.BackLogListView;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.view.calendar.bean.Calendar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.BacklogApi;
import unnamed.DateFormatUtils;

/**
 * 待办日历模式
 */

public class MXBackLogCalendarActivity extends BaseActivity {

    private ImageButton leftButton;
    private Button      saveButton;
    private TextView    titleView;
    private ViewPager   viewPager;
    private TextView    dateTitleView;

    /**
     * Day being shown; its month is 1-based (January is 1), unlike java.util.Calendar. It is
     * changed in place on each page swipe, so the new-task button gets the day of the current
     * page.
     */
    private Calendar selectedCalendar;

    /**
     * Starts as the current identity's id in onCreate and is replaced only by a PERSON_ID_EXTRA
     * other than -1.
     */
    private int personId;

    /**
     * Selected day formatted by DateFormatUtils.formatDate; loadDates compares each page string
     * with it, so updateSelectedDate must run first.
     */
    private String selectedDate;

    /**
     * Page index of selectedDate in dates; stays 0, the day one year ago, when the selected day
     * lies outside the built range.
     */
    private int selectedPosition = 0;

    public static final String SELECT_CALENDAR_EXTRA = "select_calendar";

    public static final String PERSON_ID_EXTRA = "person_id";

    public static final String TODO_ASSISTANT_EXTRA = "todo_assistant";

    private int todoAssistant = 0;

    private List<BackLogTask> tasks = new ArrayList();

    /**
     * One formatted day per page, filled by loadDates; the adapter takes its count and its page
     * dates from this list.
     */
    public List<String> dates = new ArrayList();

    /**
     * Builds a fresh list view for each page on demand and drops it on destroy, so no page keeps
     * its state once the pager lets it go.
     */
    private class DatePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // The page key is the view itself, so it can be removed directly.
            container.removeView((View) object);

        }

        @Override
        public int getCount() {

            return dates.size();

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            BackLogListView listView = new BackLogListView(MXBackLogCalendarActivity.this);

            String date = dates.get(position);

            listView.setup(-1L, personId, date);

            // Tagging with the boxed position lets onResume find this page through
            // findViewWithTag, which matches tags by equals.
            listView.setTag(position);

            listView.setTodo_assistant(todoAssistant);

            container.addView(listView);

            return listView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // instantiateItem returns the view as the page key, so a view belongs to a key only
            // when they are the same object.
            return view.equals(object);

        }
    }

    /**
     * Opens for a given person and assistant type; with no calendar extra, handleIntent falls back
     * to today.
     */
    public static void startWithPerson(Context c, int userId, int todoAssistant) {

        Intent intent = new Intent(c, MXBackLogCalendarActivity.class);

        intent.putExtra(PERSON_ID_EXTRA, userId);

        intent.putExtra(TODO_ASSISTANT_EXTRA, todoAssistant);

        c.startActivity(intent);
    }

    public static void startWithCalendar(Context c, Calendar calendar) {

        Intent intent = new Intent(c, MXBackLogCalendarActivity.class);

        intent.putExtra(SELECT_CALENDAR_EXTRA, calendar);

        c.startActivity(intent);
    }

    private void handleIntent() {

        selectedCalendar = (Calendar) getIntent().getSerializableExtra(
            SELECT_CALENDAR_EXTRA);

        // No calendar was passed, so today is built instead; MONTH is 0-based in
        // java.util.Calendar, hence the +1.
        if(selectedCalendar ==null )
        {
            selectedCalendar = new Calendar();
            java.util.Calendar current = java.util.Calendar.getInstance();
            int year = current.get(java.util.Calendar.YEAR);
            int month = current.get(java.util.Calendar.MONTH)+1;
            int day  = current.get(java.util.Calendar.DAY_OF_MONTH);
            selectedCalendar.setYear(year);
            selectedCalendar.setMonth(month);
            selectedCalendar.setDay(day);
            selectedCalendar.setCurrentDay(true);
        }
        int tempId = getIntent().getIntExtra(PERSON_ID_EXTRA,-1);
        if(tempId !=-1)
            personId = tempId;

        this.todoAssistant = getIntent().getIntExtra(TODO_ASSISTANT_EXTRA,-1);
    }

    // Builds one page per day, from one year ago to one year ahead
    void loadDates() {

        // Both ends carry the current time of day, so stepping start by whole days lands on end's
        // day and !after includes it. For example, the two-year span gives 365 + 365 + 1 = 731
        // pages, or 732 when a 29 February falls inside.
        java.util.Calendar start = java.util.Calendar.getInstance();

        java.util.Calendar end = java.util.Calendar.getInstance();

        start.add(java.util.Calendar.YEAR, -1);

        end.add(java.util.Calendar.YEAR, 1);

        // Clearing makes a repeat call rebuild the range instead of appending a second copy.
        dates.clear();

        while (!start.after(end)) {

            String d = DateFormatUtils.formatDate(start.getTime());

            dates.add(d);

            if(TextUtils.equals(d, selectedDate))
            {
                // The day just added is last in the list, so this index is dates.size() - 1 at
                // this point.
                selectedPosition = dates.indexOf(d);
            }
            start.add(java.util.Calendar.DAY_OF_YEAR, 1);
        }
    }

    void updateSelectedDate(){
        java.util.Calendar date = java.util.Calendar.getInstance();
        // The bean month is 1-based and java.util.Calendar's is 0-based, hence the -1; for
        // example, month 3 becomes index 2, which is March.
        date.set(selectedCalendar.getYear(), selectedCalendar.getMonth() - 1, selectedCalendar.getDay());
        // Uses the same formatter as loadDates, so the two strings can be compared.
        selectedDate = DateFormatUtils.formatDate(date.getTime());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_backlog_calendar_layout);
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleView = (TextView) findViewById(R.id.title_name);
        saveButton = (Button) findViewById(R.id.title_right_save_button);
        viewPager = (ViewPager) findViewById(R.id.mx_backlog_view_pager);
        dateTitleView = (TextView) findViewById(R.id.calendar_date_title);
        saveButton.setText(R.string.mx_backlog_new_text);
        titleView.setText(R.string.mx_backlog_calendar_title);

        // The whole screen setup depends on a signed-in identity; without one the pager gets no
        // adapter and no click or page listeners are set.
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();

        if (null != currentUser && null != currentUser.getCurrentIdentity()) {

            personId = currentUser.getCurrentIdentity().getId();

            // Runs after the identity id is set, so a person extra can override it.
            handleIntent();

            // The new-task button is shown only for assistant types 2 and 6 or when none was given
            if (this.todoAssistant != 2 && this.todoAssistant != 6
                    && this.todoAssistant != -1)
                saveButton.setVisibility(View.GONE);
            else
                saveButton.setVisibility(View.VISIBLE);

            // Must come before loadDates, which looks for selectedDate to find the start page.
            updateSelectedDate();

            loadDates();

            // Title for the starting day, built from the 1-based month and the localized year,
            // month and day suffixes; onPageSelected rebuilds it the same way for each new page.
            dateTitleView.setText("< " + selectedCalendar.getYear() + getResources()
                .getString(R.string.mx_calendar_year)
                + selectedCalendar.getMonth()
                + getResources().getString(R.string.mx_calendar_month) + selectedCalendar.getDay()
                + getResources().getString(R.string.mx_calendar_day) + " >");

            DatePagerAdapter adapter = new DatePagerAdapter();

            viewPager.setAdapter(adapter);

            // Opens on the selected day instead of the first page.
            viewPager.setCurrentItem(selectedPosition);

            leftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    finish();

                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Request code 200; selectedCalendar holds the day of the current page, so the
                    // new task starts on that day.
                    BackLogActivity
                        .launchForResultWithPerson(MXBackLogCalendarActivity.this,
                            selectedCalendar, 200, personId, todoAssistant);

                }
            });

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageSelected(int position) {

                    // Turns the page's date string back into a Calendar, whose fields fill the
                    // title and selectedCalendar.
                    String d = dates.get(position);

                    Date date = DateFormatUtils.parseDate(d);

                    java.util.Calendar c = java.util.Calendar.getInstance();

                    c.setTime(date);

                    dateTitleView.setText("< " + c.get(java.util.Calendar.YEAR)
                        + getResources().getString(R.string.mx_calendar_year)
                        + (c.get(java.util.Calendar.MONTH) + 1)
                        + getResources().getString(R.string.mx_calendar_month)
                        + c.get(java.util.Calendar.DAY_OF_MONTH)
                        + getResources().getString(R.string.mx_calendar_day) + " >");

                    // Updates the shared selectedCalendar in place, turning the 0-based month into
                    // a 1-based one.
                    selectedCalendar.setYear(c.get(java.util.Calendar.YEAR));
                    selectedCalendar.setMonth(c.get(java.util.Calendar.MONTH) + 1);
                    selectedCalendar.setDay(c.get(java.util.Calendar.DAY_OF_MONTH));

                    // Marks whether the paged day is today.
                    if(DateFormatUtils.isSameDay(c, java.util.Calendar.getInstance()))
                        selectedCalendar.setCurrentDay(true);
                    else
                        selectedCalendar.setCurrentDay(false);
                }
            });
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the task screen started for a result,
        // but only while BacklogApi.enabled is set.
        if(BacklogApi.enabled){
            // Refreshes the current page and the pages on each side, which ViewPager keeps built
            // by default; a tag of -1 or one past the end finds no view and the null checks skip
            // it.
            int selectedIndex = viewPager.getCurrentItem();
            BackLogListView  currentListView = (BackLogListView)viewPager.findViewWithTag(selectedIndex);
            if(currentListView!=null){
                currentListView.onRefresh();
            }
            BackLogListView  lastListView = (BackLogListView)viewPager.findViewWithTag(selectedIndex-1);
            if(lastListView!=null){
                lastListView.onRefresh();
            }

            BackLogListView  nextListView = (BackLogListView)viewPager.findViewWithTag(selectedIndex+1);
            if(nextListView!=null){
                nextListView.onRefresh();
            }

        }
    }
}
