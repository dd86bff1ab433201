package com.welbefen.kit.internal.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.im.ChatImageJobTest;
import com.welbefen.kit.ui.circle.MXCircleActivity;
import com.welbefen.kit.ui.circle.PersonalCircleUI;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import localserver.CircleApis;
import localserver.FileApis;
import com.welbefen.client.mine.MineJobTest;
import com.welbefen.kit.internal.common.DownloadedFileActivity;
import com.welbefen.kit.internal.common.SystemMeActivity;
import com.welbefen.kit.ui.chat.OneToOneChatJobTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 39: a text, then a text with two album pictures, posted from one's own circle (the circle header's avatar, then its
 * publish button) are held by the server and shown at the top of its feed; the pictures are listed among the user's
 * files.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewTextMessageJobTest extends SignedIn {

    @Test
    public void postedTextAndPicturesAreHeldByTheServerAndShownInTheFeed() throws Exception {
        MXCircleActivity circle = Robolectric.buildActivity(MXCircleActivity.class, new Intent(app, MXCircleActivity.class))
                .setup().visible().get();
        ListView feed = circle.findViewById(R.id.swipe_target);
        waitFor(() -> feed.getAdapter().getCount() > 1);

        // The header's avatar opens the user's own circle, whose header holds the publish button.
        circle.findViewById(R.id.circle_header_avatar).performClick();
        Intent own = shadowOf(circle).getNextStartedActivity();
        assertEquals(PersonalCircleUI.class.getName(), own.getComponent().getClassName());
        PersonalCircleUI personal = Robolectric.buildActivity(PersonalCircleUI.class, own).setup().visible().get();
        ListView list = personal.findViewById(R.id.swipe_target);
        // The user has posted nothing yet: the first load ends with the header's empty view.
        waitFor(() -> personal.findViewById(R.id.circle_header_empty).isShown());
        View publish = personal.findViewById(R.id.circle_header_publish);
        assertTrue(publish.isShown());
        publish.performClick();

        Intent compose = shadowOf(personal).getNextStartedActivityForResult().intent;
        assertEquals(NewMessageTextActivity.class.getName(), compose.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(NewMessageTextActivity.class, compose).setup().visible().get();
        ((EditText) screen.findViewById(R.id.text)).setText("Team lunch on Friday at noon");
        send(screen);

        CircleApis circleServer = CircleApis.of(server);
        assertEquals("Team lunch on Friday at noon", waitFor(() -> circleServer.postsBy(1002).isEmpty() ? null : circleServer.postsBy(1002).get(0)));
        waitFor(screen::isFinishing);
        shadowOf(personal).receiveResult(compose, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("Team lunch on Friday at noon", waitFor(() -> firstPostText(list)));

        // Then a text with two album pictures: the attachments' add entry, the album in the chooser it opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ChatImageJobTest.wifiConnected();
        publish.performClick();
        compose = shadowOf(personal).getNextStartedActivity();
        Activity second = Robolectric.buildActivity(NewMessageTextActivity.class, compose).setup().visible().get();
        pickPictures(second, "Photos from the team day", new Intent().putExtra("all_path", new String[] {photo(800, 600), photo(600, 800)}));
        // The composer shows a tile for each picture, with its delete mark, before the add tile.
        ViewGroup tiles = second.findViewById(R.id.attachement_file);
        for (int i = 0; i < 2; i++) {
            View tile = tiles.getChildAt(i);
            assertTrue(waitFor(() -> tile.findViewById(R.id.attach_icon).getGlobalVisibleRect(new Rect())));
            assertTrue(tile.findViewById(R.id.del_btn).getGlobalVisibleRect(new Rect()));
        }
        send(second);

        // Both pictures are uploaded and kept with the post; its row shows its text and the two pictures.
        List<JSONObject> files = waitFor(() -> circleServer.filesOfNewestPostBy(1002).size() == 2 ? circleServer.filesOfNewestPostBy(1002) : null);
        assertEquals(Arrays.asList("image", "image"), Arrays.asList(files.get(0).getString("catalog"), files.get(1).getString("catalog")));
        waitFor(second::isFinishing);
        shadowOf(personal).receiveResult(compose, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        waitFor(() -> "Photos from the team day".equals(firstPostText(list)));
        GridView pictures = list.getChildAt(1).findViewById(R.id.attachement_file);
        assertTrue(pictures.isShown());
        assertEquals(2, pictures.getAdapter().getCount());

        // My files (Me, profile, circle files): twenty later uploads fill the first page; the list's end loads page 2
        // through uploaded_by_me, as the first, where the post's two pictures show, each with the circle it went to.
        for (int i = 0; i < 20; i++) {
            FileApis.store(server, 1002, "notes-" + i + ".txt", ("notes " + i).getBytes());
        }
        SystemMeActivity profile = MineJobTest.open(app, com.welbefen.client.R.string.mine_profile, SystemMeActivity.class);
        profile.findViewById(R.id.my_circle_file).performClick();
        Intent mine = shadowOf(profile).getNextStartedActivity();
        assertEquals(1, mine.getIntExtra(DownloadedFileActivity.EXTRA_REQUEST_TYPE, 0));
        DownloadedFileActivity myFiles = Robolectric.buildActivity(DownloadedFileActivity.class, mine).setup().visible().get();
        ListView rows = myFiles.findViewById(R.id.xlist);
        waitFor(() -> OneToOneChatJobTest.rowShowing(rows, "notes-0.txt") != null);
        assertNull(OneToOneChatJobTest.rowShowing(rows, "Posted to the circle"));
        // Scrolled to its end: the list lays out its last row.
        rows.setSelection(rows.getAdapter().getCount() - 1);
        rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
        rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
        for (JSONObject file : files) {
            View row = waitFor(() -> OneToOneChatJobTest.rowShowing(rows, file.getString("name")));
            assertEquals("Posted to the circle All members", ((TextView) row.findViewById(R.id.file_creator)).getText().toString());
        }

        // A search for some, cleared, brings back the list, which a pull down from its top refreshes: a file uploaded
        // meanwhile shows.
        EditText search = myFiles.findViewById(R.id.searchName);
        search.setText("notes-1");
        waitFor(() -> OneToOneChatJobTest.rowShowing(rows, "notes-2.txt") == null);
        search.setText("");
        waitFor(() -> OneToOneChatJobTest.rowShowing(rows, "notes-2.txt") != null);
        FileApis.store(server, 1002, "agenda.txt", "agenda".getBytes());
        rows.setSelection(0);
        rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
        rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
        long now = SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 610}, {MotionEvent.ACTION_UP, 610}}) {
            rows.onTouchEvent(MotionEvent.obtain(now, now, step[0], rows.getWidth() / 2f, step[1], 0));
        }
        waitFor(() -> OneToOneChatJobTest.rowShowing(rows, "agenda.txt"));

        // A picture picked as the original goes with its post as the original image.
        publish.performClick();
        compose = shadowOf(personal).getNextStartedActivity();
        Activity third = Robolectric.buildActivity(NewMessageTextActivity.class, compose).setup().visible().get();
        pickPictures(third, "The original photo", new Intent().putExtra("all_path", new String[] {photo(800, 600)}).putExtra("IS_ORIGN_IMAGE_ENABLE", true));
        View tile = ((ViewGroup) third.findViewById(R.id.attachement_file)).getChildAt(0);
        assertTrue(waitFor(() -> tile.findViewById(R.id.attach_icon).getGlobalVisibleRect(new Rect())));
        send(third);
        JSONObject original = waitFor(() -> "The original photo".equals(circleServer.postsBy(1002).get(0)) ? circleServer.filesOfNewestPostBy(1002).get(0) : null);
        assertTrue(original.getBooleanValue("original_image"));
    }

    /** Types the post's text and picks pictures from the album that the attachments' add entry offers. */
    private static void pickPictures(Activity screen, String text, Intent picked) {
        ((EditText) screen.findViewById(R.id.text)).setText(text);
        ((ViewGroup) screen.findViewById(R.id.attachement_file)).findViewWithTag("add_icon").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery_photo).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, picked);
    }

    /** Sends the post: the user's first circle is the main one, all the staff, and the app asks before posting there. */
    public static void send(Activity screen) {
        screen.findViewById(R.id.title_right_button).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.mx_dialog_all_group_send_alert), ((TextView) warning.findViewById(R.id.main_message)).getText().toString());
        warning.findViewById(R.id.dialog_ok).performClick();
    }

    /** A JPEG photo of this size in the album, its path. */
    public static String photo(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Pictures"), "IMG_" + System.nanoTime() + ".jpg");
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
        return file.getPath();
    }

    private static String firstPostText(ListView list) {
        // The phone's screen, 360x640 dp at xhdpi.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.short_content);
            if (text != null && text.isShown()) {
                return text.getText().toString();
            }
        }
        return null;
    }
}
