package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.bean.GalleryItem;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.view.photo.PhotoView;
import com.welbefen.kit.ui.widget.gallery.ConversationImageDetailActivity;
import com.welbefen.kit.ui.chat.MXChatActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.List;

import javax.imageio.ImageIO;

import localserver.ChatApis;
import localserver.FileApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** An album photo sent from the chat's "+" panel: the gallery's pick is uploaded, sent, and shown to the colleague, who opens it. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatImageJobTest extends SignedIn {
    @Test
    public void albumPhotoIsUploadedAndSentAsAnImageMessage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        wifiConnected();
        ConversationActivity chat = openChatWith1001(this);
        tapPanelEntry(chat, chat.getString(R.string.mx_app_panel_item_picture));
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());

        // What the gallery hands back for a photo picked with "original" on: a photo larger than
        // one upload chunk, sent as it is.
        File photo = photo(1200, 900);
        Intent picked = new Intent().putExtra("all_path", new String[] {photo.getPath()}).putExtra("IS_ORIGN_IMAGE_ENABLE", true);
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, picked);

        JSONObject held = waitFor(() -> lastFrom(server, 1002, "image"));
        assertTrue(held.getBooleanValue("original_image"));
        assertTrue(photo.length() > 200 * 1024);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), FileApis.bytes(server, held.getLongValue("file_id")));
        assertEquals("image/jpeg", held.getString("content_type"));

        // The colleague signs in on this device and opens the chat from the messages tab: the picture
        // shows on the screen at a bounded size, and a tap on it opens it full size.
        AtomicBoolean out = new AtomicBoolean();
        MXKit.getInstance().logout(app, () -> out.set(true));
        waitFor(out::get);
        assertEquals("signed in", logIn(app, "10001", "Passw0rd!1001"));
        ConversationActivity other = openFromChats("Li Na");
        ListView rows = other.findViewById(R.id.listview);
        View picture = waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                ImageView shown = rows.getChildAt(i).findViewById(R.id.image_content);
                if (shown != null && shown.isShown() && shown.getDrawable() != null && shown.getHeight() > 0) {
                    return rows.getChildAt(i).findViewById(R.id.image_click_area);
                }
            }
            return null;
        });
        float dp = other.getResources().getDisplayMetrics().density;
        assertTrue(picture.getWidth() > 40 * dp && picture.getWidth() <= 160 * dp && picture.getHeight() <= 200 * dp);
        picture.performClick();
        Intent detail = waitFor(() -> shadowOf(other).getNextStartedActivity());
        assertEquals(ConversationImageDetailActivity.class.getName(), detail.getComponent().getClassName());
        ConversationMessage shown = (ConversationMessage) detail.getSerializableExtra(ConversationImageDetailActivity.TARGET_CONVERSATION_MESSAGE);
        assertEquals(held.getIntValue("id"), shown.getMessage_id());
        assertEquals(held.getString("download_url"), shown.getDownload_url());
        // The full-size view: its page's picture is the photo the server holds.
        Activity full = Robolectric.buildActivity(ConversationImageDetailActivity.class, detail).setup().visible().get();
        ViewGroup pager = full.findViewById(R.id.view_pager);
        PhotoView image = waitFor(() -> pager.getChildCount() > 0 && ((ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0)).getDrawable() != null
                ? (PhotoView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0) : null);
        assertTrue(image.isShown());
        assertEquals(1200 / (double) 900, image.getDrawable().getIntrinsicWidth() / (double) image.getDrawable().getIntrinsicHeight(), 0.01);
    }

    /** A recent photo over the server's 100 MB upload limit, sent as the original: the toast says so and nothing is sent. */
    @Test
    public void recentPhotoOverTheUploadLimitIsNotSent() throws Exception {
        ConversationActivity chat = openChatWith1001(this);
        File photo = photo(120, 90);
        try (RandomAccessFile padded = new RandomAccessFile(photo, "rw")) {
            padded.setLength(101L * 1024 * 1024);
        }
        GalleryItem item = new GalleryItem();
        item.setSdcardPath(photo.getPath());
        // As the recent photo's pop-up opens its preview; the preview's send hands the photo back.
        Intent preview = new Intent(chat, ConversationRecentImagePreviewActivity.class).putExtra("recent_image", item);
        chat.startActivityForResult(preview, 18);
        ListView rows = chat.findViewById(R.id.listview);
        int shown = rows.getAdapter().getCount();
        shadowOf(chat).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra("recent_image", item).putExtra("isorigin", true));
        waitFor(() -> true);
        assertTrue(ShadowToast.showedToast(chat.getString(R.string.mx_attachement_oversize, 100)));
        assertEquals(shown, rows.getAdapter().getCount());
    }

    /** The chat with user 1001 as a contact's "send message" opens it, shown. */
    static ConversationActivity openChatWith1001(SignedIn test) {
        return openChat(1002, 1001);
    }

    /** The chat of user me with user other as a contact's "send message" opens it, shown. */
    static ConversationActivity openChat(int me, int other) {
        Conversation draft = new Conversation();
        draft.setMulti_user("false");
        draft.setInterlocutor_user_ids(String.valueOf(other));
        draft.setCreator_id(me);
        draft.setUpdate_at(String.valueOf(System.currentTimeMillis()));
        draft.setDraft("true");
        draft.setTop_at("");
        draft.setCurrent_user_id(me);
        draft.setConversation_id(draft.hashCode());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class);
        intent.putExtra("conversation_object", draft);
        intent.putExtra("conversation_back", true);
        return Robolectric.buildActivity(ConversationActivity.class, intent).setup().visible().get();
    }

    /** The chat with this colleague as a tap on its row of the messages tab opens it, shown. */
    static ConversationActivity openFromChats(String name) throws InterruptedException {
        MXChatActivity chats = Robolectric.buildActivity(MXChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MXChatActivity.class)).setup().visible().get();
        ListView list = chats.findViewById(R.id.lv_mx_tab_chat);
        int row = waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                TextView shown = list.getAdapter().getView(i, null, list).findViewById(R.id.conversation_name);
                if (shown != null && name.equals(shown.getText().toString())) {
                    return i;
                }
            }
            return null;
        });
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        Intent open = shadowOf(chats).getNextStartedActivity();
        return Robolectric.buildActivity(ConversationActivity.class, open).setup().visible().get();
    }

    /** The device on Wi-Fi, so files go out without the "no Wi-Fi" question. */
    public static void wifiConnected() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens the "+" panel, unless it is open, and taps the entry with this name. */
    public static void tapPanelEntry(ConversationActivity chat, String name) throws InterruptedException {
        if (!chat.findViewById(R.id.app_panel).isShown()) {
            chat.findViewById(R.id.message_attach_btn).performClick();
        }
        View entry = waitFor(() -> panelEntry(chat.findViewById(R.id.app_panel_flipper), name));
        entry.performClick();
        waitFor(() -> true);
    }

    /** The panel's entry showing this name, or null. */
    static View panelEntry(ViewGroup pager, String name) {
        for (int p = 0; p < pager.getChildCount(); p++) {
            if (pager.getChildAt(p) instanceof GridView) {
                GridView grid = (GridView) pager.getChildAt(p);
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    View entry = grid.getAdapter().getView(i, null, grid);
                    if (name.equals(((TextView) entry.findViewById(R.id.brand_service_nickname)).getText().toString())) {
                        return entry;
                    }
                }
            }
        }
        return null;
    }

    /** A JPEG photo as the camera or album would hold it. */
    static File photo(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random grain = new Random(width);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | grain.nextInt(256));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Pictures"), "IMG_" + System.nanoTime() + ".jpg");
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** The last message of this type that this user sent, once it carries its file, or null. */
    static JSONObject lastFrom(localserver.LocalServer server, int sender, String type) {
        List<JSONObject> messages = ChatApis.messages(server);
        JSONObject last = messages.get(messages.size() - 1);
        return last.getIntValue("sender_id") == sender && type.equals(last.getString("message_type"))
                && last.getLongValue("file_id") > 0 ? last : null;
    }
}
