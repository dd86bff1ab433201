package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.im.ChatImageJobTest;
import com.welbefen.kit.internal.screenlock.GesturePasswordActivity;
import com.welbefen.kit.internal.screenlock.GesturePasswordJobTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.FileApis;
import localserver.StrongboxApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Job 55: the strongbox, as MXAPI opens it: without a screen lock the user is asked to set one;
 * with one, the box opens once the gesture is drawn and lists the user's entries; a new entry is
 * written, a picked file added to it (uploaded by tus), and saved, encrypted with the user's key;
 * an entry opens in the box's editor, where a tap on its file, saved in the box elsewhere, downloads
 * it from the box; a long press deletes the entry on the server; a file with an online view is
 * previewed from its menu, and an entry's changed text is saved over it.
 */
public class StrongboxJobTest extends SignedIn {

    @Test
    public void theBoxOpensBehindTheLockListsOpensAndDeletes() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MXAPI.getInstance(host).startSafetyDepositBoxActivity(host, "10002");
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                host.getString(R.string.mx_safety_deposit_box_setting_dialog_description)));
        assertNull(shadowOf(host).getNextStartedActivity());

        // With the gesture lock the settings save, the box asks for the gesture first.
        MXSharePreferenceEngine.saveGesturePwd(app, "10002", "123");
        MXSharePreferenceEngine.enableGesturePwd(app, "10002");
        MXAPI.getInstance(host).startSafetyDepositBoxActivity(host, "10002");
        Intent lock = shadowOf(host).getNextStartedActivity();
        assertEquals(GesturePasswordActivity.class.getName(), lock.getComponent().getClassName());
        GesturePasswordJobTest.draw(Robolectric.buildActivity(GesturePasswordActivity.class, lock).setup().get(), 0, 1, 2);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(SafetyDepositBoxNewActivity.class.getName(), opened.getComponent().getClassName());

        SafetyDepositBoxNewActivity box = Robolectric.buildActivity(SafetyDepositBoxNewActivity.class, opened).setup().visible().get();
        ListView list = box.findViewById(R.id.list);
        waitFor(() -> row(list, "Door code of the archive: 4711"));
        assertNull(row(list, "Wang Fang's own note"));

        // A new entry, written in the box's editor, is encrypted with the user's key and saved.
        box.findViewById(R.id.right_btn_new_public_account).performClick();
        Intent create = shadowOf(box).getNextStartedActivity();
        SafetyDepositBoxEditActivity writer = Robolectric.buildActivity(SafetyDepositBoxEditActivity.class, create).setup().visible().get();
        EditText text = (EditText) ((ViewGroup) ((ViewGroup) writer.findViewById(R.id.richeditor)).getChildAt(0)).getChildAt(0);
        text.setText("Locker 12, key under the desk");
        text.setSelection(text.length());
        // The editor's file action: the picked file goes up by tus and the entry holds it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MXKit.getInstance().getKitConfiguration().setUploadChunkSize(64 * 1024);
        File lease = new File(app.getExternalFilesDir("Documents"), "Lease.txt");
        lease.getParentFile().mkdirs();
        Files.write(lease.toPath(), "Lease of the archive room".getBytes(StandardCharsets.UTF_8));
        writer.findViewById(R.id.iv_safe_box_edit_file).performClick();
        Intent picker = shadowOf(writer).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        FilePickerParcelObject pick = new FilePickerParcelObject(List.of(lease.getPath()), List.of(lease.getName()),
                List.of("txt"), List.of(""), new boolean[] {false}, new boolean[] {false}, 1, null, 0);
        shadowOf(writer).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(FilePickerParcelObject.class.getCanonicalName(), pick));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(shows(writer.findViewById(R.id.richeditor), "Lease.txt"));
        // A save the server refuses leaves the entry in the editor; saved again, it holds its text and file once.
        StrongboxApis.refuseNextSave(server);
        writer.findViewById(R.id.finish_edit_btn).performClick();
        waitFor(() -> writer.findViewById(R.id.firstloading).getVisibility() == View.GONE);
        assertFalse(writer.isFinishing());
        writer.findViewById(R.id.finish_edit_btn).performClick();
        waitFor(() -> writer.isFinishing());
        assertEquals(List.of(7004, 7002, 7001), StrongboxApis.entryIds(server, 1002));
        // The box's entry fetched the user's key, with which the server opened the entry.
        assertNotNull(StrongboxApis.randomCode(server, 1002));
        JSONArray parts = StrongboxApis.parts(server, 1002, 7004);
        assertEquals(2, parts.size());
        assertEquals(List.of("text_message", "file"), List.of(parts.getJSONObject(0).getString("message_type"), parts.getJSONObject(1).getString("message_type")));
        assertEquals("Lease.txt", parts.getJSONObject(1).getString("file_name"));
        assertArrayEquals(Files.readAllBytes(lease.toPath()), FileApis.bytes(server, parts.getJSONObject(1).getLongValue("file_id")));
        shadowOf(box).receiveResult(create, Activity.RESULT_OK, new Intent());
        assertEquals(0, (int) waitFor(() -> row(list, "Locker 12, key under the desk")));
        int door = row(list, "Door code of the archive: 4711");
        assertTrue(row(list, "Insurance policy 99-1234") < door);

        // Opening the entry (a second start of the editor within a second is dropped): the box's editor shows what it holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        list.performItemClick(list.getAdapter().getView(door, null, list), door, door);
        Intent edit = shadowOf(box).getNextStartedActivity();
        SafetyDepositBoxEditActivity editor = Robolectric.buildActivity(SafetyDepositBoxEditActivity.class, edit).setup().visible().get();
        assertTrue(shows(editor.findViewById(R.id.richeditor), "Door code of the archive: 4711"));
        // Its file, saved in the box elsewhere and not on this device: a tap downloads it from the box.
        ChatImageJobTest.wifiConnected();
        // The device's storage, with room and the download folder (the app's other downloaders make it).
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        File downloads = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
        downloads.mkdirs();
        ViewGroup items = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.richeditor)).getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (shows(items.getChildAt(i), "Archive floor plan.txt")) {
                items.getChildAt(i).performClick();
            }
        }
        byte[] saved = FileApis.bytes(server, StrongboxApis.parts(server, 1002, 7001).getJSONObject(1).getLongValue("file_id"));
        File plan = new File(downloads, "Archive floor plan.txt");
        waitFor(() -> plan.length() == saved.length);
        assertArrayEquals(saved, Files.readAllBytes(plan.toPath()));

        // A long press on it, then OK: the server drops it and the list no longer shows it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(door, null, list), door, door);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> StrongboxApis.entryIds(server, 1002).equals(List.of(7004, 7002)));
        waitFor(() -> row(list, "Door code of the archive: 4711") == null);
        // Its file part, which shares its id, went with it: the box holds the other entries' parts only.
        List<Integer> loaded = new ArrayList<>();
        for (CollectionObject part : box.collectionItems) {
            loaded.add(part.getWaterlineId());
        }
        assertEquals(List.of(7004, 7004, 7002, 7002), loaded);

        // The insurance entry's file has an online view: the file's menu previews it at the address
        // the box gives. Then the entry's text is changed, and the box keeps the new parts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int policy = row(list, "Insurance policy 99-1234");
        list.performItemClick(list.getAdapter().getView(policy, null, list), policy, policy);
        SafetyDepositBoxEditActivity terms = Robolectric.buildActivity(SafetyDepositBoxEditActivity.class, shadowOf(box).getNextStartedActivity()).setup().visible().get();
        ViewGroup termsItems = (ViewGroup) ((ViewGroup) terms.findViewById(R.id.richeditor)).getChildAt(0);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        for (int i = 0; i < termsItems.getChildCount(); i++) {
            if (shows(termsItems.getChildAt(i), "Policy terms.txt")) {
                termsItems.getChildAt(i).performClick();
            }
        }
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.remote_view_btn).performClick();
        Intent preview = waitFor(() -> shadowOf(terms).getNextStartedActivity());
        long termsFile = StrongboxApis.parts(server, 1002, 7002).getJSONObject(1).getLongValue("file_id");
        assertEquals(server.url() + FileApis.record(server, termsFile).getString("owa_url"), preview.getStringExtra("MXKIT_WEB_LAUNCH_URL"));
        for (int i = termsItems.getChildCount() - 1; i >= 0; i--) {
            if (termsItems.getChildAt(i) instanceof EditText && shows(termsItems.getChildAt(i), "Insurance policy 99-1234")) {
                ((EditText) termsItems.getChildAt(i)).setText("Insurance policy 99-1235");
            }
        }
        terms.findViewById(R.id.finish_edit_btn).performClick();
        waitFor(() -> "Insurance policy 99-1235".equals(StrongboxApis.parts(server, 1002, 7002).getJSONObject(0).getString("title")));
        assertEquals(termsFile, StrongboxApis.parts(server, 1002, 7002).getJSONObject(1).getLongValue("file_id"));

        // A file put into the entry's text, ahead of its file, is saved where it stands, between the text's two halves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        list.performItemClick(list.getAdapter().getView(policy, null, list), policy, policy);
        SafetyDepositBoxEditActivity split = Robolectric.buildActivity(SafetyDepositBoxEditActivity.class, shadowOf(box).getNextStartedActivity()).setup().visible().get();
        EditText words = (EditText) ((ViewGroup) ((ViewGroup) split.findViewById(R.id.richeditor)).getChildAt(0)).getChildAt(0);
        words.requestFocus();
        words.setSelection("Insurance policy".length());
        split.findViewById(R.id.iv_safe_box_edit_file).performClick();
        shadowOf(split).receiveResult(shadowOf(split).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra(FilePickerParcelObject.class.getCanonicalName(), pick));
        split.findViewById(R.id.finish_edit_btn).performClick();
        waitFor(split::isFinishing);
        JSONArray policyParts = StrongboxApis.parts(server, 1002, 7002);
        assertEquals(List.of("Lease.txt", "Policy terms.txt"), List.of(policyParts.getJSONObject(1).getString("file_name"), policyParts.getJSONObject(3).getString("file_name")));
    }

    /** The position of the list's row showing the text, or null. */
    private static Integer row(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null && shows(row, text)) {
                return i;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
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
