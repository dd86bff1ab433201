/*
 * Shows a chooser with camera, audio and video buttons and closes it after any button click. The
 * camera button opens a second list offering camera capture or the in-app multi-picker. Both start
 * activities for result, so the Context must be an Activity that handles request code 2 for a
 * captured photo and 3 for picked items. Audio and video go to WBSysUtils.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;

public class UploadFileTypeDialog extends Dialog {

    Context context;
    TextView titleView;
    /**
     * Public so the host Activity can read the captured photo after request code 2 returns; it
     * keeps the last file set, even after a later call that could not create one.
     */
    public File tempFile;
    String tempFileName;


    final int defaultRequestCode = 77777;

    final int secondRequestCode = 99999;
    final int thirdRequestCode = 8888;
    final int maxItemCount = 12;
    ImageView cameraButton, audioButton, videoButton;

    public UploadFileTypeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;

    }


    /**
     * The action is limited to this app's package, so only its own picker can answer; results
     * arrive with request code 3.
     */
    public void launchMultiPicker() {
        Intent intent = new Intent("luminous.ACTION_MULTIPLE_PICK");
        intent.setPackage(context.getPackageName());
        ((Activity) context).startActivityForResult(intent, 3);
    }

    /**
     * Names the file from the current time, such as "123TEMP.jpg" for jpg, inside the kit's image
     * engine path. When external storage is not mounted it returns without creating a file or
     * reassigning tempFile; a failed createNewFile is logged and tempFile still points at the
     * path.
     */
    public void createTempFile(String photoExtension) {
        tempFileName = System.currentTimeMillis() + "TEMP." + photoExtension;
        if (!Environment.getExternalStorageState().equals("mounted")) {
            return;
        }
        tempFile = new File(MXKit.getInstance().getKitConfiguration().getImageEnginePath(), tempFileName);
        try {
            tempFile.createNewFile();
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    /**
     * Stops when no temp file was ever set; otherwise the camera writes its photo to tempFile
     * through a file URI and answers with request code 2.
     */
    public void launchCameraCapture() {
        createTempFile("jpg");
        if (tempFile == null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        ((Activity) context).startActivityForResult(intent, 2);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_select_uploadfile_type_dialog);
        cameraButton = (ImageView) findViewById(R.id.camera);
        audioButton = (ImageView) findViewById(R.id.audio);
        videoButton = (ImageView) findViewById(R.id.video);
        // clickListener is a field set when the instance is built, so it is already non-null here.
        cameraButton.setOnClickListener(clickListener);
        audioButton.setOnClickListener(clickListener);
        videoButton.setOnClickListener(clickListener);

    }


    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.camera) {
                MXDialog.Builder imageSrcBuilder = new MXDialog.Builder(context);
                imageSrcBuilder.setTitle(context.getString(R.string.mx_dialog_title_please_select_pic_src)).setItems(new String[]{context.getString(R.string.mx_dialog_option_from_camera), context.getString(R.string.mx_dialog_option_from_media_library)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the camera option; any other is the media library.
                        if (which == 0) {
                            MXKit.getInstance().refreshInitTimestamp();
                            launchCameraCapture();

                        } else {
                            launchMultiPicker();
                        }
                    }
                }).show();


            } else if (id == R.id.audio) {
                WBSysUtils.addAudio(context);
            } else if (id == R.id.video) {
                WBSysUtils.addVideo(context, 0);

            }
            // Closes this chooser for every button, including camera after its nested list has
            // been shown as a separate dialog.
            dismiss();


        }
    };
}
