package com.norbetix.sdk.sdk.bean

import java.io.Serializable

/**
 * 被叫用户参数
 */
data class TargetUserParam(
    val openId: String,
    val userName: String,
    val avatar: String?
) : Serializable
