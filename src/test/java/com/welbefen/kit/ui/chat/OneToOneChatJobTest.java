package com.welbefen.kit.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.IMFullEditActivity;

import java.util.List;

import localserver.ChatApis;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import unnamed.ChatMessageUtils;

/** A chat with user 10001 (id 1001), opened as a contact's "send message" opens it: a typed text is sent, held by the server and shown, and the messages tab lists the new conversation. */
public class OneToOneChatJobTest extends SignedIn {

    @BeforeClass
    public static void log() {
        ShadowLog.stream = System.out;
    }

    @Test
    public void textSentToAColleagueIsHeldByTheServerAndShown() throws Exception {
        // The draft ContactDetailActivity.openConversation builds when the two have no conversation yet.
        Conversation draft = new Conversation();
        draft.setMulti_user("false");
        draft.setInterlocutor_user_ids("1001");
        draft.setCreator_id(1002);
        draft.setUpdate_at(String.valueOf(System.currentTimeMillis()));
        draft.setDraft("true");
        draft.setTop_at("");
        draft.setCurrent_user_id(1002);
        draft.setConversation_id(draft.hashCode());
        Intent intent = new Intent(app, ConversationActivity.class);
        intent.putExtra("conversation_object", draft);
        intent.putExtra("conversation_back", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().visible().get();

        ((EditText) chat.findViewById(R.id.message_content_et)).setText("See you at ten");
        chat.findViewById(R.id.message_send_btn).performClick();

        JSONObject held = waitFor(() -> {
            List<JSONObject> messages = ChatApis.messages(server);
            JSONObject last = messages.get(messages.size() - 1);
            return "See you at ten".equals(last.getString("body")) ? last : null;
        });
        assertEquals(1002, held.getIntValue("sender_id"));
        JSONObject conversation = null;
        for (JSONObject c : ChatApis.conversations(server)) {
            if (c.getLongValue("id") == held.getLongValue("conversation_id")) {
                conversation = c;
            }
        }
        assertEquals("[1001,1002]", conversation.getJSONArray("user_ids").toJSONString());
        ListView messages = chat.findViewById(R.id.listview);
        assertNotNull(waitFor(() -> rowShowing(messages, "See you at ten")));
        // The input's full-screen editor: close on top, its tools and Send under the text.
        chat.findViewById(R.id.rvFullContainer).performClick();
        IMFullEditActivity editor = Robolectric.buildActivity(IMFullEditActivity.class,
                shadowOf(chat).getNextStartedActivityForResult().intent).setup().visible().get();
        backOnTop(editor.findViewById(R.id.imgRightClose), editor.findViewById(R.id.richEditText));
        assertTrue(editor.findViewById(R.id.imgSmile).isShown() && editor.findViewById(R.id.btnSend).isShown());
        // Bold on for "a", off for "b", on for "c": each is sent once, bold as it was typed.
        EditText rich = editor.findViewById(R.id.richEditText);
        for (String typed : new String[] {"a", "b", "c"}) {
            editor.findViewById(R.id.imgBold).performClick();
            rich.append(typed);
        }
        editor.findViewById(R.id.btnSend).performClick();
        assertEquals("<b>a</b>b<b>c</b>", shadowOf(editor).getResultIntent().getStringExtra("contentHtml"));
        // Back on the messages tab, the new conversation is listed under the colleague's name.
        MXChatActivity chats = Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup().visible().get();
        assertEquals("Zhang Wei: See you at ten", waitFor(() -> ConversationListJobTest.rowShowing(chats.findViewById(R.id.lv_mx_tab_chat), "See you at ten")));
        // A text sent when the last local sort id ends in 999 takes the next one, not the same again.
        ChatMessageUtils.localIdSeq = "0000000100000000000999";
        ((EditText) chat.findViewById(R.id.message_content_et)).setText("One more thing");
        chat.findViewById(R.id.message_send_btn).performClick();
        waitFor(() -> "One more thing".equals(ChatApis.messages(server).get(ChatApis.messages(server).size() - 1).getString("body")));
        assertEquals("0000000100000000001000", ChatMessageUtils.localIdSeq);
        ChatMessageUtils.localIdSeq = "";
    }

    /** The screen's back control shows a picture or a word, and its title bar sits above the content. */
    public static void backOnTop(View back, View content) throws InterruptedException {
        waitFor(() -> back.getHeight() > 0 && content.getHeight() > 0);
        assertTrue(back.isShown() && back.getWidth() > 0);
        View shown = back instanceof ViewGroup ? ((ViewGroup) back).getChildAt(0) : back;
        assertTrue(shown instanceof ImageView ? ((ImageView) shown).getDrawable() != null : shown instanceof TextView && ((TextView) shown).length() > 0);
        int[] b = new int[2];
        int[] c = new int[2];
        back.getLocationInWindow(b);
        content.getLocationInWindow(c);
        assertTrue(b[1] + back.getHeight() <= c[1]);
    }

    /** The first row of the list with a text view showing this text, or null. */
    public static View rowShowing(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (shows(row, text)) {
                return row;
            }
        }
        return null;
    }

    /** The message text view puts no-break spaces between words. */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().replace('\u00a0', ' ').contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
