/* Stand-in for an obfuscated AMap SDK enum com.amap.api.col.n3.ll (in no served version): the device display mode, of which only NORMAL is used here. */
package com.amap.api.col.n3;

public enum ll {
    NORMAL
}
