/*
 * A white, padded date header that inflates its own layout and shows today's month, day and
 * weekday. bindData fills the three date fields from getDate, and the views must be found by
 * initView first, which every constructor does through the three-argument chain.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;

import java.util.Calendar;
import java.util.Locale;

public class MXAppCenterDateHeaderView extends ConstraintLayout {
    private TextView tvMonth;
    private TextView tvDay;
    private TextView tvWeek;
    private TextView tvWeather;
    private ViewGroup llLocationContainer;
    private TextView tvLocation;

    public MXAppCenterDateHeaderView(Context context) {
        this(context, null);
    }

    public MXAppCenterDateHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXAppCenterDateHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Returns {month, day, "/ weekday"}, with month and day zero-padded to two digits. For
     * example, Thursday 5 March gives {"03", "05", "/ Thursday"} under English.
     */
    private String[] getDate() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so 1 is added; for March, MONTH is 2 and strMonth becomes
        // "03".
        int month = calendar.get(Calendar.MONTH) + 1;
        String strDay = String.valueOf(day);
        String strMonth = String.valueOf(month);
        if (strMonth.length() == 1) {
            strMonth = "0" + strMonth;
        }
        if (strDay.length() == 1) {
            strDay = "0" + strDay;
        }

        String[] week = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        String[] enWeek = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives indexes 0 to 6
        // into the Sunday-first tables above.
        int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        String week_day = null;

        // English and Chinese use the tables above; other languages use the locale's own name.
        String lan = Locale.getDefault().getLanguage();
        if (TextUtils.equals(Locale.ENGLISH.getLanguage(), lan)) {
            week_day = enWeek[w];
        } else if (TextUtils.equals(Locale.CHINESE.getLanguage(), lan)) {
            week_day = week[w];
        } else {
            week_day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        }

        return new String[]{strMonth, strDay, "/ " + week_day};

    }

    private void initView() {

        // The header sizes itself to the parent's full width and wraps its height, with 14dp
        // padding on every side.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = WindowUtils.dip2px(getContext(), 14);
        setPadding(padding, padding, padding, padding);
        setBackgroundResource(R.color.mx_white);
        LayoutInflater.from(getContext()).inflate(R.layout.mx_app_center_header_view_by_rolling, this);
        tvMonth = findViewById(R.id.tv_month);
        tvDay = findViewById(R.id.tv_day);
        tvWeek = findViewById(R.id.tv_week);
        tvWeather = findViewById(R.id.tv_weather);
        llLocationContainer = findViewById(R.id.ll_location_container);
        tvLocation = findViewById(R.id.tv_location);
    }

    /**
     * Reads the date at call time, so calling it again refreshes the text after the day changes.
     */
    public void bindData() {
        String[] date = getDate();
        tvMonth.setText(date[0]);
        tvDay.setText(date[1]);
        tvWeek.setText(date[2]);
    }
}
