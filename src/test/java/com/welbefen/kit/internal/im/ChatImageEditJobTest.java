/*
 * A Robolectric test stands in a fake media provider that holds one generated JPEG. It picks that
 * photo in the gallery opened from the chat's "+" panel, then opens the image editor from the
 * photo's preview. After checking that each tool bar label fits one line in light text, it rotates
 * the image with the clip tool and finishes. Results go back by hand from editor to preview,
 * preview to gallery, and gallery to chat. The server's last image from user 1002 must then match
 * the edited file's bytes, not the photo's.
 */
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
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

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

/** An album photo is turned in the image editor from its preview, its tool bar tapped, and sent edited. */
public class ChatImageEditJobTest extends SignedIn {
    @Test
    public void albumPhotoIsEditedFromItsPreviewAndSent() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ChatImageJobTest.wifiConnected();
        File photo = ChatImageJobTest.photo(640, 480);
        // The device's media store holds the photo, taken some minutes ago.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            // Every query gets the same single photo, whatever the selection or order.
            @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                // DATE_ADDED is in seconds, so milliseconds are divided by 1000.
                Map<String, Object> row = Map.of(MediaStore.Images.Media.DATA, photo.getPath(), BaseColumns._ID, "7",
                        MediaStore.Images.Media.SIZE, photo.length(), MediaStore.Images.Media.MIME_TYPE, "image/jpeg",
                        MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000 - 300,
                        MediaStore.Images.Media.BUCKET_ID, "1", MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
                // With no projection, the row's own keys become the columns.
                MatrixCursor rows = new MatrixCursor(columns != null ? columns : row.keySet().toArray(new String[0]));
                // Only image URIs get the row; any other media query gets an empty cursor.
                if (uri.getPath().contains("images")) {
                    // Values follow the cursor's column order; a column not in the map gets null.
                    rows.addRow(Arrays.stream(rows.getColumnNames()).map(row::get).toArray());
                }
                return rows;
            }
            // The remaining provider calls do nothing, since the gallery only reads.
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
        // The ternary gives null, not false, so waitFor keeps polling until the grid has an item.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0 ? true : null);
        // Builds a fresh view for position 0 and clicks it, standing in for a tap on the first
        // photo.
        grid.getAdapter().getView(0, null, grid).performClick();
        ShadowActivity.IntentForResult previewIntent = shadowOf(gallery).getNextStartedActivityForResult();
        ConversationRecentImagePreviewActivity preview = Robolectric.buildActivity(ConversationRecentImagePreviewActivity.class, previewIntent.intent).setup().get();

        preview.findViewById(R.id.media_edit).performClick();
        ShadowActivity.IntentForResult editIntent = shadowOf(preview).getNextStartedActivityForResult();
        IMGEditActivity editor = Robolectric.buildActivity(IMGEditActivity.class, editIntent.intent).setup().visible().get();
        // The tool bar's controls each show their word on one line, light on the black bar.
        for (int id : new int[] {R.id.tv_cancel, R.id.rb_doodle, R.id.rb_mosaic, R.id.btn_text, R.id.btn_clip, R.id.tv_done}) {
            TextView control = editor.findViewById(id);
            assertEquals(1, control.getLineCount());
            // A luminance above 0.5 counts as light text.
            assertTrue(Color.luminance(control.getCurrentTextColor()) > 0.5f);
        }
        // Opens the clip tool, rotates once, confirms the clip, then finishes the edit.
        tap(editor.findViewById(R.id.btn_clip));
        tap(editor.findViewById(R.id.ib_clip_rotate));
        tap(editor.findViewById(R.id.ib_clip_done));
        tap(editor.findViewById(R.id.tv_done));
        // Done saves the edit and finishes the editor, so the result intent is only ready once it
        // is finishing.
        waitFor(() -> editor.isFinishing());
        shadowOf(preview).receiveResult(editIntent.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        // Sent as the original, so the edited file itself goes out.
        preview.findViewById(R.id.checbox_click_area).performClick();
        preview.findViewById(R.id.media_send).performClick();
        shadowOf(gallery).receiveResult(previewIntent.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        shadowOf(chat).receiveResult(galleryIntent.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

        JSONObject sent = waitFor(() -> ChatImageJobTest.lastFrom(server, 1002, "image"));
        File edited = new File(shadowOf(editor).getResultIntent().getStringExtra(IMGEditActivity.EXTRA_IMAGE_SAVE_PATH));
        // The saved name starts with the photo's name with ".jpg" replaced: IMG_123.jpg gives the
        // prefix IMG_123_edit_.
        assertTrue(edited.getName().startsWith(photo.getName().replace(".jpg", "_edit_")));
        byte[] held = FileApis.bytes(server, sent.getLongValue("file_id"));
        assertArrayEquals(Files.readAllBytes(edited.toPath()), held);
        // The rotation must have changed the bytes, so the sent file is not the untouched photo.
        assertFalse(Arrays.equals(Files.readAllBytes(photo.toPath()), held));
    }

    /** A finger's tap at the middle of the view, routed from the screen as a device routes it. */
    private static void tap(View view) throws InterruptedException {
        waitFor(() -> true);
        int[] at = new int[2];
        // Window coordinates match what the root view expects for events dispatched to it.
        view.getLocationInWindow(at);
        // For a view at (100, 200) sized 80 by 40, the tap lands at (140, 220).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The event enters at the root so the view hierarchy routes it, rather than calling the
        // target directly.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows 50 ms later at the same point, which counts as a tap.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
