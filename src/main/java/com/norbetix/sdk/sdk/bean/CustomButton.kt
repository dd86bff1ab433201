package com.norbetix.sdk.sdk.bean

import java.io.Serializable

/**
 * 自定义按钮参数
 */
data class CustomButton(
    val id: String,
    val label: String,
    @Transient val onClickListener: Runnable
) : Serializable
