/*
 * Serializable user record; its four nullable fields default to empty strings.
 */
package com.norbetix.sdk.sdk.bean

import java.io.Serializable

data class User(
    var userId: String? = "",
    var userName: String? = "",
    var avatar: String? = "",
    var openId: String? = ""
) : Serializable
