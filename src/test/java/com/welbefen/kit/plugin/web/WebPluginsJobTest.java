package com.welbefen.kit.plugin.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.ui.chat.internal.ChatController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import localserver.CircleApis;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 45: a page in the web container reaches the chat, circle and file plugins through the bridge:
 * it reads a conversation, posts to a circle, and gets the file the user picks in the file picker.
 */
public class WebPluginsJobTest extends PageBridge {
    @Test
    public void aPageReachesTheChatCircleAndFilePlugins() throws Exception {
        MXKit.getInstance().refreshConversations(app, null, false);
        int identity = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        waitFor(() -> ChatController.getInstance().getConversationByID(app, 501, identity));
        MXWebActivity web = open();
        openBridge();

        String conversation = call("Chat", "getConversationByID", "[501]");
        assertTrue(conversation, conversation.startsWith("s{\"id\":501,") && conversation.contains("\"type\":\"single\""));
        String post = call("Circle", "sendTextMessage", "[1, \"Posted from the notices page\"]");
        assertTrue(post, post.contains("Posted from the notices page"));
        assertTrue(CircleApis.of(server).postsBy(1002).contains("Posted from the notices page"));

        // The page asks for a file: the plugin offers the file picker, and the picked file comes back to the page.
        String chosen = send("MXFile", "choose", "[{\"count\":1,\"types\":[\"file\"]}]");
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        options.performItemClick(options.getChildCount() > 0 ? options.getChildAt(0) : null, 0, 0);
        Intent picker = shadowOf(web).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        File report = new File(app.getFilesDir(), "report.pdf");
        Files.write(report.toPath(), new byte[1234]);
        FilePickerParcelObject picked = new FilePickerParcelObject(List.of(report.getPath()), List.of("report.pdf"),
                List.of("pdf"), List.of(), new boolean[] {false}, new boolean[] {false}, 1, null, 0);
        shadowOf(web).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(FilePickerParcelObject.class.getCanonicalName(), picked));
        JSONObject file = new JSONObject(answer(chosen).substring(1)).getJSONArray("localRes").getJSONObject(0);
        assertEquals("report.pdf", file.getString("name"));
        assertEquals("1234", file.getString("size"));
    }
}
