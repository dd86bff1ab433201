package com.welbefen.kit.internal.common.view.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import java.io.File;
import java.util.List;

import unnamed.DateUtils2;
import unnamed.FileDbService;
import unnamed.FileViewTool;

/**
 * 收藏中文件弹框
 */
public class FileCollectionBottomDialog extends ContentVerticalBaseBottomDialog {
    /**
     * Favourite entry whose URLs, name, content type and metadata feed every button handler.
     */
    private CollectionObject mCollectionObject;

    private Context mContext;

    /**
     * Menu layout code: 1 adds preview then download, 2 preview only, 3 download only, 4 download
     * with the view label; any other value adds neither of these buttons.
     */
    private int tag = 0;

    /**
     * Only the value 5 adds the save-to-cloud button.
     */
    private int isShowSaveToCloud;

    private PermissionRequest mPermissionRequest;

    /**
     * The context is cast to Activity for the permission helper, so it must be an Activity or
     * construction throws ClassCastException; the layout field is set from isShowEdit.
     */
    public FileCollectionBottomDialog(@NonNull Context context, CollectionObject collectionObject, int tag, int
            isShowSaveToCloud, int isShowEdit) {
        super(context);
        this.mContext = context;
        mPermissionRequest = new PermissionRequest((Activity) context);
        this.mCollectionObject = collectionObject;
        this.isShowSaveToCloud = isShowSaveToCloud;
        this.tag = isShowEdit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final CollectionObject co = mCollectionObject;

        TextView tv_download = makeTextView();
        tv_download.setText(R.string.mx_ask_file_download);

        if ((FileDbService.getInstance(getContext()).existsByUrl(co.getDownload_url()) && isExistLocalFile(co
                .getFile_name())) || co.getDownload_url().startsWith("file://")) {
            tv_download.setText(R.string.mx_chat_file_look);
        }
        if (tag == 1) {
            addPreviewTextView();
            addView(tv_download);
        } else if (tag == 2) {
            addPreviewTextView();
        } else if (tag == 3) {
            addView(tv_download);
        } else if (tag == 4) {
            addView(tv_download);
            // Layout 4 forces the view label even when no local copy was found.
            tv_download.setText(R.string.mx_chat_file_look);
        }

        tv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result means no storage permission has to be asked for, so the action
                // runs at once; otherwise the action waits for onGranted.
                String neededPermission = PermissionRequest.getWriteExternalStoragePermission();
                if (neededPermission == null) {
                    clickDownloadButton(co);
                    dismiss();
                    return;
                } else {
                    mPermissionRequest.requestPermissions(new String[]{neededPermission}, new PermissionListener() {
                        @Override
                        public void onGranted() {
                            clickDownloadButton(co);
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissionList) {

                        }

                        @Override
                        public void onShouldShowRationale(List<String> deniedPermissionList) {
                            PermissionRequest.showDialog(getContext(), PermissionRequest.deniedPermissionToMsg
                                    (deniedPermissionList));
                        }

                    });
                }
                // Dismissal happens as soon as the request is issued, not after the user answers
                // it.
                dismiss();
            }
        });

        if (isShowSaveToCloud == 5) {
            addStorageTextView();
        }
    }

    /**
     * 添加预览按钮
     */
    private void addPreviewTextView() {
        addTextView(R.string.mx_ask_file_remote_view, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview page only opens once the phone-state permission is granted.
                mPermissionRequest.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                        new PermissionListener() {
                            @Override
                            public void onGranted() {
                                String url = mCollectionObject.getOwa_url();
                                // A relative preview path is prefixed with the server host, e.g.
                                // "/view/9" becomes host + "/view/9"; empty values and URLs
                                // starting with http pass through unchanged.
                                if (!TextUtils.isEmpty(mCollectionObject.getOwa_url()) &&
                                        !mCollectionObject.getOwa_url().startsWith("http")) {
                                    url = MXKit.getInstance().getKitConfiguration()
                                            .getServerHost() + mCollectionObject.getOwa_url();
                                }
                                MXWebActivity.loadUrl(getContext(), url);
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissionList) {

                            }

                            @Override
                            public void onShouldShowRationale(List<String> deniedPermissionList) {
                                PermissionRequest.showDialog(getContext(), PermissionRequest.deniedPermissionToMsg
                                        (deniedPermissionList));
                            }
                        });

                dismiss();
            }
        });
    }

    /**
     * 添加存储至企业云盘按钮
     */
    private void addStorageTextView() {
        addTextView(R.string.mx_storage_save, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cloud drive app with the favourite's file id and the fixed source code
                // 1303.
                UrlAppLaunchHelper.getInstance().launchCloudDriveApp(getContext(), mCollectionObject.getFile_id(),
                        1303);
                dismiss();
            }
        });
    }

    private void clickDownloadButton(CollectionObject co) {
        FileViewTool tool = new FileViewTool(getContext());
        if (co.getDownload_url().startsWith("file://")) {
            String path = co.getDownload_url().replaceFirst("file://", "");
            tool.showFileByType(path, co.getContent_type(), getContext());
        } else {
            FilePO mFilePO = new FilePO();
            mFilePO.setName(co.getFile_name());
            // created_at must hold a decimal long, otherwise Long.parseLong throws
            // NumberFormatException; the number is reformatted as an ISO 8601 string.
            mFilePO.setCreated_at(DateUtils2
                    .formatIso8601(Long.parseLong(co
                            .getCreated_at())));
            mFilePO.setDownload_url(co.getDownload_url());
            mFilePO.setThumbnail_url(co.getThumbnail_url());
            mFilePO.setSize(co.getFile_size());
            mFilePO.setContent_type(co.getContent_type());
            mFilePO.setCreator_id(co.getSender_id());
            WBSysUtils.downloadFile(mContext, mFilePO, true);
        }
    }

    /**
     * 判断本地是否已经存在文件
     */
    private boolean isExistLocalFile(String fileName) {
        // Root and name are joined with no separator, so the root must end with one: "/sdcard/dl/"
        // plus "a.pdf" gives "/sdcard/dl/a.pdf".
        String path = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot();
        File file = new File(path + fileName);
        return file.exists();
    }
}
