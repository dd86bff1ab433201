package com.welbefen.kit.internal.common.util;

/**
 * Whether a file is stored locally.
 */
public enum FileStatus {
    UNDOWNLOAD, DOWNLOADING, DOWNLOADED
}
