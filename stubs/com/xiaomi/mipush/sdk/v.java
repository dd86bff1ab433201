/* Stand-in for the Xiaomi push SDK (not served): the keys of the extras saved in "mipush_extra"; none is named by the code. */
package com.xiaomi.mipush.sdk;

public enum v {
}
