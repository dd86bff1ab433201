/*
 * Builds a full-width popup from a menu layout, lets FileClickPopupMenu.showButtons decide from
 * the two modes which buttons show, then wires each button to do its job and close the popup. The
 * preview button opens the file's online-preview URL in the web activity, and the save button
 * launches the cloud drive app with the file id. The download button does nothing of its own: it
 * runs whatever listener was last set through setActionListener, so callers set that after
 * construction and before the user taps.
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
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

/**
 * The bottom menu of a file in a list: preview online, download or open, and save to the cloud
 * drive. As in FileOperationPopup, local mode 5 shows the save button and 6 hides it, and the
 * remote mode picks the preview and download buttons (1 both, 2 preview, 3 download, 4 open,
 * 7 neither). The download button runs the caller's action.
 */
public class FileActionPopup extends PopupWindow {

    private final TextView downloadButton;
    private View.OnClickListener actionListener;

    public FileActionPopup(final Context context, final FilePO file, int localMode, int remoteMode) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.mx_file_click_pop_menu_layout, null);
        TextView remoteViewButton = contentView.findViewById(R.id.remote_view_btn);
        downloadButton = contentView.findViewById(R.id.download_btn);
        TextView storageSaveButton = contentView.findViewById(R.id.btn_storage_save);
        setContentView(contentView);
        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.mx_popup_animation);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        // A background drawable is set so that, together with the outside-touchable flag, a touch
        // outside the popup dismisses it.
        setBackgroundDrawable(new BitmapDrawable());
        contentView.setClickable(true);
        // A tap on the content area outside any button closes the menu.
        contentView.setOnClickListener(v -> dismiss());

        // Only the label changes when a stored record with this download URL exists; the button
        // still runs the same action listener.
        if (FileDbService.getInstance(context).existsByUrl(file.getDownload_url())) {
            downloadButton.setText(R.string.mx_chat_file_look);
        }
        // The content view must be focusable in touch mode to receive key events. The menu key
        // then closes a showing popup and is consumed, and every other key passes on.
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
                dismiss();
                return true;
            }
            return false;
        });
        FileClickPopupMenu.showButtons(storageSaveButton, remoteViewButton, downloadButton, localMode, remoteMode);

        remoteViewButton.setOnClickListener(v -> {
            String url = file.getOwa_url();
            // A relative preview URL is joined to the server host, e.g. "/owa/view?id=1" becomes
            // the host followed by that path. An empty or absolute URL is passed on unchanged.
            if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
            }
            MXWebActivity.loadUrl(context, url);
            dismiss();
        });
        storageSaveButton.setOnClickListener(v -> {
            UrlAppLaunchHelper.getInstance().launchCloudDriveApp(context, file.getId(), 1008);
            dismiss();
        });
        downloadButton.setOnClickListener(v -> {
            // With no listener set, the tap only closes the menu.
            if (actionListener != null) {
                actionListener.onClick(v);
            }
            dismiss();
        });
    }

    /** What the download or open button does. */
    public void setActionListener(View.OnClickListener listener) {
        this.actionListener = listener;
    }

    /**
     * Same as setActionListener.
     */
    public void setOnOpenClickListener(View.OnClickListener listener) {
        setActionListener(listener);
    }
}
