/*
 * Stores small JSON records for the workbench page in MXPreferenceEngine, each under the prefix
 * plus the record's "key" field. saveValue writes the whole params string, and readValue later
 * parses it back and strips the key field. Both do their preference work on the global thread
 * pool, so the calling bridge thread returns at once.
 */
package com.welbefen.kit.plugin.web.workbench;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;

/** DbStore 类包含 MxWorkModule 中的多个数据存储函数的实现，包括读取、保存数据等功能。 */
class DbStore {
    /**
     * Namespaces page keys, so key a is stored in the entry tab_web_store_a.
     */
    private static final String PREFIX = "tab_web_store_";

    /**
     * 从本地存储中读取指定键的值。
     *
     * @param context Android上下文对象，用于获取应用信息和资源。
     * @param param 包含键名称的JSON字符串参数。
     * @param callback 结果回调，接收读取到的值的JSON字符串。
     */
    void readValue(Context context, String param, Callback callback) {
        // Only the parse before scheduling is guarded here. If it throws, no task runs and the
        // callback is never called.
        try {
            JSONObject json = JSON.parseObject(param);
            String key = json.getString("key");
            ThreadPoolManager.getGlobalThreadPool().execute(() -> {
                MXPreferenceEngine engine = MXPreferenceEngine.getInstance(context);
                // After saving {"key":"a","n":1}, reading {"key":"a"} returns {"n":1}, and a key
                // never saved returns {}. The callback runs on the pool thread.
                String value = engine.readPreferenceValue(PREFIX + key);
                if (callback != null) {
                    if (value == null) {
                        callback.onResult("{}");
                    } else {
                        JSONObject valueJSON = JSON.parseObject(value);
                        valueJSON.remove("key");
                        callback.onResult(valueJSON.toJSONString());
                    }
                }
            });
        } catch (Exception ignored) {

        }
    }

    /**
     * 将指定键的值保存到本地存储中。
     *
     * @param context Android上下文对象。
     * @param param 包含键名称和要保存的值的JSON字符串参数。
     */
    void saveValue(Context context, String param) {
        try {
            JSONObject json = JSON.parseObject(param);
            String key = json.getString("key");
            ThreadPoolManager.getGlobalThreadPool().execute(() -> {
                MXPreferenceEngine engine = MXPreferenceEngine.getInstance(context);
                // The full params string is stored, key field included, which is why readValue
                // removes key before answering.
                engine.savePreferenceValue(PREFIX + key, param);
            });
        } catch (Exception ignored) {

        }
    }
}
