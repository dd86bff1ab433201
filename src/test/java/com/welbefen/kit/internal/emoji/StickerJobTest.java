package com.welbefen.kit.internal.emoji;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.chat.MXChatActivity;

import localserver.ChatApis;
import localserver.StickerApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ChatDatabase;

/**
 * Job 28: a colleague's sticker opens its detail, which offers its pack at the store's price;
 * buying it with no points is refused, and the pack is not added.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StickerJobTest extends SignedIn {
    @Test
    public void receivedStickerOffersItsPackWhichIsRefusedUnpaid() throws Exception {
        ChatApis.sendAs(server, 1003, 501, "emoji_message", "{\"uuid\":\"cat-coffee\",\"packUuid\":\"pack-cats\",\"description\":{\"en\":\"Coffee?\",\"cn\":\"Coffee?\"},"
                + "\"path\":\"/stickers/pack-cats/coffee.gif\",\"thumbnail\":\"/stickers/pack-cats/coffee.png\",\"pack\":{\"uuid\":\"pack-cats\",\"name\":\"Office cats\",\"type\":0,\"count\":2}}");
        Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup();
        Conversation withLi = waitFor(() -> ChatDatabase.getInstance(app).getConversation(501, 1002));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("conversation_object", withLi)).setup().visible().get();
        ListView messages = chat.findViewById(R.id.listview);
        waitFor(() -> {
            ListAdapter adapter = messages.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof ConversationMessage && "emoji_message".equals(((ConversationMessage) adapter.getItem(i)).getMessage_type())) {
                    return adapter.getView(i, null, messages).findViewById(R.id.image_click_area).performClick();
                }
            }
            return null;
        });
        Intent detail = waitFor(() -> shadowOf(chat).getNextStartedActivity());
        MXEmojiDetailActivity sticker = Robolectric.buildActivity(MXEmojiDetailActivity.class, detail).setup().visible().get();
        Button buy = sticker.findViewById(R.id.btn_add_group);
        waitFor(() -> buy.getText().toString().equals(app.getString(R.string.mx_emoji_group_buy_text, 20)));
        buy.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> "Not enough points to buy this pack".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(StickerApis.holds(server, 1002, "pack-cats"));
        assertFalse(ChatDatabase.getInstance(app).hasEmojiGroup("pack-cats"));
    }
}
