/*
 * Public-field holder for the preview and source URLs of an image or video, with a file name, a
 * size, message, conversation and file ids that start at -1, and upload and remote flags.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class MediaUrl implements Serializable {

    private static final long serialVersionUID = 5839486274937821776L;

    public String fileName;
    public long contentLength;
    // 图片 （缩略图 / 原图）或者 视频（封面 / 源文件）
    public String previewUrl;
    // 原图或者 视频源文件
    public String sourceUrl;

    public int messageId = -1;
    public int conversationId = -1;
    public int fileId = -1;
    public boolean isUpload = false;
    public boolean isRemote = false;
    public String thumbnailUrl;


    /**
     * Hashes only previewUrl and sourceUrl, counting null as 1, so two entries with both URLs null
     * give "993" whatever their file name or thumbnail.
     */
    public String hashString() {
        int hashCode = 1;
        hashCode = 31 * hashCode + (previewUrl == null ? 1 : previewUrl.hashCode());
        hashCode = 31 * hashCode + (sourceUrl == null ? 1 : sourceUrl.hashCode());
        return Integer.toString(hashCode);
    }

}
