/*
 * Shows a bottom sheet with five options (camera, video, gallery photo, gallery video and cancel)
 * and reports the chosen one through SelectListener. The constructor anchors the window full-width
 * at the bottom of the screen. onCreate inflates the layout and wires each option to a private
 * handler that calls the matching listener method and then dismisses.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;

public class PhotoSelectDialog extends Dialog {

    private TextView cameraView;
    private TextView galleryPhotoView;
    private TextView videoView;
    private TextView galleryVideoView;
    private TextView cancelView;

    private SelectListener listener;

    public PhotoSelectDialog(@NonNull Context context, boolean cancelable, boolean canceledOnTouchOutside) {
        // The ActionSheetDialogStyle theme is applied at construction, before the window
        // attributes below are changed.
        super(context, R.style.ActionSheetDialogStyle);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = getWindow();
        // getWindow can return null, and in that case the layout changes are skipped.
        if (null != window) {
            //去除原生dialog白边
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;//设置对话框宽度为屏幕的宽度
            // There is no vertical offset, so the sheet sits flush against the bottom edge.
            lp.y = 0;

            window.setAttributes(lp);
        }
    }

    private void onCameraClick(View view){
        // With no listener set, tapping an option does nothing and the dialog stays open.
        // Otherwise the listener runs before the dialog closes.
        if (null != listener){
            listener.onCamera();
            dismiss();
        }
    }

    private void onVideoClick(View view){
        if (null != listener){
            listener.onVideo();
            dismiss();
        }
    }

    private void onGalleryPhotoClick(View view){
        if (null != listener){
            listener.onGalleryPhoto();
            dismiss();
        }
    }

    private void onGalleryVideoClick(View view){
        if (null != listener){
            listener.onGalleryVideo();
            dismiss();
        }
    }

    /**
     * Cancel closes the dialog whether or not a listener is set, and notifies nobody.
     */
    private void onCancelClick(View view){
        dismiss();
    }


    /**
     * The listener is read at click time, so it can be set before or after the dialog is shown.
     */
    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_circle_new_msg_select_dialog_layout);
        // The views exist only after setContentView, so lookups and click wiring happen here
        // rather than in the constructor.
        cameraView = findViewById(R.id.tv_camera);
        galleryPhotoView = findViewById(R.id.tv_gallery_photo);
        videoView = findViewById(R.id.tv_video);
        galleryVideoView = findViewById(R.id.tv_gallery_video);
        cancelView = findViewById(R.id.tv_cancel);

        cameraView.setOnClickListener(this::onCameraClick);
        videoView.setOnClickListener(this::onVideoClick);
        galleryPhotoView.setOnClickListener(this::onGalleryPhotoClick);
        galleryVideoView.setOnClickListener(this::onGalleryVideoClick);
        cancelView.setOnClickListener(this::onCancelClick);
    }

    public interface SelectListener{
        void onGalleryVideo();
        void onGalleryPhoto();
        void onCamera();
        void onVideo();
    }
}
