/*
 * Serializable value pairing a userId with a userName; equality compares both.
 */
package com.norbetix.sdk.common.bean

import java.io.Serializable

data class UserInfo(
    val userId: String,
    val userName: String//用户名
) : Serializable
