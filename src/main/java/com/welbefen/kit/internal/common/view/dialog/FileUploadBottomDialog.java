/*
 * Builds a bottom action sheet for a file, with rows chosen by two integer codes given at
 * construction. onCreate first adds an optional save-to-cloud row. It then adds preview and/or
 * download rows according to tag. The preview row opens the file's online-view URL in
 * MXWebActivity, the save row passes the file id to the cloud drive launcher, and the download row
 * forwards the tap to the listener set through setOnDownloadClickListener. Each row dismisses the
 * dialog after acting.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

public class FileUploadBottomDialog extends ContentVerticalBaseBottomDialog {
    private Context mContext;
    private FilePO mFile;
    private View.OnClickListener onDownloadClickListener;
    private PermissionRequest mPermissionRequest;
    private int isShowSaveToCloud;
    private int tag;

    public FileUploadBottomDialog(@NonNull Context context, FilePO file, int isShowSaveToCloud, int tag) {

        super(context);

        mContext = context;

        mFile = file;

        // The context is cast to Activity here, so passing any other Context throws
        // ClassCastException at construction.
        mPermissionRequest = new PermissionRequest((Activity) context);

        this.isShowSaveToCloud = isShowSaveToCloud;
        this.tag = tag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView textView = makeTextView();
        textView.setText(R.string.mx_ask_file_download);

        // Only the value 5 adds the save-to-cloud row; because it is added before the tag rows, it
        // appears at the top.
        if(isShowSaveToCloud == 5) {
            addStorageTextView();
        }

        // tag 1 shows preview then download, 2 shows preview only, 3 shows download only, and 4
        // shows download relabelled with mx_chat_file_look; any other value adds neither row,
        // leaving only the cloud row if it was added.
        if(tag == 1){
            addPreviewTextView();
            addView(textView);
        }else if (tag == 2) {
            addPreviewTextView();
        } else if (tag == 3) {
            addView(textView);
        }else if (tag == 4) {
            addView(textView);
            textView.setText(R.string.mx_chat_file_look);
        }

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is read at click time, so setOnDownloadClickListener may be called
                // after show(); with none set, the tap only dismisses.
                if (onDownloadClickListener != null) {

                    onDownloadClickListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    private void addPreviewTextView() {
        addTextView(R.string.mx_ask_file_remote_view, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String previewUrl = mFile.getOwa_url();
                // A relative URL is made absolute with the configured server host, e.g. "/owa/x"
                // becomes host + "/owa/x"; empty URLs and URLs starting with "http" pass through
                // unchanged.
                if (!TextUtils.isEmpty(previewUrl) && !previewUrl.startsWith("http")){
                    previewUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + previewUrl;
                }
                MXWebActivity.loadUrl(mContext, previewUrl);
                dismiss();
            }
        });
    }

    private void addStorageTextView() {
        addTextView(R.string.mx_storage_save, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UrlAppLaunchHelper.getInstance().launchCloudDriveApp(mContext,mFile.getId(),1000);
                dismiss();
            }
        });

    }

    public void setOnDownloadClickListener(View.OnClickListener onDownloadClickListener) {

        this.onDownloadClickListener = onDownloadClickListener;
    }
}
