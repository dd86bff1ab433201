/*
 * Serializable picture record holding the original path, its source, and crop and compress flags
 * with a compressed file path. Instances come only from the two of factories, one taking a plain
 * path and one taking the path part of a Uri; the flags start false and are set afterwards.
 */
package com.welbefen.kit.internal.takephoto.model;

import android.net.Uri;

import java.io.Serializable;

/**
 * * 图片对象
 */
public class TImage implements Serializable {
    private String originalPath;//原图路径
    private boolean cropped;//是否裁剪过
    private boolean compressed;//是否压缩过
    private String compressPath;//压缩文件路径
    private FromType fromType;//图片来源方式

    /**
     * 获取实例化对象
     *
     * @param path     图片原图路径
     * @param fromType 图片来源方式
     * @return TImage
     */
    public static TImage of(String path, FromType fromType) {
        return new TImage(path, fromType);

    }

    private TImage(String path, FromType fromType) {
        this.originalPath = path;
        this.fromType = fromType;
    }

    public static TImage of(Uri uri, FromType fromType) {

        return new TImage(uri, fromType);
    }

    private TImage(Uri uri, FromType fromType) {
        this.originalPath = uri.getPath();
        this.fromType = fromType;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public FromType getFromType() {
        return fromType;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public boolean isCropped() {
        return cropped;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public void setCropped(boolean cropped) {
        this.cropped = cropped;
    }

    public void setFromType(FromType fromType) {
        this.fromType = fromType;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    /**
     * CAMERA marks images from CapturePhotoHandler's capture; OTHER covers any other source.
     */
    public enum FromType {
        CAMERA, OTHER//其他来源
    }
}
