/*
 * Walks the signed-in user's profile and scan flows through real activities under Robolectric, one
 * step after another. Robolectric only records each started intent, so each step reads that intent
 * from a shadow and builds the next activity from it by hand. The profile activity `me` and its
 * `rows` container are reused by the QR code and avatar steps. The QR bitmap on screen is decoded
 * with ZXing, and the avatar upload is compared with the local server's stored bytes. Scan results
 * are fed straight into the main tab activity's result handler. `row` finds a profile row by the
 * exact text of its label.
 */
package com.welbefen.kit.internal.qr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.huawei.hms.ml.scan.HmsScan;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.SystemMeActivity;
import com.welbefen.kit.internal.contact.ContactDetailActivity;
import com.welbefen.kit.internal.contact.ContactDetailMeActivity;
import com.welbefen.kit.internal.contact.ContactDetailMeQRActivity;
import com.welbefen.kit.internal.contact.LargeAvatarActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.contacts.BrowseContactsJobTest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import localserver.FileApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** My profile, from the settings row and from the kit's call; my avatar changed from its row; my QR code, from its row, as the server draws it; then scans: a colleague's code opens the colleague, a web address opens the page. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QrCodeJobTest extends SignedIn {

    @Test
    public void myCodeAndScannedCodes() throws Exception {
        // The "me" settings screen's own row opens my profile.
        Activity settings = Robolectric.buildActivity(SystemMeActivity.class).setup().get();
        settings.findViewById(R.id.my_detail_layout).performClick();
        // The started intent is taken from the settings activity's shadow, because the click only
        // records it.
        Activity me = Robolectric.buildActivity(ContactDetailMeActivity.class, shadowOf(settings).getNextStartedActivity()).setup().visible().get();
        BrowseContactsJobTest.onTop(me.findViewById(R.id.title_left_button));
        // A client's own call (the kit's viewCurrentUser) opens the same profile of the signed-in user.
        MXAPI.getInstance(app).viewCurrentUser();
        // `viewCurrentUser` starts the screen from the application context, so the intent is on
        // the app's shadow, not on an activity's.
        Intent mine = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactDetailMeActivity.class.getName(), mine.getComponent().getClassName());
        // The default 0 makes a missing extra fail the check instead of passing by chance; 1002 is
        // the signed-in user's id, and the QR text below must carry it too.
        assertEquals(1002, mine.getIntExtra("person_id", 0));
        ViewGroup rows = me.findViewById(R.id.detail_content_container);
        // Rows may be filled in later, so `waitFor` keeps calling `row` while it returns null;
        // `item_container` is the part of the row that takes the click.
        View qr = waitFor(() -> row(rows, "My QR code")).findViewById(R.id.item_container);
        // Runs the work posted to the main looper, so the row is settled before it is checked and
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        BrowseContactsJobTest.tappable(qr);
        qr.performClick();
        Intent open = shadowOf(me).getNextStartedActivity();
        assertEquals(ContactDetailMeQRActivity.class.getName(), open.getComponent().getClassName());
        Activity code = Robolectric.buildActivity(ContactDetailMeQRActivity.class, open).setup().get();
        ImageView image = code.findViewById(R.id.user_qr_image);
        // The image may arrive late: the lambda returns null, so `waitFor` keeps waiting, until
        // the drawable is a `BitmapDrawable`.
        Bitmap shown = waitFor(() -> image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null);
        // What a colleague's camera reads off this screen.
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        // Copies the ARGB pixels row by row with a stride equal to the width, which is the layout
        // `RGBLuminanceSource` expects.
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        // `decode` throws when it finds no code, which fails the test; `HybridBinarizer` turns the
        // luminance into black and white before reading.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels)))).getText();
        assertEquals("native://showUser?1002", read);

        // My avatar, from its row: shown full size with Modify; an album picture, cropped square, becomes it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        waitFor(() -> row(rows, "Avatar")).findViewById(R.id.item_container).performClick();
        // The avatar row starts its screen for a result, so the intent comes from
        // `getNextStartedActivityForResult`.
        LargeAvatarActivity large = Robolectric.buildActivity(LargeAvatarActivity.class, shadowOf(me).getNextStartedActivityForResult().intent).setup().visible().get();
        TextView modify = large.findViewById(R.id.title_right_button);
        assertEquals(View.VISIBLE, modify.getVisibility());
        assertEquals(app.getString(R.string.mx_modify), modify.getText().toString());
        modify.performClick();
        // The gallery request is kept so that `receiveResult` can answer that exact request.
        ShadowActivity.IntentForResult gallery = shadowOf(large).getNextStartedActivityForResult();
        File picture = new File(app.getExternalFilesDir("Pictures"), "me.png");
        picture.getParentFile().mkdirs();
        // A 120x90 picture is not square, so a crop request follows.
        ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(large).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("single_path", picture.getPath()));
        ShadowActivity.IntentForResult crop = shadowOf(large).getNextStartedActivityForResult();
        // The crop request's `EXTRA_OUTPUT` names the file the cropped image is read from; the
        // test writes a 90x90 image there, as a crop app would.
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(90, 90, BufferedImage.TYPE_INT_RGB), "png", cropped);
        shadowOf(large).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // Waits until the avatar screen finishes with `RESULT_OK` and returns `avatar_url`.
        String avatar = waitFor(() -> shadowOf(large).getResultCode() == Activity.RESULT_OK ? shadowOf(large).getResultIntent().getStringExtra("avatar_url") : null);
        // `avatar` is split on '/', and its piece at index 4 is parsed as the id of the file the
        // local server stored; those bytes must equal the cropped file exactly.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), FileApis.bytes(server, Long.parseLong(avatar.split("/")[4])));
        // The signed-in user's avatar URL is the server's base URL followed by the returned path.
        assertEquals(server.url() + avatar, MXAPI.getInstance(app).currentUser().getAvatarUrl());

        // The scan entry of the main screen; the camera's result comes back as its scan request's (1).
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // `create()` alone is enough here, because only the result handler is called.
        Activity tab = Robolectric.buildActivity(ClientTabActivity.class).create().get();
        MXKit.getInstance().startScan(tab);
        // `callOnActivityResult` calls the tab's `onActivityResult` directly, with an `HmsScan`
        // that carries the text, so no camera runs.
        shadowOf(tab).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", new HmsScan("native://showUser?1001")));
        // Routing may happen later, so `getNextStartedActivity` is polled until it returns an
        // intent.
        Intent colleague = waitFor(() -> shadowOf(tab).getNextStartedActivity());
        assertEquals(ContactDetailActivity.class.getName(), colleague.getComponent().getClassName());
        assertEquals(1001, colleague.getIntExtra("person_id", 0));

        // Same request code: a web address routes to `MXWebActivity`, with the address in the
        // launch-URL extra.
        shadowOf(tab).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", new HmsScan("https://intranet.example.org/notice?id=7")));
        Intent page = waitFor(() -> shadowOf(tab).getNextStartedActivity());
        assertEquals(MXWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://intranet.example.org/notice?id=7", page.getStringExtra("MXKIT_WEB_LAUNCH_URL"));
    }

    /** The profile row with this name, or null. */
    public static View row(ViewGroup rows, String name) {
        // Children are checked in order, and the first exact match is returned.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(R.id.item_name);
            // `contentEquals` compares against the label's `CharSequence` directly; children with
            // no `item_name` view are skipped.
            if (label != null && name.contentEquals(label.getText())) {
                return rows.getChildAt(i);
            }
        }
        // Null keeps a calling `waitFor` polling.
        return null;
    }
}
