/*
 * Full-screen freehand drawing screen over the image whose path arrives in the "photoedit_path"
 * extra. onCreate reads that path before initView runs. initView wires the buttons and calls
 * initDrawBoard, which loads the image, sizes the drawing view to it and builds drawManager with a
 * red PEN_WATER pen; the colour seek bar later passes a new colour to drawManager. Tapping the
 * board toggles the bottom toolbar. Save writes the bitmap from drawManager through WBSysUtils and
 * returns the resulting path under the same extra key with RESULT_OK, while cancel returns
 * RESULT_CANCELED.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jarlen.photoedit.scrawl.DrawAttribute;
import cn.jarlen.photoedit.scrawl.DrawingBoardView;
import cn.jarlen.photoedit.scrawl.a;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.view.CustomSeekBar;

import unnamed.BitmapLoader3;

public class ConversationDrawBaseActivity extends BaseActivity implements android.view.View.OnClickListener {
    private String photoPath;
    private DrawingBoardView drawingView;
    private LinearLayout drawLayout;
    private TextView cancelButton;
    private TextView saveButton;
    private CustomSeekBar colorSeekBar;
    private LinearLayout bottomLayout;

    /**
     * Toolbar state, starting visible; it is flipped on every board tap and then applied to
     * bottomLayout.
     */
    private boolean isBottomHidden = false;

    /**
     * Set only in initDrawBoard; the colour listener and the save handler both dereference it.
     */
    private a drawManager = null;

    private void initView() {
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_linear);
        drawLayout = (LinearLayout) findViewById(R.id.draw_layout);
        drawingView = (DrawingBoardView) findViewById(R.id.drawview);
        cancelButton = (TextView) findViewById(R.id.btn_edit_cancel);
        cancelButton.setOnClickListener(this);
        saveButton = (TextView) findViewById(R.id.btn_edit_save);
        saveButton.setOnClickListener(this);
        colorSeekBar = (CustomSeekBar) findViewById(R.id.color_seekbar);
        // Must come after drawingView is found and before the colour listener exists, because
        // initDrawBoard uses drawingView and creates the drawManager that the listener calls.
        initDrawBoard();
        colorSeekBar.setOnColorSeekListener(new CustomSeekBar.OnColorSeekListener() {
            @Override
            public void onColorSelected(int color) {
                // The point drawable is decoded again on each colour pick and passed with the
                // PEN_WATER status, the same status initDrawBoard uses, so only the colour differs
                // from the initial pen.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.point);
                drawManager.c(DrawAttribute.DrawStatus.PEN_WATER, bitmap, color);
            }
        });

        drawingView.setOnDrawingBordViewClickListener(new DrawingBoardView.c_2() {
            @Override
            public void a() {
                // The first tap hides the toolbar, the second shows it again, and so on.
                isBottomHidden = !isBottomHidden;
                applyBottomVisibility(isBottomHidden);
            }
        });
    }


    private void applyBottomVisibility(boolean isHidden) {
        if(isHidden) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化画板和画笔
     */
    private void initDrawBoard() {
        // 添加一个可编辑图片作为画板的背景
        BitmapLoader3 bitmapLoader = new BitmapLoader3(this);
        // photoPath must already be set by handleIntent; the size of this bitmap fixes the board's
        // layout size.
        Bitmap bitmap = bitmapLoader.loadBitmap(photoPath);

        // The view gets the bitmap's pixel size, so a 1080x1920 bitmap gives a 1080x1920 layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        drawingView.setLayoutParams(params);
        drawManager = new a(ConversationDrawBaseActivity.this, drawingView, bitmap);

        Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.point);
        drawManager.c(DrawAttribute.DrawStatus.PEN_WATER, source, getResources().getColor(R.color.colorpicker_red));
    }

    private void handleIntent() {
        photoPath = getIntent().getStringExtra("photoedit_path");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_drawbase);
        // Must run before initView, since initDrawBoard loads the image from photoPath.
        handleIntent();
        initView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_edit_cancel) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        } else if (id == R.id.btn_edit_save) {
            // When this returns null, nothing is saved, no result is set and the screen stays
            // open.
            Bitmap bitmap = drawManager.a();

            if (bitmap != null) {
                // photoPath becomes whatever path SaveBitmapToPath returns, and that is the path
                // handed back to the caller.
                photoPath = WBSysUtils.SaveBitmapToPath(bitmap, photoPath);
                Intent intent = new Intent();
                intent.putExtra("photoedit_path", photoPath);
                setResult(RESULT_OK, intent);
                finish();
            }

        }

    }
}
