/*
 * Checks runtime permissions and, when any is missing, hands the request to
 * PermissionProxyActivity. The caller's callback is kept in a shared field that the activity
 * invokes once the system returns results.
 */
package com.norbetix.sdk.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionEngine {
    /**
     * Holds the callback of the latest request that needed the proxy activity; a later request
     * replaces it, and it is not reset after being called.
     */
    var permissionCallback: (permissions: Array<String>, grantResults: IntArray) -> Unit = { _, _ -> }
        private set

    /**
     * 获取权限状态
     */
    fun checkPermissionsStatus(context: Context, permissions: Array<String>): Map<String, Boolean> {
        return buildMap {
            permissions.forEach { permission ->
                put(permission, ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
            }
        }
    }

    /**
     * 请求权限
     */
    fun requestPermission(
        context: Context,
        permissions: Array<String>,
        callback: (permissions: Array<String>, grantResults: IntArray) -> Unit
    ) {
        val permissionsStatus = checkPermissionsStatus(context, permissions)
        if (permissionsStatus.values.any { !it }) {
            permissionCallback = callback
            PermissionProxyActivity.start(context, permissions)
        } else {
            // Every permission is already granted, so the callback runs at once with zero-filled
            // results, and 0 equals PackageManager.PERMISSION_GRANTED.
            callback(permissions, IntArray(permissions.size))
        }
    }
}
