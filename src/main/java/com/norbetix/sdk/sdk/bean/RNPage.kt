/*
 * Page kinds, each paired with a view name string in page.
 */
package com.norbetix.sdk.sdk.bean

enum class RNPage(val page: String) {
    CONFIG ("PrepareMeetView"),
    CALLER ("CallerView"),
    JOIN ("MeetingView"),
    RESPONSE ("ResponseView");
}
