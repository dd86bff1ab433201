package com.welbefen.client.upgrade;

/**
 * A download of the app's upgrade package failed.
 */
public class DownloadException extends Exception {

    public DownloadException(String message) {
        super(message);
    }
}
