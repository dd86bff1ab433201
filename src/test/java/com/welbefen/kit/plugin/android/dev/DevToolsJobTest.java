/*
 * Tests the developer tools end to end with Robolectric, as a signed-in user. The first test types
 * the debug command into a fresh chat, then opens each row's screen from the intent that its click
 * queued, checking what each screen shows or sends. The second test runs a websocket server on a
 * free local port and lets the Wi-Fi debug service connect to it. Screens are built by hand from
 * the intents they queue, since Robolectric only records started activities and services. Two
 * helpers, `open` and `resolved`, check each intent's target, and `zipHolds` inspects uploaded
 * archives.
 */
package com.welbefen.kit.plugin.android.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.SignedIn;
import com.welbefen.client.activity.SystemDiagnosisActivity;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WifiDebugActivity;
import com.welbefen.kit.plugin.android.dev.debug.wifi.websocket.WebSocketService;
import com.welbefen.kit.plugin.android.dignostic.DiagnosticActivity;
import com.welbefen.kit.plugin.android.dignostic.SystemAppDemoSendChatMsgActivity;
import com.welbefen.kit.utils.logutils.LogConfigurator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import localserver.LogApis;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 64: ">>mxdebug<<" sent in a chat opens the developer tools; their rows open the phone details,
 * the web detection switch, the demo and the diagnosis screens; the diagnostics upload the logs to the
 * server; their hidden export copies a database, which is uploaded too; the Wi-Fi debug link talks to a websocket server on this machine.
 */
public class DevToolsJobTest extends SignedIn {
    @Test
    public void theChatCommandOpensTheToolsAndTheirScreens() throws Exception {
        Conversation draft = new Conversation();
        draft.setMulti_user("false");
        draft.setInterlocutor_user_ids("1001");
        draft.setCurrent_user_id(1002);
        draft.setDraft("true");
        // The draft is not stored anywhere, so its id only needs to be an int, and the object's
        // own hash code gives one.
        draft.setConversation_id(draft.hashCode());
        Intent chatIntent = new Intent(app, ConversationActivity.class).putExtra("conversation_object", draft);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, chatIntent).setup().visible().get();
        ((EditText) chat.findViewById(R.id.message_content_et)).setText(">>MXDEBUG<<");
        chat.findViewById(R.id.message_send_btn).performClick();
        // `getNextStartedActivity` removes the intent from the shadow's queue, so each later call
        // sees only what the next click started.
        Intent toolsIntent = shadowOf(chat).getNextStartedActivity();
        assertEquals(MXDevToolsActivity.class.getName(), toolsIntent.getComponent().getClassName());
        ActivityController<MXDevToolsActivity> toolsScreen = Robolectric.buildActivity(MXDevToolsActivity.class, toolsIntent).setup();
        Activity tools = toolsScreen.get();
        assertNotNull(((ImageButton) tools.findViewById(R.id.title_left_button)).getDrawable());

        tools.findViewById(R.id.mx_about_phone).performClick();
        // The same `tools` activity stays the parent of every row, so each row's intent is read
        // from its shadow.
        Activity phone = open(shadowOf(tools).getNextStartedActivity(), PhoneDetailsActivity.class);
        assertEquals("35", ((TextView) phone.findViewById(R.id.android_version)).getText().toString());

