/*
 * Builds and shows bottom-sheet wheel pickers for dates and times on an ActionSheetDialog. Each
 * show method inflates a layout, fills WheelView columns with label lists, and wires selection
 * listeners so that changing a higher column (year, month, day, and so on) rebuilds every column
 * below it. When a column is rebuilt, the code keeps the previous selection if its exact label
 * still exists and otherwise falls back to the first item. The range-bounded pickers compute each
 * column from start and end millis through the listMonthsInRange, listDaysInRange,
 * listHoursInRange, listMinutesInRange and listSecondsInRange helpers, which must run top-down
 * because each takes the values chosen above it. On confirm, the choice is parsed back into millis
 * or a formatted string and put in the clicked view's tag before the caller's listener runs, and
 * both buttons then dismiss the dialog.
 */
package com.welbefen.kit.internal.common.view.wheel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.R;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.ActionSheetDialog;
import unnamed.DateFormatUtils;
import unnamed.DateRange;
import unnamed.StringUtils2;

/**
 * Stateless static helper: all per-dialog state lives in the wheels and in the lambdas and
 * anonymous listeners that capture them.
 */
public class WheelDialogs {
	/**
	 * The five unit suffixes are appended to labels only by showDateMinutesDialog and its helpers,
	 * and stripped again with replace before parsing, so display and parsing both depend on these
	 * exact strings.
	 */
	private static final String yearUnit = "年";
	private static final String monthUnit = "月";
	private static final String dayUnit = "日";
	private static final String hourUnit = "时";
	private static final String minuteUnit = "分";

	
	/**
	 * 日期时间拾取
	 * 
	 * @param context 上下文
	 * @param timeInMillis 初始化的时间
	 * @param startTimeInMillis 时间允许选择范围
	 * @param endTimeInMillis 时间允许选择范围
	 * @param onClickListener 点击确定的回调函数
	 * @param onCancelListener 点击取消的回调函数
	 */
	public static void showDateTimeDialog(Context context, long timeInMillis, final long startTimeInMillis, final long endTimeInMillis, final View.OnClickListener onClickListener, final View.OnClickListener onCancelListener) {

		// minCalendar is consumed by the year loop below; the other columns are bounded by the raw
		// start and end millis, not by these calendars.
		Calendar minCalendar = Calendar.getInstance();
		minCalendar.setTimeInMillis(startTimeInMillis);
		final Calendar maxCalendar = Calendar.getInstance();
		maxCalendar.setTimeInMillis(endTimeInMillis);
		final ActionSheetDialog dialog = new ActionSheetDialog(context, R.style.ActionSheetDialogStyle);
		View view = LayoutInflater.from(context).inflate(R.layout.mx_card_view_date_time_pick_wheel_layout, null);
		final WheelView wvYear = (WheelView) view.findViewById(R.id.mx_wv_year);
		final WheelView wvMonth = (WheelView) view.findViewById(R.id.mx_wv_month);
		final WheelView wvDay = (WheelView) view.findViewById(R.id.mx_wv_day);
		final WheelView wvHour = (WheelView) view.findViewById(R.id.mx_wv_hour);
		final WheelView wvMin = (WheelView) view.findViewById(R.id.mx_wv_minute);
		final WheelView wvSecond = (WheelView) view.findViewById(R.id.mx_wv_second);

		// Defaults to the current time; a zero timeInMillis is treated as "no initial value", so
		// the epoch itself can never be preselected.
		Calendar selectedCal = Calendar.getInstance();
		if (timeInMillis != 0) {
			selectedCal.setTimeInMillis(timeInMillis);
		}

		// Month and day are kept unpadded to match the unpadded lists from listMonthsInRange and
		// listDaysInRange, while hour, minute and second get a "0" prefix at lookup time because
		// their range lists are zero-padded.
		String selectedYear = String.valueOf(selectedCal.get(Calendar.YEAR));
		String selectedMonth = String.valueOf(selectedCal.get(Calendar.MONTH) + 1);
		String selectedDay = String.valueOf(selectedCal.get(Calendar.DATE));
		String selectedHour = String.valueOf(selectedCal.get(Calendar.HOUR_OF_DAY));
		String selectedMin = String.valueOf(selectedCal.get(Calendar.MINUTE));
		String selectedSecond = String.valueOf(selectedCal.get(Calendar.SECOND));

		List<String> yearList = new ArrayList<>();
		// Adds every calendar year from the start year to the end year inclusive, e.g. 2019 to
		// 2021 gives "2019","2020","2021"; start must not fall in a later year than end, or the
		// list is empty and the get(yearIndex) calls below throw.
		while (minCalendar.get(Calendar.YEAR) <= maxCalendar.get(Calendar.YEAR)) {
			yearList.add(String.valueOf(minCalendar.get(Calendar.YEAR)));
			minCalendar.add(Calendar.YEAR, 1);
		}
		// A preset year outside the range falls back to the first year; each column below does the
		// same.
		int yearIndex = yearList.indexOf(selectedYear);
		if (yearIndex == -1) {
			yearIndex = 0;
		}

		wvYear.setItems(yearList, yearIndex);

		// 月份
		List<String> MonthList = listMonthsInRange(Integer.parseInt(yearList.get(yearIndex)), startTimeInMillis, endTimeInMillis);
		// The index found in the unpadded MonthList is reused on the padded list, which works
		// because both lists have the same order and length.
		int monthIndex = MonthList.indexOf(selectedMonth);
		if (monthIndex == -1) {
			monthIndex = 0;
		}
		List<String> formattedMonthList = new ArrayList<>();
		for (String month : MonthList) {
			// Pads single-digit months, e.g. "3" becomes "03"; later handlers parse these labels
			// with Integer.parseInt, which accepts the leading zero.
			if (Integer.parseInt(month) > 9) {
				formattedMonthList.add(month);
			} else {
				formattedMonthList.add("0" + month);
			}
		}
		wvMonth.setItems(formattedMonthList, monthIndex);

		// 日期
		List<String> DayList = listDaysInRange(Integer.parseInt(yearList.get(yearIndex)), Integer.parseInt(MonthList.get(monthIndex)), startTimeInMillis, endTimeInMillis);
		// Matches the unpadded preset day against the unpadded DayList; padding is applied only to
		// the displayed copy.
		int dayIndex = DayList.indexOf(selectedDay);
		if (dayIndex == -1) {
			dayIndex = 0;
		}
		List<String> formattedDayList = new ArrayList<>();

		for (String day : DayList) {
			if (Integer.parseInt(day) > 9) {
				formattedDayList.add(day);
			} else {
				formattedDayList.add("0" + day);
			}
		}

		wvDay.setItems(formattedDayList, dayIndex);

		// 小时
		List<String> HourList = listHoursInRange(Integer.parseInt(yearList.get(yearIndex)), Integer.parseInt(MonthList.get(monthIndex)), Integer.parseInt(DayList.get(dayIndex)), startTimeInMillis, endTimeInMillis);
		// Hour items are zero-padded, so a preset hour of 7 is looked up as "07".
		int hourIndex = HourList.indexOf(selectedCal.get(Calendar.HOUR_OF_DAY) <= 9 ? "0" + selectedHour : selectedHour);
		if (hourIndex == -1) {
			hourIndex = 0;
		}

		wvHour.setItems(HourList, hourIndex);

		// 分钟
		List<String> MinuteList = listMinutesInRange(Integer.parseInt(yearList.get(yearIndex)), Integer.parseInt(MonthList.get(monthIndex)), Integer.parseInt(DayList.get(dayIndex)), Integer.parseInt(HourList.get(hourIndex)), startTimeInMillis, endTimeInMillis);
		// Same padding rule as the hour lookup, written with the opposite comparison: minute 5 is
		// looked up as "05", minute 42 as "42".
		int minuteIndex = MinuteList.indexOf(selectedCal.get(Calendar.MINUTE) > 9 ? selectedMin : "0" + selectedMin);
		if (minuteIndex == -1) {
			minuteIndex = 0;
		}

		wvMin.setItems(MinuteList, minuteIndex);

		// 秒
		List<String> secondList = listSecondsInRange(Integer.parseInt(yearList.get(yearIndex)), Integer.parseInt(MonthList.get(monthIndex)), Integer.parseInt(DayList.get(dayIndex)), Integer.parseInt(HourList.get(hourIndex)), Integer.parseInt(MinuteList.get(minuteIndex)), startTimeInMillis, endTimeInMillis);
		// A preset second outside the allowed range for the chosen minute falls back to the first
		// allowed second.
		int secondIndex = secondList.indexOf(selectedCal.get(Calendar.SECOND) > 9 ? selectedSecond : "0" + selectedSecond);
		if (secondIndex == -1) {
			secondIndex = 0;
		}

		wvSecond.setItems(secondList, secondIndex);

		// 添加"年"监听
		WheelView.OnItemSelectedListener wheelListenerYear = (index, item) -> onYearSelected(startTimeInMillis, endTimeInMillis, wvMonth, wvDay, wvHour, wvMin, wvSecond, index, item);

		// 添加"月"监听
		WheelView.OnItemSelectedListener wheelListenerMonth = (index, item) -> onMonthSelectedTime(wvYear, startTimeInMillis, endTimeInMillis, wvDay, wvHour, wvMin, wvSecond, index, item);

		// 添加日的监听
		WheelView.OnItemSelectedListener wheelListenerDay = (index, item) -> onDaySelectedTime(wvYear, wvMonth, startTimeInMillis, endTimeInMillis, wvHour, wvMin, wvSecond, index, item);

		// 添加时的监听
		WheelView.OnItemSelectedListener wheelListenerHour = (index, item) -> onHourSelected(wvYear, wvMonth, wvDay, startTimeInMillis, endTimeInMillis, wvMin, wvSecond, index, item);

		// 添加分钟监听
		WheelView.OnItemSelectedListener wheelListenerMinute = (index, item) -> onMinuteSelected(wvYear, wvMonth, wvDay, wvHour, startTimeInMillis, endTimeInMillis, wvSecond, index, item);
		// Each listener rebuilds only the columns below its own; the second wheel gets no listener
		// because no column depends on it.
		wvYear.setOnItemSelectedListener(wheelListenerYear);
		wvMonth.setOnItemSelectedListener(wheelListenerMonth);
		wvDay.setOnItemSelectedListener(wheelListenerDay);
		wvHour.setOnItemSelectedListener(wheelListenerHour);
		wvMin.setOnItemSelectedListener(wheelListenerMinute);
		TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		// On confirm, the tag receives the chosen moment as a millis string built by
		// confirmDateTime.
		tv_ok.setOnClickListener(v -> confirmDateTime(onClickListener, wvYear, wvMonth, wvDay, wvHour, wvMin, wvSecond, dialog, v));

		tv_cancel.setOnClickListener(v -> dismissOnCancel(onCancelListener, dialog, v));

		// Returns early if the dialog already reports itself showing, so content is not set twice.
		if (dialog.isShowing()) {
			return;
		}
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * 当选择的年份变化时，月份的列表和日期的列表都应该对应变化
	 *
	 * @param startTimeInMillis 开始的时间
	 * @param endTimeInMillis 结束的时间
	 * @param wvMonth 月份wheel
	 * @param wvDay 天wheel
	 * @param wvHour 小时wheel
	 * @param wvMin 分钟wheel
	 * @param wvSecond 秒wheel
	 * @param index index
	 * @param item item
	 */
	private static void onYearSelected(long startTimeInMillis, long endTimeInMillis, WheelView wvMonth, WheelView wvDay, WheelView wvHour, WheelView wvMin, WheelView wvSecond, int index, String item) {
		// item is the year label itself (plain digits in this dialog), so it parses directly.
		List<String> currentSelectMonth = listMonthsInRange(Integer.parseInt(item), startTimeInMillis, endTimeInMillis);

		List<String> formatedMonthList = new ArrayList<>();

		for (String month : currentSelectMonth) {
			if (Integer.parseInt(month) > 9) {
				formatedMonthList.add(month);
			} else {
				formatedMonthList.add("0" + month);
			}
		}

		// The month wheel currently shows padded labels, so the previous month is searched in the
		// padded list, keeping e.g. "03" selected if March is still allowed in the new year.
		int monthIndex1 = formatedMonthList.indexOf(wvMonth.getSelectedItem());

		if (monthIndex1 < 0) {
			monthIndex1 = 0;
		}

		wvMonth.setItems(formatedMonthList, monthIndex1);

		// The padded month label parses back to its number, e.g. "03" gives 3.
		List<String> currentSelectDay = listDaysInRange(Integer.parseInt(item), Integer.parseInt(formatedMonthList.get(monthIndex1)), startTimeInMillis, endTimeInMillis);

		List<String> formatedDayList = new ArrayList<>();

		for (String day : currentSelectDay) {
			if (Integer.parseInt(day) > 9) {
				formatedDayList.add(day);
			} else {
				formatedDayList.add("0" + day);
			}

		}

		// The previous day survives only if its padded label is still in the new year and month's
		// range.
		int dayIndex = formatedDayList.indexOf(wvDay.getSelectedItem());
		if (dayIndex < 0) {
			dayIndex = 0;
		}
		wvDay.setItems(formatedDayList, dayIndex);

		// Takes the month from the unpadded list at monthIndex1; this works because it has the
		// same index order as the padded list.
		List<String> currentSelectHour = listHoursInRange(Integer.parseInt(item), Integer.parseInt(currentSelectMonth.get(monthIndex1)), Integer.parseInt(formatedDayList.get(dayIndex)), startTimeInMillis, endTimeInMillis);

		// Hour labels are padded in both the old and new lists, so a direct label match keeps the
		// user's hour when it is still allowed.
		int hourIndex1 = currentSelectHour.indexOf(wvHour.getSelectedItem());
		if (hourIndex1 < 0) {
			hourIndex1 = 0;
		}

		wvHour.setItems(currentSelectHour, hourIndex1);

		// The day is read from the unpadded list at the same index as the padded selection.
		List<String> currentSelectMinute = listMinutesInRange(Integer.parseInt(item), Integer.parseInt(currentSelectMonth.get(monthIndex1)), Integer.parseInt(currentSelectDay.get(dayIndex)), Integer.parseInt(currentSelectHour.get(hourIndex1)), startTimeInMillis, endTimeInMillis);

		int minIndex = currentSelectMinute.indexOf(wvMin.getSelectedItem());
		if (minIndex < 0) {
			minIndex = 0;
		}

		wvMin.setItems(currentSelectMinute, minIndex);

		List<String> currentSelectSecond = listSecondsInRange(Integer.parseInt(item), Integer.parseInt(currentSelectMonth.get(monthIndex1)), Integer.parseInt(currentSelectDay.get(dayIndex)), Integer.parseInt(currentSelectHour.get(hourIndex1)), Integer.parseInt(currentSelectMinute.get(minIndex)), startTimeInMillis, endTimeInMillis);

		int secondIndex = currentSelectSecond.indexOf(wvSecond.getSelectedItem());

		// The fallback to the first second is done inline here, matching the other columns.
		wvSecond.setItems(currentSelectSecond, secondIndex >= 0 ? secondIndex : 0);
	}

	/**
	 * 当选择的月份变化时，日期、小时、分钟和秒的列表都应该对应变化
	 *
	 * @param wvYear 年份wheel
	 * @param startTimeInMillis 开始的时间
	 * @param endTimeInMillis 结束的时间
	 * @param wvDay 天wheel
	 * @param wvHour 小时wheel
	 * @param wvMin 分钟wheel
	 * @param wvSecond 秒wheel
	 * @param index index
	 * @param item item
	 */
	private static void onMonthSelectedTime(WheelView wvYear, long startTimeInMillis, long endTimeInMillis, WheelView wvDay, WheelView wvHour, WheelView wvMin, WheelView wvSecond, int index, String item) {
		// In this dialog, year labels are plain digits, so the year wheel's label parses directly.
		String year = wvYear.getSelectedItem();
		List<String> currentSelectDay = listDaysInRange(Integer.parseInt(year), Integer.parseInt(item), startTimeInMillis, endTimeInMillis);

		List<String> formatedDayList = new ArrayList<>();

		for (String day : currentSelectDay) {
			if (Integer.parseInt(day) > 9) {
				formatedDayList.add(day);
			} else {
				formatedDayList.add("0" + day);
			}
		}

		// Previous padded day label is kept if still valid for the new month, otherwise the first
		// allowed day is chosen.
		int dayIndex = formatedDayList.indexOf(wvDay.getSelectedItem());
		if (dayIndex < 0) {
			dayIndex = 0;
		}
		wvDay.setItems(formatedDayList, dayIndex);

		// Hour, minute and second are rebuilt in that order, because each range helper needs the
		// values already chosen above it.
		List<String> currentSelectHour = listHoursInRange(Integer.parseInt(year), Integer.parseInt(item), Integer.parseInt(currentSelectDay.get(dayIndex)), startTimeInMillis, endTimeInMillis);

		int hourIndex = currentSelectHour.indexOf(wvHour.getSelectedItem());
		if (hourIndex < 0) {
			hourIndex = 0;
		}

		wvHour.setItems(currentSelectHour, hourIndex);

		List<String> currentSelectMinute = listMinutesInRange(Integer.parseInt(year), Integer.parseInt(item), Integer.parseInt(currentSelectDay.get(dayIndex)), Integer.parseInt(currentSelectHour.get(hourIndex)), startTimeInMillis, endTimeInMillis);

		int minIndex = currentSelectMinute.indexOf(wvMin.getSelectedItem());
		if (minIndex < 0) {
			minIndex = 0;
		}

		wvMin.setItems(currentSelectMinute, minIndex);

		List<String> currentSelectSecond = listSecondsInRange(Integer.parseInt(year), Integer.parseInt(item), Integer.parseInt(currentSelectDay.get(dayIndex)), Integer.parseInt(currentSelectHour.get(hourIndex)), Integer.parseInt(currentSelectMinute.get(minIndex)), startTimeInMillis, endTimeInMillis);

		int secondIndex = currentSelectSecond.indexOf(wvSecond.getSelectedItem());

		// The second column is terminal, so there is nothing further to cascade.
		wvSecond.setItems(currentSelectSecond, secondIndex >= 0 ? secondIndex : 0);
	}

	/**
	 * 日期拾取
	 *
	 * @param context 上下文
	 * @param timeInMillis 要显示的时间
	 * @param minTimeInMillis 显示时间最小值
	 * @param maxTimeInMillis 显示时间最大值
	 * @param onCreateListener 回调
	 * @param onCancelListener 取消回调
	 */
	public static void showDateDialog(Context context, long timeInMillis, final long minTimeInMillis, final long maxTimeInMillis, final View.OnClickListener onCreateListener, final View.OnClickListener onCancelListener) {

		// Same year-range construction as the date-time picker, but labels in this dialog carry
		// localized suffix resources instead of zero padding.
		Calendar minCalendar = Calendar.getInstance();
		minCalendar.setTimeInMillis(minTimeInMillis);
		final Calendar maxCalendar = Calendar.getInstance();
		maxCalendar.setTimeInMillis(maxTimeInMillis);
		final ActionSheetDialog dialog = new ActionSheetDialog(context, R.style.ActionSheetDialogStyle);
		View view = LayoutInflater.from(context).inflate(R.layout.mx_card_view_date_pick_wheel_layout, null);
		final WheelView wvYear = (WheelView) view.findViewById(R.id.mx_wv_year);
		final WheelView wvMonth = (WheelView) view.findViewById(R.id.mx_wv_month);
		final WheelView wvDay = (WheelView) view.findViewById(R.id.mx_wv_day);

		Calendar selectedCal = Calendar.getInstance();
		if (timeInMillis != 0) {
			selectedCal.setTimeInMillis(timeInMillis);
		}
		String selectedYear = String.valueOf(selectedCal.get(Calendar.YEAR));
		String selectedMonth = String.valueOf(selectedCal.get(Calendar.MONTH) + 1);
		String selectedDay = String.valueOf(selectedCal.get(Calendar.DATE));

		List<String> yearList = new ArrayList<>();

		while (minCalendar.get(Calendar.YEAR) <= maxCalendar.get(Calendar.YEAR)) {
			yearList.add(String.valueOf(minCalendar.get(Calendar.YEAR)));
			minCalendar.add(Calendar.YEAR, 1);
		}
		int yearIndex = yearList.indexOf(selectedYear);
		if (yearIndex == -1) {
			yearIndex = 0;
		}

		// Appends the localized year suffix; handlers strip it with StringUtils2.keepNumericChars
		// before parsing, so the suffix must contain no digits.
		List<String> formattedYearList = new ArrayList<>();
		for (String year: yearList) {
			StringBuilder s = new StringBuilder(year).append(context.getString(R.string.mx_calendar_year));
			formattedYearList.add(s.toString());
		}
		wvYear.setItems(formattedYearList, yearIndex);

		// The year is parsed from the unsuffixed yearList; yearIndex is shared between the two
		// lists because they have the same order.
		List<String> MonthList = listMonthsInRange(Integer.parseInt(yearList.get(yearIndex)), minTimeInMillis, maxTimeInMillis);
		int monthIndex = MonthList.indexOf(selectedMonth);
		if (monthIndex == -1) {
			monthIndex = 0;
		}
		List<String> formattedMonthList = new ArrayList<>();
		for (String month : MonthList) {
			// Month labels here are unpadded number plus suffix, e.g. "3" followed by the month
			// resource, and updateDayWheelsForYear builds them the same way so that selections
			// match.
			StringBuilder s = new StringBuilder(month).append(context.getString(R.string.mx_calendar_month));
			formattedMonthList.add(s.toString());
		}
		wvMonth.setItems(formattedMonthList, monthIndex);

		List<String> DayList = listDaysInRange(Integer.parseInt(yearList.get(yearIndex)), Integer.parseInt(MonthList.get(monthIndex)), minTimeInMillis, maxTimeInMillis);
		int dayIndex = DayList.indexOf(selectedDay);
		if (dayIndex == -1) {
			dayIndex = 0;
		}
		List<String> formattedDayList = new ArrayList<>();
		for (String day: DayList) {
			// Day labels are unpadded number plus the day suffix; updateDayItems rebuilds them
			// identically.
			StringBuilder s = new StringBuilder(day).append(context.getString(R.string.mx_calendar_day));
			formattedDayList.add(s.toString());
		}
		wvDay.setItems(formattedDayList, dayIndex);

		// 添加"年"监听
		WheelView.OnItemSelectedListener wheelListenerYear = (index, item) -> updateDayWheelsForYear(minTimeInMillis, maxTimeInMillis, wvMonth, context, wvDay, index, item);

		// 添加"月"监听
		WheelView.OnItemSelectedListener wheelListenerMonth = (index, item) -> updateDayItems(wvYear, minTimeInMillis, maxTimeInMillis, wvDay, context, index, item);
		// Only year and month changes cascade; the day wheel is terminal.
		wvYear.setOnItemSelectedListener(wheelListenerYear);
		wvMonth.setOnItemSelectedListener(wheelListenerMonth);

		TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		// Confirm parses the suffixed labels back into millis via confirmDate.
		tv_ok.setOnClickListener(v -> confirmDate(onCreateListener, wvYear, wvMonth, wvDay, dialog, v));

		tv_cancel.setOnClickListener(v -> dismissOnCancelDate(onCancelListener, dialog, v));

		if (dialog.isShowing()) {
			return;
		}
		dialog.setContentView(view);
		dialog.show();
	}
	

	/**
	 * 日期+小时
	 * 
	 * @param context 上下文对象
	 * @param onClickListener 点击事件回调
	 * @param onCancelListener 点击取消事件回调
	 */
	public static void showDateHourDialog(Context context, final View.OnClickListener onClickListener, final View.OnClickListener onCancelListener) {

		// Two-column picker: a day-label column and an hour-label column, with no range arguments.
		final ActionSheetDialog dialog = new ActionSheetDialog(context, R.style.ActionSheetDialogStyle);
		View view = LayoutInflater.from(context).inflate(R.layout.mx_date_hour_wheel_layout, null);
		final WheelView left = (WheelView) view.findViewById(R.id.mx_wv_left);
		final WheelView right = (WheelView) view.findViewById(R.id.mx_wv_right);
		// Day labels come from DateFormatUtils over createDefaultRange (three months back to nine
		// months ahead), and the label equal to the localized "today" string is preselected.
		final ArrayList<String> days = DateFormatUtils.listDayLabels(context, createDefaultRange());
		left.setItems(days, days.indexOf(context.getString(R.string.mx_time_today)));
		final ArrayList hours = DateFormatUtils.listHourLabels();
		// Looks up the current hour as the hour number followed by ":00" (e.g. 9 gives "9:00") and
		// adds one, so the label after the match is selected; if there is no match, the index
		// becomes -1 + 1 = 0.
		final int hourIndex = hours.indexOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":00") + 1;
		right.setItems(hours, hourIndex);

		left.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index, String item) {
				// Any day change resets the hour wheel to the initially computed index rather than
				// keeping the user's hour.
				right.setItems(hours, hourIndex);

			}
		});

		TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					//确认的日期
					StringBuilder selectedDate = new StringBuilder();
					//确认的小时
					StringBuilder selectedHour = new StringBuilder();

					selectedDate.append(left.getSelectedItem());
					selectedHour.append(right.getSelectedItem());
					// The tag is the day label and the hour label joined by one space.
					v.setTag(selectedDate.append(" ").append(selectedHour).toString());
					onClickListener.onClick(v);
				}
				dialog.dismiss();
			}
		});

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCancelListener != null) {
					onCancelListener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		if (dialog.isShowing()) {
			return;
		}
		dialog.setContentView(view);
		dialog.show();

	}

	/**
	 * 年份和月份选择
	 * 
	 * @param context 上下文对象
	 * @param timeBefore 可选的最早的时间
	 * @param onClickListener 点击事件回调, 调用getTag获取用"yyyy-MM-dd"格式化过的时间
	 * @param onCancelListener 点击取消事件回调
	 */
	public static void showYearMonthDialog(Context context, Calendar timeBefore, final View.OnClickListener onClickListener, final View.OnClickListener onCancelListener) {

		final ActionSheetDialog dialog = new ActionSheetDialog(context, R.style.ActionSheetDialogStyle);
		View view = LayoutInflater.from(context).inflate(R.layout.mx_date_wheel_layout, null);
		final WheelView wvYear = (WheelView) view.findViewById(R.id.mx_wv_year);
		final WheelView wvMonth = (WheelView) view.findViewById(R.id.mx_wv_month);

		// calendar starts at now and is stepped back a year at a time to build the year list;
		// unitYear and unitMonth keep the starting values.
		Calendar calendar = Calendar.getInstance();// 当前日期
		int unitYear = calendar.get(Calendar.YEAR);// 当前年份
		String yearItem = String.valueOf(unitYear);
		int unitMonth = calendar.get(Calendar.MONTH) + 1;
		String monthItem = String.valueOf(unitMonth);
		List<String> yearList = new ArrayList<>();

		// Inserts at the front so that years ascend; e.g. now 2024-05-10 and timeBefore 2022-03-01
		// gives 2024, 2023, then 2022-05-10 is still after timeBefore so 2022 is added, and 2021
		// stops the loop, giving 2022, 2023, 2024.
		while (calendar.after(timeBefore)) {
			yearList.add(0, String.valueOf(calendar.get(Calendar.YEAR)));
			calendar.add(Calendar.YEAR, -1);
		}
		wvYear.setItems(yearList, yearList.indexOf(yearItem));

		// The current year's months run from January up to the current month, excluding those
		// before timeBefore.
		List<String> monthList = listMonthsFrom(unitYear, timeBefore, unitMonth);
		wvMonth.setItems(monthList, monthList.indexOf(monthItem));

		// The year listener passes the initial year and month so that onMonthSelected can cap the
		// current year at the current month.
		WheelView.OnItemSelectedListener wheelListenerYear = (index, item) -> onMonthSelected(yearItem, unitYear, timeBefore, unitMonth, wvMonth, index, item);
		wvYear.setOnItemSelectedListener(wheelListenerYear);

		TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		// Confirm formats the first day of the chosen month as yyyy-MM-dd into the tag.
		tv_ok.setOnClickListener(v -> confirmYearMonth(onClickListener, wvYear, wvMonth, dialog, v));

		tv_cancel.setOnClickListener(v -> dismissOnCancelYearMonth(onCancelListener, dialog, v));
		if (dialog.isShowing()) {
			return;
		}
		dialog.setContentView(view);
		dialog.show();

	}

	/**
	 * 年、月、日、时、分选择
	 *
	 * @param context 上下文对象
	 * @param onClickListener 点击事件回调, 调用getTag获取选择的时间文本
	 * @param onCancelListener 点击取消事件回调
	 */
	public static void showDateMinutesDialog(Context context, final View.OnClickListener onClickListener, final View.OnClickListener onCancelListener) {

		// Five unbounded columns whose labels carry the unit suffixes; only the day column depends
		// on others.
		final ActionSheetDialog dialog = new ActionSheetDialog(context, R.style.ActionSheetDialogStyle);
		View view = LayoutInflater.from(context).inflate(R.layout.mx_date_minutes_wheel_layout, null);
		final WheelView wvYear = (WheelView) view.findViewById(R.id.wvYear);
		final WheelView wvMonth = (WheelView) view.findViewById(R.id.wvMonth);
		final WheelView wvDay = (WheelView) view.findViewById(R.id.wvDay);
		final WheelView wvHour = (WheelView) view.findViewById(R.id.wvHour);
		final WheelView wvMinutes = (WheelView) view.findViewById(R.id.wvMinutes);

		// Eleven years centred on now; the preselection lookup appends yearUnit so that it matches
		// the stored labels.
		List<String> yearItems = createYearItems();
		wvYear.setItems(yearItems, yearItems.indexOf(formatCurrentYear() + yearUnit));
		List<String> monthItems = createMonthItems();
		// formatCurrentMonth pads to two digits to match the "01".."12" labels from
		// createMonthItems.
		wvMonth.setItems(monthItems, monthItems.indexOf(formatCurrentMonth() + monthUnit));
		// The day column initially has the current month's length; it is rebuilt when the year or
		// month changes.
		List<String> dayItems = listCurrentMonthDays();
		wvDay.setItems(dayItems, dayItems.indexOf(formatCurrentDay() + dayUnit));
		List<String> hourItems = listHours();
		wvHour.setItems(hourItems, hourItems.indexOf(formatCurrentHour() + hourUnit));
		List<String> minuteItems = listMinutes();
		wvMinutes.setItems(minuteItems, minuteItems.indexOf(formatCurrentMinute() + minuteUnit));

		wvYear.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index, String item) {
				// A year change matters for February, so the day count is recomputed through
				// updateDayWheels.
				updateDayWheels(wvYear, wvMonth, wvDay);
			}
		});

		wvMonth.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index, String item) {
				// A month change recomputes the day count and clamps the day to the new month's
				// last day if needed.
				updateDayWheels(wvYear, wvMonth, wvDay);
			}
		});

		TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					String year = wvYear.getSelectedItem();
					String month = wvMonth.getSelectedItem();
					String day = wvDay.getSelectedItem();
					String hour = wvHour.getSelectedItem();
					String minute = wvMinutes.getSelectedItem();
					// The tag keeps year, month and day labels with their suffixes, then a space,
					// then hour and minute with their suffixes stripped and joined by ":", e.g.
					// hour "09" plus unit and minute "05" plus unit end as " 09:05".
					v.setTag(year + month + day + " " + hour.replace(hourUnit, "") + ":" + minute.replace(minuteUnit, ""));
					onClickListener.onClick(v);
				}
				dialog.dismiss();
			}
		});

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCancelListener != null) {
					onCancelListener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		if (dialog.isShowing()) {
			return;
		}
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * 日期选择拾取完成后点击确认按钮回调
	 *
	 * @param onClickListener On click listener
	 * @param wvYear Wheel view put selected year value
	 * @param wvMonth Wheel view put selected month value
	 * @param wvDay Wheel view put selected day value
	 * @param wvHour Wheel view put selected hour value
	 * @param wvMin Wheel view put selected minute value
	 * @param wvSecond Wheel view put selected second value
	 * @param dialog ActionSheet dialog
	 * @param view View
	 */
	private static void confirmDateTime(View.OnClickListener onClickListener, WheelView wvYear, WheelView wvMonth, WheelView wvDay, WheelView wvHour, WheelView wvMin, WheelView wvSecond, ActionSheetDialog dialog, View view) {
		// These labels are plain or zero-padded digits, so they parse directly; the month is
		// decremented because Calendar months are zero-based.
		if (onClickListener != null) {
			String year = wvYear.getSelectedItem();
			String month = wvMonth.getSelectedItem();
			String day = wvDay.getSelectedItem();
			String hour = wvHour.getSelectedItem();
			String minute = wvMin.getSelectedItem();
			String second = wvSecond.getSelectedItem();

			// set(...) leaves MILLISECOND untouched, so the millis in the tag carry the current
			// sub-second value from getInstance.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute), Integer.parseInt(second));

			// The listener reads the chosen moment with Long.parseLong on the tag string.
			view.setTag(String.valueOf(calendar.getTimeInMillis()));
			onClickListener.onClick(view);
		}
		dialog.dismiss();
	}

	/**
	 * 点击日期拾取的确定按钮执行方法
	 *
	 * @param onClickListener On click listener
	 * @param wvYear Wheel view put selected year value
	 * @param wvMonth Wheel view put selected month value
	 * @param wvDay Wheel view put selected day value
	 * @param dialog ActionSheet dialog
	 * @param view View
	 */
	private static void confirmDate(View.OnClickListener onClickListener, WheelView wvYear, WheelView wvMonth, WheelView wvDay, ActionSheetDialog dialog, View view) {
		if (onClickListener != null) {
			String year = wvYear.getSelectedItem();
			String month = wvMonth.getSelectedItem();
			String day = wvDay.getSelectedItem();
			Calendar calendar = Calendar.getInstance();
			// Strips the localized suffixes before parsing; only year, month and day are set, so
			// hour, minute, second and millisecond stay at the current time.
			calendar.set(Integer.parseInt(StringUtils2.keepNumericChars(year)), Integer.parseInt(StringUtils2.keepNumericChars(month)) - 1, Integer.parseInt(StringUtils2.keepNumericChars(day)));
			view.setTag(String.valueOf(calendar.getTimeInMillis()));
			onClickListener.onClick(view);
		}
		dialog.dismiss();
	}

	/**
	 * 点击年月拾取的确定按钮执行方法
	 *
	 * @param onClickListener On click listener
	 * @param wvYear Wheel view put selected year value
	 * @param wvMonth Wheel view put selected month value
	 * @param dialog ActionSheet dialog
	 * @param view View
	 */
	private static void confirmYearMonth(View.OnClickListener onClickListener, WheelView wvYear, WheelView wvMonth, ActionSheetDialog dialog, View view) {
		if (onClickListener != null) {
			String year = wvYear.getSelectedItem();
			String month = wvMonth.getSelectedItem();
			Calendar calendar = Calendar.getInstance();
			// The day is fixed to 1, so e.g. year "2024" and month "3" give a tag of "2024-03-01".
			calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, 1);
			view.setTag(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));

			onClickListener.onClick(view);
		}
		dialog.dismiss();
	}

	/**
	 * 取消事件监听里面的方法
	 *
	 * @param onCancelListener On cancel listener
	 * @param dialog ActionSheet dialog
	 * @param view View
	 */
	private static void dismissOnCancel(View.OnClickListener onCancelListener, ActionSheetDialog dialog, View view) {
		// The cancel listener is optional; the dialog is dismissed either way.
		if (onCancelListener != null) {
			onCancelListener.onClick(view);
		}
		dialog.dismiss();
	}

	/**
	 * 取消日期拾取
	 *
	 * @param onCancelListener On cancel listener
	 * @param dialog ActionSheet dialog
	 * @param view View
	 */
	private static void dismissOnCancelDate(View.OnClickListener onCancelListener, ActionSheetDialog dialog, View view) {
		// Same as dismissOnCancel; used by the date-only picker.
		if (onCancelListener != null) {
			onCancelListener.onClick(view);
		}
		dialog.dismiss();
	}

	/**
	 * 选择月份的回调方法, 获取所选年月的日期
	 *
	 * @param wvYear Wheel view put selected year value
	 * @param startTimeInMillis 开始的时间
	 * @param endTimeInMillis 结束的时间
	 * @param wvDay 日期的wheel
	 * @param context 上下文对象
	 * @param index index
	 * @param item item
	 */
	private static void updateDayItems(WheelView wvYear, long startTimeInMillis, long endTimeInMillis, WheelView wvDay, Context context, int index, String item) {
		// 获取所选年月的所有日期
		List<String> processedList = listDaysInRange(Integer.parseInt(StringUtils2.keepNumericChars(wvYear.getSelectedItem())), Integer.parseInt(StringUtils2.keepNumericChars(item)),
				startTimeInMillis, endTimeInMillis);

		// 获取之前选择的日期
		String selectItem = wvDay.getSelectedItem();
		// Rebuilds day labels exactly as showDateDialog does, so the previous label (e.g. "15"
		// plus the day suffix) compares equal if that day is still allowed.
		List<String> formattedDays = new ArrayList<>();
		for (String day : processedList) {
			StringBuilder s = new StringBuilder(day).append(context.getString(R.string.mx_calendar_day));
			formattedDays.add(s.toString());
		}

		int nMove = formattedDays.indexOf(selectItem); // 获取最后选择的天索引
		// A previous day that no longer fits the range falls back to the first allowed day.
		if (nMove < 0) {
			nMove = 0;
		}

		wvDay.setItems(formattedDays, nMove);
	}

	/**
	 * 点击日期的回调方法
	 *
	 * @param wvYear Wheel view put selected year value
	 * @param wvMonth Wheel view put selected month value
	 * @param startTimeInMillis 开始的时间
	 * @param endTimeInMillis 结束的时间
	 * @param wvHour 对应的小时wheel
	 * @param wvMin 对应的分钟wheel
	 * @param wvSecond 对应的秒wheel
	 * @param index index
	 * @param item item
	 */
	private static void onDaySelectedTime(WheelView wvYear, WheelView wvMonth, long startTimeInMillis, long endTimeInMillis, WheelView wvHour, WheelView wvMin, WheelView wvSecond, int index, String item) {
		// In the date-time dialog, the year label is plain digits and the month label is
		// zero-padded, so both parse directly; item is the new padded day.
		List<String> currentSelectHour = listHoursInRange(Integer.parseInt(wvYear.getSelectedItem()), Integer.parseInt(wvMonth.getSelectedItem()), Integer.parseInt(item), startTimeInMillis,
				endTimeInMillis);

		// Keeps the previous hour label if the new day still allows it.
		int hourIndex = currentSelectHour.indexOf(wvHour.getSelectedItem());
		if (hourIndex < 0) {
			hourIndex = 0;
		}

		wvHour.setItems(currentSelectHour, hourIndex);

		List<String> currentSelectMinute = listMinutesInRange(Integer.parseInt(wvYear.getSelectedItem()), Integer.parseInt(wvMonth.getSelectedItem()), Integer.parseInt(item), Integer.parseInt(currentSelectHour.get(hourIndex)),
				startTimeInMillis, endTimeInMillis);

		int minIndex = currentSelectMinute.indexOf(wvMin.getSelectedItem());
		if (minIndex < 0) {
			minIndex = 0;
		}

		wvMin.setItems(currentSelectMinute, minIndex);

		List<String> currentSelectSecond = listSecondsInRange(Integer.parseInt(wvYear.getSelectedItem()), Integer.parseInt(wvMonth.getSelectedItem()), Integer.parseInt(item),
				Integer.parseInt(currentSelectHour.get(hourIndex)), Integer.parseInt(currentSelectMinute.get(minIndex)), startTimeInMillis, endTimeInMillis);

		int secondIndex = currentSelectSecond.indexOf(wvSecond.getSelectedItem());

		// Minute and second are recomputed for the possibly changed hour before this terminal
		// column is set.
		wvSecond.setItems(currentSelectSecond, secondIndex >= 0 ? secondIndex : 0);
	}

	/**
	 * 此方法用来对时间进行选择
	 * 
	 * @param wv_year 年份
	 * @param wv_month 月份
	 * @param wv_day 日期
	 * @param startDate 限制的开始时间 in millis
	 */
	private static void onHourSelected(WheelView wv_year, WheelView wv_month, WheelView wv_day, long startDate, long endDate, WheelView wv_minute, WheelView wv_second, int index, String item) {
		// item is the newly selected padded hour label; the minutes are rebuilt for it first, then
		// the seconds for the resulting minute.
		List<String> MinuteList = listMinutesInRange(Integer.parseInt(wv_year.getSelectedItem()), Integer.parseInt(wv_month.getSelectedItem()), Integer.parseInt(wv_day.getSelectedItem()), Integer.parseInt(item), startDate,
				endDate);

		int minuteIndex = MinuteList.indexOf(wv_minute.getSelectedItem());
		if (minuteIndex < 0) {
			minuteIndex = 0;
		}
		wv_minute.setItems(MinuteList, minuteIndex);

		List<String> secondList = listSecondsInRange(Integer.parseInt(wv_year.getSelectedItem()), Integer.parseInt(wv_month.getSelectedItem()), Integer.parseInt(wv_day.getSelectedItem()), Integer.parseInt(item),
				Integer.parseInt(MinuteList.get(minuteIndex)), startDate, endDate);

		// Seconds are looked up by padded label, falling back to the first allowed second.
		int secondIndex = secondList.indexOf(wv_second.getSelectedItem());
		wv_second.setItems(secondList, secondIndex >= 0 ? secondIndex : 0);
	}

	/**
	 * 分钟监听函数
	 * 
	 * @param wv_year 年份
	 * @param wv_month 月份
	 * @param wv_day 日期
	 * @param wv_hour 小时
	 * @param startDate 限制的开始时间 in millis
	 * @param endDate 限制的结束时间 in millis
	 */
	private static void onMinuteSelected(WheelView wv_year, WheelView wv_month, WheelView wv_day, WheelView wv_hour, long startDate, long endDate, WheelView wv_second, int index, String item) {
		// Only the second column depends on the minute, so this is the shortest cascade.
		List<String> secondList = listSecondsInRange(Integer.parseInt(wv_year.getSelectedItem()), Integer.parseInt(wv_month.getSelectedItem()), Integer.parseInt(wv_day.getSelectedItem()),
				Integer.parseInt(wv_hour.getSelectedItem()), Integer.parseInt(item), startDate, endDate);
		int secondIndex = secondList.indexOf(wv_second.getSelectedItem());
		wv_second.setItems(secondList, secondIndex >= 0 ? secondIndex : 0);
	}

	/**
	 * 选择年份后更新可选的月份
	 *
	 * @param yearItem 初始的年份
	 * @param unitYear 初始的年份
	 * @param timeBefore 可选的最早的时间
	 * @param unitMonth 初始的月份
	 * @param wvMonth 月份wheel
	 * @param index 监听到的index
	 * @param item 监听到的item
	 */
	private static void onMonthSelected(String yearItem, int unitYear, Calendar timeBefore, int unitMonth, WheelView wvMonth, int index, String item) {
		List<String> processMonthList;
		// TextUtils.equals compares by content and accepts null; the initial year is capped at the
		// initial month, and every other year may list all twelve months.
		if (TextUtils.equals(item, yearItem)) {
			processMonthList = listMonthsFrom(unitYear, timeBefore, unitMonth);
		} else {
			processMonthList = listMonthsFrom(Integer.parseInt(item), timeBefore, 12);
		}
		// The previous month label is kept if still offered, otherwise the first offered month is
		// chosen.
		int monthIndex = processMonthList.indexOf(wvMonth.getSelectedItem());
		if (monthIndex < 0) {
			monthIndex = 0;
		}
		wvMonth.setItems(processMonthList, monthIndex);
	}

	/**
	 * 取消选择年份和月份
	 *
	 * @param onCancelListener 点击取消事件回调
	 * @param dialog ActionSheet dialog
	 * @param v View
	 */
	private static void dismissOnCancelYearMonth(View.OnClickListener onCancelListener, ActionSheetDialog dialog, View v) {
		// Cancel for the year-month picker: the optional listener runs, then the dialog closes.
		if (onCancelListener != null) {
			onCancelListener.onClick(v);
		}
		dialog.dismiss();
	}

	/**
	 * 此方法获取当前月的天数 , 用来在选择月份后快速变换每个月正确的天数
	 *
	 * @param year 传入选中的年份
	 * @param month 传入选中的月份
	 * @return 返回天数
	 */
	public static int getDaysInMonth(int year, int month) {
		// Sets day 1 before rolling so the month is not pushed forward by the current day of
		// month.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DATE, 1);
		// roll changes only DATE and wraps within the month, so day 1 rolled back by one becomes
		// the month's last day, e.g. year 2024, month 2 gives 29.
		calendar.roll(Calendar.DATE, -1);
		int maxDate = calendar.get(Calendar.DATE);
		return maxDate;
	}

	/**
	 * 创建年份的WheelView 数据 , 当前年份前后各5年
	 * 
	 * @return 年份数据
	 */
	private static List<String> createYearItems() {
		List<String> items = new ArrayList<>();
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		// Eleven labels from five years before to five years after now, e.g. 2024 gives 2019 to
		// 2029, each followed by yearUnit.
		for (int i = -5; i <= 5; i++) {
			items.add((currentYear + i) + yearUnit);
		}
		return items;
	}

	/**
	 * 获取默认时间范围（当前时点的前3个月和后9个月）
	 * 
	 * @return 默认时间范围
	 */
	private static DateRange createDefaultRange() {
		Calendar calendar = Calendar.getInstance();
		// The range runs from three months before now (calendar) to nine months after now
		// (beforeCalendar).
		calendar.add(Calendar.MONTH, -3);
		Calendar beforeCalendar = Calendar.getInstance();
		beforeCalendar.add(Calendar.MONTH, 9);
		DateRange dateRange = new DateRange();
		dateRange.setStart(calendar.getTime());
		dateRange.setEnd(beforeCalendar.getTime());
		return dateRange;
	}

	/**
	 * 根据选中的年份和月份更新日期wheel
	 *
	 * @param wheelYear year wheel
	 * @param wheelMonth month wheel
	 * @param wheelDay day wheel
	 */
	static void updateDayWheels(WheelView wheelYear, WheelView wheelMonth, WheelView wheelDay) {
		// Package-visible entry point that delegates to updateDayWheel.
		updateDayWheel(wheelYear, wheelMonth, wheelDay);
	}

	/**
	 * 按选中的年月重建日期列表, 选中的日期超出该月天数时选中最后一天
	 *
	 * @param wheelYear year wheel
	 * @param wheelMonth month wheel
	 * @param wheelDay day wheel
	 */
	private static void updateDayWheel(WheelView wheelYear, WheelView wheelMonth, WheelView wheelDay) {
		// Strips the unit suffix before parsing each label.
		int year = Integer.valueOf(wheelYear.getSelectedItem().replace(yearUnit, ""));
		int month = Integer.valueOf(wheelMonth.getSelectedItem().replace(monthUnit, ""));
		int day = Integer.valueOf(wheelDay.getSelectedItem().replace(dayUnit, ""));
		List<String> days = listDaysOfMonth(year, month);
		// Pads the previous day to match labels like "05" followed by dayUnit.
		int dayIndex = days.indexOf(new DecimalFormat("00").format(day) + dayUnit);
		// A day beyond the new month's length selects the last day, e.g. day 31 moving to February
		// 2023 selects index 27, the 28th.
		wheelDay.setItems(days, dayIndex < 0 ? days.size() - 1 : dayIndex);
	}

	/**
	 * 当前年份
	 * 
	 * @return 当前年份
	 */
	private static String formatCurrentYear() {
		// Unpadded; the caller appends yearUnit before the lookup.
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
	}

	/**
	 * 创建月份的WheelView 数据
	 * 
	 * @return 月份数据
	 */
	private static List<String> createMonthItems() {
		List<String> items = new ArrayList<>();
		// Produces "01".."12", each followed by monthUnit.
		Format format = new DecimalFormat("00");
		for (int i = 1; i <= 12; i++) {
			items.add(format.format(i) + monthUnit);
		}
		return items;
	}

	/**
	 * 当前月份
	 * 
	 * @return 月份
	 */
	private static String formatCurrentMonth() {
		// Pads to two digits so that the label matches createMonthItems.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		return new DecimalFormat("00").format(month);
	}

	/**
	 * 创建日期的WheelView 数据,
	 *
	 * @return 每天数据
	 */
	private static List<String> listCurrentMonthDays() {
		// Month is shifted from Calendar's zero-based value to 1-12 for listDaysOfMonth.
		Calendar calendar = Calendar.getInstance();
		int yearOfDate = calendar.get(Calendar.YEAR);
		int monthOfDate = calendar.get(Calendar.MONTH) + 1;
		return listDaysOfMonth(yearOfDate, monthOfDate);
	}

	/**
	 * 创建小时
	 * 
	 * @return 每天24小时
	 */
	private static List<String> listHours() {
		List<String> items = new ArrayList<>();
		Format format = new DecimalFormat("00");
		// Twenty-four labels "00".."23", each followed by hourUnit.
		for (int i = 0; i <= 23; i++) {
			items.add(format.format(i) + hourUnit);
		}
		return items;
	}

	/**
	 * 当前日期
	 * 
	 * @return 当前时间日期
	 */
	private static String formatCurrentDay() {
		// Two-digit day to match the listDaysOfMonth labels.
		int day = Calendar.getInstance().get(Calendar.DATE);
		return new DecimalFormat("00").format(day);
	}

	/**
	 * 当前小时
	 * 
	 * @return 当前时间小时
	 */
	private static String formatCurrentHour() {
		// Two-digit hour from HOUR_OF_DAY (0-23) to match listHours.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return new DecimalFormat("00").format(hour);
	}

	/**
	 * 创建分钟
	 * 
	 * @return 每分钟数据
	 */
	private static List<String> listMinutes() {
		List<String> items = new ArrayList<>();
		Format format = new DecimalFormat("00");
		// Sixty labels "00".."59", each followed by minuteUnit.
		for (int i = 0; i <= 59; i++) {
			items.add(format.format(i) + minuteUnit);
		}
		return items;
	}

	/**
	 * 当前分钟
	 * 
	 * @return 当前时间分钟
	 */
	private static String formatCurrentMinute() {
		// Two-digit minute to match listMinutes.
		int minute = Calendar.getInstance().get(Calendar.MINUTE);
		return new DecimalFormat("00").format(minute);
	}

	/**
	 * 替换建议内容中的今天为实际的日期
	 * 
	 * @param context 上下文对象
	 * @param suggestContent 当前的建议内容
	 * @return 替换后的内容
	 */
	public static String replaceTodayText(Context context, String suggestContent) {
		// suggestContent must not be null; every occurrence of the localized "today" string is
		// replaced with today's date formatted by DateFormatUtils.
		if (suggestContent.contains(context.getString(R.string.mx_time_today))) {
			return suggestContent.replace(context.getString(R.string.mx_time_today), DateFormatUtils.formatDate(Calendar.getInstance().getTime()));
		}
		return suggestContent;
	}

	/**
	 * 生成指定月份的所有天
	 *
	 * @param yearOfDate 要找的年
	 * @param monthOfDate 要找的月
	 * @return 某个月的所有天
	 */
	private static List<String> listDaysOfMonth(int yearOfDate, int monthOfDate) {
		List<String> items = new ArrayList<>();
		// The label count equals the month's length from getDaysInMonth, each label a two-digit
		// day plus dayUnit.
		int days = getDaysInMonth(yearOfDate, monthOfDate);
		Format format = new DecimalFormat("00");
		for (int i = 1; i <= days; i++) {
			items.add(format.format(i) + dayUnit);
		}
		return items;
	}

	/**
	 * 生成指定范围的秒钟
	 *
	 * @param yearOfDate 要找的年
	 * @param monthOfDate 要找的月
	 * @param dayOfDate 要找的日
	 * @param hourOfDate 要找的时
	 * @param minuteOfDate 要找的分钟
	 * @param startTimeInMillis 限制的开始时间 in millis
	 * @param endTimeInMillis 限制的结束时间 in millis
	 * @return 秒钟集合
	 */
	private static List<String> listSecondsInRange(int yearOfDate, int monthOfDate, int dayOfDate, int hourOfDate, int minuteOfDate, long startTimeInMillis, long endTimeInMillis) {
		// Like the other range helpers, this walks one unit at a time: each candidate is compared
		// with start after taking start's lower fields, so start's own unit is kept, and with end
		// after taking end's lower fields, stopping at the first candidate past end.
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(startTimeInMillis);
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(endTimeInMillis);

		List<String> items = new ArrayList<>();

		// 这个分钟
		Calendar calendar = Calendar.getInstance();
		// calendar and nextDayStartCalendar both hold the given minute at second 0, and the second
		// is one minute later, so the loop visits the 60 seconds of that minute.
		calendar.set(yearOfDate, monthOfDate - 1, dayOfDate, hourOfDate, minuteOfDate, 0);

		Calendar nextDayStartCalendar = Calendar.getInstance();
		nextDayStartCalendar.set(yearOfDate, monthOfDate - 1, dayOfDate, hourOfDate, minuteOfDate, 0);
		nextDayStartCalendar.add(Calendar.MINUTE, 1);

		while (calendar.before(nextDayStartCalendar)) {
			// Despite the variable name, this reads the SECOND field of the walking calendar.
			int minute = calendar.get(Calendar.SECOND);
			Calendar calendarItem = Calendar.getInstance();
			calendarItem.set(yearOfDate, monthOfDate - 1, dayOfDate, hourOfDate, minuteOfDate, minute);
			// Taking start's milliseconds makes the start second compare equal rather than later,
			// so it is kept; e.g. with start at 10:00:05.300, second 4 is skipped and second 5 is
			// kept.
			calendarItem.set(Calendar.MILLISECOND, start.get(Calendar.MILLISECOND));
			if (calendarItem.before(start)) {
				calendar.add(Calendar.SECOND, 1);
				continue;
			}

			calendarItem.set(yearOfDate, monthOfDate - 1, dayOfDate, hourOfDate, minuteOfDate, minute);
			// Taking end's milliseconds lets end's own second pass the check below.
			calendarItem.set(Calendar.MILLISECOND, end.get(Calendar.MILLISECOND));

			// Later seconds can only be later still, so the loop stops at the first one past end.
			if (calendarItem.after(end)) {
				break;
			}

			// Zero-pads to two digits, matching the padded lookups in the cascade handlers.
			if (minute > 9) {
				items.add(String.valueOf(minute));
			} else {
				items.add("0" + minute);
			}

			calendar.add(Calendar.SECOND, 1);
		}

		return items;
	}

	/**
	 * 生成指定范围的分钟
	 *
	 * @param yearOfDate 要找的年
	 * @param monthOfDate 要找的月
	 * @param dayOfDate 要找的日
	 * @param hourOfDate 要找的时
	 * @param startTimeInMillis 限制的开始时间 in millis
	 * @param endTimeInMillis 限制的结束时间 in millis
	 * @return 分钟集合
	 */
	private static List<String> listMinutesInRange(int yearOfDate, int monthOfDate, int dayOfDate, int hourOfDate, long startTimeInMillis, long endTimeInMillis) {
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(startTimeInMillis);
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(endTimeInMillis);

		List<String> items = new ArrayList<>();

		// 这个小时
		Calendar calendar = Calendar.getInstance();
		// The walk covers the sixty minutes of the given hour.
		calendar.set(yearOfDate, monthOfDate - 1, dayOfDate, hourOfDate, 0, 0);

		Calendar nextDayStartCalendar = Calendar.getInstance();
		nextDayStartCalendar.set(yearOfDate, monthOfDate - 1, dayOfDate, hourOfDate, 0, 0);
		nextDayStartCalendar.add(Calendar.HOUR_OF_DAY, 1);

		while (calendar.before(nextDayStartCalendar)) {
			int minute = calendar.get(Calendar.MINUTE);
			Calendar calendarItem = Calendar.getInstance();
			// Each candidate minute takes start's second and millisecond, so the start minute
			// itself is kept; e.g. with start 09:30:45, minute 29 at 09:29:45 is skipped and
			// minute 30 at 09:30:45 is kept.
			calendarItem.set(yearOfDate, monthOfDate - 1, dayOfDate, hourOfDate, minute, start.get(Calendar.SECOND));
			calendarItem.set(Calendar.MILLISECOND, start.get(Calendar.MILLISECOND));
			if (calendarItem.before(start)) {
				calendar.add(Calendar.MINUTE, 1);
				continue;
			}

			// With end's second and millisecond, end's own minute passes and the following minute
			// breaks the loop.
			calendarItem.set(yearOfDate, monthOfDate - 1, dayOfDate, hourOfDate, minute, end.get(Calendar.SECOND));
			calendarItem.set(Calendar.MILLISECOND, end.get(Calendar.MILLISECOND));

			if (calendarItem.after(end)) {
				break;
			}

			// Zero-pads minutes below 10, e.g. "07".
			if (minute > 9) {
				items.add(String.valueOf(minute));
			} else {
				items.add("0" + minute);
			}

			calendar.add(Calendar.MINUTE, 1);
		}

		return items;
	}

	/**
	 * 生成指定范围的小时
	 *
	 * @param yearOfDate 要找的年
	 * @param monthOfDate 要找的月
	 * @param dayOfDate 要找的日
	 * @param startTimeInMillis 限制的开始时间 in millis
	 * @param endTimeInMillis 限制的结束时间 in millis
	 * @return 小时集合
	 */
	private static List<String> listHoursInRange(int yearOfDate, int monthOfDate, int dayOfDate, long startTimeInMillis, long endTimeInMillis) {
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(startTimeInMillis);
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(endTimeInMillis);

		List<String> items = new ArrayList<>();

		// 这一天
		Calendar calendar = Calendar.getInstance();
		// The walk runs from midnight of the given day up to, but not including, midnight of the
		// next day.
		calendar.set(yearOfDate, monthOfDate - 1, dayOfDate, 0, 0, 0);

		Calendar nextDayStartCalendar = Calendar.getInstance();
		nextDayStartCalendar.set(yearOfDate, monthOfDate - 1, dayOfDate, 0, 0, 0);
		nextDayStartCalendar.add(Calendar.DATE, 1);

		while (calendar.before(nextDayStartCalendar)) {
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			Calendar calendarItem = Calendar.getInstance();
			// Each candidate hour takes start's minute, second and millisecond, so e.g. with start
			// at 14:20, hour 13 is skipped and hour 14 is kept.
			calendarItem.set(yearOfDate, monthOfDate - 1, dayOfDate, hour, start.get(Calendar.MINUTE), start.get(Calendar.SECOND));
			calendarItem.set(Calendar.MILLISECOND, start.get(Calendar.MILLISECOND));
			if (calendarItem.before(start)) {
				calendar.add(Calendar.HOUR_OF_DAY, 1);
				continue;
			}

			// With end's minute and second, end's own hour is kept and the next hour breaks the
			// loop.
			calendarItem.set(yearOfDate, monthOfDate - 1, dayOfDate, hour, end.get(Calendar.MINUTE), end.get(Calendar.SECOND));
			calendarItem.set(Calendar.MILLISECOND, end.get(Calendar.MILLISECOND));

			if (calendarItem.after(end)) {
				break;
			}

			// Zero-pads hours below 10, e.g. "08".
			if (hour > 9) {
				items.add(String.valueOf(hour));
			} else {
				items.add("0" + hour);
			}

			calendar.add(Calendar.HOUR_OF_DAY, 1);
		}

		return items;
	}

	/**
	 * 生成指定范围日期
	 *
	 * @param yearOfDate 要找的年
	 * @param monthOfDate 要找的月
	 * @param startTimeInMillis 限制的开始时间 in millis
	 * @param endTimeInMillis 限制的结束时间 in millis
	 * @return 在所限制月内的限制日集合
	 */
	private static List<String> listDaysInRange(int yearOfDate, int monthOfDate, long startTimeInMillis, long endTimeInMillis) {
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(startTimeInMillis);
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(endTimeInMillis);

		List<String> items = new ArrayList<>();
		Calendar calendar = Calendar.getInstance();
		// The walk runs from the 1st of the month up to the 1st of the next month.
		calendar.set(yearOfDate, monthOfDate - 1, 1);

		Calendar nextDayStartCalendar = Calendar.getInstance();
		nextDayStartCalendar.set(yearOfDate, monthOfDate - 1, 1);
		nextDayStartCalendar.add(Calendar.MONTH, 1);

		while (calendar.before(nextDayStartCalendar)) {
			int day = calendar.get(Calendar.DATE);
			Calendar calendarItem = Calendar.getInstance();
			// Each candidate day takes start's time of day, so the start day itself is kept.
			calendarItem.set(yearOfDate, monthOfDate - 1, day, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), start.get(Calendar.SECOND));
			calendarItem.set(Calendar.MILLISECOND, start.get(Calendar.MILLISECOND));
			if (calendarItem.before(start)) {
				calendar.add(Calendar.DATE, 1);
				continue;
			}

			// The end check uses end's HOUR, MINUTE, SECOND and MILLISECOND fields and stops at
			// the first day that lands after end.
			calendarItem.set(yearOfDate, monthOfDate - 1, day, end.get(Calendar.HOUR), end.get(Calendar.MINUTE), end.get(Calendar.SECOND));
			calendarItem.set(Calendar.MILLISECOND, end.get(Calendar.MILLISECOND));

			if (calendarItem.after(end)) {
				break;
			}

			// Days are unpadded, e.g. "5", unlike hours, minutes and seconds; callers pad them for
			// display.
			items.add(String.valueOf(day));

			calendar.add(Calendar.DATE, 1);
		}

		return items;
	}

	/**
	 * 生成指定范围月份
	 *
	 * @param yearInMonth 要找的年
	 * @param startTimeInMillis 限制时间开始 in millis
	 * @param endTimeInMillis 限制时间结束 in millis
	 * @return 在限制的时间段内某年的限制月份集合
	 */
	private static List<String> listMonthsInRange(int yearInMonth, long startTimeInMillis, long endTimeInMillis) {
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(startTimeInMillis);
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(endTimeInMillis);

		List<String> items = new ArrayList<>();
		// Checks all twelve months of the year; months are zero-based inside the loop and 1-based
		// in the output.
		for (int i = 0; i < 12; i++) {
			Calendar calendar = Calendar.getInstance();
			// Each candidate month takes start's day and time fields; e.g. with start 2023-03-15
			// 10:00 and year 2023, February 15 is before start and skipped, while March 15 is
			// kept.
			calendar.set(yearInMonth, i, start.get(Calendar.DATE), start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), start.get(Calendar.SECOND));
			calendar.set(Calendar.MILLISECOND, start.get(Calendar.MILLISECOND));
			if (calendar.before(start) && !calendar.equals(start)) {
				continue;
			}

			// The end check uses end's day and time fields, and the loop breaks at the first month
			// past end.
			calendar.set(yearInMonth, i, end.get(Calendar.DATE), end.get(Calendar.HOUR), end.get(Calendar.MINUTE), end.get(Calendar.SECOND));
			calendar.set(Calendar.MILLISECOND, end.get(Calendar.MILLISECOND));

			if (calendar.after(end)) {
				break;
			}

			// Months are unpadded, e.g. "3".
			items.add(String.valueOf(i + 1));
		}
		return items;
	}

	/**
	 * 指定年份中从1月到指定月份、且不早于前面日期的月份
	 *
	 * @param unitYear 当前年份
	 * @param timeBefore 前面的日期
	 * @param unitMonth 当前月份
	 * @return 月份
	 */
	private static List<String> listMonthsFrom(int unitYear, Calendar timeBefore, int unitMonth) {
		List<String> items = new ArrayList<>();
		// Checks months 1 to unitMonth; each candidate uses today's day of month and the current
		// time in the given year.
		for (int i = 1; i <= unitMonth; i++) {
			Calendar cal = Calendar.getInstance();
			cal.set(unitYear, i - 1, cal.get(Calendar.DATE));
			// Skips months whose candidate falls before timeBefore; e.g. with timeBefore
			// 2022-03-20 and today being the 25th, February 25 is skipped and March 25 is kept.
			if (cal.before(timeBefore)) {
				continue;
			}
			items.add(String.valueOf(i));
		}
		return items;
	}

	/**
	 * 某天从当前天到月底有哪些天
	 *
	 * @param timeBefore 前面的时间
	 * @return 集合
	 */
	private static List<String> listDaysFrom(Calendar timeBefore) {

		// The bound is tomorrow at the current time.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, 1);

		List<String> items = new ArrayList<>();

		int currentMonth = timeBefore.get(Calendar.MONTH);
		// Advances the passed timeBefore itself by one day per item, so the caller's Calendar is
		// changed; collecting stops at the bound or at the end of timeBefore's starting month.
		while (timeBefore.before(calendar) && timeBefore.get(Calendar.MONTH) == currentMonth) {
			items.add(String.valueOf(timeBefore.get(Calendar.DAY_OF_MONTH)));
			timeBefore.add(Calendar.DAY_OF_YEAR, 1);
		}

		return items;
	}

	/**
	 * 当选择年份时，获取该年份下限制的月份和日期，更新相应的月份和日期
	 *
	 * @param startTimeInMillis 开始时间
	 * @param endTimeInMillis 限制最后时间
	 * @param wvMonth 月份wheel
	 * @param context 上下文对象
	 * @param wvDay 日期wheel
	 * @param index 当前返回的index
	 * @param item 当前返回的item
	 */
	private static void updateDayWheelsForYear(long startTimeInMillis, long endTimeInMillis, WheelView wvMonth, Context context, WheelView wvDay, int index, String item) {
		// 获取选择年份后所有月份
		List<String> processedList = listMonthsInRange(Integer.parseInt(StringUtils2.keepNumericChars(item)), startTimeInMillis, endTimeInMillis);

		// 获取之前选择的月份
		String selectItem = wvMonth.getSelectedItem();
		// Month labels are rebuilt with the month suffix exactly as showDateDialog builds them, so
		// the previous label compares equal if that month is still allowed.
		List<String> formattedDays = new ArrayList<>();
		for (String day : processedList) {
			StringBuilder s = new StringBuilder(day).append(context.getString(R.string.mx_calendar_month));
			formattedDays.add(s.toString());
		}

		int nMove = formattedDays.indexOf(selectItem);
		if (nMove < 0) {
			nMove = 0;
		}

		// The day list is then rebuilt for the chosen year and the month at nMove, taken from the
		// unsuffixed list at the same index.
		wvMonth.setItems(formattedDays, nMove);

		// 获取选择月份后所有天的日期
		List<String> daysFrom = listDaysInRange(Integer.parseInt(StringUtils2.keepNumericChars(item)), Integer.parseInt(StringUtils2.keepNumericChars(processedList.get(nMove))), startTimeInMillis,
				endTimeInMillis);

		// The previous day label is kept if the new month still allows it.
		String selectedDay = wvDay.getSelectedItem();
		List<String> formatedDays = new ArrayList<>();
		for (String day : daysFrom) {
			StringBuilder s = new StringBuilder(day).append(context.getString(R.string.mx_calendar_day));
			formatedDays.add(s.toString());
		}
		int index1 = formatedDays.indexOf(selectedDay);
		// Falls back to the first allowed day when the previous day is not found.
		wvDay.setItems(formatedDays, index1 >= 0 ? index1 : 0);
	}

}
