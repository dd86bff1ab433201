/* Stand-in for the Xiaomi push SDK (not served): the kinds of client config that have a stored version, only those the code names. */
package com.xiaomi.push;

public enum gm {
    MISC_CONFIG,
    PLUGIN_CONFIG
}
