/*
 * Checks the sticker flow of a signed-in user, 1002, against the local server. It first polls the
 * local database for the stickers and custom group that arrive at login, then has the server
 * deliver two sticker messages from 1003 in conversation 501. It opens the chat list and then the
 * conversation, and reaches each sticker's detail screen through `open`, which taps the message
 * row and rebuilds the screen the tap started. The purchase half must run before the
 * custom-sticker half, with the main looper idled two seconds between them. Each outcome is
 * checked on both the server and the local database.
 */
package com.welbefen.kit.internal.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.chat.MXChatActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import localserver.ChatApis;
import localserver.StickerApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AccountManager;
import unnamed.ChatDatabase;
import unnamed.EmojiUtils;

/**
 * Job 28: the user's sticker packs come at login (his list, each pack's stickers); a colleague's
 * sticker opens its detail, which offers its pack at the store's price; buying it with no points is
 * refused, and the pack is not added; a colleague's custom sticker is added to the user's own from
 * its detail's "more".
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StickerJobTest extends SignedIn {
    @Test
    public void receivedStickerOffersItsPackWhichIsRefusedUnpaid() throws Exception {
        int account = AccountManager.getAccountId();
        // The lambda hands back the stored list only once both stickers of pack-office are in, and
        // null before that, so a half-synced pack is never read.
        List<Emoji> office = waitFor(() -> {
            List<Emoji> stored = ChatDatabase.getInstance(app).queryEmojisByGroup("pack-office", account);
            return stored.size() == 2 ? stored : null;
        });
        // The test relies on the database returning the pack's stickers in a fixed order, with
        // office-meeting first.
        assertEquals("office-meeting", office.get(0).getUuid());
        assertEquals("custom-1002", waitFor(() -> AccountManager.getCustomEmojiGroup(app)).getUuid());

        // The body names the sticker's uuid and its pack's uuid, and embeds a pack object; the
        // detail screen later offers that pack for sale.
        ChatApis.sendAs(server, 1003, 501, "emoji_message", "{\"uuid\":\"cat-coffee\",\"packUuid\":\"pack-cats\",\"description\":{\"en\":\"Coffee?\",\"cn\":\"Coffee?\"},"
                + "\"path\":\"/stickers/pack-cats/coffee.gif\",\"thumbnail\":\"/stickers/pack-cats/coffee.png\",\"pack\":{\"uuid\":\"pack-cats\",\"name\":\"Office cats\",\"type\":0,\"count\":2}}");
        // A blank 64x64 RGB picture is encoded to PNG in memory, which gives the custom-sticker
        // upload real image bytes.
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", picture);
        // The JSON the server returns for the new custom sticker is sent unchanged as the message
        // body, and its "uuid" later finds that message in the chat.
        JSONObject wave = StickerApis.custom(server, 1003, "wave.png", picture.toByteArray());
        ChatApis.sendAs(server, 1003, 501, "emoji_message", wave.toJSONString());
        // The chat list is set up before the conversation is looked up; the lookup waits until
        // conversation 501 is stored for user 1002.
        Robolectric.buildActivity(MXChatActivity.class, new Intent(app, MXChatActivity.class)).setup();
        Conversation withLi = waitFor(() -> ChatDatabase.getInstance(app).getConversation(501, 1002));
        // visible() lays the conversation out, so its rows can be inflated and tapped.
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("conversation_object", withLi)).setup().visible().get();

        MXEmojiDetailActivity sticker = open(chat, "cat-coffee");
        Button buy = sticker.findViewById(R.id.btn_add_group);
        // The label is the buy string formatted with 20, the price the store serves for pack-cats;
        // the test waits because the price fills in after the screen opens.
        waitFor(() -> buy.getText().toString().equals(app.getString(R.string.mx_emoji_group_buy_text, 20)));
        buy.performClick();
        // The purchase asks for confirmation first, so the dialog's OK is what sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> "Not enough points to buy this pack".equals(ShadowToast.getTextOfLatestToast()));
        // The pack is checked as absent both on the server and in the local database, so a refusal
        // that still added the pack locally fails the test.
        assertFalse(StickerApis.holds(server, 1002, "pack-cats"));
        assertFalse(ChatDatabase.getInstance(app).hasEmojiGroup("pack-cats"));

        // The chat starts no second screen within a second of the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MXEmojiDetailActivity custom = open(chat, wave.getString("uuid"));
        // INVISIBLE, not GONE: the detail of a custom sticker keeps the pack area's space but
        // shows no pack to buy.
        assertEquals(View.INVISIBLE, custom.findViewById(R.id.ll_group_contain).getVisibility());
        custom.findViewById(R.id.title_right_more).performClick();
        // The lambda yields a dialog only if the latest one is showing, so the purchase dialog,
        // already dismissed, is never taken for the "more" menu.
        Dialog more = waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        text(more.getWindow().getDecorView(), app.getString(R.string.mx_conv_ask_add_sticker)).performClick();
        // The sticker must reach both 1002's custom list on the server and the local custom list;
        // either one alone is not enough.
        waitFor(() -> StickerApis.customs(server, 1002).contains(wave.getString("uuid")));
        waitFor(() -> AccountManager.getInstance().getLocalCustomEmojis(app).stream().anyMatch(e -> wave.getString("uuid").equals(e.getUuid())));
    }

    /** The detail of the sticker of the chat's message that sends it, opened by a tap. */
    private static MXEmojiDetailActivity open(ConversationActivity chat, String uuid) throws Exception {
        ListView messages = chat.findViewById(R.id.listview);
        // The adapter is scanned again on each attempt because rows arrive asynchronously. Items
        // that are not ConversationMessage are skipped, and the first row whose sticker uuid
        // matches gets the click.
        waitFor(() -> {
            ListAdapter adapter = messages.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof ConversationMessage && uuid.equals(EmojiUtils.getEmojiUuid((ConversationMessage) adapter.getItem(i)))) {
                    // getView(i, null, messages) inflates a fresh row bound to item i. The lambda
                    // returns the Boolean from performClick, and null while no row matches.
                    return adapter.getView(i, null, messages).findViewById(R.id.image_click_area).performClick();
                }
            }
            return null;
        });
        // Robolectric only records started activities, so the intent is waited for and taken from
        // the shadow, then built into a real detail screen.
        Intent detail = waitFor(() -> shadowOf(chat).getNextStartedActivity());
        return Robolectric.buildActivity(MXEmojiDetailActivity.class, detail).setup().visible().get();
    }

    /**
     * A depth-first search that returns the first view, in child order, whose text matches, or
     * null. contentEquals compares against the CharSequence, so styled text matches as well.
     */
    private static View text(View in, String words) {
        if (in instanceof TextView && words.contentEquals(((TextView) in).getText())) {
            return in;
        }
        for (int i = 0; in instanceof ViewGroup && i < ((ViewGroup) in).getChildCount(); i++) {
            View found = text(((ViewGroup) in).getChildAt(i), words);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