        tools.findViewById(R.id.mx_open_web_detect).performClick();
        Activity web = open(shadowOf(tools).getNextStartedActivity(), WebAddressActivity.class);
        // The touch event goes straight to `onTouchEvent` as a lone ACTION_UP at (0, 0), instead
        // of through `performClick`.
        web.findViewById(R.id.mx_open_debug_gap).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.VISIBLE, web.findViewById(R.id.mx_web_update_address_layout).getVisibility());
        // Pausing and resuming runs the tools screen's `onResume` again, which is where the opened
        // marker for web detection is checked.
        toolsScreen.pause().resume();
        assertEquals(View.VISIBLE, tools.findViewById(R.id.have_opended).getVisibility());

        tools.findViewById(R.id.mx_demo_classes).performClick();
        // `peek` leaves the intent queued, so the next line can still consume it, while
        // `demoIntent` keeps a copy to build the demo screen from.
        Intent demoIntent = shadowOf(tools).peekNextStartedActivity();
        // The intent is checked by what the package manager resolves it to, not by an explicit
        // component.
        assertEquals(SystemAppDemoSendChatMsgActivity.class.getName(), resolved(shadowOf(tools).getNextStartedActivity()));
        // a conversation id too long for an int is refused with a toast, not a crash
        Activity demo = Robolectric.buildActivity(SystemAppDemoSendChatMsgActivity.class, demoIntent).setup().get();
        ((EditText) demo.findViewById(R.id.mx_send_msg_to_conversation)).setText("12345678901");
        ((EditText) demo.findViewById(R.id.mx_send_msg_num)).setText("1");
        // The id "12345678901" has eleven digits and is above `Integer.MAX_VALUE` (2147483647), so
        // it cannot be read as an int.
        demo.findViewById(R.id.mx_send_btn).performClick();
        // The toast may come after the click returns, so it is polled for instead of asserted
        // once.
        waitFor(() -> "会话ID或发送条数超出范围".equals(ShadowToast.getTextOfLatestToast()));
        tools.findViewById(R.id.mx_debug_getconfig).performClick();
        assertEquals(SystemDiagnosisActivity.class.getName(), resolved(shadowOf(tools).getNextStartedActivity()));

        tools.findViewById(R.id.mx_app_diagnostic).performClick();
        Activity diagnostic = open(shadowOf(tools).getNextStartedActivity(), DiagnosticActivity.class);
        // the log archive goes to the configured server, which keeps it for the user
        diagnostic.findViewById(R.id.mx_upload).performClick();
        // `waitFor` keeps polling until the server holds an upload under this id, then hands its
        // bytes to `zipHolds`.
        assertTrue(zipHolds(waitFor(() -> LogApis.uploaded(server, "10002")), "appinfo.txt"));
        // The local archive, named after the package and the same id, is gone once the upload has
        // finished.
        waitFor(() -> !new File(MXKit.getInstance().getKitConfiguration().getSdCardFolder(), app.getPackageName() + "_10002.zip").exists());
        // The export row is clicked only after six taps on the title.
        for (int i = 0; i < 6; i++) {
            diagnostic.findViewById(R.id.title_container).performClick();
        }
        diagnostic.findViewById(R.id.export_database).performClick();
        Activity export = open(shadowOf(diagnostic).getNextStartedActivity(), ExportDBActivity.class);
        LinearLayout rows = export.findViewById(R.id.ll_meta_config_container);
        // Only the row named after the conversation database is ticked; every other row stays as
        // the screen left it.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if ("CONVERSATION_CIPHERED.db".equals(((TextView) row.findViewById(R.id.tv_item_list_name)).getText().toString())) {
                ((CheckBox) row.findViewById(R.id.cb_meta_item)).setChecked(true);
            }
        }
        export.findViewById(R.id.btn_db_export).performClick();
        // The export copies the database under the log path's `db` folder, and a non-empty copy
        // shows that data was written.
        assertTrue(new File(LogConfigurator.getLogPath(), "db/CONVERSATION_CIPHERED.db").length() > 0);
        export.findViewById(R.id.btn_db_upload).performClick();
        String uploaded = app.getString(R.string.mx_dev_tools_upload_db_succeed);
        waitFor(() -> uploaded.equals(ShadowToast.getTextOfLatestToast()));
        // No wait is needed here, because the success toast has already been seen; the server's
        // archive for the same id now holds the database.
        assertTrue(zipHolds(LogApis.uploaded(server, "10002"), "CONVERSATION_CIPHERED.db"));
    }

    /** Whether the zip holds an entry whose name ends so. */
    private static boolean zipHolds(byte[] zip, String name) throws java.io.IOException {
        // Entry names may carry folders, such as `db/CONVERSATION_CIPHERED.db`, so entries are
        // matched by name ending.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                if (e.getName().endsWith(name)) {
                    return true;
                }
            }
        }
        // This is also reached for an archive with no entries.
        return false;
    }

    @Test
    public void wifiDebugExchangesSyncMessagesWithTheDevelopersMachine() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port; the real port is read only once the server has
        // bound.
        WebSocketServer pc = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                // Each connection is at once sent a command 1 for `appId` "notice", and the app is
                // expected to answer it with a command 2 for the same app.
                conn.send("{\"command\":1,\"appId\":\"notice\",\"updateAll\":1}");
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                // Messages arrive on the server's thread while the test thread reads them, hence
                // the copy-on-write list.
                received.add(message);
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
            }
        };
        // `start` returns before the socket is bound, which is why the port is polled for below.
        pc.start();
        try {
            Activity wifi = Robolectric.buildActivity(WifiDebugActivity.class).setup().get();
            int port = waitFor(() -> pc.getPort() > 0 ? pc.getPort() : null);
            ((EditText) wifi.findViewById(R.id.mx_ip)).setText("127.0.0.1");
            ((EditText) wifi.findViewById(R.id.mx_port)).setText(String.valueOf(port));
            // The connect button starts a service rather than connecting itself.
            wifi.findViewById(R.id.mx_wifi_debug_btn_connect).performClick();
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals(WebSocketService.class.getName(), service.getComponent().getClassName());
            // Robolectric only records started services, so the service is built and given one
            // start command here, with flags 0 and start id 1.
            Robolectric.buildService(WebSocketService.class, service).create().startCommand(0, 1);

            JSONObject sync = waitFor(() -> received.isEmpty() ? null : JSONObject.parseObject(received.get(0)));
            assertEquals(2, sync.getIntValue("command"));
            assertEquals("notice", sync.getString("appId"));
            // The service's static running flag is set only after the exchange, so it is polled
            // for too.
            waitFor(() -> WebSocketService.WebSocketRunning);
        } finally {
            // Stopping in `finally` frees the port even when an assertion fails.
            pc.stop();
        }
    }

    private static Activity open(Intent intent, Class<? extends Activity> screen) {
        // The assert fails before any activity is built if the click started some other screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private String resolved(Intent intent) {
        return app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }
}
