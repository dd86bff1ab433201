package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.core.image.edit.IMGEditActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import localserver.FileApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

/** An album photo is turned in the image editor from its preview and sent edited. */
public class ChatImageEditJobTest extends SignedIn {
    @Test
    public void albumPhotoIsEditedFromItsPreviewAndSent() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ChatImageJobTest.wifiConnected();
        File photo = ChatImageJobTest.photo(640, 480);
        // The device's media store holds the photo, taken some minutes ago.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                Map<String, Object> row = Map.of(MediaStore.Images.Media.DATA, photo.getPath(), BaseColumns._ID, "7",
                        MediaStore.Images.Media.SIZE, photo.length(), MediaStore.Images.Media.MIME_TYPE, "image/jpeg",
                        MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000 - 300,
                        MediaStore.Images.Media.BUCKET_ID, "1", MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
                MatrixCursor rows = new MatrixCursor(columns != null ? columns : row.keySet().toArray(new String[0]));
                if (uri.getPath().contains("images")) {
                    rows.addRow(Arrays.stream(rows.getColumnNames()).map(row::get).toArray());
                }
                return rows;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String where, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        ConversationActivity chat = ChatImageJobTest.openChatWith1001(this);
        ChatImageJobTest.tapPanelEntry(chat, chat.getString(R.string.mx_app_panel_item_picture));
        ShadowActivity.IntentForResult galleryIntent = shadowOf(chat).getNextStartedActivityForResult();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, galleryIntent.intent).setup().visible().get();
        GridView grid = gallery.findViewById(R.id.media_in_folder_gv);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0 ? true : null);
        grid.getAdapter().getView(0, null, grid).performClick();
        ShadowActivity.IntentForResult previewIntent = shadowOf(gallery).getNextStartedActivityForResult();
        ConversationRecentImagePreviewActivity preview = Robolectric.buildActivity(ConversationRecentImagePreviewActivity.class, previewIntent.intent).setup().get();

        preview.findViewById(R.id.media_edit).performClick();
        ShadowActivity.IntentForResult editIntent = shadowOf(preview).getNextStartedActivityForResult();
        IMGEditActivity editor = Robolectric.buildActivity(IMGEditActivity.class, editIntent.intent).setup().visible().get();
        editor.findViewById(R.id.btn_clip).performClick();
        editor.findViewById(R.id.ib_clip_rotate).performClick();
        editor.findViewById(R.id.ib_clip_done).performClick();
        editor.findViewById(R.id.tv_done).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(preview).receiveResult(editIntent.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        // Sent as the original, so the edited file itself goes out.
        preview.findViewById(R.id.checbox_click_area).performClick();
        preview.findViewById(R.id.media_send).performClick();
        shadowOf(gallery).receiveResult(previewIntent.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        shadowOf(chat).receiveResult(galleryIntent.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

        JSONObject sent = waitFor(() -> ChatImageJobTest.lastFrom(server, 1002, "image"));
        File edited = new File(shadowOf(editor).getResultIntent().getStringExtra(IMGEditActivity.EXTRA_IMAGE_SAVE_PATH));
        assertTrue(edited.getName().startsWith(photo.getName().replace(".jpg", "_edit_")));
        byte[] held = FileApis.bytes(server, sent.getLongValue("file_id"));
        assertArrayEquals(Files.readAllBytes(edited.toPath()), held);
        assertFalse(Arrays.equals(Files.readAllBytes(photo.toPath()), held));
    }
}
