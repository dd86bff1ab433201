/*
 * Text overlay screen: the image at "photoedit_path" is decoded into an OperateView built in code
 * and added to draw_layout, and ConversationDrawTextItemActivity is launched at once for a first
 * caption. Each RESULT_OK from that editor becomes a TextObject made by bitmapLoader from the
 * returned text and colour, which is then handed to the view. The listener set at that point
 * reopens the editor, prefilled, for any TextObject the view reports. Save captures the view as a
 * bitmap, writes it and returns the path, while cancel returns RESULT_CANCELED.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jarlen.photoedit.operate.OperateView;
import cn.jarlen.photoedit.operate.TextObject;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import unnamed.BitmapLoader3;

public class ConversationDrawTextActivity extends BaseActivity implements android.view.View.OnClickListener {

    private String photoPath;
    /**
     * Created in initView and used only to build text objects in onActivityResult.
     */
    private BitmapLoader3 bitmapLoader;
    private OperateView operateView;
    private LinearLayout drawLayout;
    private TextView cancelButton;
    private TextView saveButton;
    private TextView addTextButton;

    /**
     * One request code serves the first launch, the add-text button and re-edits, so
     * onActivityResult handles them all alike.
     */
    private static final int REQUEST_EDIT_TEXT = 1;

    private void initView() {
        drawLayout = (LinearLayout) findViewById(R.id.draw_layout);
        cancelButton = (TextView) findViewById(R.id.btn_edit_cancel);
        cancelButton.setOnClickListener(this);
        saveButton = (TextView) findViewById(R.id.btn_edit_save);
        saveButton.setOnClickListener(this);
        addTextButton = (TextView) findViewById(R.id.btn_edit_addtext);
        addTextButton.setOnClickListener(this);
        bitmapLoader = new BitmapLoader3(this);
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
        // The view is built around the decoded bitmap and laid out at that bitmap's pixel size, so
        // photoPath must be a readable image.
        operateView = new OperateView(this, bitmap);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        operateView.setLayoutParams(params);
        drawLayout.addView(operateView);
        operateView.setMultiAdd(true);
    }

    private void handleIntent() {
        photoPath = getIntent().getStringExtra("photoedit_path");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_drawtext);
        handleIntent();
        initView();
        // Launched only after initView, so operateView and bitmapLoader exist when the first
        // result comes back.
        startActivityForResult(new Intent(this, ConversationDrawTextItemActivity.class), REQUEST_EDIT_TEXT);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_edit_cancel) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        } else if (id == R.id.btn_edit_save) {
            saveImage();
        } else if (id == R.id.btn_edit_addtext) {
            Intent intent = new Intent(this, ConversationDrawTextItemActivity.class);
            startActivityForResult(intent, REQUEST_EDIT_TEXT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled editor leaves the canvas unchanged; data is read only on RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_EDIT_TEXT:
                String text = data.getStringExtra("edit_text_str");
                // Fallback used only if the colour extra is missing; the item editor always sets
                // it on OK.
                int color = data.getIntExtra("edit_text_color", 0xff2b2b2b);
                // The numeric arguments are passed through to createTextObject unchanged.
                final TextObject textObject = bitmapLoader.createTextObject(text, operateView, 5, 150, 100);
                textObject.setColor(color);
                textObject.commit();
                operateView.d(textObject);
                // Replaced on every result. Because re-edits reuse REQUEST_EDIT_TEXT, an edited
                // caption comes back through this same branch and a new TextObject is built from
                // it.
                operateView.setOnListener(new OperateView.a() {
                    @Override
                    public void a(TextObject dataObject) {
                        Intent intent = new Intent(ConversationDrawTextActivity.this, ConversationDrawTextItemActivity.class);
                        intent.putExtra("edit_text_str", dataObject.getText());
                        intent.putExtra("edit_text_color", dataObject.getColor());
                        startActivityForResult(intent, REQUEST_EDIT_TEXT);
                    }
                });
                break;

            default:
                break;
        }
    }


    private void saveImage() {
        operateView.a();
        // The saved image is captured from operateView rather than re-read from photoPath.
        Bitmap bitmap = WBSysUtils.getBitmapByView(operateView);
        // A null capture leaves the screen open without a result.
        if (bitmap != null) {
            photoPath = WBSysUtils.SaveBitmapToPath(bitmap, photoPath);
            Intent intent = new Intent();
            intent.putExtra("photoedit_path", photoPath);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
