/*
 * Entry kinds, each paired with the lowercase string in value.
 */
package com.norbetix.sdk.sdk.bean

enum class RNEntry(val value: String) {
    CALL("call"),
    RESPONSE("response"),
    JOIN("join"),
    CREATE("create");
}
