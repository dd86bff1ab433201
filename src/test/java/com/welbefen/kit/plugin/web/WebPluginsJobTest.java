package com.welbefen.kit.plugin.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.MXSelectChatActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;
import com.welbefen.kit.ui.contacts.BrowseContactsJobTest;
import com.welbefen.kit.ui.contacts.MXContactsActivity;
import com.welbefen.kit.ui.chat.internal.ChatController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import localserver.ChatApis;
import localserver.CircleApis;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Job 45: a page in the web container reaches the chat, circle and file plugins through the bridge:
 * it reads a conversation and sends it a card (job 25), posts to a circle, has the user pick chats, and gets the file the
 * user picks in the file picker; it opens the contacts on departments it names and gets the colleague picked there, and
 * hands back the colleagues a page picked by their login names.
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
        assertTrue(conversation, conversation.startsWith("s{\"id\":501,") && conversation.contains("\"type\":\"single\"")
                && conversation.contains("\"id\":1003,") && !conversation.contains("\"id\":0"));
        // The page sends a card to that chat: the chat opens and sends it (card_message), and shows it.
        call("Chat", "chat", "[{\"conversationId\":501,\"message\":{\"message_type\":\"card_message\",\"body\":{\"brief\":\"[Card] Canteen\","
                + "\"content\":{\"type\":\"plain\",\"plain_body\":\"The canteen opens at 11:30 today.\"}}}}]");
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        com.alibaba.fastjson.JSONObject card = waitFor(() -> ChatApis.messages(server).stream().filter(m -> m.getIntValue("sender_id") == 1002
                && "card_message".equals(m.getString("message_type"))).findFirst().orElse(null));
        assertEquals("The canteen opens at 11:30 today.", card.getJSONObject("card_msg_info").getJSONObject("content").getString("plain_body"));
        waitFor(() -> OneToOneChatJobTest.rowShowing(chat.findViewById(R.id.listview), "The canteen opens at 11:30 today."));
        String post = call("Circle", "sendTextMessage", "[1, \"Posted from the notices page\"]");
        assertTrue(post, post.contains("Posted from the notices page"));
        assertTrue(CircleApis.of(server).postsBy(1002).contains("Posted from the notices page"));
        // The page has the user pick chats: the one-to-one and the group chat, listed under a title bar with back and search.
        send("Chat", "selectConversations", "[{\"types\":[1,2]}]");
        MXSelectChatActivity chooser = Robolectric.buildActivity(MXSelectChatActivity.class,
                shadowOf(web).getNextStartedActivityForResult().intent).setup().visible().get();
        RecyclerView chats = chooser.findViewById(R.id.mx_chat_list);
        waitFor(() -> chats.getChildCount() == 2);
        OneToOneChatJobTest.backOnTop(chooser.findViewById(R.id.title_left_button), chats);
        assertTrue(chooser.findViewById(R.id.mx_search_btn).isShown());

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
        // The page asks for a photo: the camera app gets a content address to write it to (a file address throws on start).
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        send("MXFile", "choose", "[{\"count\":1,\"types\":[\"camera\"]}]");
        Intent camera = waitFor(() -> shadowOf(web).getNextStartedActivity());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("content", camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getScheme());

        // The page asks for colleagues of two departments it names by code: the contacts open on them (specific),
        // and one opens with its sub-department and people.
        String pick = send("Contacts", "selectUsers", "[false, [\"ENG\", \"SAL\"]]");
        Intent toContacts = shadowOf(web).getNextStartedActivity();
        assertEquals(MXContactsActivity.class.getName(), toContacts.getComponent().getClassName());
        Activity contacts = Robolectric.buildActivity(MXContactsActivity.class, toContacts).setup().visible().get();
        ListView people = contacts.findViewById(R.id.mx_contact_list);
        waitFor(() -> BrowseContactsJobTest.rows(people).equals(List.of("Engineering", "Sales")));
        BrowseContactsJobTest.tap(people, "Engineering");
        waitFor(() -> BrowseContactsJobTest.rows(people).equals(List.of("Mobile", "Zhang Wei", "Wang Fang")));
        // The page makes another call while the picker is open; the colleague then picked still answers the picker's call.
        send("Contacts", "getOriginUserNames", "[]");
        BrowseContactsJobTest.tap(people, "Zhang Wei");
        contacts.findViewById(R.id.select_finish_btn).performClick();
        shadowOf(web).receiveResult(toContacts, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        assertTrue(answer(pick).contains("\"name\":\"Zhang Wei\""));

        // A page picking colleagues itself hands back their login names: the container answers with them (about_user).
        call("Contacts", "completedSelectUsers", "[[\"10001\", \"10003\"]]");
        waitFor(web::isFinishing);
        ContactsResult result = (ContactsResult) shadowOf(web).getResultIntent().getSerializableExtra("result_for_choice");
        assertEquals("1001,1003,", result.getUseridSB().toString());
    }
}
