/*
 * Full-width popup menu for a chat file attachment with three actions: remote preview, download or
 * open, and save to cloud drive. Two integer codes from the caller decide which buttons are shown.
 * Tapping the background, pressing MENU, or choosing any action dismisses the popup. The download
 * label changes to the "look" text when FileDbService already has the attachment's download URL,
 * and remote code 4 sets that label regardless of the database.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

public class FileOperationPopup extends PopupWindow {
    private View contentView = null;
    private TextView remoteViewButton = null;
    private TextView downloadButton = null;
    private TextView storageSaveButton;
    private Context context;

    public FileOperationPopup(Context context, final WBNormalMessageAttachmentPO attachment, int local_file, int remote_file) {
        super(context);

        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.mx_file_click_pop_menu_layout, null);
        remoteViewButton = contentView.findViewById(R.id.remote_view_btn);
        downloadButton = contentView.findViewById(R.id.download_btn);
        storageSaveButton = contentView.findViewById(R.id.btn_storage_save);
        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.mx_popup_animation);
        // Focus, outside touch and a non-null background are set together so that touches outside
        // the window and key presses can dismiss the popup.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        contentView.setClickable(true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The file is treated as already downloaded when its URL is known, so the button offers
        // viewing instead of downloading.
        if (FileDbService.getInstance(context).existsByUrl(attachment.getDownload_url())) {
            downloadButton.setText(R.string.mx_chat_file_look);
        }

        // The content view must be focusable in touch mode to receive the MENU key events that the
        // listener below handles.
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_MENU) && isShowing()) {
                    dismiss();//这里写明模拟menu的PopupWindow退出就行
                    return true;
                }
                return false;
            }
        });
        // Code 5 shows save-to-storage and code 6 hides it; any other value keeps the layout's
        // default visibility.
        if (local_file == 5) {
            storageSaveButton.setVisibility(View.VISIBLE);
        } else if (local_file == 6) {
            storageSaveButton.setVisibility(View.GONE);
        }

        // Code 1 shows preview and download, 2 preview only, 3 download only, 4 download
        // relabelled as view, and 7 neither; any other value leaves the layout defaults.
        if (remote_file == 1) {
            remoteViewButton.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
        } else if (remote_file == 2) {
            remoteViewButton.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
        } else if (remote_file == 3) {
            remoteViewButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
        } else if (remote_file == 4) {
            remoteViewButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText(R.string.mx_chat_file_look);
        } else if (remote_file == 7) {
            remoteViewButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
        }

        remoteViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = attachment.getOwa_url();
                // Relative URLs get the server host prepended, so "/view?id=1" becomes host +
                // "/view?id=1"; empty or http-prefixed URLs pass through unchanged.
                if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                    url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
                }
                MXWebActivity.loadUrl(FileOperationPopup.this.context, url);
                dismiss();

            }
        });
        storageSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The attachment id is passed to the cloud drive launch together with the fixed
                // code given here.
                UrlAppLaunchHelper.getInstance().launchCloudDriveApp(FileOperationPopup.this.context, attachment.getId(), 1008);
                dismiss();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WBSysUtils.downloadAttachment(FileOperationPopup.this.context, attachment, true);

                dismiss();

            }
        });
    }
}
