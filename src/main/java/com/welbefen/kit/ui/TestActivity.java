/*
 * Activity that inflates activity_test and, on each tap of the send button, wraps a fixed JSON
 * chat message in an MqttMessageCache and passes it to MqttMessageDispatcher. It also holds a
 * Markdown sample string covering headings, inline styles, a quote, lists, code, an image and a
 * table. Its lifecycle overrides only call through to BaseActivity.
 */
package com.welbefen.kit.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.MqttMessageCache;

import unnamed.MqttMessageDispatcher;

public class TestActivity extends BaseActivity {


    private EditText inputView;
    /**
     * Markdown sample with one feature per block: heading levels one to six, a link, bold with
     * double asterisks, italics with single asterisks, a long block quote, an ordered list, and an
     * unordered list with one item nested by two leading spaces. It also has inline code spans, an
     * image, a fenced block tagged java, and a ten-column table. Blank lines end paragraphs so
     * neighbouring blocks stay separate. In the table's delimiter row a trailing colon
     * right-aligns and a leading colon left-aligns. So columns three and seven align right,
     * columns four to six and eight to ten align left, and the first two use the default.
     */
    private String initText =
            "# 一级标题雅样式\n"
                    + "## 二级标题雅样式\n"
                    + "### 三级标题雅样式\n"
                    + "#### 四级标题雅样式\n"
                    + "##### 五级标题雅样式\n"
                    + "###### 六级标题雅样式\n"
                    + "这里是最正文：为AIGC产生的内容提供持续更新的能力，客户端呈现打字机效果。\n"
                    + "[测试链接](http://www.baidu.com)\n\n"
                    + "这里是**文字加粗**的内容\n\n"
                    + "这里是*文字斜体*的内容\n\n"
                    + ">这里是引用的内容这里是引用的内容这里是引用的内容这里是引用的内容这里是引用的内容这里是引用的内容这里是引用的内容\n\n"
                    + "1. 有序列表：这里是内容这里是内容这里是内容这里是内容这里是内容这里是内容这里是内容这里是内容这里是内容\n"
                    + "2. 有序列表：这里是内容\n"
                    + "3. 有序列表：这里是内容\n\n"
                    + "- 无序列表：这里是内容这里是内容这里是内容这里是内容这里是内容这里是内容\n"
                    + "- 无序列表：这里是内容\n"
                    + "- 无序列表：这里是内容\n"
                    + "  - 无序列表：这里是内容\n\n"
                    + "你需要将`username`、`password`和`imap_url`替换为你的邮箱信息\n\n"
                    + "首先，确保你已经安装了必要的库：\n\n"
                    + "![测试图片](https://gimg3.baidu.com/search/src=http%3A%2F%2Fpics6.baidu.com%2Ffeed%2F77094b36acaf2edd1d44599046a7c8e73801935c.jpeg%40f_auto%3Ftoken%3Ddb3011b9a081bda1776699a9b3ed0ec8&refer=http%3A%2F%2Fwww.baidu.com&app=2021&size=f360,240&n=0&g=0n&q=75&fmt=auto?sec=1729875600&t=a234f67cd24d3aa727c67b3237df4fe3)\n"
                    + "```java\n"
                    + "import com.github.romanqed.prism4j.Prism4j;\n"
                    + " \n"
                    + "public class YourActivity extends AppCompatActivity {\n"
                    + "    @Override\n"
                    + "    protected void onCreate(Bundle savedInstanceState) {\n"
                    + "        super.onCreate(savedInstanceState);\n"
                    + "        // 实例化Prism4j\n"
                    + "        Prism4j prism4j = new Prism4j();\n"
                    + "        // 接下来你可以使用prism4j实例进行你需要的操作\n"
                    + "    }\n"
                    + "}\n"
                    + "```\n"
                    + "\n"
                    + "| 姓名 | 性别 | 年龄 | 职位 | 面貌 | 籍贯 | 住址 | 学历 | 婚姻 | 子女 |\n"
                    + "|------|------|-----:|:-----|:-----|:-----|-----:|:-----|:-----|:-----|\n"
                    + "| 张三 | 男   | 23   | xxx  | xxx  | xxx  | xxx  | xxx  | xxx  | xxx  |\n"
                    + "| 李四 | 女   | 23   | xxx  | xxx  | xxx  | xxx  | xxx  | xxx  | xxx  |\n";


