/*
 * Plugin that opens the file picker in document-view mode, but only when featureEnable reports
 * "file_share" as enabled; otherwise both start methods return and do nothing. Without extra
 * params the plugin either defers to MXPlugin's start or opens FilePickerActivity with a
 * from_docview flag. With params it passes the value part to the picker's docview entry point.
 */
package com.welbefen.kit.plugin.onlinedocview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.plugin.android.MXPlugin;

public class DocViewPlugin extends MXPlugin {

    @Override
    public void start(Context mContext, MXAppInfo mAppInfo, String extParams) {
        boolean docview_file_enable = featureEnable(mContext, "file_share", true);
        if (!docview_file_enable) {
            return;
        }
        // This call is reached only after the feature check passes.
        super.start(mContext, mAppInfo, extParams);
    }

    @Override
    public void start(Context mContext, MXAppInfo mAppInfo,
                      String extParams, String params) {
        boolean docview_file_enable = featureEnable(mContext, "file_share", true);
        if (!docview_file_enable) {
            return;
        }
        if (params != null) {
            // params has the form "key=value"; only the value is passed on
            String[] paramsArray = params.split("=");
            if (paramsArray != null && paramsArray.length > 1) {
                // split("=") keeps the second piece: "id=42" gives "42" and "a=b=c" gives "b".
                // Text with no '=' is passed on unchanged.
                params = paramsArray[1];
            }
            // Requires an Activity context because of the cast.
            FilePickerActivity.startPickerFromDocview((Activity) mContext, true,
                    params, 19);
        } else {
            Intent it = new Intent(mContext, FilePickerActivity.class);
            it.putExtra("from_docview", true);
            mContext.startActivity(it);
        }
    }
}
