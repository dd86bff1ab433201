/*
 * Reports a user selection: the chosen users, or a cancellation message.
 */
package com.norbetix.sdk.sdk

import com.norbetix.sdk.sdk.bean.User

interface UserSelectCallBack {
    fun userSelected(users: List<User>)
    fun cancel(message: String)
}
