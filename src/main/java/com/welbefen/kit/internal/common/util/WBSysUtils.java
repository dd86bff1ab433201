/*
 * Static helpers shared across the kit. They update the circle message list after screens return
 * results, show toasts and dialogs, keep serialized objects and database files under the app ROM
 * cache, and derive hashed device identifiers. They also decode, rotate, scale and save images,
 * start file downloads, tile a watermark image over views, and open contact, dialer, media and
 * profile screens. Download code wires DownloadManager listeners to the chat download listeners,
 * to MXChatFileOperationHelper progress tracking and to file open notes saved on a worker. The
 * only shared state is the progress throttle used by every conversation download and the lock that
 * serializes writing and deleting the serialized cache files.
 */
package com.welbefen.kit.internal.common.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.work.WorkManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.circle.MessageOperator;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.circle.MessageType;
import com.welbefen.kit.internal.circle.plugin.ScheduleStatus;
import com.welbefen.kit.internal.common.VideoActivity;
import com.welbefen.kit.internal.common.WaitForCallActivity;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.ClientSettings;
import com.welbefen.kit.internal.common.bean.FileOpenNote;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.PopCenterEntity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.WBNetworkPO;
import com.welbefen.kit.internal.common.bean.WBNotificationPO;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBRequestPO;
import com.welbefen.kit.internal.common.bean.circle.WBTargetPO;
import com.welbefen.kit.internal.common.bean.circle.WBTextBodyPO;
import com.welbefen.kit.internal.common.bean.circle.WBThreadStatusPO;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.contact.ContactDetailActivity;
import com.welbefen.kit.internal.contact.ContactDetailMeActivity;
import com.welbefen.kit.internal.contact.ContactDetailPublicActivity;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.TunnelUrlFetcher;
import com.welbefen.kit.internal.core.imageloader.cache.ImageCacheUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.bean.ChatScenesConfig;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.ChatToolBarHelper;
import com.welbefen.kit.ui.chat.internal.ChatTplConfigHelper;
import com.welbefen.kit.ui.chat.internal.MXChatFileOperationHelper;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.MmkvUtils;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.Throttle;
import com.welbefen.kit.utils.ThrottleTask;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import org.json.JSONArray;

import unnamed.ChatMessageUtils;
import unnamed.ImageUtil;
import unnamed.ConversationSynchronizer;
import unnamed.FileUtils2;
import unnamed.FileViewTool;
import unnamed.ChatSettings;
import unnamed.StringUtils2;
import unnamed.FileDeleter;
import unnamed.ConversationService;
import unnamed.MessageActionListener;
import unnamed.DateUtils2;
import unnamed.HttpLogger;
import unnamed.ImageCompressor;
import unnamed.StoragePaths;
import unnamed.ChatCacheManager;
import unnamed.ChatDatabase;
import unnamed.ConversationApi;
import unnamed.CircleMessageApi;
import unnamed.CircleMessageAdapter;
import unnamed.Sha1Util;
import unnamed.CacheEngine;
import unnamed.DownloadListener2;
import unnamed.FileDownloader3;
import unnamed.PreferenceHelper;
import unnamed.CardParser;
import unnamed.DownloadManager;
import unnamed.FileDbService;

public class WBSysUtils {
    /**
     * Shared by every conversation download started through downloadConversationFile. Each
     * progress callback submits a ThrottleTask under the key "download_progress" here, so updates
     * from parallel downloads are rate-limited together rather than one throttle per file.
     */
    private static Throttle progressThrottle;
    /**
     * Held by saveObj and deleteObj for their whole file work, so a write and a delete of the
     * serialized cache files never interleave on the same key.
     */
    private static final Object mLock;
    /**
     * Pattern used by containsHref. It is used with String.matches, so it has to cover the whole
     * content, with any text before and after an anchor that has an href attribute and a closing
     * tag.
     */
    private static final String TAG_HTML_HREF = ".*<a\\s+.*href\\s*=.*>.*</a>.*";

    static {
        // Both statics are created once when the class loads, before any helper can run. The
        // throttle arguments are passed through to Throttle unchanged.
        progressThrottle = new Throttle(2, 200, 200, true, 1000l);
        mLock = new Object();
    }

    // Gives listener classes access to the shared download progress throttle.
    static Throttle getProgressThrottle() {
        return progressThrottle;
    }

    /**
     * Variant that passes keepKeystore as false, so the chat database, preference engine and cache
     * engine are closed before the cache folders are deleted.
     */
    public static void doMasterClear(Context context) {
        doMasterClear(context, false);
    }

    /**
     * Passes keepKeystore as true, so the open database handles are left alone. It then cancels
     * all WorkManager work tagged "worker_tag_message_push_connect", using the kit's
     * ContextProvider context rather than the argument.
     */
    public static void masterClear(Context context) {
        doMasterClear(context, true);
        WorkManager.getInstance(ContextProvider.getContext()).cancelAllWorkByTag("worker_tag_message_push_connect");
    }

    /**
     * Empty or null content returns false before any regex work is done.
     */
    public static boolean containsHref(String content) {
        if (TextUtils.isEmpty(content))
            return false;
        // String.matches needs the whole string to match, and "." in the pattern does not match
        // line terminators. A line break in the text before or after the anchor therefore makes
        // the result false.
        return content.matches(TAG_HTML_HREF);
    }

