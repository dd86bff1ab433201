package com.welbefen.kit.internal.takephoto.model;

/**
 * The kinds of take-photo failure, each with its message.
 */
public enum TExceptionType {
    TYPE_URI_NULL("所选照片的Uri 为null"),
    TYPE_URI_PARSE_FAIL("从Uri中获取文件路径失败");

    private final String stringValue;

    TExceptionType(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }
}
