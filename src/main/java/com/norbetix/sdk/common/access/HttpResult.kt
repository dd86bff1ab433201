/*
 * Envelope parsed from JSON replies, holding the business code, a message and a data object.
 */
package com.norbetix.sdk.common.access

import com.google.gson.JsonObject
import java.io.Serializable

data class HttpResult(val code: Int, val msg: String, val data: JsonObject) : Serializable
