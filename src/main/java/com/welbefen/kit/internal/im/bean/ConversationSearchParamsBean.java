/*
 * Mutable search criteria: free text, an optional chosen user and an optional date.
 */
package com.welbefen.kit.internal.im.bean;

import java.util.Calendar;

public class ConversationSearchParamsBean {

    public String condition;

    /**
     * Starts at -1 until a user is chosen.
     */
    public int selectedUserId = -1;

    public String selectedUserName;

    public Calendar selectedDate;
}
