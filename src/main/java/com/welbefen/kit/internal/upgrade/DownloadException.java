/*
 * Checked exception for download failures that can carry an extra string next to the message;
 * getExtra returns null when the one-argument constructor was used.
 */
package com.welbefen.kit.internal.upgrade;

public class DownloadException extends Exception{

    private static final long serialVersionUID = 7985340174166864851L;

    private String mExtra;

    public DownloadException(String msg) {
        super(msg);

    }

    public String getExtra() {
        return mExtra;
    }

    public DownloadException(String msg, String extra) {
        super(msg);
        this.mExtra = extra;
    }
}
