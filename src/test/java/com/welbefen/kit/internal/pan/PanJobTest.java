package com.welbefen.kit.internal.pan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.internal.pan.activity.PanMainActivity;
import com.welbefen.kit.internal.pan.db.PanStoreContract.PanStoreColumns;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.AllAppsActivity;
import com.welbefen.kit.ui.appcenter.AppPackageJobTest;
import com.welbefen.kit.ui.appcenter.MXAppCenterActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import localserver.AppCenterApis;
import localserver.ChatApis;
import localserver.FileApis;
import localserver.PanApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import unnamed.ChatDatabase;
import unnamed.CloudFileInfo;
import unnamed.DateUtils2;
import unnamed.PanUploadManager;

/**
 * Job 49: the cloud drive, installed from the app centre and opened by its plugin: the user's files
 * are listed from the server's sync; a picked file is uploaded, a folder is made, a file renamed,
 * downloaded, previewed, sent to a chat and to a colleague with no chat yet, and deleted, and a
 * folder moved, each kept by the server; a chat's file is saved to the drive in its save mode.
 */
public class PanJobTest extends SignedIn {

    @Test
    public void theDriveOpensFromTheAppCentreAndWorksOnTheUsersFiles() throws Exception {
        // The drive is an app package of the app centre: installed, then opened by its plugin.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AllAppsActivity all = Robolectric.buildActivity(AllAppsActivity.class, new Intent(app, AllAppsActivity.class)).setup().get();
        Intent opened = AppPackageJobTest.installAndOpen(all, "Cloud drive", "cloud_drive", 1);
        assertEquals(PanMainActivity.class.getName(), opened.getComponent().getClassName());
        // The drive among the user's apps (the app centre tab holds them), as the chat's "save to
        // cloud drive" launches it by its scheme.
        all.findViewById(R.id.title_right_cancel_button).performClick();
        GridView apps = all.findViewById(R.id.mx_all_apps);
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            if (shows(apps.getAdapter().getView(i, null, apps), "Cloud drive")) {
                apps.getAdapter().getView(i, null, apps).findViewById(R.id.add_btn).performClick();
                waitFor(() -> true);
            }
        }
        all.findViewById(R.id.title_right_cancel_button).performClick();
        waitFor(() -> AppCenterApis.addedAppIds(server, "10002").contains("cloud_drive"));
        Robolectric.buildActivity(MXAppCenterActivity.class, new Intent(app, MXAppCenterActivity.class)).setup();
        waitFor(() -> ChatDatabase.getInstance(app).getAppInfo2(1002, "cloud_drive"));
        ActivityController<PanMainActivity> panScreen = Robolectric.buildActivity(PanMainActivity.class, opened).setup().visible();
        PanMainActivity pan = panScreen.get();
        ListView list = pan.findViewById(R.id.pan_list);
        // Pulling the list down asks the server for the listing.
        pan.onRefresh();
        assertNotNull(waitFor(() -> rowShowing(list, "Budget 2026.xlsx")));
        assertNotNull(rowShowing(list, "Projects"));
        // A row tells who made the file and when the server last changed it.
        View budget = rowShowing(list, "Budget 2026.xlsx");
        assertTrue(shows(budget, "Li Na"));
        assertTrue(shows(budget, DateUtils2.formateSmartDate(app, stored("Budget 2026.xlsx").getLongValue("changed"))));

