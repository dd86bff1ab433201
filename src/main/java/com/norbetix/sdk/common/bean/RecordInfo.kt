/*
 * Serializable value pairing a recordId with a seq string; equality compares both.
 */
package com.norbetix.sdk.common.bean

import java.io.Serializable

data class RecordInfo(
  val recordId: String,
  val seq: String
) : Serializable
