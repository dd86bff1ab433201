/*
 * Carries a workbench reply back to the page as one JSON string.
 */
package com.welbefen.kit.plugin.web.workbench;

interface Callback {
    void onResult(String jsonString);
}
