package com.welbefen.kit.internal.common.view.calendar.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the calendar views: f0 holds the marked days (those with backlog items).
 */
public class CalendarViewDelegate {
    public static final List<Calendar> f0 = new ArrayList<Calendar>();
}
