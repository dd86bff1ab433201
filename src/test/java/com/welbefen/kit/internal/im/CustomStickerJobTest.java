package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.WrappedEmoji;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import localserver.ChatApis;
import localserver.FileApis;
import localserver.StickerApis;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import unnamed.ChatDatabase;
import unnamed.EmojiService;

/**
 * Job 28: a GIF picked from the chat's "+" panel file entry goes out as a custom sticker, refused
 * while "sticker" is unlicensed; no message is sent. Behind the check, the uploaded GIF is made the
 * user's sticker, as the licensed send does before it sends the message.
 */
public class CustomStickerJobTest extends SignedIn {
    @Test
    public void customStickerIsRefusedUnlicensed() throws Exception {
        ChatImageJobTest.wifiConnected();
        ConversationActivity chat = ChatImageJobTest.openChatWith1001(this);
        ChatImageJobTest.tapPanelEntry(chat, chat.getString(R.string.mx_app_panel_item_file));
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        File gif = new File(app.getExternalFilesDir("Pictures"), "sticker.gif");
        gif.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "gif", gif);
        FilePickerParcelObject pick = new FilePickerParcelObject(Collections.singletonList(gif.getPath()),
                Collections.singletonList(gif.getName()), Collections.singletonList("image/gif"),
                Collections.singletonList(""), new boolean[] {true}, new boolean[] {false}, 1, null, 0);
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(FilePickerParcelObject.class.getCanonicalName(), pick));

        waitFor(() -> chat.getString(R.string.mx_license_content).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ChatApis.messages(server).stream().noneMatch(m -> m.getIntValue("sender_id") == 1002));

        // Behind the check, as a licensed chat goes on: the uploaded GIF is made a sticker of the
        // user's (not kept in his own pack, only sent), whose picture is the upload.
        ConversationMessage refused = waitFor(() -> ChatDatabase.getInstance(app).queryMessagesByType(1002, "emoji_message").stream()
                .filter(m -> m.getFile_id() > 0).findFirst().orElse(null));
        AtomicReference<Object> made = new AtomicReference<>();
        new EmojiService().uploadEmoji("" + refused.getFile_id(), false, new WBViewCallBack(chat) {
            @Override
            public void success(Object sticker) {
                made.set(sticker);
            }
        });
        WrappedEmoji sticker = (WrappedEmoji) waitFor(made::get);
        assertEquals("custom-1002", sticker.mGroup.getUuid());
        assertEquals(FileApis.record(server, refused.getFile_id()).getString("download_url"), sticker.mEmoji.getPath());
        assertArrayEquals(Files.readAllBytes(gif.toPath()), FileApis.bytes(server, refused.getFile_id()));
        assertTrue(StickerApis.customs(server, 1002).isEmpty());
    }
}
