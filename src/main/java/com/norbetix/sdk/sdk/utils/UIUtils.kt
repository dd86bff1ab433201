package com.norbetix.sdk.sdk.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

object UIUtils {
    /**
     * Posts the toast to the UI thread, so it can be called from any thread.
     *
     * @param context context.
     * @param message The message to be displayed.
     */
    fun showToast(context: Context, message: String) {
        // The toast appears after this returns; the posted lambda holds the context until the main
        // thread runs it.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
