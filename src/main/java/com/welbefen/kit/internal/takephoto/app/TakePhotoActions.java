/*
 * Contract for a camera capture handler. pickFromCapture starts capture, the host forwards
 * onActivityResult, and outcomes reach the TakePhotoListener. saveState and restoreState let the
 * host keep handler state across recreation.
 */
package com.welbefen.kit.internal.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

import unnamed.TakeResult;

/**
 * * 拍照相关的操作接口
 */
public interface TakePhotoActions {

    /**
     * 保存状态
     */
    void saveState(Bundle outState);

    /**
     * 恢复数据
     */
    void restoreState(Bundle savedInstanceState);
    /**
     * 启动系统相机
     */
    void pickFromCapture(final File file);
    /**
     * 处理逻辑
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onPickFromUri(Uri uri);

    /**
     * takeFail still carries a result, so the caller can see the image path that was attempted.
     */
    interface TakePhotoListener {
        /**
         * 成功回调
         */
        void takeSuccess(TakeResult result);

        /**
         * 失败回调
         */
        void takeFail(TakeResult result, String msg);

        /**
         * 取消回调
         */
        void takeCancel();
    }
}
