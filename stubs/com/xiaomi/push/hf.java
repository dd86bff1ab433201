/* Stand-in for the Xiaomi push SDK (not served): a message to the push service (its id, type, app, package and extras); it only holds what is set. */
package com.xiaomi.push;

import java.util.HashMap;
import java.util.Map;

public class hf {
    private String id;
    private boolean flag;
    private String type;
    private String appId;
    private String packageName;
    private byte[] body;
    private final Map<String, String> extras = new HashMap<>();

    public hf() {
    }

    public hf(String id, boolean flag) {
        this.id = id;
        this.flag = flag;
    }

    public hf a(String id) {
        this.id = id;
        return this;
    }

    public hf a(String key, String value) {
        extras.put(key, value);
        return this;
    }

    public hf a(byte[] body) {
        this.body = body;
        return this;
    }

    public hf b(String appId) {
        this.appId = appId;
        return this;
    }

    public hf c(String type) {
        this.type = type;
        return this;
    }

    public hf d(String packageName) {
        this.packageName = packageName;
        return this;
    }
}
