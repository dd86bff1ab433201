/* Stand-in for the Samsung Pass SDK (not served): the exception its initialisation throws on a device without Samsung's services, which here is every device. */
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
