package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import localserver.FileApis;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * A file picked in the chat on a phone with no Wi-Fi at all is sent once the user agrees to send
 * it over mobile data. Its own class: ChatFileJobTest's case ends signed in as another user, and
 * the app keeps its session in singletons.
 */
public class ChatFileOffWifiJobTest extends SignedIn {
    @Test
    public void onMobileDataWithoutWifiAPickedFileIsSentAfterAsking() throws Exception {
        // A phone with no Wi-Fi at all, on mobile data.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        ConversationActivity chat = ChatImageJobTest.openChatWith1001(this);
        ChatImageJobTest.tapPanelEntry(chat, chat.getString(R.string.mx_app_panel_item_file));
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        File doc = new File(app.getExternalFilesDir("Documents"), "budget.txt");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), "Budget of the second quarter\n".repeat(9000).getBytes(StandardCharsets.UTF_8));
        FilePickerParcelObject pick = new FilePickerParcelObject(Collections.singletonList(doc.getPath()),
                Collections.singletonList(doc.getName()), Collections.singletonList("text/plain"),
                Collections.singletonList(""), new boolean[] {false}, new boolean[] {false}, 1, null, 0);
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(FilePickerParcelObject.class.getCanonicalName(), pick));

        // Off Wi-Fi the app asks before sending the file; the user agrees and it is sent.
        waitFor(ShadowDialog::getLatestDialog).findViewById(R.id.dialog_ok).performClick();
        JSONObject held = waitFor(() -> ChatImageJobTest.lastFrom(server, 1002, "file"));
        assertEquals("budget.txt", held.getString("name"));
        assertArrayEquals(Files.readAllBytes(doc.toPath()), FileApis.bytes(server, held.getLongValue("file_id")));
    }
}
