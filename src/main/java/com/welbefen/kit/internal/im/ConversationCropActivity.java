/*
 * Lets the user crop a photo taken from a file path and returns the result to the caller. The path
 * arrives as the "photoedit_path" extra and is decoded into the crop view. On save, the cropped
 * bitmap goes through WBSysUtils.SaveBitmapToPath, and the returned path is sent back under the
 * same extra with RESULT_OK. Cancel returns RESULT_CANCELED with an empty intent. handleIntent
 * must run before initView, because initView decodes photoPath.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jarlen.photoedit.crop.CropImageView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;

public class ConversationCropActivity extends BaseActivity implements OnClickListener {
    private TextView cancelButton;
    private TextView saveButton;
    private TextView rotateButton;
    private CropImageView cropImageView;
    private LinearLayout drawLayout;
    /**
     * Path of the photo being edited, read from the intent; on save it is replaced by the path the
     * save helper returns.
     */
    private String photoPath;

    private void handleIntent() {
        photoPath = getIntent().getStringExtra("photoedit_path");
    }

    private void initView() {
        drawLayout = (LinearLayout) findViewById(R.id.draw_layout);
        cancelButton = (TextView) findViewById(R.id.btn_edit_cancel);
        cancelButton.setOnClickListener(this);
        saveButton = (TextView) findViewById(R.id.btn_edit_save);
        saveButton.setOnClickListener(this);
        rotateButton = (TextView) findViewById(R.id.btn_edit_rotate);
        rotateButton.setOnClickListener(this);
        cropImageView = (CropImageView) findViewById(R.id.cropmageView);

        // BitmapFactory.decodeFile gives null when the path is missing or the file can't be
        // decoded, and that result is handed to the crop view as it is.
        Bitmap photoBitmap = BitmapFactory.decodeFile(photoPath);
        Bitmap bmpCropOverlayCorner = BitmapFactory.decodeResource(getResources(), R.drawable.crop_button);
        cropImageView.setCropOverlayCornerBitmap(bmpCropOverlayCorner);
        cropImageView.setImageBitmap(photoBitmap);
        cropImageView.setGuidelines(1);
        // The crop box is not held to a fixed aspect ratio.
        cropImageView.setFixedAspectRatio(false);
    }

    @Override
    public void onClick(View v) {
        int buttonId = v.getId();
        if (buttonId == R.id.btn_edit_cancel) {
            this.setResult(RESULT_CANCELED, new Intent());
            this.finish();
            this.finish();
        } else if (buttonId == R.id.btn_edit_save) {
            Bitmap b = cropImageView.getCroppedImage();
            // With no cropped bitmap the screen stays open and no result is set.
            if (b == null) {
                return;
            }

            // The returned path, which may differ from the input path, is what goes back to the
            // caller.
            photoPath = WBSysUtils.SaveBitmapToPath(b, photoPath);

            Intent intent = new Intent();
            intent.putExtra("photoedit_path", photoPath);
            this.setResult(RESULT_OK, intent);
            this.finish();
        } else if (buttonId == R.id.btn_edit_rotate) {
            cropImageView.b(90);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        handleIntent();
        initView();
    }

}
