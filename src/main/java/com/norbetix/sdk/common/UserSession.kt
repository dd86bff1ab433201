/*
 * Immutable login session record, made Serializable so that Java serialization can store it.
 */
package com.norbetix.sdk.common

import java.io.Serializable

data class UserSession(
    val token: String,
    val loginName: String,
    val expire: String,
    val licenceExpire: Long,
    val licenceTrail: Boolean
) : Serializable
