/* Stand-in for the Xiaomi push SDK (not served): the client's config versions sent in a daily check (a: misc config, b: plugin config). */
package com.xiaomi.push;

public class gy {
    private int miscConfigVersion;
    private int pluginConfigVersion;

    public gy a(int version) {
        this.miscConfigVersion = version;
        return this;
    }

    public gy b(int version) {
        this.pluginConfigVersion = version;
        return this;
    }

    @Override
    public String toString() {
        return "gy(misc=" + miscConfigVersion + ", plugin=" + pluginConfigVersion + ")";
    }
}
