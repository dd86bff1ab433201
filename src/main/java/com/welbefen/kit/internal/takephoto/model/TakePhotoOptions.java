/*
 * Serializable settings shared by capture and gallery picking: whether to fix photo rotation and
 * whether to use the app's own image list. The constructor is private, so instances come from
 * Builder; both flags default to false.
 */
package com.welbefen.kit.internal.takephoto.model;

import java.io.Serializable;

/**
 * * 拍照和从图库选取公共的参数设置
 */
public class TakePhotoOptions implements Serializable {
    private boolean correctImage;//是否纠正拍照的照片旋转角度
    private boolean withOwnGallery;//是否加载自己的图片列表
    //构造器
    private TakePhotoOptions() {
    }

    public boolean isCorrectImage() {
        return correctImage;
    }

    public boolean isWithOwnGallery() {
        return withOwnGallery;
    }

    public void setCorrectImage(boolean correctImage) {
        this.correctImage = correctImage;
    }

    public void setWithOwnGallery(boolean withOwnGallery) {
        this.withOwnGallery = withOwnGallery;
    }

    /**
     * 建造者
     */
    public static class Builder {
        /**
         * A single options object is made per Builder and build returns that same object, so
         * calling a with method after build also changes options that were already built.
         */
        private TakePhotoOptions options;

        public Builder() {
            options = new TakePhotoOptions();
        }

        /**
         * @param correctImage 是否纠正拍照的照片旋转角度
         */
        public Builder withCorrectImage(boolean correctImage) {
            options.setCorrectImage(correctImage);
            return this;
        }

        public TakePhotoOptions build() {
            return options;
        }

        /***
         * 是否加载自己的图片列表
         * @param withOwnGallery true是，false否
         * @return 当前建造者
         */
        public Builder withOwnGallery(boolean withOwnGallery) {
            options.setWithOwnGallery(withOwnGallery);
            return this;
        }
    }
}
