package com.welbefen.kit.internal.common.util;

import android.content.Context;

import com.welbefen.kit.R;

/**
 * The file lists a user can query, each with the title shown for it.
 */
public enum FileQueryType {
    FILE_FOLLOW_BY_ME(R.string.mx_file_query_follow_by_me),
    FILE_UPLOAD_BY_ME(R.string.mx_file_query_upload_by_me),
    FILE_OWN_BY_USERS(R.string.mx_file_query_own_by_users),
    FILE_GROUP(R.string.mx_file_query_group),
    FILE_ABOUT_TOPIC(R.string.mx_file_query_about_topic);

    private final int descRes;

    FileQueryType(int descRes) {
        this.descRes = descRes;
    }

    public String getDesc(Context context) {
        return context.getString(descRes);
    }
}
