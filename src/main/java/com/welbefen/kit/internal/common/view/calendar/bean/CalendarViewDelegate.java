package com.welbefen.kit.internal.common.view.calendar.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the calendar views: markedDays holds the days with backlog items.
 */
public class CalendarViewDelegate {
    public static final List<Calendar> markedDays = new ArrayList<Calendar>();
}
