/*
 * Each constant carries a string resource id passed to its constructor, and getDesc turns that id
 * into text through a Context at call time.
 */
package com.welbefen.kit.internal.circle;

import android.content.Context;

import com.welbefen.kit.R;

/**
 * The work circle message lists a user can query, each with the title shown for it.
 */
public enum MessageQueryType {
    MESSAGE_QUERY_TYPE_MY_ATTENTION(R.string.mx_message_query_my_attention),
    MESSAGE_QUERY_TYPE_ALL(R.string.mx_message_query_all),
    MESSAGE_QUERY_TYPE_MYSELF(R.string.mx_work_circle_pop_my_message),
    MESSAGE_QUERY_TYPE_MY_STORE(R.string.mx_work_circle_pop_my_favmessage),
    MESSAGE_QUERY_TYPE_REPLYLIST(R.string.mx_message_query_reply_list),
    MESSAGE_QUERY_TYPE_USER_MESSAGE_LIST(R.string.mx_message_query_user_message_list),
    MESSAGE_QUERY_TYPE_PRIVATE_MESSAGE_LIST(R.string.mx_message_query_private_message_list),
    MESSAGE_QUERY_TYPE_GROUP_MESSAGE_LIST(R.string.mx_work_circle_group_all),
    MESSAGE_QUERY_TYPE_ABOUT_TOPIC(R.string.mx_message_query_about_topic),
    MESSAGE_QUERY_CREATE_BY_ME_TASK(R.string.mx_message_query_create_by_me_task),
    MESSAGE_QUERY_OWNER_BY_ME_TASK(R.string.mx_message_query_owner_by_me_task),
    MESSAGE_QUERY_ALL_TASK(R.string.mx_message_query_all_task);

    /**
     * A resource id rather than text, so the enum needs no Context until getDesc is called.
     */
    private final int descRes;

    MessageQueryType(int descRes) {
        this.descRes = descRes;
    }

    /**
     * Resolved on each call with the given context, so the title follows that context's resources
     * and language.
     */
    public String getDesc(Context context) {
        return context.getString(descRes);
    }
}
