package com.welbefen.kit.mail.k9.activity.misc;

import android.net.Uri;

import java.io.Serializable;

/**
 * An attachment of a mail being written: where it comes from, its type, size and loading state.
 */
public class Attachment implements Serializable {

    public enum LoadingState {
        URI_ONLY, METADATA, COMPLETE, CANCELLED, Not_Download
    }

    public long id;
    public LoadingState state = LoadingState.URI_ONLY;
    public transient Uri uri;
    public transient Uri webUri;
    public String fileName;
    public String tempFilePath;
    public String contentType;
    public String mimeType;
    public long size = -1;
    public int flag;
    public int sourceType;
    public String messageId;
    public int requestCode;

    public String getName() {
        return fileName;
    }
}
