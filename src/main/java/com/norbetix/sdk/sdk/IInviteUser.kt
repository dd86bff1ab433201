/*
 * Starts a user invitation; the result comes back through a callback.
 */
package com.norbetix.sdk.sdk

interface IInviteUser {
    fun inviteUser(callBack: UserSelectCallBack)
}
