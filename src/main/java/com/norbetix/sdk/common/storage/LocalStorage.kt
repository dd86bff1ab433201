/*
 * Stores one UserSession in the default MMKV instance as a Gson JSON string under a single key, so
 * saving, reading and clearing all act on the same entry.
 */
package com.norbetix.sdk.common.storage

import com.google.gson.Gson
import com.norbetix.sdk.common.UserSession
import com.tencent.mmkv.MMKV

object LocalStorage {

    private const val PREFS_NAME_USER_SESSION = "user_session"

    /**
     * 保存用户登录会话信息
     */
    fun saveUserSession(userSession: UserSession) {
        MMKV.defaultMMKV().encode(PREFS_NAME_USER_SESSION, Gson().toJson(userSession))
    }

    /**
     * 获取用户登录会话信息
     */
    fun getUserSession(): UserSession? {
        // Yields null when nothing was saved or the key was removed; otherwise the stored JSON is
        // parsed back into a UserSession.
        return MMKV.defaultMMKV().decodeString(PREFS_NAME_USER_SESSION)?.let {
            Gson().fromJson(it, UserSession::class.java)
        }
    }

    /**
     * 清除用户登录会话信息
     */
    fun clearUserSession() {
        MMKV.defaultMMKV().removeValueForKey(PREFS_NAME_USER_SESSION)
    }
}
