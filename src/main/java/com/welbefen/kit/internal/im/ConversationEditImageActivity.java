/*
 * Hub of the image editor. It takes a path from "image_edit" and an id from "image_edit_id", shows
 * the image, and saves it again through WBSysUtils.SaveBitmap under a time-based name; photoPath
 * then points to the returned path. Each tool button starts the drawing, text, mosaic or crop
 * activity with the current path under "photoedit_path". On RESULT_OK the returned path replaces
 * photoPath and that file is displayed, so each tool works on the previous tool's output. Save
 * wraps the current file in a GalleryItem under "recent_image".
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.GalleryItem;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.io.File;

import unnamed.BitmapLoader3;

/**
 * 图片编辑界面
 */
public class ConversationEditImageActivity extends BaseActivity implements android.view.View.OnClickListener {

    private String photoPath;
    private String originalPath;

    private Button cancelButton;
    private Button saveButton;
    private ImageButton drawBaseButton;
    private ImageButton drawTextButton;
    private ImageButton drawMosaicButton;
    private ImageButton cropButton;

    /**
     * 要显示的图片
     */
    private ImageView imageView;

    /**
     * The four codes differ, but onActivityResult treats them all the same way.
     */
    private static final int REQUEST_DRAW_BASE = 0;
    private static final int REQUEST_DRAW_TEXT = 1;
    private static final int REQUEST_DRAW_MOSAIC = 2;
    private static final int REQUEST_CROP = 3;

    private LinearLayout contentLayout;

    private BitmapLoader3 bitmapLoader;

    private View statusBarHolder;

    /**
     * Always overwritten in handleIntentData, with null if the "image_edit_id" extra is absent.
     */
    private String itemId = "9999";

    /**
     * Looks up the platform "status_bar_height" dimen by name and returns 0 when getIdentifier
     * finds no such resource.
     */
    private static int getStatusBarHeight(Context context) {
        Resources r = context.getResources();
        int statusBarId = r.getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarId > 0) {
            return r.getDimensionPixelSize(statusBarId);
        }
        return 0;
    }

    private void refreshImage() {
        Bitmap bitmap = bitmapLoader.loadBitmap(photoPath);
        imageView.setImageBitmap(bitmap);

        // The name is the current millisecond count as a string, and the returned path replaces
        // the one from the intent.
        photoPath = WBSysUtils.SaveBitmap(bitmap, String.valueOf(System.currentTimeMillis()));
    }


    private void setupStatusBar() {
        statusBarHolder = findViewById(R.id.statusbar_holder);
        // The placeholder matches the status bar's height because onCreate sets
        // FLAG_TRANSLUCENT_STATUS, so the window draws beneath the status bar.
        int height = getStatusBarHeight(getWindow().getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        statusBarHolder.setLayoutParams(lp);
    }

    /**
     * 读取跳转进来传递的值
     */
    private void handleIntentData() {
        photoPath = getIntent().getStringExtra("image_edit");
        originalPath = photoPath;
        itemId = getIntent().getStringExtra("image_edit_id");
    }

    /**
     * 获取, 显示界面组件
     */
    private void initView() {
        cancelButton = (Button) findViewById(R.id.title_cancel_button);
        cancelButton.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.title_save_button);
        saveButton.setOnClickListener(this);



        drawBaseButton = (ImageButton) findViewById(R.id.edit_pic_drawbase);
        drawBaseButton.setOnClickListener(this);
        drawTextButton = (ImageButton) findViewById(R.id.edit_pic_drawtext);
        drawTextButton.setOnClickListener(this);
        drawMosaicButton = (ImageButton) findViewById(R.id.edit_pic_drawmosaic);
        drawMosaicButton.setOnClickListener(this);
        cropButton = (ImageButton) findViewById(R.id.edit_pic_crop);
        cropButton.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        imageView = (ImageView) findViewById(R.id.showview);
        bitmapLoader = new BitmapLoader3(this);
        // Must stay last here, since refreshImage needs both bitmapLoader and imageView.
        refreshImage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_DRAW_BASE || requestCode == REQUEST_DRAW_TEXT || requestCode == REQUEST_DRAW_MOSAIC || requestCode == REQUEST_CROP) {
            // The edited file's path becomes current, so the next tool or the save works from it.
            photoPath = data.getStringExtra("photoedit_path");
            Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_editpicture);
        handleIntentData();
        // Runs after setContentView so findViewById succeeds, and handleIntentData comes before
        // initView because refreshImage reads photoPath.
        setupStatusBar();
        initView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_cancel_button) {
            // No result is set, so the caller receives the default RESULT_CANCELED.
            finish();
        } else if (id == R.id.title_save_button) {
            Intent intent = new Intent();
            File file = new File(photoPath);
            // If the file is missing, nothing happens and the screen stays open.
            if (file.exists()) {
                GalleryItem item = new GalleryItem();
                item.setSdcardPath(photoPath);
                item.setId(itemId);
                // The file size in bytes, as File.length reports it.
                item.setLength(file.length());
                intent.putExtra("recent_image", item);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (id == R.id.edit_pic_drawbase) {
            Intent intent = new Intent(this, ConversationDrawBaseActivity.class);
            intent.putExtra("photoedit_path", photoPath);
            startActivityForResult(intent, REQUEST_DRAW_BASE);
        } else if (id == R.id.edit_pic_drawtext) {
            Intent intent = new Intent(this, ConversationDrawTextActivity.class);
            intent.putExtra("photoedit_path", photoPath);
            startActivityForResult(intent, REQUEST_DRAW_TEXT);
        } else if (id == R.id.edit_pic_drawmosaic) {
            Intent intent = new Intent(this, ConversationDrawMosaicActivity.class);
            intent.putExtra("photoedit_path", photoPath);
            startActivityForResult(intent, REQUEST_DRAW_MOSAIC);
        } else if (id == R.id.edit_pic_crop) {
            // The crop screen must return its path under "photoedit_path" like the other tools.
            Intent intent = new Intent(this, ConversationCropActivity.class);
            intent.putExtra("photoedit_path", photoPath);
            startActivityForResult(intent, REQUEST_CROP);
        }
    }

}
