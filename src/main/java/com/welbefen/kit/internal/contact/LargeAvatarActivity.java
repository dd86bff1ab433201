/*
 * Changes the avatar through a chain of results. selectImageFromAlbum names a target file and
 * opens the gallery, the gallery result starts a square crop into that file, and the crop result
 * starts uploadAvatar, with targetFile the state shared across the steps. uploadAvatar first
 * uploads the file as an attachment and then passes the returned id to UserService. Only that
 * second success updates the image and the activity result, and each path that ends the upload
 * dismisses the progress dialog.
 */
package com.welbefen.kit.internal.contact;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.crop.CropHelper;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.CircleMessageApi;
import unnamed.FileCollector;
import unnamed.FileUploader2;
import unnamed.ImageUtil;
import unnamed.UploadChunker;
import unnamed.UserService;

/**
 * Shows a person's avatar full size ("large_avatar", else "small_avatar"). When the avatar may be
 * changed ("avatar_revisable", and "avatar_edit_enabled" unless it is false), the title button picks
 * an image from the gallery, crops it square, uploads it and sets it as the user's avatar. The
 * result then carries "image_url" (the local cropped image) and "avatar_url" (the server's url).
 */
public class LargeAvatarActivity extends BaseActivity {
    /**
     * Must differ from CropHelper.REQUEST_CROP, since onActivityResult tells the two results apart
     * by code alone.
     */
    private static final int REQUEST_CODE_IMAGE_PIC = 1;

    private ImageView avatarView;
    /**
     * Stays null until the first pick, so pick or crop results arriving before then do nothing.
     */
    private File targetFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_large_avatar);

        avatarView = (ImageView) findViewById(R.id.large_avatar);
        String largeAvatar = getIntent().getStringExtra("large_avatar");
        String smallAvatar = getIntent().getStringExtra("small_avatar");
        // An empty or missing large avatar falls back to the small one; if both are empty, the
        // default icon shows.
        String avatarUrl = !TextUtils.isEmpty(largeAvatar) ? largeAvatar : smallAvatar;
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(avatarUrl), avatarView);
        } else {
            avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
        }
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView changeButton = (TextView) findViewById(R.id.title_right_button);
        // Both flags must allow it: with "avatar_revisable" true and "avatar_edit_enabled" absent,
        // the button shows.
        boolean editable = getIntent().getBooleanExtra("avatar_revisable", false)
                && getIntent().getBooleanExtra("avatar_edit_enabled", true);
        if (editable) {
            changeButton.setVisibility(View.VISIBLE);
            changeButton.setText(R.string.mx_modify);
            changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectImageFromAlbum();
                }
            });
        } else {
            changeButton.setVisibility(View.GONE);
        }
    }

    private void selectImageFromAlbum() {
        // Named by the current time in milliseconds under the kit's cache root, and created before
        // the gallery opens so the crop step has a destination.
        targetFile = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot(), System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(this, GalleryActivity.class);
        // Single selection, so the path comes back as "single_path".
        intent.putExtra("is_multi_select", false);
        intent.putExtra("MX_NO_IMAGEEDIT", true);
        startActivityForResult(intent, REQUEST_CODE_IMAGE_PIC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_IMAGE_PIC) {
            // resultCode is not checked here; a result without "single_path" is ignored.
            String imagePath = data != null ? data.getStringExtra("single_path") : null;
            // The picked image is cropped square into targetFile; the crop result comes back
            // under CropHelper.REQUEST_CROP.
            if (!TextUtils.isEmpty(imagePath) && targetFile != null) {
                CropHelper.of(Uri.parse("file://" + imagePath), Uri.fromFile(targetFile)).asSquare().start(this);
            }
        } else if (requestCode == CropHelper.REQUEST_CROP && resultCode == RESULT_OK && targetFile != null) {
            // Reached only when the crop reported RESULT_OK, so the cropped image is in
            // targetFile.
            uploadAvatar(targetFile.getAbsolutePath());
        }
    }

    /**
     * Uploads the image, then sets the uploaded file as the avatar. Only the first uploaded id is
     * used; the part after the first ":" is the file id.
     */
    private void uploadAvatar(final String imagePath) {
        // FileCollector turns the file into upload chunks; an empty list means nothing is uploaded
        // and only a toast shows.
        List<UploadChunker> collectedChunks = FileCollector.collect(this, imagePath, "avatar");
        if (collectedChunks.isEmpty()) {
            WBSysUtils.toast(this, R.string.mx_file_not_exist, Toast.LENGTH_SHORT);
            return;
        }
        // Indeterminate and not cancelable, so it stays until a callback dismisses it.
        final ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.mx_warning_dialog_title), getString(R.string.mx_warning_dialog_in_progress), true, false);
        new CircleMessageApi().uploadAttachments(this, collectedChunks, new FileUploader2.BatchUploadListener() {
            @Override
            public void onComplete(ArrayList<String> uploaded, List<UploadChunker> collected) {
                // An empty list or an empty first id ends quietly, with only the dialog dismissed.
                String uploadedId = uploaded.isEmpty() ? null : uploaded.get(0);
                if (TextUtils.isEmpty(uploadedId)) {
                    dialog.dismiss();
                    return;
                }
                // For an id "a:b:c", split[1] is "b".
                String[] split = uploadedId.split(":");
                new UserService().uploadAvatar(split[1], new WBViewCallBack(LargeAvatarActivity.this) {
                    @Override
                    public void failure(MXError error) {
                        dialog.dismiss();
                        super.failure(error);
                    }

                    @Override
                    public void success(Object avatarUrl) {
                        dialog.dismiss();
                        // Shows the local cropped file rather than loading the server url.
                        String imageUrl = "file://" + imagePath;
                        ImageLoader.getInstance().displayImage(imageUrl, avatarView);
                        Intent result = new Intent();
                        result.putExtra("image_url", imageUrl);
                        result.putExtra("avatar_url", (String) avatarUrl);
                        // Sets the result without finishing, so the caller receives it when the
                        // user leaves.
                        setResult(RESULT_OK, result);
                    }
                });
            }

            @Override
            public void onFail(UploadChunker chunker, MXError error) {
                dialog.dismiss();
                // A throwaway WBViewCallBack with an empty success exists only to run its failure
                // handling on the upload error.
                new WBViewCallBack(LargeAvatarActivity.this) {
                    @Override
                    public void success(Object result) {
                    }
                }.failure(error);
            }

            // Progress is not shown; the dialog stays indeterminate.
            @Override
            public void onProgress(UploadChunker chunker, int percentInt, String percent) {
            }
        });
    }
}
