/*
 * Shows the system permission dialog on behalf of callers that may not be activities, forwards the
 * results to PermissionEngine's stored callback and then closes.
 */
package com.norbetix.sdk.permission

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.norbetix.sdk.R

class PermissionProxyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.permission_layout)
        // The array must be supplied by start under the "permissions" key; if it is absent this
        // throws.
        val permissions = intent.getStringArrayExtra("permissions")!!
        // The request code is fixed at 0 and is not checked when the result comes back.
        ActivityCompat.requestPermissions(this, permissions, 0)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionEngine.permissionCallback(permissions, grantResults)
        // Finishing right after one result keeps the proxy from staying on the back stack.
        finish()
    }

    companion object {
        fun start(context: Context, permissions: Array<String>) {
            val intent = Intent(context, PermissionProxyActivity::class.java)
            intent.putExtra("permissions", permissions)
            // Needed because the given context may be a non-activity context, which cannot start
            // an activity outside a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