    /**
     * Sample payload: an envelope whose outer type is private_message and whose data is a
     * composite_message. Its body array lists parts in the order meta, text, image, card, file and
     * voice. The text part embeds an HTML anchor inside plain text, and the later parts carry only
     * an id that matches an entry in references: 3984 the PNG upload, 5341 the card, 3985 the
     * document and 3988 the AMR recording. The references are in a different order (image, card,
     * voice, document), so only ids line up, not positions. context_data is a JSON string, not an
     * object. The card text's \\n becomes the JSON escape \n, which parses to a newline.
     */
    private String testMessageString = "{\n" +
            "    \"data\": {\n" +
            "        \"id\": 1221344703,\n" +
            "        \"sender_id\": 54,\n" +
            "        \"conversation_id\": 81208151,\n" +
            "        \"created_at\": \"2024-10-29T10:14:19+08:00\",\n" +
            "        \"local_id\": \"tempMsg_71_1573_1730169052676\",\n" +
            "        \"updated_at\": \"2024-10-29T10:14:19+08:00\",\n" +
            "        \"system\": false,\n" +
            "        \"unread\": true,\n" +
            "        \"is_secret_chat\": false,\n" +
            "        \"type\": \"message\",\n" +
            "        \"network_id\": 2,\n" +
            "        \"seq\": 5365,\n" +
            "        \"at_user_ids\": [],\n" +
            "        \"popup\": false,\n" +
            "        \"message_type\": \"composite_message\",\n" +
            "        \"body\": [\n" +
            "            {\n" +
            "                \"type\": \"meta\",\n" +
            "                \"body\": {\n" +
            "                    \"layoutMode\": \"vertical/page/horizontal\",\n" +
            "                    \"isRichTextMessage\": false\n" +
            "                }\n" +
            "            },\n" +
            "            {\n" +
            "                \"type\": \"text_message\",\n" +
            "                \"body\": {\n" +
            "                    \"text\": \"23929ssdksjd<a>www.ceshi.com</a>sldklsk\"\n" +
            "                }\n" +
            "            },\n" +
            "            {\n" +
            "                \"type\": \"image\",\n" +
            "                \"body\": {\n" +
            "                    \"id\": 3984\n" +
            "                }\n" +
            "            },\n" +
            "            {\n" +
            "                \"type\": \"card_message\",\n" +
            "                \"body\": {\n" +
            "                    \"id\": 5341\n" +
            "                }\n" +
            "            },\n" +
            "            {\n" +
            "                \"type\": \"file\",\n" +
            "                \"body\": {\n" +
            "                    \"id\": 3985\n" +
            "                }\n" +
            "            },\n" +
            "            {\n" +
            "                \"type\": \"voice_file\",\n" +
            "                \"body\": {\n" +
            "                    \"id\": 3988\n" +
            "                }\n" +
            "            }\n" +
            "        ],\n" +
            "        \"references\": [\n" +
            "            {\n" +
            "                \"name\": \"clipboard_1730168121011.png\",\n" +
            "                \"size\": 807597,\n" +
            "                \"content_type\": \"image/png\",\n" +
            "                \"id\": 3984,\n" +
            "                \"type\": \"uploaded_file\",\n" +
            "                \"original_file_id\": 3984,\n" +
            "                \"icon\": \"jpg\",\n" +
            "                \"preview\": true,\n" +
            "                \"preview_url\": \"/uploaded_file_versions/3896/original\",\n" +
            "                \"open_preview_url\": \"/uploaded_file_versions/3896/open_preview\",\n" +
            "                \"thumbnail_url\": \"/uploaded_file_versions/3896/thumbnail\",\n" +
            "                \"resolution\": \"200x121\",\n" +
            "                \"owa_url\": \"/api/v2/onlinedocview/index?fd=3984&nd=2&mxLayout=1&enableZoom=true&autoScreenOrientation=true\",\n" +
            "                \"download_url\": \"/uploaded_file_versions/3896/original\",\n" +
            "                \"processed\": false\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": 5341,\n" +
            "                \"type\": \"card_msg_info\",\n" +
            "                \"title\": \"\",\n" +
            "                \"url\": null,\n" +
            "                \"card_id\": \"wellComeOcu_05cf23d7-b73a-48f6-a3de-2efb4043feef\",\n" +
            "                \"client_id\": 15,\n" +
            "                \"message_id\": null,\n" +
            "                \"status\": \"init\",\n" +
            "                \"card_type\": \"rich\",\n" +
            "                \"clicked_button_id\": null,\n" +
            "                \"context_data\": \"{}\",\n" +
            "                \"callback_url\": null,\n" +
            "                \"version\": 0,\n" +
            "                \"seq\": null,\n" +
            "                \"content\": {\n" +
            "                    \"type\": \"rich\",\n" +
            "                    \"rich_body\": \"暂不支持此类型消息\",\n" +
            "                    \"json_body\": {\n" +
            "                        \"contents\": [\n" +
            "                            {\n" +
            "                                \"content\": \"## 我是「聊天助手」，你好呀！\\n欢迎使用产品专家助手！在这里，您可以获得专业的产品功能咨询和解决方案生成服务。请告诉我您的需求和问题，让我为您提供满意的答案和解决方案。\",\n" +
            "                                \"creatorId\": 71,\n" +
            "                                \"display\": true,\n" +
            "                                \"downvote\": null,\n" +
            "                                \"expireAt\": 1730169064918,\n" +
            "                                \"id\": \"Chat\",\n" +
            "                                \"issue\": \"/mx_streamdata_interface/api/v2/well/come/suggest/list?aiModelToken=YOUR_AI_MODEL_TOKEN\",\n" +
            "                                \"status\": \"done\",\n" +
            "                                \"subtype\": \"FAQ\",\n" +
            "                                \"type\": \"data\",\n" +
            "                                \"upvote\": null\n" +
            "                            }\n" +
            "                        ],\n" +
            "                        \"header\": {\n" +
            "                            \"id\": \"header_2af15ec4-6460-4c96-966a-1190ce6d0827\",\n" +
            "                            \"title\": {\n" +
            "                                \"color\": \"\",\n" +
            "                                \"text\": \"\",\n" +
            "                                \"bold\": true\n" +
            "                            }\n" +
            "                        }\n" +
            "                    }\n" +
            "                },\n" +
            "                \"meta\": {},\n" +
            "                \"actions\": {\n" +
            "                    \"forward\": {\n" +
            "                        \"enable\": false\n" +
            "                    },\n" +
            "                    \"revoke\": {\n" +
            "                        \"enable\": false\n" +
            "                    },\n" +
            "                    \"collect\": {\n" +
            "                        \"enable\": false\n" +
            "                    },\n" +
            "                    \"delayed\": {\n" +
            "                        \"enable\": false\n" +
            "                    }\n" +
            "                },\n" +
            "                \"brief\": \"[AI卡片消息]\",\n" +
            "                \"delay_update\": {\n" +
            "                    \"version\": 0,\n" +
            "                    \"value\": false\n" +
            "                },\n" +
            "                \"button\": {\n" +
            "                    \"btn_items\": []\n" +
            "                }\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\": \"1730169603133.amr\",\n" +
            "                \"size\": 5990,\n" +
            "                \"content_type\": \"audio/AMR\",\n" +
            "                \"id\": 3988,\n" +
            "                \"type\": \"uploaded_file\",\n" +
            "                \"original_file_id\": 3988,\n" +
            "                \"icon\": \"unknown\",\n" +
            "                \"preview\": true,\n" +
            "                \"thumbnail_url\": \"/uploaded_file_versions/3900/thumbnail\",\n" +
            "                \"resolution\": null,\n" +
            "                \"stream_url\": \"/uploaded_file_versions/3900/audio\",\n" +
            "                \"duration\": 3.74,\n" +
            "                \"download_url\": \"/uploaded_file_versions/3900/original\",\n" +
            "                \"processed\": true\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\": \"对外技术文档模板.docx\",\n" +
            "                \"size\": 82151,\n" +
            "                \"type\": \"uploaded_file\",\n" +
            "                \"content_type\": \"application/vnd.openxmlformats-officedocument.wordprocessingml.document\",\n" +
            "                \"id\": 3985,\n" +
            "                \"original_file_id\": 3985,\n" +
            "                \"icon\": \"doc\",\n" +
            "                \"preview\": false,\n" +
            "                \"thumbnail_url\": \"/uploaded_file_versions/3897/thumbnail\",\n" +
            "                \"resolution\": null,\n" +
            "                \"owa_url\": \"/api/v2/onlinedocview/index?fd=3985&nd=2&mxLayout=1&enableZoom=true&autoScreenOrientation=true\",\n" +
            "                \"download_url\": \"/uploaded_file_versions/3897/original\",\n" +
            "                \"processed\": true\n" +
            "            }\n" +
            "        ],\n" +
            "        \"version\": 0,\n" +
            "        \"root_reply_msg\": false,\n" +
            "        \"reply_messages_count\": 0\n" +
            "    },\n" +
            "    \"type\": \"private_message\"\n" +
            "}";

