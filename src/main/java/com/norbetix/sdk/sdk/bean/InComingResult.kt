package com.norbetix.sdk.sdk.bean

import java.io.Serializable

/**
 * 来电判断结果
 */
data class InComingResult @JvmOverloads constructor(
    val isAllowedInComing: Boolean = false,
    val currentUserParam: CurrentUserParam? = null
) : Serializable
