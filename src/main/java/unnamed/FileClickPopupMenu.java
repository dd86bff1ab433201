/*
 * Builds a full-width popup offering up to three actions for a collected file: online preview,
 * download or open, and save to cloud storage. The constructor inflates the layout and picks
 * button visibility through showButtons from the fileLocation and fileDownloaded codes. It then
 * wires each button. The download button is handled by FileDownloadClickListener, which reaches
 * back through the static accessors and handleFileAction to run openOrDownloadFile once storage
 * permission is settled. Tapping the popup's content area or pressing the menu key dismisses it.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import java.io.File;
import java.util.List;

public class FileClickPopupMenu extends PopupWindow {

    private View contentView = null;

    private TextView remoteViewButton = null;

    private TextView downloadButton = null;

    private TextView storageSaveButton;
    private Context context;
    private PermissionRequest permissionRequest;


    public FileClickPopupMenu(Context context, final CollectionObject collectionObject, final int currentConversationType, final int fileLocation, int fileDownloaded) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.mx_file_click_pop_menu_layout, null);

        remoteViewButton = (TextView) contentView.findViewById(R.id.remote_view_btn);
        downloadButton = (TextView) contentView.findViewById(R.id.download_btn);
        storageSaveButton = (TextView) contentView.findViewById(R.id.btn_storage_save);
        // The context is cast to Activity here, so passing any other Context makes the constructor
        // throw ClassCastException.
        permissionRequest = new PermissionRequest((Activity) context);

        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.mx_popup_animation);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);

        // PopupWindow needs a background drawable for outside touches and the back key to dismiss
        // it on older Android versions.
        setBackgroundDrawable(new BitmapDrawable());
        // A tap anywhere on the content that no child button consumes dismisses the popup.
        contentView.setClickable(true);
        contentView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        // The view must be focusable in touch mode, or the key listener below never receives the
        // menu key.
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        if (FileDbService.getInstance(this.context).existsByUrl(collectionObject.getDownload_url()) && isFileDownloaded(collectionObject.getFile_name()) || collectionObject.getDownload_url().startsWith("file://")) {
            downloadButton.setText(R.string.mx_chat_file_look);
        }

        // showButtons runs after the label choice, so fileDownloaded code 4 can still force the
        // "look" label.
        showButtons(storageSaveButton, remoteViewButton, downloadButton, fileLocation, fileDownloaded);


        remoteViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //检测权限是否赋予
                permissionRequest.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        // There are three routes. A safe-deposit file with a message id loads
                        // server host plus owa URL. A safe-deposit file with message id 0 first
                        // asks CloudFileDownloader for a preview URL by file id. Any other file
                        // uses its owa URL, prefixing the host only when needed.
                        if (collectionObject.isSafe_deposit_box()) {
                            if (collectionObject.getMessage_id() != 0) {
                                String owa_url;
                                owa_url = MXKit.getInstance().getKitConfiguration().getServerHost() + collectionObject.getOwa_url();
                                MXWebActivity.loadUrl(context, owa_url);
                            } else {
                                CloudFileDownloader cloudFileDownloader = new CloudFileDownloader();
                                cloudFileDownloader.download(collectionObject.getFile_id(), collectionObject.getFile_name(), new WBViewCallBack(context) {
                                    @Override
                                    public void failure(MXError error) {
                                        WBSysUtils.toast(context, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
                                    }

                                    @Override
                                    public void success(Object newResult) {
                                        if (null == newResult) {
                                            return;
                                        }
                                        String owa_url = (String) newResult;
                                        // A relative result such as "/owa/12" gets the server host
                                        // in front; a value starting with "http", or an empty one,
                                        // is used unchanged.
                                        String reallyURL = !TextUtils.isEmpty(owa_url) && !owa_url.startsWith("http") ? MXKit.getInstance().getKitConfiguration().getServerHost() + owa_url : owa_url;
                                        MXWebActivity.loadUrl(mContext, reallyURL);
                                    }
                                });
                            }
                        } else {
                            String owa_url = collectionObject.getOwa_url();
                            String reallyURL = (TextUtils.isEmpty(collectionObject.getOwa_url()) || collectionObject.getOwa_url().startsWith("http") ? owa_url : MXKit.getInstance().getKitConfiguration().getServerHost() + collectionObject.getOwa_url());
                            MXWebActivity.loadUrl(context, reallyURL);
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermissions) {
                        PermissionRequest.showDialog(context, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                    }
                });
                // Dismissal happens as soon as the request is made, not after the result. The
                // callbacks use the captured context rather than the popup.
                dismiss();
            }
        });

        storageSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1000 is sent when no conversation is found. Otherwise it is 1002 for a
                // multi-user conversation and 1001 for the rest.
                int type = 1000;
                if (collectionObject != null) {
                    // The conversation type is looked up by its string form, for example 3 becomes
                    // "3".
                    Conversation conversation = ChatDatabase.getInstance(context).queryConversation(collectionObject.getConversation_id(), String.valueOf(currentConversationType));
                    if (conversation != null)
                        type = conversation.isMultiUser() ? 1002 : 1001;
                }
                UrlAppLaunchHelper.getInstance().launchCloudDriveApp(context, collectionObject.getFile_id(), type);
                dismiss();
            }
        });

        /**
         * 下载文件
         */
        downloadButton.setOnClickListener(new FileDownloadClickListener(this, context, collectionObject));
    }

    /**
     * Static accessors let the listener classes reach this popup's private context and permission
     * request.
     */
    static Context getContext(FileClickPopupMenu menu) {
        return menu.context;
    }

    static PermissionRequest getPermissionRequest(FileClickPopupMenu menu) {
        return menu.permissionRequest;
    }

    /**
     * Entry point the download listeners call once storage permission is granted or not required.
     */
    static void handleFileAction(FileClickPopupMenu menu, Context context, CollectionObject collectionObject) {
        menu.openOrDownloadFile(context, collectionObject);
    }

    private void openOrDownloadFile(Context context, CollectionObject collectionObject) {
        FileViewTool fileViewTool = new FileViewTool(context);
        if (collectionObject.getDownload_url().startsWith("file://")) {
            fileViewTool.showFileByType(collectionObject.getDownload_url().replaceFirst("file://", ""), collectionObject.getContent_type(), context);
        } else {
            FilePO filePO = new FilePO();
            filePO.setName(collectionObject.getFile_name());
            // created_at must hold a numeric string, or Long.parseLong throws
            // NumberFormatException.
            filePO.setCreated_at(DateUtils2.formatIso8601(Long.parseLong(collectionObject.getCreated_at())));
            filePO.setDownload_url(collectionObject.getDownload_url());
            filePO.setThumbnail_url(collectionObject.getThumbnail_url());
            filePO.setSize(collectionObject.getFile_size());
            filePO.setContent_type(collectionObject.getContent_type());
            filePO.setCreator_id(collectionObject.getSender_id());
            WBSysUtils.downloadFile(this.context, filePO, true);
        }
    }

    /**
     * 判断文件是否已存在于本地下载目录
     *
     * @param fileName 文件名
     */
    private boolean isFileDownloaded(String fileName) {

        // The root and file name are joined with no separator added, so the configured root must
        // end with one.
        File file = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + fileName);
        if (!file.exists()) {
            return false;
        } else {
            return true;
        }
    }

    /** Shows the buttons as the constructor's comment says; FileActionPopup shows its own so too. */
    static void showButtons(TextView storageSaveButton, TextView remoteViewButton, TextView downloadButton, int fileLocation, int fileDownloaded) {
        // fileLocation 5 shows the storage save button and 6 hides it; any other value keeps the
        // layout's default.
        if (fileLocation == 5) {
            storageSaveButton.setVisibility(View.VISIBLE);
        } else if (fileLocation == 6) {
            storageSaveButton.setVisibility(View.GONE);
        }

        // fileDownloaded codes map as follows: 1 shows both buttons, 2 shows preview only, and 3
        // shows download only. Code 4 shows download only, relabelled "look", and 7 hides both.
        // Other codes leave visibility unchanged.
        if (fileDownloaded == 1) {
            remoteViewButton.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
        } else if (fileDownloaded == 2) {
            remoteViewButton.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
        } else if (fileDownloaded == 3) {
            remoteViewButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
        } else if (fileDownloaded == 4) {
            remoteViewButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText(R.string.mx_chat_file_look);
        } else if (fileDownloaded == 7) {
            remoteViewButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
        }
    }
}
