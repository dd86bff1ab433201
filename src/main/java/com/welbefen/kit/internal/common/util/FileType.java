package com.welbefen.kit.internal.common.util;
public enum FileType {
    IMAGE, VIDEO, AUDIO, TEXT, DOC, PLACEHOLDER, UNKNOWN
}
