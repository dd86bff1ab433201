/*
 * Mosaic editing screen for the image at "photoedit_path". initView gives DrawMosaicView the
 * original file as its background and, as its mosaic layer, the bitmap that MosaicUtil.e returns
 * for the decoded image, with a brush width of 30. Save writes the view's mosaic bitmap through
 * WBSysUtils and returns the new path with RESULT_OK. Cancel recycles the decoded bitmap and
 * returns RESULT_CANCELED.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jarlen.photoedit.mosaic.DrawMosaicView;
import cn.jarlen.photoedit.mosaic.MosaicUtil;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;

public class ConversationDrawMosaicActivity extends BaseActivity implements android.view.View.OnClickListener {

    private String photoPath;
    /**
     * Decoded copy of the source file, kept so that cancel can recycle it; it is null after
     * recycleBitmap.
     */
    private Bitmap bitmap = null;
    private DrawMosaicView mosaicView;
    private int imageWidth;
    private int imageHeight;
    private boolean hasChanges;
    private LinearLayout drawLayout;
    private TextView cancelButton;
    private TextView saveButton;
    private LinearLayout bottomLayout;

    private void setBottomHidden(boolean isHidden) {
        if(isHidden) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        drawLayout = (LinearLayout) findViewById(R.id.draw_layout);
        cancelButton = (TextView) findViewById(R.id.btn_edit_cancel);
        cancelButton.setOnClickListener(this);
        saveButton = (TextView) findViewById(R.id.btn_edit_save);
        saveButton.setOnClickListener(this);
        mosaicView = (DrawMosaicView) findViewById(R.id.mosaic);

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_linear);

        //设置背景图片
        mosaicView.setMosaicBackgroundResource(photoPath);

        // photoPath must name a decodable image file, because its dimensions are read straight
        // from the result.
        bitmap = BitmapFactory.decodeFile(photoPath);
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();

        //生成完全马赛克图片
        Bitmap mosaicResource = MosaicUtil.e(bitmap);
        mosaicView.setMosaicResource(mosaicResource);

        mosaicView.setMosaicBrushWidth(30);
    }

    private void recycleBitmap() {
        // The null check plus the reset below make a second call do nothing instead of recycling
        // twice.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    private void handleIntent() {
        photoPath = getIntent().getStringExtra("photoedit_path");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawmosaic);
        // handleIntent must come first, because initView reads photoPath for both the background
        // and the decode.
        handleIntent();
        initView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_edit_cancel) {
            setResult(RESULT_CANCELED, new Intent());
            // Releases the decoded source bitmap's pixel memory before the screen closes.
            recycleBitmap();
            finish();
            finish();
        } else if (id == R.id.btn_edit_save) {
            Bitmap bitmapgot = mosaicView.getMosaicBitmap();

            // A null bitmap leaves the screen open with no result set.
            if (bitmapgot != null) {
                photoPath = WBSysUtils.SaveBitmapToPath(bitmapgot, photoPath);
                Intent intent = new Intent();
                intent.putExtra("photoedit_path", photoPath);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

    }
}