        // Uploading a picked file: it goes up by tus (in the chunks the diagnosis screen sets), the server
        // keeps it in this folder, and the list shows it once, as the server's file.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MXKit.getInstance().getKitConfiguration().setUploadChunkSize(64 * 1024);
        File agenda = new File(app.getExternalFilesDir("Documents"), "Agenda.txt");
        agenda.getParentFile().mkdirs();
        Files.write(agenda.toPath(), "Agenda of the Monday meeting".getBytes(StandardCharsets.UTF_8));
        pan.findViewById(R.id.add_btn).performClick();
        choose(pan.getString(R.string.mx_pan_upload_files));
        Intent picker = shadowOf(pan).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        FilePickerParcelObject pick = new FilePickerParcelObject(Collections.singletonList(agenda.getPath()),
                Collections.singletonList(agenda.getName()), Collections.singletonList("txt"),
                Collections.singletonList(""), new boolean[] {false}, new boolean[] {false}, 1, null, 0);
        shadowOf(pan).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(FilePickerParcelObject.class.getCanonicalName(), pick));
        JSONObject uploaded = waitFor(() -> stored("Agenda.txt"));
        assertEquals(0, uploaded.getLongValue("parent"));
        assertArrayEquals(Files.readAllBytes(agenda.toPath()), FileApis.bytes(server, uploaded.getLongValue("upload")));
        waitFor(() -> { // the app has the upload's answer: its own row is complete
            try (Cursor c = app.getContentResolver().query(PanStoreColumns.getContentUri(app), null,
                    "name = ? and file_upload_status = ?", new String[] {"Agenda.txt", PanUploadManager.STATUS_COMPLETE}, null)) {
                return c != null && c.getCount() > 0;
            }
        });
        pan.onRefresh();
        List<Long> kept = Collections.singletonList(uploaded.getLongValue("fid"));
        assertEquals(kept, waitFor(() -> fids(list, "Agenda.txt").contains(kept.get(0)) ? fids(list, "Agenda.txt") : null));

        // A new folder: the add button's last option, then its name.
        pan.findViewById(R.id.add_btn).performClick();
        choose(pan.getString(R.string.mx_pan_create_new_files));
        Dialog naming = ShadowDialog.getLatestDialog();
        find(naming.getWindow().getDecorView(), EditText.class).setText("Minutes");
        naming.findViewById(R.id.dialog_ok).performClick();
        JSONObject made = waitFor(() -> stored("Minutes"));
        assertEquals("dir", made.getString("type"));
        assertEquals(0, made.getLongValue("parent"));
        assertNotNull(waitFor(() -> rowShowing(list, "Minutes")));

        // Renaming a file from its row's menu keeps its extension.
        rowMenu(list, "Budget 2026.xlsx", pan.getString(R.string.mx_rename));
        Dialog renaming = ShadowDialog.getLatestDialog();
        find(renaming.getWindow().getDecorView(), EditText.class).setText("Budget 2027");
        renaming.findViewById(R.id.dialog_ok).performClick();
        assertEquals(5002, waitFor(() -> stored("Budget 2027.xlsx")).getLongValue("fid"));
        assertNotNull(waitFor(() -> rowShowing(list, "Budget 2027.xlsx")));

        // Downloading it: a tap offers preview and download; the file comes with the user's token.
        tapRow(list, "Budget 2027.xlsx");
        choose(pan.getString(R.string.mx_pan_download));
        File saved = new File(MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/panfiles/Budget 2027.xlsx");
        assertEquals("budget figures 2026", new String(Files.readAllBytes(waitFor(() -> saved.length() > 0 ? saved : null).toPath())));

        // Previewing the file in the folder: the server's preview page opens in the web container.
        tapRow(list, "Projects");
        tapRow(list, "Plan.txt");
        choose(pan.getString(R.string.mx_pan_preview));
        Intent preview = waitFor(() -> shadowOf(pan).getNextStartedActivity());
        assertEquals(MXWebActivity.class.getName(), preview.getComponent().getClassName());
        try (InputStream page = new URL(preview.getStringExtra("MXKIT_WEB_LAUNCH_URL")).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Ship in spring"));
        }
        pan.findViewById(R.id.pan_title_left_button).performClick();

        // Moving the new folder into Projects: the move screen, the folder, then its save button.
        rowMenu(list, "Minutes", pan.getString(R.string.mx_move));
        panScreen.pause();
        PanMainActivity moving = Robolectric.buildActivity(PanMainActivity.class, shadowOf(pan).getNextStartedActivity()).setup().visible().get();
        ListView targets = moving.findViewById(R.id.pan_list);
        tapRow(targets, "Projects");
        moving.findViewById(R.id.tv_pan_main_option_move_save).performClick();
        waitFor(() -> made.getLongValue("parent") == 5001);
        waitFor(moving::isFinishing);
        panScreen.resume();
        waitFor(() -> rowShowing(list, "Minutes") == null);

        // Sending the file to a chat: the chat chosen, the server posts it there as a file message.
        rowMenu(list, "Budget 2027.xlsx", pan.getString(R.string.mx_pan_forward));
        Intent selecting = shadowOf(pan).getNextStartedActivity();
        assertEquals(5002, selecting.getLongExtra("file_id", -1));
        waitFor(() -> ChatDatabase.getInstance(app).queryVisibleConversations(app, 1002).size() >= 2);
        ConversationSelecterActivity selecter = Robolectric.buildActivity(ConversationSelecterActivity.class, selecting).setup().get();
        tapRow(find(selecter.getWindow().getDecorView(), ListView.class), "Launch team");
        JSONObject sent = waitFor(() -> {
            List<JSONObject> messages = ChatApis.messages(server);
            JSONObject last = messages.get(messages.size() - 1);
            return "file".equals(last.getString("message_type")) ? last : null;
        });
        assertEquals(502, sent.getLongValue("conversation_id"));
        assertEquals("Budget 2027.xlsx", sent.getString("name"));

        // Sending it to a colleague the user has no chat with (picked from the contacts): the server
        // posts it in their new one-to-one chat, which the app then holds in place of its draft.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        rowMenu(list, "Budget 2027.xlsx", pan.getString(R.string.mx_pan_forward));
        ConversationSelecterActivity toColleague = Robolectric.buildActivity(ConversationSelecterActivity.class, shadowOf(pan).getNextStartedActivity()).setup().get();
        toColleague.findViewById(R.id.more_contact).performClick();
        ShadowActivity.IntentForResult contacts = shadowOf(toColleague).getNextStartedActivityForResult();
        WBPersonPO chenJie = new WBPersonPO();
        chenJie.setId(1029);
        ContactsResult picked = new ContactsResult();
        picked.setPersonResult(new ArrayList<>(List.of(chenJie)));
        picked.setDepartmentResult(new ArrayList<>());
        shadowOf(toColleague).receiveResult(contacts.intent, Activity.RESULT_OK, new Intent().putExtra("result_for_choice", picked));
        JSONObject toChen = waitFor(() -> {
            List<JSONObject> messages = ChatApis.messages(server);
            JSONObject last = messages.get(messages.size() - 1);
            return last.getLongValue("conversation_id") != 502 ? last : null;
        });
        assertEquals("Budget 2027.xlsx", toChen.getString("name"));
        JSONObject withChen = ChatApis.conversations(server).stream().filter(c -> c.getLongValue("id") == toChen.getLongValue("conversation_id")).findFirst().get();
        assertEquals(Set.of(1002, 1029), new HashSet<>(withChen.getJSONArray("user_ids").toJavaList(Integer.class)));
        waitFor(toColleague::isFinishing);
        assertNotNull(ChatDatabase.getInstance(app).getConversation(withChen.getIntValue("id"), 1002));

        // Deleting the file: the server drops it and the list no longer shows it.
        rowMenu(list, "Budget 2027.xlsx", pan.getString(R.string.mx_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> stored("Budget 2027.xlsx") == null);
        waitFor(() -> rowShowing(list, "Budget 2027.xlsx") == null);

        // A colleague's file in a chat, saved to the drive: the drive opens in save mode for it, and
        // its Save keeps it in the folder shown.
        JSONObject minutes = FileApis.store(server, 1001, "Minutes of May.txt", "Minutes: the launch moves to June".getBytes(StandardCharsets.UTF_8));
        ChatApis.sendAs(server, 1001, 502, "file", null, minutes);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        UrlAppLaunchHelper.getInstance().launchCloudDriveApp(pan, minutes.getIntValue("id"), 1002);
        Intent saving = waitFor(() -> { // the contact picker started before is passed by
            Intent next = shadowOf(pan).getNextStartedActivity();
            return next != null && PanMainActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
        assertTrue(saving.getBooleanExtra("save_to_pan", false));
        PanMainActivity saveMode = Robolectric.buildActivity(PanMainActivity.class, saving).setup().visible().get();
        saveMode.findViewById(R.id.tv_pan_main_option_move_save).performClick();
        JSONObject inDrive = waitFor(() -> stored("Minutes of May.txt"));
        assertEquals(0, inDrive.getLongValue("parent"));
        assertArrayEquals(FileApis.bytes(server, minutes.getLongValue("id")), FileApis.bytes(server, inDrive.getLongValue("upload")));
        waitFor(() -> pan.getString(R.string.mx_pan_save_toast_text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private JSONObject stored(String name) {
        for (JSONObject f : PanApis.files(server)) {
            if (name.equals(f.getString("name")) && !f.getBooleanValue("deleted")) {
                return f;
            }
        }
        return null;
    }

    /** Picks the item with this text in the latest dialog's list. */
    private static void choose(String item) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView options = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(options.getAdapter().getItem(i)))) {
                shadowOf(options).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no option " + item);
    }

    /** Opens the menu of the row showing this text and picks the item. */
    private static void rowMenu(ListView list, String row, String item) throws Exception {
        waitFor(() -> rowShowing(list, row)).findViewById(R.id.more_option).performClick();
        choose(item);
    }

    private static void tapRow(ListView list, String row) throws Exception {
        int at = waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (shows(list.getAdapter().getView(i, null, list), row)) {
                    return i;
                }
            }
            return null;
        });
        list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown view of the type (a list only with its adapter set), or null. */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown() && !(view instanceof ListView && ((ListView) view).getAdapter() == null)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View rowShowing(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (shows(row, text)) {
                return row;
            }
        }
        return null;
    }

    /** The server fids of the listed items with this name (the list keeps a fid as the item's create time). */
    private static List<Long> fids(ListView list, String name) {
        List<Long> fids = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CloudFileInfo && name.equals(((CloudFileInfo) item).getPath())) {
                fids.add(((CloudFileInfo) item).getCreateTime());
            }
        }
        return fids;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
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
