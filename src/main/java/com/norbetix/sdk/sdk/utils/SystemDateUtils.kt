/*
 * Converts a date-time string to epoch milliseconds with Joda-Time, returning 0 for null or empty
 * input.
 */
package com.norbetix.sdk.sdk.utils

import org.joda.time.DateTime

object SystemDateUtils {
    fun fromDateStringFormatToLong(inval: String?): Long {
        return if (inval == null || inval.isEmpty()) {
            0L
        } else {
            DateTime.parse(inval).millis
        }
    }
}
