/*
 * Reads JSON configuration streams into a flat map keyed by slash-joined paths and answers lookups
 * from put values first, then loaded values, then the caller's default. Every method that touches
 * the two maps is synchronized, and setTrackingPolicy reaches them only through load.
 */
package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * ConfigStore holding the values of JSON configuration streams, flattened to "section/key" paths.
 * Values set with put override loaded ones; a later stream overrides an earlier one.
 */
@Deprecated
class DefaultConfigStore extends ConfigStore {
    private final Context context;
    private final String packageName;
    private final Map<String, String> loaded = new HashMap<>();
    private final Map<String, String> custom = new HashMap<>();
    private ConfigSource source;

    DefaultConfigStore(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public synchronized void load(InputStream inputStream) {
        // A null stream is ignored and the maps stay as they are.
        if (inputStream == null) {
            return;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The whole stream is buffered first because the parser takes the text as one String,
            // decoded here as UTF-8.
            while ((n = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            JSONObject root = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            // A null parse result adds nothing.
            if (root != null) {
                flatten("", root);
            }
        } catch (IOException | RuntimeException e) {
            MXLog.log("mxdebug", "[DefaultConfigStore] load failed {}", e.getMessage());
        } finally {
            // The stream is closed whether parsing succeeded or failed.
            StreamUtils2.close(inputStream);
        }
    }

    /**
     * Recurses into nested objects, so {"a":{"b":1}} is stored as "a/b" -> "1". Arrays and other
     * values are kept as their String.valueOf text, null values are skipped, and a path seen again
     * overwrites the earlier value.
     */
    private void flatten(String prefix, JSONObject object) {
        for (Map.Entry<String, Object> entry : object.entrySet()) {
            String path = prefix + entry.getKey();
            Object value = entry.getValue();
            if (value instanceof JSONObject) {
                flatten(path + "/", (JSONObject) value);
            } else if (value != null) {
                loaded.put(path, String.valueOf(value));
            }
        }
    }

    @Override
    public synchronized void put(String key, String value) {
        custom.put(key, value);
    }

    @Override
    public synchronized void setConfigSource(ConfigSource source) {
        this.source = source;
    }

    /**
     * Loads the policy's stream, then closes the policy; a null policy does nothing.
     */
    @Override
    public void setTrackingPolicy(StreamSource policy) {
        if (policy != null) {
            load(policy.getStream());
            policy.close();
        }
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public synchronized String getString(String path, String defaultValue) {
        if (path == null) {
            return defaultValue;
        }
        // One leading slash is dropped, so "/a/b" and "a/b" find the same entry.
        String key = path.startsWith("/") ? path.substring(1) : path;
        // containsKey is used instead of a null check, so a key put with a null value answers null
        // rather than falling through to the loaded value.
        if (custom.containsKey(key)) {
            return custom.get(key);
        }
        String value = loaded.get(key);
        return value != null ? value : defaultValue;
    }
}
