/*
 * Holds process-wide chat file state in one singleton: download progress per file, files whose
 * download was stopped, link download URLs per file key, and which user and conversation pairs are
 * marked for the local transfer-cloud list. Every public method locks on the class object, so
 * changes to these collections happen one at a time. Only the transfer-cloud marks persist: they
 * are loaded from preferences on first use, and the whole list is written back as a JSON array
 * after each add or remove. The other collections live only in memory.
 */
package com.welbefen.kit.ui.chat.internal;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MXChatFileOperationHelper {
    private static volatile MXChatFileOperationHelper instance = null;
    // 文件是否加入到本地传输云盘
    private volatile boolean cacheInit = false;
    private List<String> localFileTransCloudList = new ArrayList<>();
    // 正在下载的文件及进度
    // key --- userId_file_key
    private Map<String, Double> chatDownloadingFileList = new HashMap<>();

    // 停止下载的文件列表
    private List<String> chatDownLoadStopFileList = new ArrayList<>();

    //云盘的文件网页下载使用
    private Map<String, String> chatLinkFileDownloadUrl = new HashMap<>();

    private MXChatFileOperationHelper() {

    }

    public static MXChatFileOperationHelper getInstance() {
        if (instance == null) {
            synchronized (MXChatFileOperationHelper.class) {
                if (instance == null) {
                    instance = new MXChatFileOperationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 添加文件的链接下载地址
     *
     * @param fileKey
     * @param downloadUrl
     */
    public void addChatFileLinkDownloadUrl(String fileKey, String downloadUrl) {
        // A later put for the same fileKey replaces the earlier URL.
        synchronized (MXChatFileOperationHelper.class) {
            chatLinkFileDownloadUrl.put(fileKey, downloadUrl);
        }
    }

    public void addDownLoadingFile(String key, Double progress) {
        synchronized (MXChatFileOperationHelper.class) {
            chatDownloadingFileList.put(key, progress);
        }
    }

    public void addLocalFileTransCloud(Context context, int userId, int conversationId) {
        synchronized (MXChatFileOperationHelper.class) {
            initLocalFileTransCloud(context);
            String key = String.valueOf(userId).concat("_").concat(String.valueOf(conversationId));
            // The list accepts duplicates, so adding the same pair twice stores it twice before
            // the full list is rewritten to preferences.
            localFileTransCloudList.add(key);
            JSONArray items = new JSONArray();
            for (String item : localFileTransCloudList) {
                items.add(item);
            }
            String cacheString = items.toJSONString();
            MXPreferenceEngine.getInstance(context).saveChatFileTransCloud(cacheString);
        }

    }

    /**
     * 获取文件的链接下载地址
     *
     * @param fileKey
     */
    public String getChatFileLinkDownloadUrl(String fileKey) {
        synchronized (MXChatFileOperationHelper.class) {
            return chatLinkFileDownloadUrl.get(fileKey);
        }
    }

    /**
     * Returns null when no progress is recorded for this key; isDownLoadFile tests the same key.
     */
    public Double getDownLoadingFileProgress(int userId, String fileKey) {
        synchronized (MXChatFileOperationHelper.class) {
            String key = userId + "_" + fileKey;

            return chatDownloadingFileList.get(key);
        }
    }

    public boolean isDownLoadFile(int userId, String fileKey) {
        synchronized (MXChatFileOperationHelper.class) {
            String key = userId + "_" + fileKey;

            return chatDownloadingFileList.containsKey(key);
        }
    }

    public boolean isDownLoadStopFile(int userId, String fileKey) {
        synchronized (MXChatFileOperationHelper.class) {
            String key = userId + "_" + fileKey;
            return chatDownLoadStopFileList.contains(key);
        }
    }

    // Stored entries are loaded from preferences only once, on the first use. The caller holds the
    // class lock.
    private void initLocalFileTransCloud(Context context) {
        if (!this.cacheInit) {
            List<String> items = MXPreferenceEngine.getInstance(context).getChatFileTransCloud();
            localFileTransCloudList.addAll(items);
            this.cacheInit = true;
        }
    }

    public boolean isLocalFileTransCloud(Context context, int userId, int conversationId) {
        synchronized (MXChatFileOperationHelper.class) {
            initLocalFileTransCloud(context);
            String key = String.valueOf(userId).concat("_").concat(String.valueOf(conversationId));
            return localFileTransCloudList.contains(key);
        }
    }

    public void removeDownLoadStopFile(int userId, String fileKey) {
        synchronized (MXChatFileOperationHelper.class) {
            String key = userId + "_" + fileKey;
            chatDownLoadStopFileList.remove(key);
        }
    }

    public void addDownLoadStopFile(int userId, String fileKey) {
        synchronized (MXChatFileOperationHelper.class) {
            String key = userId + "_" + fileKey;
            // Duplicates are kept here too; each removeDownLoadStopFile call removes one
            // occurrence.
            chatDownLoadStopFileList.add(key);
        }
    }

    public void removeDownLoadingFile(String key) {
        synchronized (MXChatFileOperationHelper.class) {
            chatDownloadingFileList.remove(key);
        }
    }

    public void removeLocalFileTransCloud(Context context, int userId, int conversationId) {
        synchronized (MXChatFileOperationHelper.class) {
            initLocalFileTransCloud(context);
            String key = String.valueOf(userId).concat("_").concat(String.valueOf(conversationId));
            // List.remove drops only the first matching entry, so a pair added twice is still
            // marked after one removal.
            localFileTransCloudList.remove(key);
            JSONArray items = new JSONArray();
            for (String item : localFileTransCloudList) {
                items.add(item);
            }
            String cacheString = items.toJSONString();
            MXPreferenceEngine.getInstance(context).saveChatFileTransCloud(cacheString);
        }
    }
}