    /**
     * Applies an activity result to the circle message list by request code. It mutates datas in
     * place and calls notifyDataSetChanged on the adapter. A null Intent does nothing. A
     * requestGroupId of -1 means shared messages are not filtered by group before being put at the
     * top. Codes other than 10003, 0, 1, 2 and 3 are ignored.
     */
    public static void messageChange(Context context, List<MessagePO> datas, CircleMessageAdapter adapter, int requestCode, int resultCode, Intent data, int requestGroupId) {
        if (data == null) {
            return;
        }
        // Request code 10003 returns one edited message in the "message" extra. The list entry
        // with the same thread id is removed. It is put back at the same index only when the
        // circle manager displays reported messages; otherwise it stays removed.
        if (requestCode == 10003) {
            MessagePO po = (MessagePO) data.getSerializableExtra("message");
            MessagePO operatePO = null;
            int index = 0;
            for (int i = 0; i < datas.size(); i++) {
                // The "message" extra must be non-null and carry a thread. The first entry whose
                // thread id matches is taken, and index keeps its position so the reinsert lands
                // in the same place.
                if (datas.get(i).getThreadVO().getId() == po.getThreadVO().getId()) {
                    operatePO = datas.get(i);
                    index = i;
                    break;
                }
            }
            if (operatePO != null) {
                datas.remove(operatePO);
                if (MXUIEngine.getInstance().getCircleManager().isDisplayReported()) {
                    datas.add(index, po);
                }
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 0) {
            // A saved draft (RESULT_OK) goes to the top only when the current group is the
            // localized "all" group or has the same name as the draft's group.
            if (resultCode == Activity.RESULT_OK) {
                MessagePO draftMessagePO = (MessagePO) data.getSerializableExtra("messagePO");
                if (draftMessagePO != null && draftMessagePO.getGroupPO() != null) {
                    GroupPO draftMessageGroupPO = draftMessagePO.getGroupPO();
                    GroupPO currentGroupPO = MXUIEngine.getInstance().getCircleManager().getCurrentCircleGroup();
                    if (currentGroupPO != null && (TextUtils.equals(currentGroupPO.getName(), context.getResources().getString(R.string.mx_work_circle_group_all)) || TextUtils.equals(draftMessageGroupPO.getName(), currentGroupPO.getName()))) {
                        draftMessagePO.setDraftItem(true);
                        datas.add(0, draftMessagePO);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == 1) {
            // Request code 1 needs a MessageOperator in the "operator" extra. When the extra is
            // missing, the method returns before any list entry is touched, and shared messages in
            // the result are ignored too.
            MessageOperator operator = (MessageOperator) data.getSerializableExtra("operator");
            if (operator == null) {
                return;
            }
            MessagePO currentMessagePO = (MessagePO) data.getSerializableExtra("message");
            MessagePO operatePO = null;
            int index = 0;
            // A single pass does two jobs. For a DELETE, any entry whose shared-message copy has
            // the same message item id gets its plain and rich body replaced with the localized
            // "deleted" text. The pass stops at the first entry with a matching thread id, so
            // entries after it are not checked for shared copies.
            for (int i = 0; i < datas.size(); i++) {
                MessageItemPO sharedMessagePO = datas.get(i).getSharedMessagePO();
                // currentMessagePO.getMessageItemPO() is read for every entry that has a shared
                // message, so the returned message must carry an item.
                if (sharedMessagePO != null && sharedMessagePO.getId() == currentMessagePO.getMessageItemPO().getId() && operator == MessageOperator.DELETE) {
                    WBTextBodyPO body = sharedMessagePO.getBody();
                    body.setPlain(context.getString(R.string.mx_warnning_message_have_been_deleted));
                    sharedMessagePO.getBody().setRich(context.getString(R.string.mx_warnning_message_have_been_deleted));
                }
                // A returned message without a thread never matches, so operatePO stays null and
                // no entry is removed or replaced.
                if (currentMessagePO.getThreadVO() != null && datas.get(i).getThreadVO().getId() == currentMessagePO.getThreadVO().getId()) {
                    operatePO = datas.get(i);
                    index = i;
                    break;
                }
            }
            if (operatePO != null) {
                datas.remove(operatePO);
                // DELETE only refreshes, which leaves the entry removed. UPDATE records the
                // "mx_circles_topic" click event with empty parameters and reinserts the returned
                // message at the old index. Any other operator leaves the entry removed without a
                // refresh at this step.
                switch (operator) {
                    case DELETE:
                        adapter.notifyDataSetChanged();
                        break;
                    case UPDATE:
                        HashMap<String, String> params = new HashMap<>();
                        MXKit.getInstance().callBackClickNumberEvent(context, "mx_circles_topic", params);
                        datas.add(index, currentMessagePO);
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
            // Messages created by sharing come back in the "share" extra and are added at the top
            // in their returned order. With a group filter, only messages whose group id equals
            // requestGroupId are added. That path returns right away, so nothing further runs for
            // this request code.
            ArrayList<MessagePO> dataPO = (ArrayList<MessagePO>) data.getSerializableExtra("share");
            if (dataPO != null && dataPO.size() > 0) {
                if (requestGroupId != -1) {
                    List<MessagePO> groupShares = new ArrayList<>();
                    for (MessagePO share : dataPO) {
                        if (share.getGroupPO() != null && share.getGroupPO().getId() == requestGroupId) {
                            groupShares.add(share);
                        }
                    }
                    if (!groupShares.isEmpty()) {
                        datas.addAll(0, groupShares);
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                datas.addAll(0, dataPO);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 2) {
            // Request code 2 returns new replies in the "reply" extra. Each reply is added to the
            // list entry with the same thread id, and the adapter is refreshed even when no
            // replies came back.
            List<MessagePO> publishPO = (ArrayList<MessagePO>) data.getSerializableExtra("reply");
            if (!(publishPO == null || publishPO.isEmpty())) {
                for (MessagePO item : publishPO) {
                    int threadID = item.getThreadVO().getId();
                    for (MessagePO threadPO : datas) {
                        if (threadPO.getThreadVO().getId() == threadID) {
                            if (threadPO.getReplyList() == null) {
                                threadPO.setReplyList(new ArrayList<>());
                            }
                            threadPO.getReplyList().add(item);
                            // The update count is read and raised on the entry's current thread
                            // object. The entry then takes the reply's thread object, and the
                            // value read before the raise decides the trimming below.
                            int replys = threadPO.getThreadVO().getStats().getUpdates();
                            threadPO.getThreadVO().getStats().setUpdates(replys + 1);
                            threadPO.setThreadVO(item.getThreadVO());
                            // When the preference "mx_disable_circle_show_all_reply" is on and the
                            // thread already had at least 3 updates, only the last two replies are
                            // kept. A list of 3 drops its first item. A list of 5 runs the loop
                            // for j = 3, 2, 1, removing the first three. Lists of 1 or 2 are left
                            // as they are.
                            if (PreferenceHelper.getBoolean(context, "mx_disable_circle_show_all_reply", false) && replys >= 3) {
                                if (threadPO.getReplyList().size() == 3) {
                                    threadPO.getReplyList().remove(0);
                                } else {
                                    List<MessagePO> removePOs = threadPO.getReplyList();
                                    for (int j = removePOs.size() - 2; j > 0; j--) {
                                        removePOs.remove(0);
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } else if (requestCode == 3) {
            // Request code 3 needs a "messageID" extra that parses as an integer; otherwise
            // NumberFormatException leaves this method. Every entry with that thread id gets its
            // share count raised by one, then shared messages are added at the top, filtered by
            // group like code 1, and the adapter is always refreshed.
            List<MessagePO> mList = (List<MessagePO>) data.getSerializableExtra("share");
            String messageID = data.getStringExtra("messageID");
            for (MessagePO item : datas) {
                if (item.getThreadVO().getId() == Integer.valueOf(messageID).intValue()) {
                    WBThreadStatusPO stats = item.getThreadVO().getStats();
                    stats.setShares(stats.getShares() + 1);
                }
            }
            if (mList != null && mList.size() > 0) {
                if (requestGroupId != -1) {
                    List<MessagePO> targetList = new ArrayList<>();
                    for (MessagePO item : mList) {
                        if (item.getGroupPO() != null && item.getGroupPO().getId() == requestGroupId) {
                            targetList.add(item);
                        }
                    }
                    if (!targetList.isEmpty()) {
                        datas.addAll(0, targetList);
                    }
                } else {
                    datas.addAll(0, mList);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Toggles the current user's like on a message through the server. It does nothing when the
     * message item has no liked_by attribute. The current user and identity must be present,
     * because the identity id is read without a null check.
     */
    public static void like(Context context, final MessagePO messagePO, final MessageActionListener messageActionListener) {
        int messageId = messagePO.getMessageItemPO().getId();
        final MessageAttributePO likeMessageAttributePO = messagePO.getMessageItemPO().getLiked_by();
        if (likeMessageAttributePO == null) {
            return;
        }
        final List<String> list = likeMessageAttributePO.getIds();
        final int currentUserId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        // Like ids are stored as strings, so the user id is compared as its decimal text.
        final boolean isLiked = list.contains(String.valueOf(currentUserId));
        // The request asks for the opposite of the current state. The local id list and count are
        // changed only in success, so a failed request leaves what the screen shows unchanged, and
        // the listener is told only after a success.
        new CircleMessageApi().setMessageLiked(messageId, !isLiked, new WBViewCallBack(context) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object data) {
                super.success(data);
                int currentThumbCount = likeMessageAttributePO.getCount();
                if (isLiked) {
                    list.remove(String.valueOf(currentUserId));
                    likeMessageAttributePO.setCount(currentThumbCount - 1);
                } else {
                    // A new like goes to the front of the id list, while an unlike removes the id
                    // and lowers the count by one.
                    list.add(0, String.valueOf(currentUserId));
                    likeMessageAttributePO.setCount(currentThumbCount + 1);
                }
                messageActionListener.messageDataChange(messagePO);
            }
        });
    }

    /**
     * Returns true when the URL's host matches any non-empty entry in the list. A null or empty
     * list, or a URL without a host, never matches.
     */
    public static boolean isMatchUrl(String url, List<String> wbWebMatchList) {
        if (wbWebMatchList == null || wbWebMatchList.isEmpty()) {
            return false;
        }
        for (String match : wbWebMatchList) {
            if (!TextUtils.isEmpty(match)) {
                Uri mUri = Uri.parse(url);
                String mHost = mUri.getHost();
                if (TextUtils.isEmpty(mHost)) {
                    continue;
                } else if (match.contains("*")) {
                    // In a wildcard entry only dots are escaped and each "*" becomes ".*", and the
                    // pattern must match the whole host. "*.a.b" becomes ".*\.a\.b", which matches
                    // host "x.a.b" but not "a.b". Ports are not compared for wildcard entries.
                    if (Pattern.compile(match.replace(".", "\\.").replace("*", ".*")).matcher(mHost).matches()) {
                        return true;
                    }
                } else {
                    if (!match.startsWith("http")) {
                        match = "http://" + match;
                    }
                    Uri matchUri = Uri.parse(match);
                    if (mHost.equals(matchUri.getHost())) {
                        if (matchUri.getPort() != -1) {
                            if (mUri.getPort() == matchUri.getPort()) {
                                return true;
                            }
                        } else {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true when the URL starts with any prefix in the mx_web_param_white_list string
     * array. Matching is by plain prefix, so scheme and case must match exactly. Empty or null
     * URLs return false.
     */
    public static boolean isInParamWhiteList(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String[] whiteUrl = context.getResources().getStringArray(R.array.mx_web_param_white_list);
        for (int i = 0; i < whiteUrl.length; i++) {
            if (url.startsWith(whiteUrl[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether the device shows a software navigation bar. The platform boolean
     * config_showNavigationBar is used when it exists, unless the qemu.hw.mainkeys system property
     * overrides it.
     */
    @TargetApi(14)
    public static boolean hasNavBar(Context context) {
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            boolean hasNav = context.getResources().getBoolean(id);
            String navBarOverride = getNavBarOverride();
            // The property value "1" means no navigation bar and "0" forces one. Any other value,
            // or null, keeps the resource value.
            if ("1".equals(navBarOverride)) {
                return false;
            }
            if ("0".equals(navBarOverride)) {
                return true;
            }
            return hasNav;
        }
        // When the platform resource is missing, a device without a permanent menu key is assumed
        // to have a navigation bar.
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    /**
     * Reads a system property through reflection on the hidden SystemProperties class. Any
     * failure, including a missing class or method, returns null, which hasNavBar treats as no
     * override.
     */
    private static String getNavBarOverride() {
        try {
            Method method = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", new Class[]{String.class});
            method.setAccessible(true);
            return (String) method.invoke(null, new Object[]{"qemu.hw.mainkeys"});
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Returns the platform navigation_bar_height dimension in pixels. It returns 0 when hasNavBar
     * says there is no bar or the dimension is not defined.
     */
    public static int getNavigationBarHeight(Context context) {
        if (!hasNavBar(context)) {
            return 0;
        }
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Database files are expected in the "databases" folder under the configured app ROM cache
     * path. Only existence is checked, not whether the file can be opened.
     */
    public static boolean checkDBExists(String dbName) {
        if (new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases/", dbName).exists()) {
            return true;
        }
        return false;
    }

    /**
     * Returns false both when the file does not exist and when File.delete fails, so callers
     * cannot tell those two cases apart.
     */
    public static boolean clearDBFile(String dbName) {
        File file = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases/", dbName);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * True only when all three ciphered database files (preference, local cache and conversation)
     * exist. One missing file makes it false.
     */
    public static boolean dbReday() {
        if (checkDBExists("PREFERENCE_CIPHERED.db") && checkDBExists("LOCALCACHE_CIPHERED.db") && checkDBExists("CONVERSATION_CIPHERED.db")) {
            return true;
        }
        return false;
    }

    /**
     * Builds the same path checkDBExists uses, without checking that the file exists.
     */
    public static String getDBfile(String dbFile) {
        return MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases/" + dbFile;
    }

    /**
     * Clears the image loader's disk cache for one key on the global thread pool, so the call
     * returns at once and the removal happens later.
     */
    public static void clearImageLoaderCache(final String key) {
        ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                ImageCacheUtils.clearDiskCache(key);
            }
        });
    }

    /**
     * The ornament URL is turned into an absolute URL by ImageUtil before loading, whereas
     * initHead and initShareLinkHead pass their URLs through unchanged.
     */
    public static void initAvatarOrnament(String ornamentURL, ImageView ornamentImg) {
        ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(ornamentURL), ornamentImg, MXKit.getInstance().getOrnamentDisplayImageOptions());
    }

    public static void initHead(String avatarURL, ImageView headImg) {
        ImageLoader.getInstance().displayImage(avatarURL, headImg, MXKit.getInstance().getAvatarDisplayImageOptions());
    }

    public static void initShareLinkHead(String avatarURL, ImageView headImg) {
        ImageLoader.getInstance().displayImage(avatarURL, headImg, Constant.SHARE_LINK_DISPLAY_OPTIONS);
    }

    /**
     * Serializes obj into the file "<key>.so" in the "serializable" folder under the app ROM
     * cache. The folder and file are created first if needed. All work runs under mLock, so it
     * never overlaps deleteObj. Failures are printed and swallowed, and the caller gets no result.
     */
    public static void saveObj(String key, Serializable obj) {
        long t1 = System.currentTimeMillis();
        synchronized (mLock) {
            try {
                File saveFile = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/serializable/");
                if (!saveFile.exists()) {
                    saveFile.mkdirs();
                }
                saveFile = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/serializable/" + key + ".so");
                if (!saveFile.exists()) {
                    saveFile.createNewFile();
                }
                ObjectOutputStream oos = null;
                try {
                    // The stream is opened on the same path with no append flag, so each save
                    // replaces the object stored earlier under that key. The log line records the
                    // elapsed milliseconds and the thread name.
                    oos = new ObjectOutputStream(new FileOutputStream(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/serializable/" + key + ".so"));
                    oos.writeObject(obj);
                    oos.flush();
                    oos.close();
                    long t2 = System.currentTimeMillis();
                    HttpLogger.logText("saveObj", key + " -> " + Thread.currentThread().getName() + " " + (t2 - t1) + "ms");
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (oos != null) {
                        try {
                            oos.close();
                        } catch (IOException e) {
                            // closing failure does not change the save result
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the serialized file for a key under mLock. When "<key>.so" does not exist, every
     * file in the folder whose name starts with key is deleted instead. For example, key "conv"
     * then removes "conv_1.so" and "conv_2.so". When "conv.so" exists, only that file goes.
     */
    public static void deleteObj(final String key) {
        long t1 = System.currentTimeMillis();
        synchronized (mLock) {
            File deleteFile = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/serializable/" + key + ".so");
            if (deleteFile.exists()) {
                deleteFile.delete();
            } else {
                deleteFile = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/serializable");
                if (deleteFile.exists() && deleteFile.isDirectory()) {
                    File[] files = deleteFile.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            if (name.startsWith(key)) {
                                return true;
                            }
                            return false;
                        }
                    });
                    if (files.length > 0) {
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].exists()) {
                                files[i].delete();
                            }
                        }
                    }
                }
            }
            long t2 = System.currentTimeMillis();
            HttpLogger.logText("deleteObj", key + " -> " + Thread.currentThread().getName() + " " + (t2 - t1) + "ms");
        }
    }

    /**
     * Reads back an object written by saveObj. It returns null when the file is missing, and also
     * when opening, deserializing or casting fails, since every exception is caught. The stream is
     * closed in finally.
     */
    public static Serializable readObj(String key) {
        long t1 = System.currentTimeMillis();
        ObjectInputStream ois = null;
        Serializable readObj = null;
        try {
            if (!new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/serializable/" + key + ".so").exists()) {
                return null;
            }
            ois = new ObjectInputStream(new FileInputStream(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/serializable/" + key + ".so"));
            readObj = (Serializable) ois.readObject();
            long t2 = System.currentTimeMillis();
            HttpLogger.logText("readObj", key + " -> " + Thread.currentThread().getName() + " " + (t2 - t1) + "ms");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    // closing failure does not affect the read result
                }
            }
        }
        return readObj;
    }

    /**
     * Stores the identifier under the preference key "UNIQUE_IDENTIFIER", replacing any earlier
     * value.
     */
    public static void updateUniqueIdentifierByPre(Context context, String uniqueIdentifier) {
        new MXSharePreferenceUtils(context).saveString("UNIQUE_IDENTIFIER", uniqueIdentifier);
        MXLog.log("mxdebug", "WBSysUtils [updateUniqueIdentifierByPre]uniqueIdentifier is {}", uniqueIdentifier);
        MXLog.log("mxdebug", "WBSysUtils [updateUniqueIdentifierByPre]Success!!");
    }

    /**
     * Returns the stored identifier. When the stored value equals the marker
     * "NO_UNIQUE_IDENTIFIER", a new one is computed with getUniqueIdentifier and saved, so later
     * calls return the saved value and not the marker.
     */
    public static String getUniqueIdentifierByPre(Context context) {
        MXSharePreferenceUtils perference = new MXSharePreferenceUtils(context);
        String ret = perference.getString("UNIQUE_IDENTIFIER");
        MXLog.log("mxdebug", "WBSysUtils [getUniqueIdentifierByPre]getUniqueIdentifierByPre is {}", ret);
        if (TextUtils.equals(ret, "NO_UNIQUE_IDENTIFIER")) {
            ret = getUniqueIdentifier(context);
            perference.saveString("UNIQUE_IDENTIFIER", ret);
            MXLog.log("mxdebug", "WBSysUtils[getUniqueIdentifierByPre]saveString {}", ret);
        }
        return ret;
    }

    /**
     * Builds the same hash input as getUniqueIdentifier (device id, Android id, build serial and
     * package name in that order) and returns its SHA-1 text. On a hashing failure it returns the
     * raw concatenation.
     */
    private static String getUniqueIdentifierWithLog(Context context) {
        String androidId = "";
        String deviceId;
        try {
            // Any exception from the telephony service, such as a missing permission, turns the
            // device id into the empty string, so the hash input still builds.
            deviceId = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "";
        }
        try {
            // A null Android id is concatenated as the text "null"; only an exception leaves it as
            // the empty string set above.
            androidId = Settings.System.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String uuid = deviceId + androidId + Build.SERIAL + context.getPackageName();
        try {
            return Sha1Util.sha1(uuid);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return uuid;
    }

    /**
     * Concatenates device id, Android id, Build.SERIAL and the package name and returns the SHA-1
     * of that text from Sha1Util. A component that cannot be read is empty, so the result still
     * changes with the parts that remain.
     */
    public static String getUniqueIdentifier(Context context) {
        String androidId = "";
        String deviceId;
        try {
            deviceId = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "";
        }
        try {
            androidId = Settings.System.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String SerialNum = Build.SERIAL;
        String packageName = context.getPackageName();
        String uuid = deviceId + androidId + SerialNum + packageName;
        try {
            return Sha1Util.sha1(uuid);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when hashing threw, because a successful hash returns earlier. In that case
        // the unhashed concatenation is logged and returned.
        MXLog.log("mxdebug", "##[WBSysUtils][getUniqueIdentifier]deviceId is {} and androidId is {} SerialNum is {} and packageName is {}|uuid:{}", deviceId, androidId, SerialNum, packageName, uuid);
        return uuid;
    }

    /**
     * Like getUniqueIdentifier but without the Android id: only device id, serial and package name
     * are hashed, so the two methods give different values on the same device.
     */
    public static String getDeviceUniqueIdentifier(Context context) {
        String deviceId;
        try {
            deviceId = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "";
        }
        String uuid = deviceId + Build.SERIAL + context.getPackageName();
        try {
            return Sha1Util.sha1(uuid);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return uuid;
    }

    /**
     * Hashes Android id, serial and package name, leaving out the telephony device id. A failure
     * to read the Android id makes that part empty.
     */
    public static String getUniqueIdentifierWithoutDeviceID(Context context) {
        String androidId;
        try {
            androidId = Settings.System.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            androidId = "";
        }
        String SerialNum = Build.SERIAL;
        String packageName = context.getPackageName();
        String uuid = androidId + SerialNum + packageName;
        try {
            return Sha1Util.sha1(uuid);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MXLog.log("mxdebug", "####[WBSysUtils][getUniqueIdentifierWithoutDeviceID] androidId is {} SerialNum is {} and packageName is {}|uuid:{}", androidId, SerialNum, packageName, uuid);
        return uuid;
    }

    /**
     * Returns the unhashed text serial + device id + package name, in a different order from the
     * hashing helpers. Only reading Build.SERIAL is guarded; a null device id appears as the text
     * "null".
     */
    public static String getUUId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
        String SerialNum;
        try {
            SerialNum = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            SerialNum = "";
        }
        return SerialNum + tm.getDeviceId() + context.getPackageName();
    }

    /**
     * Derives the database cipher key as SHA-1 of the first non-empty source: telephony device id,
     * then Build.SERIAL, then the unhashed getUUId text. Any exception, including one from the
     * telephony service, returns the empty string. The logs record only whether the id is empty.
     */
    public static String getDBCipherKey(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
        try {
            String deviceId = tm.getDeviceId();
            // the id is key material, so only its presence is logged
            MXLog.log("mxdebug", "WBSysUtils [getDBCipherKey]uuid:" + (TextUtils.isEmpty(deviceId) ? "empty" : "present"));
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Build.SERIAL;
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getUUId(context);
            }
            MXLog.log("mxdebug", "WBSysUtils [getDBCipherKey]uuid:" + (TextUtils.isEmpty(deviceId) ? "empty" : "present"));
            return Sha1Util.sha1(deviceId);
        } catch (NoSuchAlgorithmException e) {
            MXLog.log("error", "WBSysUtils [NoSuchAlgorithmException]Exception:{}" + e);
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            MXLog.log("error", "WBSysUtils [UnsupportedEncodingException]Exception:{}" + e);
        } catch (Exception e) {
            MXLog.log("error", "WBSysUtils [getDBCipherKey]Exception:{}" + e);
        }
        return "";
    }

    public static boolean isDisplaySaveToCloudDiskOption(Context context) {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return false;
        }
        int identity_id = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        if (MXCacheManager.getInstance().getAppConfigByScheme("cloud_drive://", identity_id) == null) {
            return false;
        }
        return true;
    }

    /**
     * Returns a name that does not yet exist in dirPath by adding "(n)" before the last extension,
     * with n counting from 1. With "a.txt" and "a(1).txt" present it returns "a(2).txt", and
     * "archive.tar.gz" becomes "archive.tar(1).gz".
     */
    public static String getSaveFileName(String dirPath, String fileName) {
        int i = 1;
        int sepIndex = fileName.lastIndexOf(".");
        if (sepIndex != -1) {
            String name = fileName.substring(0, sepIndex);
            String suffix = fileName.substring(sepIndex);
            File file = new File(dirPath, name + suffix);
            String newFileName = name + suffix;
            while (file.exists()) {
                newFileName = name + "(" + i + ")" + suffix;
                file = new File(dirPath, newFileName);
                i++;
            }
            return newFileName;
        }
        // A name without a dot gets the counter at the end, so an existing "readme" gives
        // "readme(1)".
        File file = new File(dirPath, fileName);
        String newFileName = fileName;
        while (file.exists()) {
            newFileName = fileName + "(" + i + ")";
            file = new File(dirPath, newFileName);
            i++;
        }
        return newFileName;
    }

    /**
     * The message always comes from the mx_error_no_network string resource. toast routes that
     * resource id through here.
     */
    public static String getNetWorkErrorMessage(Context context) {
        return context.getString(R.string.mx_error_no_network);
    }

    /**
     * Wipes local session state in a fixed order. It clears WebView cookies, broadcasts "finish",
     * disables the web activity, optionally closes the chat database, preference engine and cache
     * engine, deletes the SD-card folder plus the serialized-object and database folders under the
     * ROM cache, and finally calls the kit's master-clear callback.
     */
    public static void doMasterClear(Context context, boolean keepKeystore) {
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        // Receivers registered for the action "finish" get this broadcast before any file is
        // removed.
        Intent sendIntent = new Intent("finish");
        context.sendBroadcast(sendIntent);
        setWebViewEnabled(context, false);
        // Closing the engines happens before the database folder is deleted, so their handles are
        // released before their files go. With keepKeystore true this step is skipped, but the
        // folder is deleted all the same.
        if (!keepKeystore) {
            ChatDatabase.getInstance(context).closeDatabase();
            MXPreferenceEngine.getInstance(context).close();
            CacheEngine.getInstance(context).release();
        }
        FileDeleter.delete(new File(MXKit.getInstance().getKitConfiguration().getSdCardFolder()));
        FileDeleter.delete(new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/serializable"));
        FileDeleter.delete(new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases"));
        MXKit.getInstance().callbackKitMasterClear();
    }

    /**
     * Short-duration toast for a string resource; it is shown only while the kit is in the
     * foreground, because it uses the non-sync path.
     */
    public static void shortToast(Context context, int resId) {
        toast(context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * The no-network resource id is turned into its text first and goes through the String
     * overload. Every other id is shown by resource. Both paths use sync false, so nothing shows
     * in the background.
     */
    public static void toast(Context context, int resId, int duration) {
        if (resId == R.string.mx_error_no_network) {
            toast(context, getNetWorkErrorMessage(context), duration, false);
        } else {
            toast(context, resId, duration, false);
        }
    }

    /**
     * String.valueOf turns a null CharSequence into the text "null", which the String overload
     * then skips, so a null text shows no toast.
     */
    public static void shortToast(Context context, CharSequence text) {
        toast(context, String.valueOf(text), Toast.LENGTH_SHORT);
    }

    public static void toast(Context context, String content, int duration) {
        toast(context, content, duration, false);
    }

    /**
     * Posts the toast to the context's main looper, so it can be called from any thread. With sync
     * true it is always posted; otherwise only while MXKit reports the app in the foreground.
     * Exceptions while posting are printed and swallowed.
     */
    public static void toast(final Context context, final int resId, final int duration, boolean sync) {
        try {
            if (sync) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    public void run() {
                        Toast toast = Toast.makeText(context, null, duration);
                        toast.setText(resId);
                        toast.show();
                    }
                });
            } else if (MXKit.getInstance().isForeground()) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    public void run() {
                        Toast toast = Toast.makeText(context, null, duration);
                        toast.setText(resId);
                        toast.show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty content, or the text "null" in any letter case, shows nothing. Otherwise it behaves
     * like the resource overload: sync true always posts to the main looper, and false posts only
     * in the foreground.
     */
    public static void toast(final Context context, final String content, final int duration, boolean sync) {
        if (!TextUtils.isEmpty(content) && !"null".equalsIgnoreCase(content)) {
            try {
                if (sync) {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        public void run() {
                            Toast t = Toast.makeText(context, null, duration);
                            t.setText(content);
                            t.show();
                        }
                    });
                    return;
                }
                if (MXKit.getInstance().isForeground()) {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        public void run() {
                            Toast t = Toast.makeText(context, null, duration);
                            t.setText(content);
                            t.show();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens WaitForCallActivity with the name, avatar URL and number as extras. A null or blank
     * number opens nothing.
     */
    public static void dialWaitForCall(Context context, String name, String avatarUrl, String number) {
        if (number != null && !"".equals(number.trim())) {
            Intent intent = new Intent(context, WaitForCallActivity.class);
            intent.putExtra("call_name", name);
            intent.putExtra("call_avatar", avatarUrl);
            intent.putExtra("call_number", number);
            context.startActivity(intent);
        }
    }

    /**
     * Writes the bitmap as a 90-quality JPEG named fileName + "edittemp.jpg" inside the
     * Constant.DEVICE_ID directory. It returns the absolute path, or null when external storage is
     * not mounted or the stream fails. An existing file of that name is deleted and recreated
     * first.
     */
    public static String SaveBitmap(Bitmap bitmap, String fileName) {
        if (Environment.getExternalStorageState().equals("mounted")) {
            String dir = Constant.DEVICE_ID;
            File destDir = new File(dir);
            if (!destDir.exists()) {
                destDir.mkdir();
            }
            File file = new File(dir + File.separator + (fileName + "edittemp.jpg"));
            if (file.exists()) {
                file.delete();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    // The return value depends on opening and closing the stream without
                    // IOException, not on what compress reports.
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                        out.flush();
                    }
                } finally {
                    out.close();
                }
                return file.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Saves with JPEG quality 90.
     */
    public static String SaveBitmapToPath(Bitmap bitmap, String path) {
        return SaveBitmapToPath(bitmap, path, 90);
    }

    /**
     * Writes the bitmap as JPEG at the given quality to path, creating the file if it is missing,
     * and returns its absolute path. Like SaveBitmap it returns null when external storage is not
     * mounted or an IOException occurs, and it also creates the Constant.DEVICE_ID directory.
     */
    public static String SaveBitmapToPath(Bitmap bitmap, String path, int quality) {
        if (Environment.getExternalStorageState().equals("mounted")) {
            File destDir = new File(Constant.DEVICE_ID);
            if (!destDir.exists()) {
                destDir.mkdir();
            }
            File file = new File(path);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                        out.flush();
                    }
                } finally {
                    out.close();
                }
                return file.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. The view must already be
     * laid out, because Bitmap.createBitmap throws IllegalArgumentException for a width or height
     * of 0.
     */
    public static Bitmap getBitmapByView(View mView) {
        Bitmap bitmap = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
        mView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * getDimension gives pixels as a float, and the cast truncates, so 10.7 px becomes 10.
     */
    public static int getDimen(Context context, int dimenId) {
        return (int) context.getResources().getDimension(dimenId);
    }

    /**
     * Uses the older NetworkInfo API: no active network means false, otherwise the active
     * network's connected state is returned.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo netWorkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (netWorkInfo != null) {
            return netWorkInfo.isConnected();
        }
        return false;
    }

    /**
     * Returns true only when the active network reports capability 12 in its NetworkCapabilities;
     * null capabilities count as not connected.
     */
    public static boolean isConnectedToNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        if (nc == null || !nc.hasCapability(12)) {
            return false;
        }
        return true;
    }

    /**
     * Treats a screen that is off as locked; the keyguard state itself is not checked.
     */
    public static boolean isScreenLocked(Context context) {
        return !((PowerManager) context.getSystemService("power")).isScreenOn();
    }

    /**
     * True only when the preference "mx_auto_upload_interval_time", once trimmed, parses as an
     * integer above 0. "15" gives true, while null, "", "0", "-5" and non-numeric text give false.
     */
    public static boolean isScheduleUpload(Context context) {
        String value = PreferenceHelper.getString(context, "mx_auto_upload_interval_time");
        String interval;
        if (value == null) {
            interval = "";
        } else {
            interval = value.trim();
        }
        boolean scheduled = false;
        if (!TextUtils.isEmpty(interval) && !"0".equalsIgnoreCase(interval)) {
            try {
                if (Integer.parseInt(interval) > 0) {
                    scheduled = true;
                }
            } catch (Exception e) {
                // a non-numeric interval means no scheduled upload
            }
        }
        return scheduled;
    }

    /**
     * Two-pass decode. The first pass reads only the bounds, and the second decodes with a sample
     * size aimed at 480 px wide by 800 px high. A 4000x3000 image gets sample size 4. It returns
     * null when the file cannot be decoded.
     */
    public static Bitmap createBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Same result as createThumbnail: the original path for files under the size limit, otherwise
     * the path of a compressed copy.
     */
    public static String createImThumbnail(String filePath) {
        return createThumbnail(filePath);
    }

    /**
     * Downloads the whole image into memory and decodes it with a sample size from its height. A
     * null URL, malformed URL or IO failure returns null. The input stream is closed again in
     * finally, after the explicit close inside the try.
     */
    public static Bitmap loadImageFromUrl(String imageUrl, int cellHeight) {
        if (imageUrl == null) {
            return null;
        }
        ByteArrayOutputStream baos = null;
        BufferedInputStream bis = null;
        try {
            URL url = new URL(imageUrl);
            bis = new BufferedInputStream((InputStream) url.getContent(), 4096);
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int bytesRead = bis.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                baos.write(buffer, 0, bytesRead);
            }
            baos.close();
            bis.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    // closing failure does not affect the result
                }
            }
        }
        if (baos == null) {
            return null;
        }
        byte[] imageData = baos.toByteArray();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageData, 0, imageData.length, opts);
        // The sample size is the image height divided by cellHeight, truncated and kept between 1
        // and 3. Height 1000 with cell 300 gives 3, and with cell 600 gives 1. A cellHeight of 0
        // gives an infinite float, which the int cast turns into a large value that is then capped
        // at 3.
        int SampleSize = (int) (((float) opts.outHeight) / cellHeight);
        if (SampleSize > 3) {
            SampleSize = 3;
        } else if (SampleSize <= 0) {
            SampleSize = 1;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = SampleSize;
        Bitmap result = null;
        // Running out of memory during the final decode returns null after asking for garbage
        // collection, instead of passing the error on.
        try {
            result = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, opts);
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        return result;
    }

    /**
     * Decodes a local image, sampled down toward the required size when both dimensions are
     * positive, and rotates it by its EXIF orientation. It writes the result as a 90-quality JPEG
     * named after the current milliseconds in the image cache folder and returns that path, or
     * null on failure. It is synchronized on the class, so it never runs at the same time as
     * createThumbnail or the other overload.
     */
    public static synchronized String prepareSmallBitmap(String filePath, int requiredWidth, int requiredHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // The path may contain percent-escapes, so it is decoded first; "%20" becomes a space.
        String fileName = Uri.decode(filePath);
        BitmapFactory.decodeFile(fileName, opts);
        if (requiredWidth > 0 && requiredHeight > 0) {
            opts.inSampleSize = calculateInSampleSize(opts, requiredWidth, requiredHeight);
        }
        opts.inJustDecodeBounds = false;
        String result = null;
        try {
            Bitmap image_bm = BitmapFactory.decodeFile(fileName, opts);
            // Rotation is about the bitmap centre. createBitmap can hand back the source itself,
            // so the source is recycled only when a new bitmap came back, which keeps the bitmap
            // that is written from being recycled.
            int rotate = ImageUtil.readExifRotation(fileName);
            if (!(rotate == 0 || image_bm == null)) {
                Matrix matrix = new Matrix();
                matrix.setRotate((float) rotate, ((float) image_bm.getWidth()) / 2.0f, ((float) image_bm.getHeight()) / 2.0f);
                Bitmap rotaBitmap = Bitmap.createBitmap(image_bm, 0, 0, image_bm.getWidth(), image_bm.getHeight(), matrix, true);
                if (image_bm != rotaBitmap) {
                    image_bm.recycle();
                    image_bm = rotaBitmap;
                }
            }
            File file = new File(StoragePaths.getImageCacheDir(), System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = null;
            try {
                file.createNewFile();
                fos = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // On success the bitmap is recycled after writing and the path returned. If decoding
            // gave null or the file could not be opened, the created file is deleted and the
            // result stays null.
            if (image_bm != null && fos != null) {
                image_bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!image_bm.isRecycled()) {
                    image_bm.recycle();
                }
                result = file.getAbsolutePath();
            } else {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                file.delete();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Default target of 1080 wide by 1920 high.
     */
    public static synchronized String prepareSmallBitmap(String filePath) {
        return prepareSmallBitmap(filePath, 1080, 1920);
    }

    /**
     * Returns a path for an image to send in chat. Files under 4194304 bytes (4 MiB) are used as
     * they are. Larger ones go through ImageCompressor into the compress target path.
     */
    private static synchronized String createThumbnail(String filePath) {
        String fileName = Uri.decode(filePath);
        File sourceFile = new File(fileName);
        Log.e("WBSysUtils", "source file size is " + sourceFile.length());
        // The decoded path is returned, so a caller that passed a percent-escaped path gets the
        // unescaped form back.
        if (sourceFile.length() < 4194304L) {
            return fileName;
        }
        File destFile = new File(StoragePaths.getCompressTargetPath());
        String targetPath = fileName;
        try {
            // The copy is capped at 4 MiB, 1080 px wide and 1920 px high, in JPEG with a sample
            // step of 4. Any Throwable or a null target keeps the original path.
            File target = ImageCompressor.from(sourceFile, destFile).maxSize(4194304).maxHeight(1920).maxWidth(1080).format(Bitmap.CompressFormat.JPEG).sampleStep(4).compress();
            if (target != null) {
                Log.e("WBSysUtils", "target file size is " + target.length());
                targetPath = target.getAbsolutePath();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return targetPath;
    }

    /**
     * Returns 1 when the image fits. Otherwise it computes both rounded ratios and uses the
     * smaller one, so the decoded image stays at least as large as the target on one side. Height
     * 3000 against 800 rounds 3.75 to 4, width 4000 against 480 rounds 8.33 to 8, and the result
     * is 4.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round(((float) height) / ((float) reqHeight));
            inSampleSize = Math.round(((float) width) / ((float) reqWidth));
            if (heightRatio < inSampleSize) {
                inSampleSize = heightRatio;
            }
        }
        return inSampleSize;
    }

    /**
     * Scans every package returned by getInstalledPackages for an exact name match. A null
     * packageName throws NullPointerException here, unlike getPackageInfo, which checks it.
     */
    public static boolean isAppAvilible(Context context, String packageName) {
        PackageManager pManager = context.getPackageManager();
        List<PackageInfo> pinfo = pManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (packageName.equals(pinfo.get(i).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as isAppAvilible but returns the matching PackageInfo. It returns null for an
     * empty name or when no package matches.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        PackageManager pManager = context.getPackageManager();
        List<PackageInfo> pinfo = pManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (packageName.equals(pinfo.get(i).packageName)) {
                    return pinfo.get(i);
                }
            }
        }
        return null;
    }

    /**
     * A null title is left unset. The dialog has only an OK button, which dismisses it.
     */
    public static void showAlertDialog(Context ctx, String title, String message) {
        MXDialog.Builder dialog = new MXDialog.Builder(ctx);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Shows a short-lived success dialog. It finds an Activity from the context directly or
     * through one ContextWrapper layer. It does nothing when no Activity is found or it is
     * finishing or destroyed. Off the main thread it posts the work to the main looper.
     */
    public static void showSucceedDialog(Context context) {
        if (context == null) {
            return;
        }
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            if (((ContextWrapper) context).getBaseContext() instanceof Activity) {
                activity = (Activity) ((ContextWrapper) context).getBaseContext();
            }
        }
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showSucceedDialogInternal(activity);
            } else {
                final Activity targetActivity = activity;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showSucceedDialogOnActivity(targetActivity);
                    }
                });
            }
        }
    }

    /**
     * Package-private entry point used by the runnable posted from a background thread; it checks
     * the activity state again when it runs.
     */
    static void showSucceedDialogOnActivity(Activity activity) {
        showSucceedDialogInternal(activity);
    }

    /**
     * Builds a dialog in the mx_like_toast_dialog_style style from dialog_success_hint, fills the
     * window and centres it. The activity state is checked again right before show, because the
     * posted call may run after the activity has finished. Any failure is logged and not rethrown.
     */
    private static void showSucceedDialogInternal(final Activity activity) {
        if (activity == null) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        try {
            final Dialog customProgressDialog = new Dialog(activity, R.style.mx_like_toast_dialog_style);
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_success_hint, null);
            TextView hintTv = view.findViewById(R.id.tv_hint);
            customProgressDialog.setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
            customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                customProgressDialog.show();
                // The dialog dismisses itself after 1500 ms, but only if it is still showing and
                // the activity is still alive, so a closed screen does not get a dismiss call.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (customProgressDialog != null && customProgressDialog.isShowing() && !activity.isFinishing() && !activity.isDestroyed()) {
                                customProgressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            HttpLogger.logText("WBSysUtils", "showSucceedDialog dismiss error: " + e.getMessage());
                        }
                    }
                }, 1500);
            }
        } catch (Exception e) {
            HttpLogger.logText("WBSysUtils", "showSucceedDialog error: " + e.getMessage());
        }
    }

    /**
     * Single-button dialog with a custom button label. The optional listener runs first, then the
     * dialog is always dismissed. Any exception while building or showing is printed and
     * swallowed, so nothing appears.
     */
    public static void showSystemOnlyOkDialog(Context context, String title, String message, String buttonName, final DialogInterface.OnClickListener okListener, boolean isCancleAble) {
        try {
            MXDialog.Builder ad = new MXDialog.Builder(context);
            ad.setTitle(title);
            ad.setMessage(message);
            ad.setPositiveButton(buttonName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    if (okListener != null) {
                        okListener.onClick(dialog, i);
                    }
                    dialog.dismiss();
                }
            });
            Dialog dialog = ad.create();
            dialog.setCancelable(isCancleAble);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the labelled variant but with the mx_ok string as the button text.
     */
    public static void showSystemOnlyOkDialog(Context context, String title, String message, final DialogInterface.OnClickListener okListener, boolean isCancleAble) {
        try {
            MXDialog.Builder ad = new MXDialog.Builder(context);
            ad.setTitle(title);
            ad.setMessage(message);
            ad.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    if (okListener != null) {
                        okListener.onClick(dialog, i);
                    }
                    dialog.dismiss();
                }
            });
            Dialog dialog = ad.create();
            dialog.setCancelable(isCancleAble);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-button dialog. Each button runs its optional listener and then dismisses. isCancleAble
     * decides whether back dismisses it. Failures are printed and swallowed.
     */
    public static void showSystemDialog(Context context, String title, String message, CharSequence okBtn, CharSequence cancelBtn, final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelListener, boolean isCancleAble) {
        try {
            MXDialog.Builder ad = new MXDialog.Builder(context);
            ad.setTitle(title);
            ad.setMessage(message);
            ad.setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    if (okListener != null) {
                        okListener.onClick(dialog, i);
                    }
                    dialog.dismiss();
                }
            });
            ad.setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    if (cancelListener != null) {
                        cancelListener.onClick(dialog, i);
                    }
                    dialog.dismiss();
                }
            });
            Dialog dialog = ad.create();
            dialog.setCancelable(isCancleAble);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the mx_ok and mx_cancel strings as button labels and goes through the CharSequence
     * overload.
     */
    public static void showSystemDialog(Context context, String title, String message, final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelListener, boolean isCancleAble) {
        showSystemDialog(context, title, message, context.getString(R.string.mx_ok), context.getString(R.string.mx_cancel), okListener, cancelListener, isCancleAble);
    }

    /**
     * String-label version of the two-button dialog; the behaviour is the same as the CharSequence
     * overload.
     */
    public static void showSystemDialog(Context context, String title, String message, String okBtn, String cancelBtn, final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelListener, boolean isCancleAble) {
        try {
            MXDialog.Builder ad = new MXDialog.Builder(context);
            ad.setTitle(title);
            ad.setMessage(message);
            ad.setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    if (okListener != null) {
                        okListener.onClick(dialog, i);
                    }
                    dialog.dismiss();
                }
            });
            ad.setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    if (cancelListener != null) {
                        cancelListener.onClick(dialog, i);
                    }
                    dialog.dismiss();
                }
            });
            Dialog dialog = ad.create();
            dialog.setCancelable(isCancleAble);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same two-button dialog but returns it without showing it, so the caller must call
     * show. It returns null when building fails.
     */
    public static Dialog showSystemDialog2(Context context, String title, String message, String okBtn, String cancelBtn, final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelListener, boolean isCancleAble) {
        try {
            MXDialog.Builder ad = new MXDialog.Builder(context);
            ad.setTitle(title);
            ad.setMessage(message);
            ad.setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    if (okListener != null) {
                        okListener.onClick(dialog, i);
                    }
                    dialog.dismiss();
                }
            });
            ad.setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    if (cancelListener != null) {
                        cancelListener.onClick(dialog, i);
                    }
                    dialog.dismiss();
                }
            });
            Dialog dialog = ad.create();
            dialog.setCancelable(isCancleAble);
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * mailto links open a SENDTO intent. If nothing can handle it, a toast asks for a mail app.
     * When mail is enabled in both the feature engine and MXMail, the intent is sent to the kit's
     * MessageCompose screen. Any other URI, including null, goes to a VIEW intent, and a missing
     * handler is only printed.
     */
    public static void handleSpecialTextClick(Context context, Uri data) {
        if (data != null && "mailto".equals(data.getScheme())) {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent("android.intent.action.SENDTO", data);
            intent.putExtra("com.android.browser.application_id", context.getPackageName());
            if (pm.resolveActivity(intent, 0) == null) {
                toast(context, R.string.mx_toast_please_install_mail_app, Toast.LENGTH_SHORT);
            } else {
                if (MXFeatureEngine.getInstance(context).isMailEnable() && MXMail.isMailAppEnable(context)) {
                    intent.setClass(context, MessageCompose.class);
                }
                context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent("android.intent.action.VIEW", data);
            intent.putExtra("com.android.browser.application_id", context.getPackageName());
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the gap in pixels between the real display height and the usable height, or 0 when
     * there is no gap. The same metrics object is reused, so the usable height is read before
     * getRealMetrics overwrites it.
     */
    public static int getSoftButtonsBarSizePort(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        }
        return 0;
    }

    /**
     * Shows and returns a loading dialog with the warning title and the given message, or the
     * mx_dialog_sending text when the message is empty. It never cancels on an outside touch, and
     * cancelAble controls only the back key.
     */
    public static Dialog showWaittingDialog(Context context, boolean cancelAble, String message) {
        MXDialog.Builder builder = new MXDialog.Builder(context);
        builder.setTitle(context.getString(R.string.mx_warning_dialog_title));
        builder.setMessage(null);
        View view = View.inflate(context, R.layout.mx_mail_action_dialog_loading, null);
        TextView tv_progress_bar_msg = (TextView) view.findViewById(R.id.tv_mx_mail_dialog_loading);
        if (!TextUtils.isEmpty(message)) {
            tv_progress_bar_msg.setText(message);
        } else {
            tv_progress_bar_msg.setText(context.getString(R.string.mx_dialog_sending));
        }
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCancelable(cancelAble);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Throws NameNotFoundException instead of returning null when the package lookup fails.
     */
    public static PackageInfo getCurrentPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * Downloads a circle message attachment and opens it. A file already downloaded is shown at
     * once. Otherwise any database record with the same URL is removed, a listener showing a
     * progress dialog is attached, and the download starts.
     */
    public static void downloadAttachment(final Context context, final WBNormalMessageAttachmentPO attachment, boolean delay) {
        final FilePO filePO = new FilePO();
        filePO.setCreated_at(attachment.getCreated_at());
        filePO.setDownload_url(attachment.getDownload_url());
        filePO.setThumbnail_url(attachment.getThumbnail_url());
        filePO.setSize(attachment.getSize());
        // Only the last path segment of the attachment name is used, both for the stored name and
        // for the local path under the download root.
        String attachmentFileName = baseFileName(attachment.getName());
        filePO.setName(attachmentFileName);
        filePO.setContent_type(attachment.getContent_type());
        filePO.setCatalog(attachment.getCatalog());
        filePO.setCreator_id(attachment.getSender_id());
        filePO.setOriginal_id(String.valueOf(attachment.getGroup_id()));
        filePO.setLocal_file_path(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + File.separator + attachmentFileName);
        filePO.setOriginal_type(String.valueOf(4));
        DownloadManager downloadManager = DownloadManager.getInstance(context);
        final FileViewTool fileViewTool = new FileViewTool(context);
        // The status check runs before the stale-record cleanup, so an already downloaded file
        // keeps its record.
        if (downloadManager.getFileStatus(filePO) == FileStatus.DOWNLOADED) {
            fileViewTool.showAttachmentMessage(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + filePO.getName(), attachment, context);
            return;
        }
        FileDbService db = FileDbService.getInstance(context);
        int file_id = db.findIdByUrl(attachment.getDownload_url());
        if (file_id != -1) {
            db.deleteFileById(file_id);
        }
        filePO.setListener(new DownloadListener2() {
            // Created in start, so completed and error expect start to have been called before
            // them.
            ProgressDialog progressDialog = null;

            @Override
            public void completed() {
                filePO.setStatus(FileStatus.DOWNLOADED);
                WBSysUtils.toast(context, context.getString(R.string.mx_toast_file) + attachment.getName() + context.getString(R.string.mx_toast_file_download_complete), Toast.LENGTH_SHORT);
                progressDialog.dismiss();
                fileViewTool.showAttachmentMessage(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + filePO.getName(), attachment, context);
            }

            @Override
            public void error(String errorMessage) {
                filePO.setStatus(FileStatus.UNDOWNLOAD);
                progressDialog.dismiss();
            }

            @Override
            public void progress(long completedLength, long totalLength) {
                filePO.setStatus(FileStatus.DOWNLOADING);
            }

            @Override
            public void start() {
                filePO.setStatus(FileStatus.DOWNLOADING);
                progressDialog = ProgressDialog.show(context, context.getString(R.string.mx_dialog_please_wait), context.getString(R.string.mx_dialog_attachment_loading), true, true);
            }
        });
        // delay selects DownloadManager.downloadFile with the context; otherwise startDownload
        // begins with only the file object and root.
        if (delay) {
            downloadManager.downloadFile(context, filePO, MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
        } else {
            downloadManager.startDownload(filePO, MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
        }
    }

    public static void downloadFile(Context context, FilePO filePO, boolean delay) {
        String saveFileName = baseFileName(filePO.getName());
        FileViewTool fileViewTool = new FileViewTool(context);
        if (filePO.getDownload_url().startsWith("file://")) {
            fileViewTool.showFileFromPo(filePO.getDownload_url().replaceFirst("file://", ""), filePO, context);
            return;
        }
        DownloadManager downloadManager = DownloadManager.getInstance(context);
        // A file already downloaded keeps the name the download manager stored for its URL. A new
        // download gets a name that does not clash in the download root, through getSaveFileName.
        if (downloadManager.getFileStatus(filePO) == FileStatus.DOWNLOADED) {
            saveFileName = downloadManager.getFileNameByUrl(filePO.getDownload_url());
        } else {
            saveFileName = getSaveFileName(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot(), saveFileName);
        }
        filePO.setName(saveFileName);
        // The status is read again after the name is set on filePO.
        if (downloadManager.getFileStatus(filePO) == FileStatus.DOWNLOADED) {
            fileViewTool.showFileFromPo(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + filePO.getName(), filePO, context);
            return;
        }
        filePO.setListener(new DownloadProgressListener(filePO, context, downloadManager, fileViewTool));
        if (delay) {
            downloadManager.downloadFile(context, filePO, MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
        } else {
            downloadManager.startDownload(filePO, MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
        }
    }

    /**
     * Defaults: show the file when done, attempt 0 of a maximum of 0, and no listener. With those
     * values every error runs the full cleanup.
     */
    public static void downloadConversationFile(Context context, ChatFileWrap fileWrap, boolean showDialog) {
        downloadConversationFile(context, fileWrap, showDialog, true, 0, 0, null);
    }

    // Keeps only the last path segment of a file name received with a message.
    private static String baseFileName(String name) {
        // Returns the name after its last separator, so "dir/sub/b.pdf" becomes "b.pdf". A null
        // name stays null.
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    public static void downloadConversationFile(final Context context, ChatFileWrap fileWrap, boolean showDialog, final boolean showFile, final int downloadTimes, final int maxRetryTimes, final FileDownloader3.DownloadListener downloadListener) {
        final ConversationMessage message = fileWrap.getMessage();
        String fileName = fileWrap.getFile_name();
        String mime_type = fileWrap.getFile_type();
        final FilePO po = new FilePO();
        po.setCreated_at(DateUtils2.formatIso8601(fileWrap.getMessage_create_time()));
        po.setCreator_id(fileWrap.getMessage_sender_id());
        po.setOriginal_id(String.valueOf(fileWrap.getConversation_id()));
        po.setSize(fileWrap.getFile_size());
        String thumbnailUrl;
        String previewUrl;
        String fileId;
        String downloadUrl;
        // File messages supply thumbnail, preview, download URL and file id directly; card
        // messages parse their card body; any other message type gets empty ids and no URLs.
        if (message.getMessageMode() != ConversationMessage.Mode.SENDER_FILE && message.getMessageMode() != ConversationMessage.Mode.RECEIVE_FILE) {
            if (TextUtils.equals(message.getMessage_type(), "card_message")) {
                // For cards, the wrap's file type is used as an extension to look up a MIME type
                // from "name.ext", with "unknow" when it is empty. fileName must not be null here.
                // The thumbnail slot holds the file type name derived from that MIME type.
                String fileType = TextUtils.isEmpty(mime_type) ? "unknow" : mime_type;
                mime_type = MimeUtils.getMimeTypeByFileName(fileName.concat(".").concat(fileType));
                thumbnailUrl = FileUtils2.getFileTypeName(mime_type);
                CardMessageBody cardMessageBody = CardParser.getInstance().parse(context, fileWrap.getCardBody());
                int cardId = cardMessageBody.getId();
                String oriMsgType = cardMessageBody.getRealContentType();
                downloadUrl = fileWrap.getDownload_url();
                // Plugin cards take preview_url from "contents" only when the plugin key is
                // "link_file" or "cloud_doc", and use the card id as the file id.
                if (TextUtils.equals(oriMsgType, "plugin")) {
                    previewUrl = null;
                    JSONObject pluginData = JSON.parseObject(cardMessageBody.getPluginContent().getPluginContent());
                    if (pluginData != null) {
                        String plugin_key = pluginData.getString("key");
                        JSONObject contents;
                        if ((TextUtils.equals("link_file", plugin_key) || TextUtils.equals("cloud_doc", plugin_key))
                                && (contents = pluginData.getJSONObject("contents")) != null) {
                            previewUrl = contents.getString("preview_url");
                        }
                    }
                    fileId = String.valueOf(cardId);
                } else if (TextUtils.equals(oriMsgType, "json")) {
                    String material_id = fileWrap.getCard_component_id();
                    com.alibaba.fastjson.JSONArray jsonContent = JSON.parseArray(cardMessageBody.getJsonContent().getJsonContent());
                    previewUrl = null;
                    // The scan starts at the last component and stops at the first match, so the
                    // last matching component wins.
                    for (int i = jsonContent.size() - 1; i >= 0; i--) {
                        JSONObject json_obj = jsonContent.getJSONObject(i);
                        if (json_obj != null && TextUtils.equals("file", json_obj.getString("type")) && TextUtils.equals(material_id, json_obj.getString("id"))) {
                            previewUrl = json_obj.getString("preview_url");
                            downloadUrl = json_obj.getString("download_url");
                            break;
                        }
                    }
                    fileId = cardId + "-" + material_id;
                } else {
                    fileId = "";
                    previewUrl = null;
                }
            } else {
                thumbnailUrl = "";
                fileId = "";
                previewUrl = null;
                downloadUrl = null;
            }
        } else {
            thumbnailUrl = message.getThumbnail_url();
            previewUrl = message.getOwa_url();
            downloadUrl = message.getDownload_url();
            fileId = String.valueOf(message.getFile_id());
        }
        po.setThumbnail_url(thumbnailUrl);
        po.setPreview_url(previewUrl);
        po.setDownload_url(downloadUrl);
        po.setFileUnique(fileId);
        po.setContent_type(mime_type);
        po.setName(baseFileName(fileName != null ? fileName : message.getName()));
        // A conversation that is not found still produces a note, typed "single", with no
        // conversation id or source name.
        Conversation conversation = ChatDatabase.getInstance(context).getConversation(fileWrap.getConversation_id(), fileWrap.getCurrent_user_id());
        final FileOpenNote note = new FileOpenNote();
        note.setSourceType("chat");
        note.setOwaUrl(previewUrl);
        note.setMessageId(String.valueOf(fileWrap.getMessage_id()));
        note.setCurrentUserId(String.valueOf(fileWrap.getCurrent_user_id()));
        if (conversation != null) {
            note.setConversationId(String.valueOf(conversation.getConversation_id()));
        }
        if (conversation != null && conversation.isMultiUser()) {
            note.setConversationType("multi");
        } else if (conversation != null && conversation.isOCUConversation()) {
            note.setConversationType("ocu");
        } else {
            note.setConversationType("single");
        }
        note.setFileId(fileId);
        if (conversation != null) {
            if (!TextUtils.isEmpty(conversation.getConversation_name())) {
                note.setSourceName(conversation.getConversation_name());
            } else {
                note.setSourceName(conversation.getInterlocutor_user_name());
            }
        }
        // The original type string is "1" for multi-user conversations, "3" for OCU conversations
        // and "2" otherwise, including when no conversation was found.
        if (conversation != null && conversation.isMultiUser()) {
            po.setOriginal_type(String.valueOf(1));
        } else if (conversation != null && conversation.isOCUConversation()) {
            po.setOriginal_type(String.valueOf(3));
        } else {
            po.setOriginal_type(String.valueOf(2));
        }
        final FileViewTool fileViewTool = new FileViewTool(context);
        if (!TextUtils.isEmpty(downloadUrl) && downloadUrl.startsWith("file://")) {
            String localPath = downloadUrl.replaceFirst("file://", "");
            fileViewTool.showFileByType(localPath, mime_type, context);
            note.setFileName(fileName);
            note.setOpenTime(String.valueOf(System.currentTimeMillis()));
            note.setDownloadUrl(downloadUrl);
            note.setLocalUrl(localPath);
            ThreadHelper.runOnWorker(() -> FileDbService.getInstance(context).saveOpenNote(note));
            if (downloadListener != null) {
                downloadListener.onComplete(new File(localPath));
            }
            return;
        }
        // A copy already stored for this user, file id and URL is opened and reported the same
        // way, also skipping the download.
        String localFileNotIsEncrypt = FileUtils2.getLocalFilePath(context, fileWrap.getCurrent_user_id(), fileId, downloadUrl);
        if (!TextUtils.isEmpty(localFileNotIsEncrypt)) {
            fileViewTool.showFileByType(localFileNotIsEncrypt, mime_type, context);
            if (downloadListener != null) {
                downloadListener.onComplete(new File(localFileNotIsEncrypt));
            }
            note.setFileName(po.getName());
            note.setOpenTime(String.valueOf(System.currentTimeMillis()));
            note.setDownloadUrl(downloadUrl);
            note.setLocalUrl(localFileNotIsEncrypt);
            ThreadHelper.runOnWorker(() -> FileDbService.getInstance(context).saveOpenNote(note));
            return;
        }
        // Any earlier database record for this URL is removed first, so the download manager
        // starts from a clean record.
        FileDbService db = FileDbService.getInstance(context);
        int file_id = db.findIdByUrl(downloadUrl);
        if (file_id != -1) {
            db.deleteFileById(file_id);
        }
        // This key ties together MXChatFileOperationHelper's progress map and every
        // OnChatFileDownLoadListener callback for this file.
        final String downloadKey = fileWrap.getCurrent_user_id() + "_" + fileId;
        final String fileType = mime_type;
        final String finalDownloadUrl = downloadUrl;
        po.setListener(new DownloadListener2() {
            @Override
            public void progress(long completedLength, long totalLength) {
                po.setStatus(FileStatus.DOWNLOADING);
                if (totalLength == 0) {
                    return;
                }
                // Progress is a whole percentage from long arithmetic: 512 of 2048 bytes gives
                // 25.0. A total of 0 skips the update, so there is no division by zero.
                final double progress = (double) ((completedLength * 100) / totalLength);
                MXChatFileOperationHelper.getInstance().addDownLoadingFile(downloadKey, progress);
                // The tracked value is updated on every callback, but listeners are told only
                // through the shared throttle, which limits how often "download_progress" tasks
                // run.
                WBSysUtils.getProgressThrottle().execute(new ThrottleTask("download_progress", context) {
                    @Override
                    public void run() {
                        Collection<ChatManager.OnChatFileDownLoadListener> listeners = MXUIEngine.getInstance().getChatManager().getOnChatFileDownLoadListener();
                        if (listeners != null) {
                            for (ChatManager.OnChatFileDownLoadListener listener : listeners) {
                                listener.onFileDownLoadProgress(downloadKey, progress);
                            }
                        }
                    }
                });
            }

            @Override
            public void error(String errorMessage) {
                po.setStatus(FileStatus.UNDOWNLOAD);
                // With showFile false, the caller's listener gets every error. Tracking removal
                // and the listener error event run only when downloadTimes equals maxRetryTimes,
                // so attempt 1 of 3 leaves the file listed as downloading for the caller's retry.
                // With showFile true the cleanup always runs.
                if (!showFile) {
                    if (downloadListener != null) {
                        downloadListener.onError(errorMessage);
                    }
                    if (downloadTimes != maxRetryTimes) {
                        return;
                    }
                }
                MXChatFileOperationHelper.getInstance().removeDownLoadingFile(downloadKey);
                Collection<ChatManager.OnChatFileDownLoadListener> listeners = MXUIEngine.getInstance().getChatManager().getOnChatFileDownLoadListener();
                if (listeners != null) {
                    for (ChatManager.OnChatFileDownLoadListener listener : listeners) {
                        listener.onFileDownLoadError(downloadKey);
                    }
                }
            }

            @Override
            public void completed() {
                // On completion the tracking entry is removed and every chat listener is told. The
                // file is opened only when showFile is set, the caller gets the file, and the open
                // note is saved with the final local path.
                po.setStatus(FileStatus.DOWNLOADED);
                MXChatFileOperationHelper.getInstance().removeDownLoadingFile(downloadKey);
                Collection<ChatManager.OnChatFileDownLoadListener> listeners = MXUIEngine.getInstance().getChatManager().getOnChatFileDownLoadListener();
                if (listeners != null) {
                    for (ChatManager.OnChatFileDownLoadListener listener : listeners) {
                        listener.onFileDownLoadComplete(downloadKey);
                    }
                }
                String filePath = po.getLocal_file_path();
                if (showFile) {
                    fileViewTool.showFileByType(filePath, fileType, context);
                }
                if (downloadListener != null) {
                    downloadListener.onComplete(new File(filePath));
                }
                note.setFileName(po.getName());
                note.setOpenTime(String.valueOf(System.currentTimeMillis()));
                note.setDownloadUrl(finalDownloadUrl);
                note.setLocalUrl(filePath);
                ThreadHelper.runOnWorker(() -> FileDbService.getInstance(context).saveOpenNote(note));
            }

            @Override
            public void start() {
                // Registers the file at 0.0 percent before telling listeners, so the tracked entry
                // exists as soon as they hear about the start.
                po.setStatus(FileStatus.DOWNLOADING);
                MXChatFileOperationHelper.getInstance().addDownLoadingFile(downloadKey, Double.parseDouble("0.0"));
                Collection<ChatManager.OnChatFileDownLoadListener> listeners = MXUIEngine.getInstance().getChatManager().getOnChatFileDownLoadListener();
                if (listeners != null) {
                    for (ChatManager.OnChatFileDownLoadListener listener : listeners) {
                        listener.onFileDownLoadStart(downloadKey);
                    }
                }
            }
        });
        DownloadManager downloadManager = DownloadManager.getInstance(context);
        // Each file gets its own directory, root + fileId (any separator in it made "_") +
        // separator. If that directory cannot be created, the root is used instead.
        String path = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + fileId.replace(File.separatorChar, '_') + File.separator;
        File newFile = new File(path);
        if (!newFile.exists() && !newFile.mkdirs()) {
            path = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot();
        }
        // With a dialog, secret-chat messages go through downloadFileWithConfirm, and other
        // messages use downloadFile. Without a dialog the download starts right away.
        if (showDialog) {
            if (message.isSecretChat()) {
                downloadManager.downloadFileWithConfirm(context, po, path, false, null);
            } else {
                downloadManager.downloadFile(context, po, path);
            }
        } else {
            downloadManager.startDownload(po, path);
        }
    }

    /**
     * Resolves a URI to a File. For content URIs it queries the "_data" column. If that column is
     * missing and the authority is the app's own ".fileprovider", the path is rebuilt by
     * parseOwnUri. File URIs use their path. Other schemes, a found column with no row, or an
     * empty path give null.
     */
    public static File getFileWithUri(Uri uri, Activity activity) {
        Cursor cursor = null;
        File result = null;
        String scheme = uri.getScheme();
        String realPath = null;
        if ("content".equals(scheme)) {
            String[] projection = new String[]{"_data"};
            try {
                cursor = activity.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null) {
                    boolean hasRow = cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    if (columnIndex >= 0) {
                        realPath = hasRow ? cursor.getString(columnIndex) : null;
                    } else if (TextUtils.equals(uri.getAuthority(), activity.getPackageName() + ".fileprovider")) {
                        realPath = parseOwnUri(activity, uri);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equals(scheme)) {
            realPath = uri.getPath();
        }
        if (!TextUtils.isEmpty(realPath)) {
            result = new File(realPath);
        }
        return result;
    }

    /**
     * For the app's own ".fileprovider" authority, the "camera_photos/" segment is removed from
     * the URI path, so "/camera_photos/x.jpg" becomes "/x.jpg". Other authorities return the path
     * unchanged, and a null URI gives null.
     */
    public static String parseOwnUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (TextUtils.equals(uri.getAuthority(), context.getPackageName() + ".fileprovider")) {
            return new File(uri.getPath().replace("camera_photos/", "")).getAbsolutePath();
        }
        return uri.getPath();
    }

    /**
     * Returns the "_data" value of the first row, or null when the query gives no cursor or no
     * rows. A result without that column throws IllegalArgumentException from
     * getColumnIndexOrThrow. The cursor is always closed.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {"_data"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Sets ChatSettings to enabled, then starts the installer through a FileProvider URI.
     */
    public static void installApk(Context mContext, String filePath) {
        MXLog.log("app", "[WBSysUtils][installApk] start to install apk!");
        ChatSettings.getInstance().setEnabled(true);
        MXLog.log("mxdebug", "[WBSysUtils][installApk]filePath is {}", filePath);
        startInstallN(mContext, filePath);
        MXLog.log("mxdebug", "[WBSysUtils][installApk]Build.VERSION.SDK_INT is {}", Integer.valueOf(Build.VERSION.SDK_INT));
    }

    /**
     * The authority is the package name plus ".mx.file.provider". FileProvider.getUriForFile
     * throws when no provider with this authority covers the file, and startInstallN catches that.
     */
    public static String getFileProviderAuthority(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getPackageName());
        sb.append(".mx.file.provider");
        return sb.toString();
    }

    /**
     * Opens the system installer for the APK in a new task. Any exception, including a provider
     * mismatch, is logged and printed, and no installer opens.
     */
    public static void startInstallN(Context mContext, String filePath) {
        try {
            File apkfile = new File(filePath);
            Uri uri = FileProvider.getUriForFile(mContext, getFileProviderAuthority(mContext), apkfile);
            Intent installIntent = new Intent("android.intent.action.VIEW");
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The installer needs this to read the content URI.
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            mContext.startActivity(installIntent);
        } catch (Exception e) {
            MXLog.log("mxdebug", "[WBSysUtils][installApk]Exceptionis {}", e);
            e.printStackTrace();
        }
    }

    /**
     * Maps the server class name to a message type. Unknown names, including null, map to the
     * third-party type.
     */
    public static MessageType getMessageType(String className) {
        if ("update".equals(className)) {
            return MessageType.MESSAGE_TYPE_TEXT;
        }
        if ("mini_task".equals(className)) {
            return MessageType.MESSAGE_TYPE_TASK;
        }
        if ("event".equals(className)) {
            return MessageType.MESSAGE_TYPE_ACTIVITY;
        }
        if ("poll".equals(className)) {
            return MessageType.MESSAGE_TYPE_POLL;
        }
        if ("announcement".equals(className)) {
            return MessageType.MESSAGE_TYPE_ANNOUCEMENT;
        }
        return MessageType.MESSAGE_TYPE_THIRDPART;
    }

    /**
     * Clears a conversation's unread markers when it is opened. The unread count is put into the
     * intent right away. A new thread then resets the database and in-memory state, marks it read
     * on the server, clears at-me, VIP, notice and upcoming markers, and finally posts the unread
     * broadcast to the main looper.
     */
    public static void handleUnreadMessage(final Context context, final Conversation conversation, Intent intent) {
        if (conversation == null) {
            return;
        }
        int unreadCount = conversation.getUnread_messages_count();
        if (unreadCount > 0 && intent != null) {
            // The count is read before the background reset, so the opened screen still gets the
            // original number.
            intent.putExtra("conversation_unread", unreadCount);
        }
        MXLog.log("mxdebug", "[MXChatActivity][onItemClick](Slow) refresh chat start");
        new Thread(new Runnable() {
            public void run() {
                // The count is checked again in the thread and only a positive value leads to the
                // reset, server read mark, sync counter removal and notification dismissal.
                if (conversation.getUnread_messages_count() > 0) {
                    ChatDatabase.getInstance(context).updateConversationUnread(conversation, 0);
                    conversation.setUnread_messages_count(0);
                    new ConversationService().markRead(conversation.getLast_msg_id(), new WBViewCallBack(context));
                    ConversationSynchronizer.getInstance().removeSyncMessageNumber(conversation.getConversation_id());
                    MXKit.MXChatNotificationListener listener = MXKit.getInstance().getChatNotifyListener();
                    if (listener != null) {
                        listener.dismissNotification(context, conversation.getConversation_id());
                    }
                }
                // The toolbar helper handles the at-me click before the flag is cleared and
                // stored, and the chat list is then refreshed.
                if (conversation.isSomeoneAtMe()) {
                    ChatToolBarHelper.getInstance().handleAtMeConversationClick(context, conversation);
                    conversation.setSomeoneAtMe(false);
                    ChatDatabase.getInstance(context).updateConversationSomeoneAtMe(conversation);
                    ChatController.getInstance().refreshChatList(context);
                }
                if (conversation.isUnreadVipMsg()) {
                    ChatToolBarHelper.getInstance().handleVipConversationClick(context, conversation);
                    conversation.setUnreadVipMsg(false);
                    ChatDatabase.getInstance(context).updateUnreadVip(conversation);
                }
                if (conversation.isNoticeUnRead()) {
                    conversation.setNoticeUnRead(false);
                    ChatDatabase.getInstance(context).updateNoticeUnread(conversation.getConversation_id(), conversation.getCurrent_user_id(), false);
                }
                if (ChatCacheManager.getInstance().isUnRead(context, conversation.getConversation_id())) {
                    ChatCacheManager.getInstance().markUpComingRead(context, conversation.getConversation_id());
                }
                // The unread broadcast runs last and on the main looper, so receivers see state
                // already written by the steps above.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    public void run() {
                        MXLog.log("mxdebug", "[MXChatActivity][onItemClick](Slow) sendDispatchUnseen start");
                        WBSysUtils.sendDispatchUnseen(context, false);
                        MXLog.log("mxdebug", "[MXChatActivity][onItemClick](Slow) sendDispatchUnseen end");
                    }
                });
            }
        }).start();
    }

    /**
     * Sends the "com.welbefen.kit.dispatch.unread" broadcast. With isSync the server unread count
     * is fetched first, and the broadcast goes out only from success, so a failed request sends
     * nothing. Otherwise it is sent at once.
     */
    public static void sendDispatchUnseen(Context context, boolean isSync) {
        final Context broadcastContext = context;
        final Intent intent = new Intent();
        intent.setAction("com.welbefen.kit.dispatch.unread");
        if (isSync) {
            new ConversationApi().getUnreadCount(new WBViewCallBack(context) {
                @Override
                public void success(Object data) {
                    broadcastContext.sendBroadcast(intent);
                }
            });
        } else {
            context.sendBroadcast(intent);
        }
    }

    /**
     * Adds "AUTHORIZATION" as "Bearer <token>" and "NETWORK-ID" to the given map, only when
     * headers, a current user with an identity, a stored token and an access token all exist.
     * Otherwise the map is left untouched.
     */
    public static void refreshToken(Context context, Map<String, String> headers) {
        if (headers != null) {
            UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
            if (!(userAccount == null || userAccount.getCurrentIdentity() == null)) {
                UserToken userToken = MXPreferenceEngine.getInstance(context).getUserToken();
                if (!(userToken == null || userToken.getAccess_token() == null)) {
                    headers.put("AUTHORIZATION", "Bearer " + userToken.getAccess_token());
                    headers.put("NETWORK-ID", String.valueOf(userAccount.getCurrentIdentity().getNetwork_id()));
                }
            }
        }
    }

    /**
     * Replaces the static request headers used by TunnelUrlFetcher. AUTHORIZATION is added only
     * for a non-empty access token, while NETWORK-ID is set whenever user, identity and token
     * exist. Without them the earlier headers stay.
     */
    public static void setHeader2ImageLoader(Context context) {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        UserToken userToken = MXPreferenceEngine.getInstance(context).getUserToken();
        if (userAccount != null && userToken != null && userAccount.getCurrentIdentity() != null) {
            Map refreshTokenHeaders = new HashMap();
            if (!(userToken.getAccess_token() == null || "".equals(userToken.getAccess_token()))) {
                refreshTokenHeaders.put("AUTHORIZATION", "Bearer " + userToken.getAccess_token());
            }
            refreshTokenHeaders.put("NETWORK-ID", String.valueOf(userAccount.getCurrentIdentity().getNetwork_id()));
            TunnelUrlFetcher.requestHeaders = refreshTokenHeaders;
        }
    }

    /**
     * Turns MXWebActivity on or off through PackageManager. Only the returned value 1 counts as
     * enabled. The setting is written only when it differs, using state 1 to enable and 2 to
     * disable, with flag 1.
     */
    public static void setWebViewEnabled(Context mContext, boolean newState) {
        PackageManager pm = mContext.getPackageManager();
        Class<?>[] classes = new Class[]{MXWebActivity.class};
        for (int i = 0; i < classes.length; i++) {
            boolean curState = pm.getComponentEnabledSetting(new ComponentName(mContext, classes[i])) == 1;
            if (newState != curState) {
                pm.setComponentEnabledSetting(new ComponentName(mContext, classes[i]), newState ? 1 : 2, 1);
            }
        }
    }

    /**
     * Looks up four document viewer activity classes by name and switches them like
     * setWebViewEnabled. If a lookup fails, the classes found before it stay in the list and are
     * still switched, and the rest are skipped.
     */
    public static void setOfficeEnabled(Context mContext, boolean newState) {
        List<Class<?>> classes = new ArrayList();
        try {
            Class<?> ol_word = Class.forName("com.olivephone.sdk.demo.WordActivity");
            Class<?> ol_excel = Class.forName("com.olivephone.sdk.demo.SpreadsheetActivity");
            Class<?> ol_pdf = Class.forName("com.olivephone.sdk.demo.PDFActivity");
            Class<?> ol_ppt = Class.forName("com.olivephone.sdk.demo.PresentationActivity");
            classes.add(ol_word);
            classes.add(ol_excel);
            classes.add(ol_pdf);
            classes.add(ol_ppt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PackageManager pm = mContext.getPackageManager();
        for (Class<?> item : classes) {
            boolean curState = pm.getComponentEnabledSetting(new ComponentName(mContext, (Class) item)) == 1;
            if (newState != curState) {
                pm.setComponentEnabledSetting(new ComponentName(mContext, (Class) item), newState ? 1 : 2, 1);
            }
        }
    }

    /**
     * Maps the server status text to a ScheduleStatus, returning null for null or unknown text.
     */
    public static ScheduleStatus getWBTaskStatus(String status) {
        if (TextUtils.equals(status, "ongoing")) {
            return ScheduleStatus.ONGOING;
        }
        if (TextUtils.equals(status, "ending")) {
            return ScheduleStatus.ENDING;
        }
        if (TextUtils.equals(status, "overdue")) {
            return ScheduleStatus.OVERDUE;
        }
        if (TextUtils.equals(status, "unsetting")) {
            return ScheduleStatus.UNSETTING;
        }
        return null;
    }

    /**
     * A new SimpleDateFormat is made on each call, so no formatter is shared between threads. A
     * pattern or parse failure gives null.
     */
    @SuppressLint("SimpleDateFormat")
    public static Date parseDateTime(String date, String format) {
        Date d = null;
        try {
            d = new SimpleDateFormat(format).parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Formats the current time with the given pattern in the default locale and time zone.
     */
    public static String getNowTime(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    /**
     * Captures the full stack trace text as printStackTrace would print it, using the platform
     * default charset.
     */
    public static String getExceptionDetail(Exception e) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        e.printStackTrace(new PrintStream(bos));
        return bos.toString();
    }

    /**
     * The value kept in sizeGB is bytes divided by 1024 twice. Above 1024 of those units the
     * result is in "GB", above 1 in "MB", and otherwise in "KB", each with two decimals. 1536
     * gives "1.50KB", 5242880 gives "5.00MB", and exactly 1048576 gives "1024.00KB".
     */
    public static String getFileSize(double size) {
        double sizeGB = (size / 1024.0d) / 1024.0d;
        if (sizeGB > 1024.0d) {
            return new DecimalFormat("#0.00").format(sizeGB / 1024.0d) + "GB";
        } else if (sizeGB > 1.0d) {
            return new DecimalFormat("#0.00").format(sizeGB) + "MB";
        } else {
            return new DecimalFormat("#0.00").format(size / 1024.0d) + "KB";
        }
    }

    /**
     * Copies origin to dest in 5120-byte chunks, overwriting dest. Any failure is swallowed, which
     * can leave a partial dest. Both streams are closed in finally.
     */
    public static void copyFile(File origin, File dest) {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(origin));
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(dest));
            byte[] tmp = new byte[5120];
            while (true) {
                int len = bufferedInputStream.read(tmp);
                if (len == -1) {
                    break;
                }
                bufferedOutputStream.write(tmp, 0, len);
            }
            bufferedOutputStream.flush();
        } catch (Exception e) {
            // a failed copy is silently abandoned
        } finally {
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                }
            }
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Copies only app id, avatar URL, display order, id and name; the other MXAppInfo fields keep
     * their defaults.
     */
    public static MXAppInfo convertMXAppInfo(AppInfo appData) {
        MXAppInfo ret = new MXAppInfo();
        ret.setAppID(appData.getApp_id());
        ret.setAvatarUrl(appData.getAvatar_url());
        ret.setChatDisplayOrder(appData.getApp_order());
        ret.setId(appData.getId());
        ret.setName(appData.getName());
        return ret;
    }

    /**
     * Serializes each app into a JSON object with fixed keys. A null list gives null. If an
     * exception occurs partway, the array built so far is returned.
     */
    public static JSONArray convertMXAppInfoListToObj(List<MXAppInfo> apps) {
        if (apps == null) {
            return null;
        }
        JSONArray arr = new JSONArray();
        try {
            for (MXAppInfo app : apps) {
                org.json.JSONObject obj = new org.json.JSONObject();
                obj.put("id", app.getId());
                obj.put("appID", app.getAppID());
                obj.put("name", app.getName());
                obj.put("avatarUrl", app.getAvatarUrl());
                obj.put("chatDisplayOrder", app.getChatDisplayOrder());
                obj.put("type", app.getType());
                obj.put("version_code", app.getVersion_code());
                obj.put("oid", app.getOid());
                obj.put("package_name", app.getPackage_name());
                obj.put("android_launcher", app.getAndroid_launcher());
                obj.put("url", app.getUrl());
                obj.put("auth_enable", app.isAuth_enable());
                obj.put("is_default_install", app.is_default_install());
                arr.put(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * The id is written as four big-endian bytes and their CRC32 is returned as an unsigned
     * decimal string between 0 and 4294967295.
     */
    public static String getCRC32Code(int targetID) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(targetID);
        CRC32 crc32 = new CRC32();
        crc32.update(buffer.array());
        return Long.toString(crc32.getValue());
    }

    /**
     * Builds a local message id from random characters drawn from the 36 digits and capital
     * letters. With a current identity the form is "<identityId>_<millis><random>", so id 12 with
     * length 4 gives "12_<millis>K3Z9". Without one, only the random part is returned.
     * Synchronized on the class.
     */
    public static synchronized String getConversationMsgLocalId(int length) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        char[] chars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
                'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
        Random random = new Random();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            buffer.append(chars[random.nextInt(36)]);
        }
        long currentTimeMillis = System.currentTimeMillis();
        return currentUser != null && currentUser.getCurrentIdentity() != null
                ? currentUser.getCurrentIdentity().getId() + "_" + currentTimeMillis + buffer.toString()
                : "" + buffer.toString();
    }

    /**
     * Returns the joined network whose id equals the current identity's network id. It returns
     * null with no user or no match. A user without a current identity throws.
     */
    public static WBNetworkPO getCurrentNetwork() {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            return null;
        }
        int networkId = userAccount.getCurrentIdentity().getNetwork_id();
        for (WBNetworkPO network : userAccount.getJoined_networks()) {
            if (network.getId() == networkId) {
                return network;
            }
        }
        return null;
    }

    /**
     * Masks part of a phone number using the configured "start,end" range. Dashes are removed and
     * only the last 11 digits kept. When start < end, both ≤ 10 and the number passes the
     * mobile-number check, characters from start up to end are replaced by stars. "3,7" keeps the
     * first three and last four of 11 digits. Any other case returns the input unchanged, dashes
     * included.
     */
    public static String getEncryptCellPhone(String cellPhone) {
        String encryptCellphone = MXKit.getInstance().getKitConfiguration().getEncryptCellphone();
        if (encryptCellphone != null) {
            String mask = "";
            if (!"".equals(encryptCellphone)) {
                String[] range = encryptCellphone.split(",");
                if (range.length == 2) {
                    try {
                        int start = Integer.parseInt(range[0]);
                        int end = Integer.parseInt(range[1]);
                        String phone = cellPhone.replaceAll("-", "");
                        if (phone.length() > 11) {
                            phone = phone.substring(phone.length() - 11);
                        }
                        if (start < end && start <= 10 && end <= 10 && StringUtils2.isChinaMobileNumber(phone)) {
                            for (int i = 0; i < end - start; i++) {
                                mask = mask + "*";
                            }
                            StringBuilder builder = new StringBuilder(phone);
                            builder.replace(start, end, mask);
                            return builder.toString();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return cellPhone;
    }

    /**
     * Reads a parameter from the text after the first "?", or from the whole string when there is
     * none. The first "&"-separated segment that contains the name anywhere is taken, and its
     * "name=" text is removed. With no match the result is "".
     */
    public static String getValueByName(String url, String name) {
        String value = "";
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        for (String st : url.substring(url.indexOf("?") + 1).split("&")) {
            if (st.contains(name)) {
                value = st.replace(name + "=", "");
                break;
            }
        }
        return value;
    }

    /**
     * Keeps the first three and the last three characters and replaces the rest with "*". An
     * 18-character number shows 12 stars, while inputs of six characters or fewer are returned
     * without any stars.
     */
    public static String getIDCardHideString(String cardNum) {
        if (TextUtils.isEmpty(cardNum)) {
            return "";
        }
        char[] cardChar = cardNum.toCharArray();
        String result = "";
        for (int i = 0; i < cardChar.length; i++) {
            if (i < 3 || i > cardChar.length - 4) {
                result = result + cardChar[i];
            } else {
                result = result + "*";
            }
        }
        return result;
    }

    /**
     * Returns the input method service for the context.
     */
    public static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService("input_method");
    }

    /**
     * A null view does nothing. Otherwise the keyboard attached to the view's window is hidden.
     */
    public static void hideSoftInput(Context context, View view) {
        if (view == null) {
            return;
        }
        ((InputMethodManager) context.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Uses SHOW_FORCED, so the keyboard is shown even when not requested by the user.
     */
    public static void showSoftInput(Context context, View view) {
        ((InputMethodManager) context.getSystemService("input_method")).showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Compares thread ids, so only the looper's own main thread is reported as "MainThread".
     */
    public static String threadBelongTo() {
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId() ? "MainThread" : "WorkThread";
    }

    /**
     * Falls back to the fixed default color when neither the skin preference nor the theme
     * resource gives a color.
     */
    public static int getThemeColor(Context context) {
        return getThemeColor(context, -11761199);
    }

    /**
     * The skin preference color is used first, then the mx_default_theme_color resource, then
     * defaultColor. Color.parseColor throws IllegalArgumentException for malformed color text.
     */
    public static int getThemeColor(Context context, int defaultColor) {
        String currentThemeColor = MXThemeSkinPreferenceUtil.getCurrentThemeColor(context);
        if (TextUtils.isEmpty(currentThemeColor)) {
            currentThemeColor = ThemeUtils.getColorString(context, R.color.mx_default_theme_color);
        }
        return !TextUtils.isEmpty(currentThemeColor) ? Color.parseColor(currentThemeColor) : defaultColor;
    }

    /**
     * Builds HTML anchor text for a notification: actors as "#users/<id>" links, and targets as
     * "group:<id>", "#users/<id>" or "network:<id>" links, each followed by a space. Ids missing
     * from the given maps are skipped. It returns the two strings as an array, actors first.
     */
    public static String[] getNotificationActorsAndTarget(WBNotificationPO notification, HashMap<String, WBPersonPO> persons, HashMap<String, GroupPO> groups) {
        com.alibaba.fastjson.JSONArray actor_ids = notification.getActivityPO().getActor_ids();
        String targets = "";
        String actors = "";
        for (int i = 0; i < actor_ids.size(); i++) {
            WBPersonPO person = persons.get(String.valueOf((Integer) actor_ids.get(i)));
            if (person != null) {
                actors = actors + "<a href='#users/" + person.getId() + "'>" + person.getName() + "</a> ";
            }
        }
        // Message notifications use only the first message, skip it when deleted, and assign at
        // most one group link instead of appending.
        if (notification.getNotificationType().equals(NotificationType.NOTIFICATION_MESSAGE)) {
            if (notification.getMessagePOList() != null && notification.getMessagePOList().size() > 0) {
                MessagePO messagePO = notification.getMessagePOList().get(0);
                if (!messagePO.isDeleted()) {
                    GroupPO group = groups.get(String.valueOf(messagePO.getMessageItemPO().getGroup_id()));
                    if (group != null) {
                        targets = "<a href='group:" + group.getId() + "'>" + group.getName() + "</a> ";
                    }
                }
            }
        } else if (notification.getNotificationType().equals(NotificationType.NOTIFICATION_OTHERS)) {
            for (WBTargetPO target : notification.getActivityPO().getTargetList()) {
                if (target.getType().equals("group")) {
                    GroupPO group = groups.get(String.valueOf(target.getId()));
                    if (group != null) {
                        targets = targets + "<a href='group:" + group.getId() + "'>" + group.getName() + "</a> ";
                    }
                    continue;
                }
                if (target.getType().equals("user")) {
                    WBPersonPO person = persons.get(String.valueOf(target.getId()));
                    if (person != null) {
                        targets = targets + "<a href='#users/" + person.getId() + "'>" + person.getName() + "</a> ";
                    }
                }
            }
        } else {
            // Request notifications append one link per request target, then a group link for each
            // id in the activity's target list.
            for (WBRequestPO request : notification.getRequestPOList()) {
                if (request.getTargetPO().getType().equals("network")) {
                    targets = targets + "<a href='network:" + request.getNetworkPO().getId() + "'>" + request.getNetworkPO().getName() + "</a> ";
                    continue;
                }
                if (request.getTargetPO().getType().equals("group")) {
                    GroupPO group = groups.get(String.valueOf(request.getTargetPO().getId()));
                    if (group != null) {
                        targets = targets + "<a href='group:" + group.getId() + "'>" + group.getName() + "</a> ";
                    }
                    continue;
                }
                if (request.getTargetPO().getType().equals("user")) {
                    WBPersonPO person = persons.get(String.valueOf(request.getTargetPO().getId()));
                    if (person != null) {
                        targets = targets + "<a href='#users/" + person.getId() + "'>" + person.getName() + "</a> ";
                    }
                }
            }
            com.alibaba.fastjson.JSONArray activityTargets = notification.getActivityPO().getTargets();
            for (int i = 0; i < activityTargets.size(); i++) {
                GroupPO group = groups.get(String.valueOf(((JSONObject) activityTargets.get(i)).getIntValue("id")));
                if (group != null) {
                    targets = targets + "<a href='group:" + group.getId() + "'>" + group.getName() + "</a> ";
                }
            }
        }
        return new String[]{actors, targets};
    }

    /**
     * Tiles the watermark over the view when the watermark is on or the open conversation is a
     * secrecy scene. MXKit's runtime flag is used when it exists, otherwise the configuration
     * flag. A null view does nothing.
     */
    @SuppressLint("CheckResult")
    public static void showWatermarkBackground(final View view, float height) {
        boolean watermarkOpend = false;
        if (MXKit.getInstance().isWaterMarkExist()) {
            watermarkOpend = MXKit.getInstance().isWaterMarkEnable();
        } else {
            watermarkOpend = MXKit.getInstance().getKitConfiguration().isWaterMarkEnable();
        }
        Conversation conversation = MXUIEngine.getInstance().getChatManager().getCurrentOpenConversation();
        if (view != null && (watermarkOpend || ChatMessageUtils.isSecrecyScene(conversation))) {
            showWater(view, false);
        }
    }

    /**
     * Builds "<server host>/photos/watermark?loginname=<encoded login name>&count=<n>" for the
     * current user, or null without one. The count comes from MMKV key "watermarkcount". With
     * cutCount and a count of 2, the URL uses 1 and 1 is saved. A count of 0 is never lowered. If
     * encoding fails, the raw login name is used.
     */
    public static String getWatermarkBackgroundUrl(boolean cutCount) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null) {
            return null;
        }
        String baseUrl = MXKit.getInstance().getKitConfiguration().getServerHost();
        String encodeLoginName = account.getCurrentIdentity().getName();
        try {
            URLEncoder.encode(encodeLoginName, "UTF-8");
            encodeLoginName = URLEncoder.encode(account.getLogin_name(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encodeLoginName = account.getLogin_name();
        }
        int count = MmkvUtils.decodeInt("watermarkcount", 0);
        if (cutCount && count != 0) {
            count = count - 1;
            MmkvUtils.encode("watermarkcount", count);
        }
        return baseUrl + "/photos/watermark?loginname=" + encodeLoginName + "&count=" + count;
    }

    /**
     * Defaults to allowed when there is no user or no client settings, otherwise follows the
     * allow_screenshot setting.
     */
    public static boolean isAllowedScreenshotMessage() {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            return true;
        }
        ClientSettings clientSettings = MXCacheManager.getInstance().getClientSettings(userAccount.getAccount_id());
        if (clientSettings == null) {
            return true;
        }
        return clientSettings.isAllow_screenshot();
    }

    /**
     * Same defaults as isAllowedScreenshotMessage, but reads the screenshot_switch setting.
     */
    public static boolean isAllowedSceenshot() {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            return true;
        }
        ClientSettings clientSettings = MXCacheManager.getInstance().getClientSettings(userAccount.getAccount_id());
        if (clientSettings == null) {
            return true;
        }
        return clientSettings.isScreenshot_switch();
    }

    /**
     * Off when there is no user, identity or client settings; otherwise follows mourning_mode.
     */
    public static boolean isMourningModeEnabled() {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return false;
        }
        ClientSettings clientSettings = MXCacheManager.getInstance().getClientSettings(userAccount.getAccount_id());
        if (clientSettings == null) {
            return false;
        }
        return clientSettings.isMourning_mode();
    }

    /**
     * Loads the watermark image and sets it as the view's repeating background. The URL is built
     * once, before layout. The column count comes from a string resource, and a value of 0 or less
     * shows nothing. The work waits for the first layout that gives the view a positive width.
     */
    private static void showWater(final View view, final boolean cutCount) {
        final String watermarkBackgroundUrl = getWatermarkBackgroundUrl(cutCount);
        final int columns = Integer.parseInt(view.getContext().getResources().getString(R.string.mx_water_mark_columns));
        if (columns <= 0) {
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressLint("CheckResult")
            public void onGlobalLayout() {
                final int width = view.getWidth();
                if (width > 0) {
                    // tiles the watermark image so that "columns" copies fit across the view
                    ImageLoader.getInstance().loadImageAsync(view.getContext(), watermarkBackgroundUrl, ImageLoader.DEFAULT_OPTIONS.override(Integer.MIN_VALUE), Bitmap.class).map(bitmap -> {
                        // Each tile is the view width divided by columns, using integer division,
                        // with the height scaled to keep the aspect ratio. Width 1080 with 4
                        // columns and a 540x200 image gives 270x100 tiles, and width 1081 gives
                        // the same.
                        float tempW = width / columns;
                        float scalA = tempW / bitmap.getWidth();
                        Bitmap bitmapNew = Bitmap.createScaledBitmap(bitmap, (int) tempW, (int) (bitmap.getHeight() * scalA), true);
                        BitmapDrawable drawable = new BitmapDrawable(bitmapNew);
                        drawable.setTargetDensity(bitmapNew.getDensity());
                        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        drawable.setDither(true);
                        return drawable;
                    }).subscribe(drawable -> view.setBackground(drawable), throwable -> {
                        if (!cutCount) {
                            WBSysUtils.showWaterMarkOnView(view, true);
                        }
                    });
                    // The listener removes itself after starting one load, so each call loads at
                    // most once even if the view lays out again.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Public entry to showWater; cutCount true lowers the stored watermark count before building
     * the URL.
     */
    public static void showWaterMarkOnView(View view, boolean cutCount) {
        showWater(view, cutCount);
    }

    /**
     * Returns four filter entries, in this order: my attention, all, myself and my store, each
     * named from its query type description.
     */
    public static ArrayList<PopCenterEntity> initMeOption(Context context) {
        ArrayList<PopCenterEntity> list = new ArrayList();
        PopCenterEntity attentionEntry = new PopCenterEntity();
        attentionEntry.setName(MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION.getDesc(context));
        PopCenterEntity allEntry = new PopCenterEntity();
        allEntry.setName(MessageQueryType.MESSAGE_QUERY_TYPE_ALL.getDesc(context));
        PopCenterEntity myselfEntry = new PopCenterEntity();
        myselfEntry.setName(MessageQueryType.MESSAGE_QUERY_TYPE_MYSELF.getDesc(context));
        PopCenterEntity myStoreEntry = new PopCenterEntity();
        myStoreEntry.setName(MessageQueryType.MESSAGE_QUERY_TYPE_MY_STORE.getDesc(context));
        list.add(attentionEntry);
        list.add(allEntry);
        list.add(myselfEntry);
        list.add(myStoreEntry);
        return list;
    }

    /**
     * Returns two entries: files followed by me, then files uploaded by me.
     */
    public static ArrayList<PopCenterEntity> initFileOption(Context context) {
        ArrayList<PopCenterEntity> list = new ArrayList();
        PopCenterEntity pePresent = new PopCenterEntity();
        pePresent.setName(FileQueryType.FILE_FOLLOW_BY_ME.getDesc(context));
        PopCenterEntity peCollect = new PopCenterEntity();
        peCollect.setName(FileQueryType.FILE_UPLOAD_BY_ME.getDesc(context));
        list.add(pePresent);
        list.add(peCollect);
        return list;
    }

    /**
     * Offers "add to contacts" and "dial" for the name and "mobile" fields of the JSON. Adding
     * needs neither field to be an empty string and opens the save-or-create chooser. Dialing
     * needs a non-empty phone. A null JSON object does nothing.
     */
    public static void addPhoneToContactOrDial(final Context context, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        final String name = jsonObject.getString("name");
        final String phone = jsonObject.getString("mobile");
        MXDialog.Builder builder = new MXDialog.Builder(context);
        String[] array = new String[]{context.getString(R.string.mx_dialog_operation_item_add_to_contacts), context.getString(R.string.mx_dialog_operation_item_dial)};
        builder.setItems(array, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                if (position == 0) {
                    dialog.dismiss();
                    if ("".equals(name) || "".equals(phone)) {
                        WBSysUtils.toast(context, context.getString(R.string.mx_toast_please_complete_contact_info), Toast.LENGTH_SHORT);
                        return;
                    }
                    WBSysUtils.createAddOrSaveContact(context, name, phone);
                    return;
                }
                if (phone != null && !"".equals(phone)) {
                    WBSysUtils.dialSystem(context, phone);
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Opens the dialer with the trimmed number filled in, without placing a call. A null or blank
     * number does nothing.
     */
    public static void dialSystem(Context context, String phoneNo) {
        if (phoneNo != null && !"".equals(phoneNo.trim())) {
            context.startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneNo.trim())));
        }
    }

    /**
     * The context must be an Activity, since it is cast for the permission request. The item
     * chosen from "save to existing" and "add new" is handled by ContactsPermissionChoiceListener.
     */
    public static void createAddOrSaveContact(final Context context, final String name, final String phone) {
        PermissionRequest request = new PermissionRequest((Activity) context);
        MXDialog.Builder builder = new MXDialog.Builder(context);
        String[] array = new String[]{context.getString(R.string.mx_dialog_operation_item_save_contacts), context.getString(R.string.mx_dialog_operation_item_add_new_contacts)};
        builder.setItems(array, new ContactsPermissionChoiceListener(request, context, name, phone));
        builder.show();
    }

    /**
     * Opens the contacts insert-or-edit screen with the number as a mobile phone. Each setType
     * replaces the one before it, so the intent carries the raw_contact item type, and the name is
     * not passed.
     */
    public static void saveExistContact(Context context, String name, String phoneNo) {
        Intent newContactIntent = new Intent("android.intent.action.INSERT_OR_EDIT");
        newContactIntent.putExtra("phone", phoneNo);
        newContactIntent.putExtra("phone_type", 3);
        newContactIntent.setType("vnd.android.cursor.item/person");
        newContactIntent.setType("vnd.android.cursor.item/contact");
        newContactIntent.setType("vnd.android.cursor.item/raw_contact");
        context.startActivity(newContactIntent);
    }

    /**
     * Opens the contacts insert screen with name and phone as extras.
     */
    public static void addContact(Context context, String name, String phone) {
        Uri insertURI = ContactsContract.Contacts.CONTENT_URI;
        Intent intent = new Intent("android.intent.action.INSERT", insertURI);
        intent.putExtra("name", name);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    /**
     * Empty or null ids clear the view; other ids are shown masked by getIDCardHideString.
     */
    public static void setHideCardId(TextView etTextView, String cardId) {
        if (TextUtils.isEmpty(cardId)) {
            etTextView.setText("");
        } else {
            etTextView.setText(getIDCardHideString(cardId));
        }
    }

    /**
     * The context must be an Activity. Item 0 picks any audio file with request code 6. The other
     * item opens a chooser for "audio/amr" content with request code 7.
     */
    public static void addAudio(final Context context) {
        String title = context.getString(R.string.mx_dialog_title_please_select_voice_src);
        String[] items = new String[]{context.getString(R.string.mx_dialog_option_from_sound_recorder), context.getString(R.string.mx_dialog_option_from_media_library)};
        new MXDialog.Builder(context).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent filesIntent = new Intent("android.intent.action.GET_CONTENT");
                    filesIntent.setType("audio/*");
                    ((Activity) context).startActivityForResult(filesIntent, 6);
                    return;
                }
                Intent innerIntent = new Intent("android.intent.action.GET_CONTENT");
                innerIntent.setType("audio/amr");
                ((Activity) context).startActivityForResult(Intent.createChooser(innerIntent, null), 7);
            }
        }).show();
    }

    /**
     * Multi-user conversations use their name or the generic multi-user label. Others use their
     * name or the first cached person found among user_ids. When nothing is found the result is
     * "".
     */
    public static String getConversationTitle(Context context, Conversation conversation, String[] user_ids) {
        if (conversation.isMultiUser()) {
            if (conversation.getConversation_name() != null) {
                return conversation.getConversation_name();
            }
            return context.getResources().getString(R.string.mx_conversation_multi_title_label);
        } else if (conversation.getConversation_name() != null) {
            return conversation.getConversation_name();
        } else {
            for (int i = 0; i < user_ids.length; i++) {
                CachePerson cp = MXPersonCacheHolder.getInstance().getCachePersonByID(context, user_ids[i]);
                if (cp != null) {
                    return cp.getName();
                }
            }
            return "";
        }
    }

    /**
     * A multi-user conversation with member ids gives a formatted member count. Members listed as
     * robots in the chat scene config, or with role code 5 when no config list exists, are not
     * counted. A single conversation gives "". A multi-user conversation without ids gives the
     * generic title string.
     */
    public static String getConversationCount(Context context, Conversation conversation, String[] user_ids) {
        if ((user_ids != null && user_ids.length != 0) || !conversation.isMultiUser()) {
            if (conversation.isMultiUser()) {
                int count = 0;
                if (user_ids != null) {
                    for (String user_id : user_ids) {
                        ChatScenesConfig chatScenesConfig = ChatTplConfigHelper.getInstance().getChatConfigCache(conversation.getCurrent_user_id(), conversation.getConversation_id());
                        if (chatScenesConfig == null || chatScenesConfig.getRobot_user_ids() == null) {
                            CachePerson cp = MXPersonCacheHolder.getInstance().getCachePersonByID(context, user_id);
                            if (cp == null || cp.getRole_code() != 5) {
                                count++;
                            }
                        } else if (!chatScenesConfig.getRobot_user_ids().contains(user_id)) {
                            count++;
                        }
                    }
                }
                return String.format(context.getResources().getString(R.string.mx_conversation_multi_title_detail), new Object[]{Integer.valueOf(count)});
            }
            return "";
        }
        return context.getResources().getString(R.string.mx_conversation_title_name);
    }

    /**
     * The context must be an Activity. The camera item refreshes MXKit's init timestamp and starts
     * image capture with request code 2; the other item picks an image with request code 3.
     */
    public static void addCamera(final Context context) {
        new AlertDialog.Builder(context).setTitle(context.getString(R.string.mx_dialog_title_please_select_pic_src)).setItems(new String[]{context.getString(R.string.mx_dialog_option_from_camera), context.getString(R.string.mx_dialog_option_from_media_library)}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    MXKit.getInstance().refreshInitTimestamp();
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent.setAction("android.media.action.IMAGE_CAPTURE");
                    ((Activity) context).startActivityForResult(intent, 2);
                    return;
                }
                Intent innerIntent = new Intent();
                innerIntent.setType("image/*");
                innerIntent.setAction("android.intent.action.GET_CONTENT");
                ((Activity) context).startActivityForResult(innerIntent, 3);
            }
        }).show();
    }

    /**
     * The context must be an Activity. The chosen source and the permission request are handled by
     * PermissionChoiceListener, which receives the current attachment count.
     */
    public static void addVideo(final Context context, final int attachmentsSize) {
        PermissionRequest request = new PermissionRequest((Activity) context);
        new MXDialog.Builder(context).setTitle(context.getString(R.string.mx_dialog_title_please_select_video_src)).setItems(new String[]{context.getString(R.string.mx_dialog_option_from_camcorder), context.getString(R.string.mx_dialog_option_from_media_library)}, new PermissionChoiceListener(request, context, attachmentsSize)).show();
    }

    /**
     * Starts VideoActivity with request code 5 and the current attachment count, only when
     * READ_MEDIA_VIDEO is granted; otherwise nothing opens.
     */
    private static void openVideoActivity(Context context, int attachmentsSize) {
        if (FileUtils2.checkPermission(context, "android.permission.READ_MEDIA_VIDEO")) {
            Intent intent = new Intent(context, VideoActivity.class);
            intent.putExtra("INTENT_KEY_CURRENT_ATTACHMENTS_SIZE", attachmentsSize);
            ((Activity) context).startActivityForResult(intent, 5);
        }
    }

    // Lets the video source listener open the recorder screen.
    static void startVideoActivity(Context context, int attachmentsSize) {
        // Package-private wrapper so the permission listener can reach the private opener.
        openVideoActivity(context, attachmentsSize);
    }

    /**
     * Returns 1 for a missing file, 0 when its length is within the upload limit in MiB, and -1
     * for a null or empty path or a file over the limit. With the default 50 the limit is 52428800
     * bytes.
     */
    public static int checkAttachementSize(Context context, String filePath) {
        if (filePath != null && !"".equals(filePath)) {
            File file = new File(filePath);
            if (!file.exists()) {
                MXLog.log("mxdebug", "[checkAttachementSize] file not exist");
                return 1;
            }
            int uploadedFileMaxSize = uploadFileMaxSize();
            MXLog.log("mxdebug", "[checkAttachementSize] file length {} and uploadedFileMaxSize is {}", Long.valueOf(file.length()), Integer.valueOf(uploadedFileMaxSize));
            if (file.length() <= ((long) (uploadedFileMaxSize * 1048576))) {
                return 0;
            }
        }
        MXLog.log("mxdebug", "[checkAttachementSize] filePath is null");
        return -1;
    }

    /**
     * The limit is 50 unless client settings exist for the current account, in which case their
     * uploaded_file_max_size is used as given.
     */
    public static int uploadFileMaxSize() {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        int uploadedFileMaxSize = 50;
        if (userAccount != null) {
            int account_id = userAccount.getAccount_id();
            ClientSettings clientSettings = MXCacheManager.getInstance().getClientSettings(account_id);
            if (clientSettings != null) {
                uploadedFileMaxSize = clientSettings.getUploaded_file_max_size();
            }
        }
        return uploadedFileMaxSize;
    }

    /**
     * True only when a non-empty VPN server host is configured. Any exception while reading it
     * counts as false.
     */
    public static boolean checkVPNExit() {
        try {
            if (TextUtils.isEmpty(MXKit.getInstance().getKitConfiguration().getVpnServerHost(MXKit.getApp()))) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens the current user's detail screen. Offline it shows the no-network toast and opens
     * nothing.
     */
    public static void viewCurrentDetail(Context context, int personId) {
        if (!isNetworkConnected(context)) {
            toast(context, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent(context, ContactDetailMeActivity.class);
        intent.putExtra("person_id", personId);
        context.startActivity(intent);
    }

    /**
     * Opens the public detail screen for the person, with the same offline check as
     * viewCurrentDetail.
     */
    public static void viewPublicInfo(Context context, int personId) {
        if (!isNetworkConnected(context)) {
            toast(context, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent(context, ContactDetailPublicActivity.class);
        intent.putExtra("person_id", personId);
        context.startActivity(intent);
    }

    /**
     * Defaults to clearing the top of the task and showing the send button.
     */
    public static void viewPersonInfo(Context context, int personId) {
        viewPersonInfo(context, personId, true, true);
    }

    /**
     * Keeps the send button shown.
     */
    public static void viewPersonInfo(Context context, int personId, boolean clearTop) {
        viewPersonInfo(context, personId, clearTop, true);
    }

    /**
     * Role 3 opens the public page and role 5 opens nothing. Others open the detail page, where
     * clearTop adds FLAG_ACTIVITY_CLEAR_TOP.
     */
    public static void viewPersonInfo(Context context, int personId, boolean clearTop, boolean showSendButton) {
        if (!isNetworkConnected(context)) {
            toast(context, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
            return;
        }
        // The network check runs before the cache lookup, so offline nothing opens even for role
        // 5. A person missing from the cache falls through to the detail screen.
        CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(context, personId);
        if (cachePerson != null && cachePerson.getRole_code() == 3) {
            new Intent(context, ConversationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Intent publicIntent = new Intent(context, ContactDetailPublicActivity.class);
            publicIntent.putExtra("person_id", personId);
            context.startActivity(publicIntent);
            return;
        }
        if (cachePerson != null && cachePerson.getRole_code() == 5) {
            return;
        }
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra("person_id", personId);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra("show_send_button", showSendButton);
        context.startActivity(intent);
    }
}
