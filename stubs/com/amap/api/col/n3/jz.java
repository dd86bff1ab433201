/* Stand-in for an obfuscated AMap SDK exception com.amap.api.col.n3.jz (in no served version): a failed SDK request, with its message. The SDK's numeric code for each message is not known here, so b reports 0, which callers treat as an unlisted code. */
package com.amap.api.col.n3;

public class jz extends Exception {

    public jz(String message) {
        super(message);
    }

    /** The error code of the failure; 0 here. */
    public int b() {
        return 0;
    }
}
