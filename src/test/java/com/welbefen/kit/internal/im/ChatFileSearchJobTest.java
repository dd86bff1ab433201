/*
 * Sends budget-2027.txt from the chat with 1001 through the "+" panel and the picker, as the file
 * tests do, and takes the conversation id from the server's file message. It opens that
 * conversation's file list, taps its search button and builds the search screen from the intent
 * recorded. It then checks that a fragment of the name shows the file and that an unrelated word
 * leaves an empty list.
 */
package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The search of a chat's files finds a file sent in the chat by a part of its name. */
public class ChatFileSearchJobTest extends SignedIn {

    @Test
    public void sentFileIsFoundByItsName() throws Exception {
        ChatImageJobTest.wifiConnected();
        ConversationActivity chat = ChatImageJobTest.openChatWith1001(this);
        ChatImageJobTest.tapPanelEntry(chat, chat.getString(R.string.mx_app_panel_item_file));
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        File doc = new File(app.getExternalFilesDir("Documents"), "budget-2027.txt");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), "Budget for 2027\n".getBytes(StandardCharsets.UTF_8));
        FilePickerParcelObject pick = new FilePickerParcelObject(Collections.singletonList(doc.getPath()),
                Collections.singletonList(doc.getName()), Collections.singletonList("text/plain"),
                Collections.singletonList(""), new boolean[] {false}, new boolean[] {false}, 1, null, 0);
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(FilePickerParcelObject.class.getCanonicalName(), pick));
        // The held message supplies the conversation id the files screen is opened with.
        JSONObject held = waitFor(() -> ChatImageJobTest.lastFrom(server, 1002, "file"));

        // The chat's files, then their search: a part of the name finds the file, another word nothing.
        ConversationFileAndImageActivity files = Robolectric.buildActivity(ConversationFileAndImageActivity.class,
                new Intent(app, ConversationFileAndImageActivity.class).putExtra("Conversation_id", held.getString("conversation_id"))
                        .putExtra("target_user_id", "1001").putExtra("open_type", "conversation_file")).setup().visible().get();
        // The search screen is started, not shown, so its intent is popped and built here.
        files.findViewById(R.id.mx_search_btn).performClick();
        Intent open = shadowOf(files).getNextStartedActivity();
        assertEquals(ConversationFileSearchActivity.class.getName(), open.getComponent().getClassName());
        ConversationFileSearchActivity search = Robolectric.buildActivity(ConversationFileSearchActivity.class, open)
                .setup().visible().get();
        EditText input = search.findViewById(R.id.search_input);
        // The text is set again on each attempt until the row shows. "get-20" lies inside the
        // name, "bud|get-20|27.txt", so only a substring match finds it.
        assertNotNull(waitFor(() -> {
            input.setText("get-20");
            return OneToOneChatJobTest.rowShowing(search.findViewById(R.id.conversation_file_listview), doc.getName());
        }));
        // "minutes" does not occur in the name; the empty-state view and the hidden list are
        // checked at once, with no wait.
        input.setText("minutes");
        assertEquals(View.VISIBLE, search.findViewById(R.id.nodata).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.conversation_file_listview).getVisibility());
    }
}
