/*
 * Lists the files in the kit's "log/mxmqttmsg" folder as tappable rows and, when one is tapped,
 * analyses that MQTT message log on a background thread. Each log line is matched against fixed
 * marker substrings and sorted into per-category lists. The category sizes are then printed and
 * cross-checked: expected inserts against successful inserts, and successful deletes against
 * successful inserts. The category lists and the `checking` flag are shared between the main
 * thread and the single executor thread. `checking` is raised on tap before work is scheduled and
 * lowered at the end of the run, so only one analysis runs at a time. All output text goes through
 * `showLog`, which posts each line back to the main thread.
 */
package com.welbefen.kit.plugin.android.dignostic;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MXAutoCheckMqttMsgActivity extends BaseActivity {


    private ImageButton leftBtn;
    private TextView title;
    private LinearLayout mx_log_content;
    private ScrollView mx_scroll_view;
    private TextView mx_log_parent;

    /**
     * Category lists are fields reused across runs and cleared at the start of each run. They are
     * only read and written inside the executor task, so one thread touches them at a time.
     */
    private List<String> mqttReceiveList = new ArrayList<>();
    private List<String> dbNotReadErrorList = new ArrayList<>();
    private List<String> msgWrongList = new ArrayList<>();
    private List<String> pushMsgParseErrorList = new ArrayList<>();
    private List<String> mqttReceiveOutSideMsgList = new ArrayList<>();
    private List<String> mqttReceiveConversationMsg = new ArrayList<>();
    private List<String> mqttReceiveConversationMsgNoless = new ArrayList<>();
    private List<String> insertDbMsg = new ArrayList<>();
    private List<String> deleteDbMsg = new ArrayList<>();
    private List<String> handelEmptyMsgList = new ArrayList<>();
    private List<String> handleMsgParseJsonErrorList = new ArrayList<>();
    private List<String> handleMsgList = new ArrayList<>();
    private List<String> handleConversationMsg = new ArrayList<>();
    private List<String> insertErrorGiveUpList = new ArrayList<>();

    /**
     * One worker thread runs analyses in submission order. It also keeps the shared lists off the
     * main thread, so parsing a large log does not block the UI.
     */
    private Executor singleExecutor = Executors.newSingleThreadExecutor();

    /**
     * Volatile because it is read and set on the main thread in the row click handler and cleared
     * on the executor thread at the end of a run.
     */
    private volatile boolean checking = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_auto_check_mqtt_msg_layout);
        leftBtn = (ImageButton) findViewById(R.id.title_left_button);
        title = (TextView) findViewById(R.id.title_name);
        title.setText("Mqtt日志检测");

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mx_log_content = (LinearLayout) findViewById(R.id.mx_log_content);
        mx_log_content = (LinearLayout) findViewById(R.id.mx_log_content);
        mx_scroll_view = (ScrollView) findViewById(R.id.mx_scroll_view);
        mx_log_parent = (TextView) findViewById(R.id.mx_log_parent);
        // Runs after all views are bound, because `loadLocalLog` adds rows to `mx_log_content`
        // immediately.
        loadLocalLog();
    }

    private void loadLocalLog() {
        // Clears earlier rows so that repeated calls do not stack duplicate entries.
        mx_log_content.removeAllViews();
        // The folder is the kit's configured SD-card folder followed by "log/mxmqttmsg". Every
        // row's tag path is built from it.
        String folderPath = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + File.separator + "log" + File.separator + "mxmqttmsg";
        Log.e("Tagggggg", "日志文件夹地址   :" + folderPath);
        File file = new File(folderPath);
        if (file.exists() && file.isDirectory()) {
            String[] files = file.list();
            // `File.list` returns null when the listing fails. An existing but empty folder gives
            // an empty array, which adds no rows and shows no toast.
            if (files != null) {
                for (String name : files) {
                    Log.e("Tagggggg", "日志文件地址  :" + name);
                    TextView textView = new TextView(this);
                    textView.setText(name);
                    textView.setTextSize(20);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    // The full path is stored in the view tag, so the shared click logic reads it
                    // back from the clicked view instead of from the loop variable.
                    textView.setTag(folderPath + File.separator + name);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Raising the flag here, on the main thread and before scheduling,
                            // rejects a second tap that arrives before the executor has started
                            // the first run.
                            if(checking){
                                WBSysUtils.toast(getApplicationContext(), "正在解析日志，请稍后",Toast.LENGTH_SHORT);
                            }else {
                                String filePath = (String) v.getTag();
                                checking = true;
                                startCheckLog(filePath);
                            }
                        }
                    });
                    // Each row fills the width and is 120 pixels tall, since `LayoutParams` sizes
                    // are in pixels.
                    mx_log_content.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
                }
            } else {
                WBSysUtils.toast(getApplicationContext(), "日志文件目录为空", Toast.LENGTH_SHORT);
            }
        } else {
            WBSysUtils.toast(getApplicationContext(), "日志文件目录不存在", Toast.LENGTH_SHORT);
        }
    }


    /**
     * Queues one full analysis of the file at `filePath` on the single executor. The progress and
     * result lines appear in `mx_log_parent` in the order they are posted.
     */
    private void startCheckLog(final String filePath) {
        singleExecutor.execute(new Runnable() {
            @Override
            public void run() {
                checking = true;
                showLog("日志路径为：" + filePath);
                showLog("开始读取日志...");
                // The whole file is loaded into one string before any parsing starts.
                String log = readToString(filePath);
                showLog("日志读取完毕，开始解析...");
                // Clearing before reuse makes the counts reflect only the file tapped this time,
                // not earlier runs.
                mqttReceiveList.clear();
                dbNotReadErrorList.clear();
                msgWrongList.clear();
                pushMsgParseErrorList.clear();
                mqttReceiveOutSideMsgList.clear();
                mqttReceiveConversationMsgNoless.clear();
                mqttReceiveConversationMsg.clear();
                insertDbMsg.clear();
                deleteDbMsg.clear();
                handleConversationMsg.clear();
                handelEmptyMsgList.clear();
                handleMsgParseJsonErrorList.clear();
                handleMsgList.clear();
                insertErrorGiveUpList.clear();

                // Success subsets are local because only this run's comparisons and the duplicate
                // search use them.
                List<String> insertSuccessMsg = new ArrayList<>();
                List<String> deleteSuccessMsg = new ArrayList<>();
                // Splitting on "\n" alone leaves any trailing "\r" on a line, which does not
                // affect the `contains` checks below.
                String splits[] = log.split("\n");
                showLog("日志解析完毕，开始分析...");
                // Each line goes into at most one category: the first marker that matches wins,
                // and `continue` skips the rest. Lines that match no marker are ignored.
                for (String line : splits) {
                    if (line.contains("[MXMQTTClient] receive msg")) {//mqtt收到的消息
                        mqttReceiveList.add(line);
                        continue;
                    }
                    if (line.contains("[MXMC] msg arrived but db not ready")) {//数据库丢弃的消息
                        dbNotReadErrorList.add(line);
                        continue;
                    }
                    if (line.contains("[push] wrong msg Arrived!")) {//解析错误的消息
                        msgWrongList.add(line);
                        continue;
                    }
                    if (line.contains("[push]  json of msg is null")) { //解析json就是空的消息
                        pushMsgParseErrorList.add(line);
                        continue;
                    }
                    if (line.contains("[push]  outside msg!")) { //外部处理的消息
                        mqttReceiveOutSideMsgList.add(line);
                        continue;
                    }
                    if (line.contains("[push] arrived msg type is private_message")) { //会话类消息
                        mqttReceiveConversationMsg.add(line);
                        continue;
                    }
                    if (line.contains("[push] arrived msg compare last msg is more than 800, throw away")) { //会话消息超出800丢弃
                        mqttReceiveConversationMsgNoless.add(line);
                        continue;
                    }
                    if (line.contains("[MXMQTTClient] insert DB result")) { //尝试入库的消息
                        insertDbMsg.add(line);
                        // A line counts as a success if "true" appears anywhere in it, so
                        // `insertSuccessMsg` is always a subset of `insertDbMsg`. Deletes below
                        // follow the same rule.
                        if(line.contains("true")){
                            insertSuccessMsg.add(line);
                        }
                        continue;
                    }
                    if (line.contains("[PD] delete DB result")) { //尝试删除的消息
                        deleteDbMsg.add(line);
                        if(line.contains("true")){
                            deleteSuccessMsg.add(line);
                        }
                        continue;
                    }
                    if (line.contains("[PD] PushDataHandleWorker receive conversation msg")) { //主进程会话的消息
                        handleConversationMsg.add(line);
                        continue;
                    }
                    if (line.contains("[PD] string jsonData is null")) { //主进程消息为空
                        handelEmptyMsgList.add(line);
                        continue;
                    }
                    if (line.contains("[PD] jsonData parse json is null")) { //主进程JSON解析错误的消息
                        handleMsgParseJsonErrorList.add(line);
                        continue;
                    }
                    if (line.contains("[PD] PushDataHandleWorker receive msg")) { //主进程收到的消息
                        handleMsgList.add(line);
                        continue;
                    }
                    if (line.contains("give up msg, content")) { //入库失败被放弃的消息
                        insertErrorGiveUpList.add(line);
                        continue;
                    }
                }
                showLog("共收到消息" + mqttReceiveList.size() + "条");
                showLog("数据库不存在导致丢弃的消息"+dbNotReadErrorList.size()+"条");
                showLog("异常无法处理的消息"+msgWrongList.size()+"条");
                showLog("JSON解析异常的消息"+pushMsgParseErrorList.size()+"条");
                showLog("其中需要外部处理的消息有"+mqttReceiveOutSideMsgList.size()+"条，超出800条的消息有"+mqttReceiveConversationMsgNoless.size()+"条");
                // Expected inserts are the received messages minus those handled outside, dropped
                // for exceeding 800, dropped because the DB was not ready, wrong, or with null
                // JSON. For example, 100 received − 5 − 2 − 1 − 0 − 2 gives 90. The result can go
                // negative if the exclusion markers outnumber the receive lines.
                int realNeedInertMsgSize = mqttReceiveList.size() - mqttReceiveOutSideMsgList.size() - mqttReceiveConversationMsgNoless.size() - dbNotReadErrorList.size() - msgWrongList.size() - pushMsgParseErrorList.size();
                showLog("即真正需要kit处理的消息有" + realNeedInertMsgSize + "条");
                showLog("尝试入库的消息有"+insertDbMsg.size()+"条");
                showLog("入库成功的消息有"+insertSuccessMsg.size()+"条");
                showLog("尝试删除的消息有"+deleteDbMsg.size()+"条");
                showLog("最终删除成功的消息有"+deleteSuccessMsg.size()+"条");
                showLog("尝试入库操作却最终失败的消息有"+insertErrorGiveUpList.size()+"条");
                showLog("主进程处理丢弃的空消息有"+handelEmptyMsgList.size()+"条");
                showLog("主进程处理丢弃的JSON解析报错的消息有"+handleMsgParseJsonErrorList.size()+"条");
                showLog("主进程处理的总消息有"+handleMsgList.size()+"条");
                showLog("mqtt接受到的会话消息有"+mqttReceiveConversationMsg.size()+"条");
                showLog("主进程处理的会话消息有"+handleConversationMsg.size()+"条");
                // Equal counts are reported as correct. More successes than expected triggers a
                // search for duplicate inserts. Fewer is reported as an anomaly.
                if(insertSuccessMsg.size() == realNeedInertMsgSize){
                    showLog("真实入库的消息数目 = 需要入库的消息一致，正确...");
                }else if(insertSuccessMsg.size() > realNeedInertMsgSize){
                    showLog("真实入库的消息数目 > 需要入库的消息一致，正确...可能是有重复的消息插入了数据库");
                    showLog("开始查找真实插入数据库的重复消息...");
                    List<String> find = checkReInsertMsg(insertSuccessMsg);
                    for(String msg:find){
                        showLog("重复插入数据库的消息:"+msg);
                    }
                }else{
                    showLog("真实入库的消息数目 < 需要入库的消洗，异常...有消息没有入库\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01上传日志人工分析");
                }

                // Successful deletes are compared with successful inserts, not with attempted
                // ones.
                if(deleteSuccessMsg.size() == insertSuccessMsg.size()){
                    showLog("最终删除成功的消息数目 = 真正入库的消息数目，正确...");
                }else if(deleteSuccessMsg.size() > insertSuccessMsg.size()){
                    showLog("最终删除成功的消息数目 > 真正入库的消息数目，正确...可能是插入日志没有打印全");
                }else{
                    showLog("最终删除成功的消息数目 < 真正入库的消息数目，异常...有消息没有处理\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01上传日志人工分析");
                }
                showLog("日志分析完毕...");
                // Lowering the flag lets the next tap start a new run. It is only reached when the
                // task runs to this point.
                checking = false;
            }
        });
    }

    /**
     * Uses the second comma-separated field of each line as the message id. The first line with a
     * given id is kept as the original, and every later line with that id is returned in full. For
     * example, "a,7,x" then "b,7,y" returns ["b,7,y"]. The id lookup is a linear list search, so
     * cost grows with the square of the line count.
     */
    private List<String> checkReInsertMsg(List<String> insertSuccessMsg) {
        List<String> ids = new ArrayList<>();
        List<String> duplicateIds = new ArrayList<>();
        for(String msg:insertSuccessMsg){
            String datas[] = msg.split(",");
            String id = datas[1];
            if(!ids.contains(id)){
                ids.add(id);
            }else{
                duplicateIds.add(msg);
            }
        }
        return duplicateIds;
    }


    /**
     * Called from the executor thread, so each update is posted to the main looper. All handlers
     * share that looper's queue, so lines appear in call order.
     */
    private void showLog(final String log) {
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                String before = mx_log_parent.getText().toString();
                // Rebuilds the whole text with a CRLF before each new line, then scrolls by the
                // text view's current height to bring the end into view.
                before += "\r\n" + log;
                mx_log_parent.setText(before);
                mx_scroll_view.scrollTo(0, mx_log_parent.getHeight());
            }
        });

    }


    /**
     * Allocates a buffer the size of the file and fills it with one read call. For a path that
     * does not exist, `File.length` is 0, so after the stack trace is printed an empty string is
     * returned.
     */
    public String readToString(String fileName) {
        String encoding = "UTF-8";
        File file = new File(fileName);
        Long filelength = file.length();
        byte[] filecontent = new byte[filelength.intValue()];
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                in.read(filecontent);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Decodes the buffer as UTF-8. Null is returned only when that charset is not
            // supported.
            return new String(filecontent, encoding);
        } catch (UnsupportedEncodingException e) {
            System.err.println("The OS does not support " + encoding);
            e.printStackTrace();
            return null;
        }
    }
}
