/*
 * Prunes a log directory down to its newest files. cleanOldLogs sorts the file names and decides
 * how many of the oldest to delete. That count depends on whether the newest file is today's
 * yyyyMMdd.log and on the ResponseParser's preCheck verdict for a JSON string built from
 * LogFileReader output. The method is synchronized, so two runs on one cleaner never overlap;
 * startCleanupThread passes the cleaner to a SafeRunnable on a new thread.
 */
package unnamed;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogFileCleaner {

    private File logDir = null;
    private ResponseParser callback = null;

    public LogFileCleaner(String strMXLogDirPath, ResponseParser c) {
        logDir = new File(strMXLogDirPath);
        callback = c;
    }

    /**
     * 生成 type 为 id 的 JSON 字符串
     *
     * @param strSvrId 放入 error 字段的值
     */
    private static String buildErrorJson(String strSvrId) {
        // org.json put can throw JSONException; any exception gives an empty string instead of
        // partial JSON.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", "id");
            jsonObj.put("error", strSvrId);
        } catch (Exception e) {
            return "";
        }
        return jsonObj.toString();
    }

    /**
     * 运行清理
     */
    private static void runCleanup(LogFileCleaner cleaner) throws JSONException {
        // Static entry point that cleans the given cleaner and lets its JSONException propagate.
        cleaner.cleanOldLogs();
    }

    private void startCleanupThread() {
        Thread thread = new Thread(new SafeRunnable(this));
        thread.start();
    }

    /**
     * 删除旧的日志文件
     */
    final synchronized void cleanOldLogs() throws JSONException {
        if (logDir == null) {
            return;
        }

        if (!logDir.exists() || !logDir.isDirectory()) {
            return;
        }

        // An empty directory needs no work, and this check also keeps get(size - 1) below from
        // failing.
        if (logDir.list().length == 0) {
            return;
        }

        String lastestFile = "";// 最新文件名
        String keepFile = "";// 需要保存的文件名
        int nNeedKeepCount;// 需要保存的文件名数目

        List<String> lstLogs = new ArrayList<String>();

        for (String name : logDir.list()) {
            lstLogs.add(name);
        }

        // Plain string order; when names follow the yyyyMMdd.log form checked below, this is also
        // date order, so the last entry is the newest.
        Collections.sort(lstLogs);

        lastestFile = lstLogs.get(lstLogs.size() - 1);// 最新日志文件名
        keepFile = lastestFile;
        // This starts as the total file count, and the steps below lower it to the number of
        // oldest files to delete.
        nNeedKeepCount = lstLogs.size();

        Date date = Calendar.getInstance().getTime();
        String format = "yyyyMMdd";
        String dateString = new SimpleDateFormat(format).format(date);
        // Today's file is spared: with 5 files whose newest is today's log, the count becomes 4
        // and the second-newest file is the one read.
        if (lastestFile.equals(dateString + ".log")) {
            if (lstLogs.size() < 2) {
                return; // 当前目录只有当天的文件不删除。
            } else {
                keepFile = lstLogs.get(lstLogs.size() - 2); // 次新日志文件名
                nNeedKeepCount--;// 需要保存的文件数目减1
            }
        }

        String strLatestSvrId = LogFileReader.read(logDir.getAbsolutePath(), keepFile);
        String jsonErr = buildErrorJson(strLatestSvrId);

        // A false preCheck spares one more file: in the 5-file example the count drops to 3, so
        // the 3 oldest are deleted and the 2 newest stay.
        if (!callback.preCheck(jsonErr)) {
            nNeedKeepCount--;// 需要保存的文件数目减1
        }

        // 删除排序后的前 nNeedKeepCount 个文件
        for (int i = 0; i < nNeedKeepCount; ++i) {
            String keepFiName = lstLogs.get(i);
            File file = new File(logDir, keepFiName);
            file.delete();
        }
    }
}
