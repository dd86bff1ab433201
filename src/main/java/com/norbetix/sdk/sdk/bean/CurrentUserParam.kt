package com.norbetix.sdk.sdk.bean

import java.io.Serializable

/**
 * 当前用户参数
 */
data class CurrentUserParam(
    val userName: String,
    val avatar: String?
) : Serializable