    /**
     * Opens this screen with an explicit intent through the caller's context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, TestActivity.class);
        context.startActivity(intent);
    }

    /**
     * Builds one cache entry per call: the fixed custom id, the raw string as content, the same
     * string parsed by fastjson into a JSONObject as body, and id -1, then dispatches it. Because
     * the string is constant, every call sends an identical message with the same ids. The string
     * is parsed again on each call, and a malformed string would make JSON.parseObject throw
     * before dispatch.
     */
    private void testMsg(){
        MqttMessageCache mqttMessageCache = new MqttMessageCache();
        mqttMessageCache.setMsgCustomId("customId");
        mqttMessageCache.setMsgContent(testMessageString);
        // Both forms of the same message are stored: the raw text above and the parsed tree here.
        mqttMessageCache.setMqBody(JSON.parseObject(testMessageString));
        mqttMessageCache.setId(-1);
        MqttMessageDispatcher.getInstance().dispatch(mqttMessageCache);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain a Button with id send; otherwise findViewById returns null and
        // setting the listener throws.
        setContentView(R.layout.activity_test);

        ((Button) findViewById(R.id.send)).setOnClickListener((v)->{
            // Click listeners run on the main thread, so the parse and the dispatch in testMsg
            // happen there too.
            testMsg();
        });
        Log.e("Tagg","");
    }

    /**
     * This and the remaining lifecycle overrides only delegate to BaseActivity and add no
     * behaviour of their own.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
