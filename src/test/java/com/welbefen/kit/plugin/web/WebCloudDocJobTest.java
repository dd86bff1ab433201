package com.welbefen.kit.plugin.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import localserver.ChatApis;
import localserver.CloudDocApis;
import localserver.FileApis;

import org.junit.Test;

/**
 * A cloud-document page in the web container: a chat's file saved into the user's folder the page picked (the mdocs
 * local transfer), into a folder it names (file_upload2_wp) and from the recently opened files (the yozo folder
 * upload); then, opened to send to the chat with Wang Fang, a picked document sent there as a cloud-document card (the
 * mdocs transfer) and one shared as a WPS document.
 */
public class WebCloudDocJobTest extends PageBridge {
    @Test
    public void pagesSaveFilesAsDocumentsAndSendDocumentsToAChat() throws Exception {
        long minutes = file("minutes.txt");
        long budget = file("budget.txt");
        long notes = file("notes.txt");
        open("open_action=local_file_trans_to_cloud&local_file_id=" + minutes + "&conversation_id=501");
        openBridge();
        assertEquals("sOK", call("MXCommon", "onCloudFileSelectListener", "[{\"result\":[{\"id\":\"doc-1\",\"type\":\"dir\"}]}]"));
        assertEquals("sOK", call("MXCommon", "uploadFileToCloud", "[\"" + budget + "\", \"doc-1\"]"));
        assertEquals("{\"code\":200}", call("MXCommon", "operationRecentOpenFile",
                "[{\"method\":\"save_cloud\",\"data\":{\"file_id\":\"" + notes + "\"}}]"));
        assertEquals(List.of("doc-1 minutes.txt", "doc-1 budget.txt", "0 notes.txt"), saved());
        String minutesDoc = CloudDocApis.docs(server).stream().filter(d -> "minutes.txt".equals(d.getString("name")))
                .findFirst().get().getString("id");

        open("open_action=cloud_file_send_to_chat&conversation_id=501&is_multi=false&user_id=1003");
        openBridge();
        assertEquals("sOK", call("MXCommon", "onCloudFileSelectListener",
                "[{\"result\":[{\"id\":\"" + minutesDoc + "\",\"type\":\"file\",\"dataType\":1}]}]"));
        assertEquals("sOK", call("Share", "shareWPSCloudDoc", "[{\"files\":[{\"fileId\":\"doc-7\"}]}]"));
        List<String> cards = ChatApis.messages(server).stream().filter(m -> m.getLongValue("conversation_id") == 501
                && m.getIntValue("sender_id") == 1002 && "plugin_message".equals(m.getString("message_type")))
                .map(m -> JSONObject.parseObject(JSONObject.parseObject(m.getString("body")).getString("data")).getString("file_name"))
                .collect(Collectors.toList());
        assertEquals(List.of("minutes.txt", "Q3 plan.docx"), cards);

        // Her drive's Budget 2026.xlsx shared to Wang Fang by user id: sent to their chat as a graph message.
        assertTrue(call("Share", "shareCloudFileMessage", "[{\"cloudFileIds\":[\"5002\"],\"userIds\":[\"1003\"]}]").contains("\"code\":200"));
        assertTrue(ChatApis.messages(server).stream().anyMatch(m -> m.getLongValue("conversation_id") == 501
                && "graph_message".equals(m.getString("message_type"))));
    }

    /** A file of Li Na's, as a chat keeps it. */
    private long file(String name) {
        return FileApis.store(server, 1002, name, ("the " + name).getBytes(StandardCharsets.UTF_8)).getLongValue("id");
    }

    /** The documents Li Na saved: each one's folder and name. */
    private List<String> saved() {
        return CloudDocApis.docs(server).stream().filter(d -> d.getIntValue("owner") == 1002 && "file".equals(d.getString("type")))
                .map(d -> d.getString("parent") + " " + d.getString("name")).collect(Collectors.toList());
    }
}
