package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import localserver.ChatApis;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 28: a GIF picked from the chat's "+" panel file entry goes out as a custom sticker, refused while "sticker" is unlicensed; no message is sent. */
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
    }
}
