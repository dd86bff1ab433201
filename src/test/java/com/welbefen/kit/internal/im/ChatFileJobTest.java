/*
 * Sends a text file from the chat with 1001 through the "+" panel and the file picker, and checks
 * the server's copy. It then signs in as the colleague, opens the file from the chat, and searches
 * the app's storage for the downloaded copy. It checks that the downloads screen and the chat's
 * file list show the file, and that the list's online view opens the server's owa_url in the web
 * screen. Last, it reopens the picker with storage unmounted. `textView`, `downloaded` and `find`
 * are the view and file searches these steps rely on.
 */
package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.DownloadedFileActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import localserver.FileApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** A file picked from the chat's "+" panel is uploaded and sent as a file message. */
public class ChatFileJobTest extends SignedIn {

    @Test
    public void pickedFileIsUploadedAndSentAsAFileMessage() throws Exception {
        ChatImageJobTest.wifiConnected();
        // The device's storage, with room to download into.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ConversationActivity chat = ChatImageJobTest.openChatWith1001(this);
        ChatImageJobTest.tapPanelEntry(chat, chat.getString(R.string.mx_app_panel_item_file));
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());

        // What the picker hands back for one local document.
        File doc = new File(app.getExternalFilesDir("Documents"), "minutes.txt");
        // The Documents folder may not exist yet, so it is created before the write.
        doc.getParentFile().mkdirs();
        // The line is 30 ASCII characters, so 9000 copies give 270000 bytes; the size is checked
        // against the server below.
        Files.write(doc.toPath(), "Minutes of the Monday meeting\n".repeat(9000).getBytes(StandardCharsets.UTF_8));
        // The picker's parallel lists each hold one entry, all for the same file.
        FilePickerParcelObject pick = new FilePickerParcelObject(Collections.singletonList(doc.getPath()),
                Collections.singletonList(doc.getName()), Collections.singletonList("text/plain"),
                Collections.singletonList(""), new boolean[] {false}, new boolean[] {false}, 1, null, 0);
        // The picker's result is stored under its class's canonical name, which is the key the
        // chat reads.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(FilePickerParcelObject.class.getCanonicalName(), pick));

        // The server's file message must carry the file's name, its exact size and, by file_id,
        // the same bytes.
        JSONObject held = waitFor(() -> ChatImageJobTest.lastFrom(server, 1002, "file"));
        assertEquals("minutes.txt", held.getString("name"));
        assertEquals(doc.length(), held.getLongValue("size"));
        assertArrayEquals(Files.readAllBytes(doc.toPath()), FileApis.bytes(server, held.getLongValue("file_id")));

        // The colleague signs in on this device, opens the chat and taps the file: it downloads.
        AtomicBoolean out = new AtomicBoolean();
        // The logout is awaited before logging in as the colleague, so the two sessions never
        // overlap.
        MXKit.getInstance().logout(app, () -> out.set(true));
        waitFor(out::get);
        assertEquals("signed in", logIn(app, "10001", "Passw0rd!1001"));
        ConversationActivity other = ChatImageJobTest.openFromChats("Li Na");
        View row = waitFor(() -> OneToOneChatJobTest.rowShowing(other.findViewById(R.id.listview), "minutes.txt"));
        row.findViewById(R.id.file_click_area).performClick();
        // downloaded() returns null until a copy of the full length exists, so a download still in
        // progress is not read.
        File downloaded = waitFor(() -> downloaded(doc.getName(), doc.length()));
        assertArrayEquals(Files.readAllBytes(doc.toPath()), Files.readAllBytes(downloaded.toPath()));

        // "Downloaded files" of the Me screen lists it.
        DownloadedFileActivity downloads = Robolectric.buildActivity(DownloadedFileActivity.class,
                new Intent(app, DownloadedFileActivity.class)).setup().visible().get();
        assertNotNull(waitFor(() -> OneToOneChatJobTest.rowShowing(downloads.findViewById(R.id.xlist), "minutes.txt")));

        // The chat's files list it; its online view opens in the web screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The conversation id comes from the server's message; "open_type" picks the files view of
        // the screen.
        Intent filesOfChat = new Intent(app, ConversationFileAndImageActivity.class)
                .putExtra("Conversation_id", held.getString("conversation_id")).putExtra("target_user_id", "1002")
                .putExtra("open_type", "conversation_file");
        ConversationFileAndImageActivity files = Robolectric.buildActivity(ConversationFileAndImageActivity.class, filesOfChat)
                .setup().visible().get();
        ListView list = files.findViewById(R.id.conversation_file_listview);
        // The lambda returns the index of the first row showing the name, or null while the list
        // is empty or still loading.
        int position = waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (textView(list.getAdapter().getView(i, null, list), "minutes.txt") != null) {
                    return i;
                }
            }
            return null;
        });
        // The row's position serves as both its position and its id in the click.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Dialog choice = waitFor(() -> ShadowDialog.getLatestDialog());
        TextView online = waitFor(() -> textView(choice.getWindow().getDecorView(), files.getString(R.string.mx_ask_file_remote_view)));
        // Empties the recorded starts, so the poll after the tap sees only the web screen.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens opened before
        }
        online.performClick();
        Intent web = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(MXWebActivity.class.getName(), web.getComponent().getClassName());
        // The web screen must open the server's base URL joined with the message's owa_url.
        assertEquals(server.url() + held.getString("owa_url"), web.getStringExtra("MXKIT_WEB_LAUNCH_URL"));

        // Without mounted storage the picker opens at "/": its parent row is "/" itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // The same picker intent captured at the start is reused to build the screen directly.
        FilePickerActivity atRoot = Robolectric.buildActivity(FilePickerActivity.class, picker).setup().visible().get();
        ListView rootList = atRoot.findViewById(R.id.local_file_list);
        // Row 1 is the parent row; with the picker at "/", that row leads back to "/" itself.
        View parentRow = rootList.getAdapter().getView(1, null, rootList);
        assertNotNull(textView(parentRow, atRoot.getString(R.string.mx_conversation_file_pick_parentfile)));
        rootList.performItemClick(parentRow, 1, 1);
        assertEquals("/", ((TextView) atRoot.findViewById(R.id.file_path_text)).getText().toString());
    }

    /** The text view under this view showing this text, or null. */
    static TextView textView(View view, String text) {
        // toString() lets text of any CharSequence type compare equal; the search is depth first
        // and returns the first match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The downloaded copy of this file under the app's files, once whole, or null. */
    static File downloaded(String name, long size) {
        // Looks under the parents of both the external and internal files folders, so a copy saved
        // in either app area is found.
        for (File root : new File[] {RuntimeEnvironment.getApplication().getExternalFilesDir(null).getParentFile(),
                RuntimeEnvironment.getApplication().getFilesDir().getParentFile()}) {
            File found = find(root, name, size);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Walks the tree depth first; listFiles gives null for a path it cannot list, and the loop
     * then ends at once. A match needs the same name and full length, and must lie outside any
     * "/Documents/" folder, so the source written by the test is never returned as the download.
     */
    private static File find(File dir, String name, long size) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File found = files[i].isDirectory() ? find(files[i], name, size)
                    : files[i].getName().equals(name) && files[i].length() == size && !files[i].getPath().contains("/Documents/") ? files[i] : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
