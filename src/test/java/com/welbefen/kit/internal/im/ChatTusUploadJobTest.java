/*
 * Sends a 150 KiB file through a file-picker result with a 64 KiB upload chunk size configured. It
 * then compares the server's stored copy with the original bytes.
 */
package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;

import localserver.FileApis;

import org.junit.Test;

/** With an upload chunk size set (as the diagnosis screen sets it), a file goes over tus: announced, sent in chunks, then its record fetched. */
public class ChatTusUploadJobTest extends SignedIn {

    @Test
    public void fileSentOverTus() throws Exception {
        ChatImageJobTest.wifiConnected();
        // 64 KiB chunks split the 150 KiB file below into 64 + 64 + 22 KiB, so more than one chunk
        // must be sent and joined.
        MXKit.getInstance().getKitConfiguration().setUploadChunkSize(64 * 1024);
        ConversationActivity chat = ChatImageJobTest.openChatWith1001(this);
        ChatImageJobTest.tapPanelEntry(chat, chat.getString(R.string.mx_app_panel_item_file));
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;

        File doc = new File(app.getExternalFilesDir("Documents"), "budget.xls");
        doc.getParentFile().mkdirs();
        byte[] bytes = new byte[150 * 1024];
        // A fixed seed gives the same random content on every run, and such content will not match
        // if chunks are reordered or dropped.
        new Random(7).nextBytes(bytes);
        Files.write(doc.toPath(), bytes);
        // A picker result for the single file, with its path, name and spreadsheet MIME type each
        // in a one-element list.
        FilePickerParcelObject pick = new FilePickerParcelObject(Collections.singletonList(doc.getPath()),
                Collections.singletonList(doc.getName()), Collections.singletonList("application/vnd.ms-excel"),
                Collections.singletonList(""), new boolean[] {false}, new boolean[] {false}, 1, null, 0);
        // The result is delivered against the intent the panel entry started.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(FilePickerParcelObject.class.getCanonicalName(), pick));

        JSONObject held = waitFor(() -> ChatImageJobTest.lastFrom(server, 1002, "file"));
        // The server's bytes must equal the original byte for byte, so every chunk arrived once
        // and in order.
        assertArrayEquals(bytes, FileApis.bytes(server, held.getLongValue("file_id")));
    }
}
