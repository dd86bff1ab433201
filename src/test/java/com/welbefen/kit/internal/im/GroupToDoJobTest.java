package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.bean.ChatUpComing;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import java.util.List;

import localserver.ChatApis;
import localserver.GroupChatApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import unnamed.ChatCacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatUpComingDialog;
import unnamed.CreateUpComingDialog;

/**
 * Job 24, group to-dos (the unlicensed group_agent): the announcement's row offers no "set as to-do".
 * Behind the check, the sheet that entry opens sets the announcement as the group's to-do; the
 * to-do's card, read, is marked done; the chat's next open lists it from the server with the answer.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupToDoJobTest extends SignedIn {
    @Test
    public void announcementSetAsToDoIsDone() throws Exception {
        // Li Na, the group's owner, posted an announcement from her other client.
        long noticeId = ChatApis.sendAs(server, 1002, 502, "notice_message", "Hand in the slides by Friday").getLongValue("id");
        Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup();
        Conversation group = waitFor(() -> ChatDatabase.getInstance(app).getConversation(502, 1002));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("conversation_object", group)).setup().visible().get();
        View row = waitFor(() -> OneToOneChatJobTest.rowShowing(chat.findViewById(R.id.listview), "Hand in the slides by Friday"));
        View offer = row.findViewById(R.id.mx_announce_create_up_coming_layout);
        assertFalse(offer != null && offer.isShown());

        // The sheet the row's "set as to-do" opens.
        ConversationMessage notice = waitFor(() -> ChatDatabase.getInstance(app).queryMessage(String.valueOf(noticeId), "1002"));
        CreateUpComingDialog create = new CreateUpComingDialog(chat, true, true, notice);
        create.show();
        create.findViewById(R.id.tv_create_up_coming).performClick();
        JSONObject held = waitFor(() -> GroupChatApis.agencies(server).isEmpty() ? null : GroupChatApis.agencies(server).get(0));
        assertEquals(noticeId, held.getLongValue("messageId"));
        assertEquals("Hand in the slides by Friday", held.getString("content"));
        ChatUpComing toDo = waitFor(() -> {
            List<ChatUpComing> cached = ChatCacheManager.getInstance().getUpComings(502);
            return cached == null || cached.isEmpty() ? null : cached.get(0);
        });

        // Its card, as the chat's to-do bar opens it: read (the announcement opens), then marked done.
        Dialog card = new ChatUpComingDialog(chat, true, true, toDo);
        card.show();
        View complete = card.findViewById(R.id.mx_up_coming_complete_btn);
        ((View) complete.getParent()).performClick();
        waitFor(complete::isShown);
        complete.performClick();
        waitFor(() -> held.getJSONObject("replies").getIntValue("1002") == 1);
        waitFor(() -> ChatCacheManager.getInstance().getUpComings(502).get(0).getrStatus() == 1);

        // The chat's next open asks for the group's to-dos since Li Na joined: this one, done by one member.
        Thread load = new Thread(() -> ChatCacheManager.getInstance().refreshLastUpComings(chat, List.of("1002_502")));
        load.start();
        waitFor(() -> ChatCacheManager.getInstance().getUpComings(502).get(0) != toDo);
        ChatUpComing listed = ChatCacheManager.getInstance().getUpComings(502).get(0);
        assertEquals(1, listed.getAnsNumber());
        assertEquals(1, listed.getrStatus());
        load.join();
    }
}
