/*
 * Manages the app's skin themes and start animations through one shared instance. For skins, it
 * asks the server which theme is in use, caches that theme's metadata through CacheEngine,
 * downloads its zip into the configured skin folder and loads it with SkinManager, falling back to
 * the default theme when the zip is absent or remote control is off. Eight color slots, group-1 to
 * group-8, are written to MXThemeSkinPreferenceUtil from one of four sources: a local title-bar
 * style, a remote theme's color group, a zip's color JSON or the mx_theme_groups resource array.
 * For start animations, a throttled server query stores the returned bean and downloads its file,
 * and a "date:count" string limits how often it is shown each day. A tapped animation link is held
 * while a password screen is shown and is opened later by checkHasAnimationLink.
 */
package com.welbefen.kit.internal.common.assist;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.seldato.skin.manager.listener.ILoaderListener;
import cn.seldato.skin.manager.loader.SkinManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.SkinMessageBean;
import com.welbefen.kit.internal.common.bean.StartAnimationBean;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.ui.widget.skin.base.ThemeGroup;
import com.welbefen.kit.ui.widget.skin.bean.RemoteTheme;
import com.welbefen.kit.ui.widget.skin.bean.RemoteThemeGroup;
import com.welbefen.kit.ui.widget.skin.bean.RemoteThemeInfo;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.ApiCallback;
import unnamed.CacheEngine;
import unnamed.DateUtils2;
import unnamed.DownloadListener2;
import unnamed.DownloadManager;
import unnamed.FileUtils2;
import unnamed.PreferenceUtils;
import unnamed.RequestBuilder2;
import unnamed.RequestExecutor;

/**
 * Apart from its constants, the only per-instance state is the pending click link. Theme ids,
 * timestamps, colors and animation beans live in preferences, the cache engine and files on disk,
 * so each call reads them again.
 */
public class ThemeSkinHelper {

    /**
     * Prefix of the key that records which identity owns animation state for an account. The key
     * is completed with "_" and the account id, and its value is an identity id written by
     * saveAnimationHostId.
     */
    private static final String KEY_ANIMATION_HOST_ID = "key_animation_host_id";

    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built instance from
     * any thread.
     */
    private static volatile ThemeSkinHelper uniqueInstance = null;

    /**
     * Entry name passed to FileUtils2.readEntryAsString to pull the color-group JSON out of a
     * theme zip; parseColorJson then reads that text.
     */
    private final String COLOR_GROUPS_FILE_NAME="mx_config.png";

    /**
     * Preference key holding the millisecond time of the last used-themes request. checkUsedThemes
     * compares it with mx_skin_request_interval_time.
     */
    private String SKIN_THEMES_CACHE_TIME = "skin_themes_cache_time";

    public final static int PADDING_TOP = 4;
    public final static int PADDING_BOTTOM = 4;
    public final static int PADDING_LEFT = 40;
    public final static int PADDING_RIGHT = 40;

    /**
     * Prefix of the per-identity key whose value is a "date:count" string recording how often the
     * start animation was shown on that date.
     */
    private static final String KEY_ANIMATION_DAILY_FREQUENCY = "key_animation_daily_frequency";

    /**
     * One hour in milliseconds (1000 * 60 * 60 = 3,600,000). It is the minimum gap between
     * start-animation queries when the preference mx_start_animation_interval_time is not set.
     */
    private final int CHECK_START_ANIMATION_TIME_INTERVAL = 1000 * 60 * 60;

    /**
     * Key holding the time of the last start-animation check, as a decimal string of milliseconds.
     * It is written only after a response that is a JSONObject, so failed requests do not delay
     * the next attempt.
     */
    private final String KEY_CHECK_LAST_START_ANIMATION_TIME = "key_check_last_start_animation_time";

    /**
     * One minute in milliseconds (60,000), the default for mx_skin_request_interval_time when
     * throttling used-theme requests.
     */
    public final int DEFAULT_CHECK_STORE_TIME_INTERVAL = 1000 * 60;

    /**
     * Theme id that stands for the built-in look. When it is the manager theme, no zip is
     * downloaded and colors come from resources or the remote color group.
     */
    public static final String DEFAULT_THEME_ID = "defaultThemes";

    /**
     * Prefix of the key under which the current StartAnimationBean is serialized by WBSysUtils.
     * keyAnimation appends the host id.
     */
    private static final String KEY_USING_ANIMATION_ID = "key_using_animation_id";

    /**
     * Link from a tapped animation, held while the password screen is up. clickAnimation clears it
     * on entry and checkHasAnimationLink clears it after opening it.
     */
    private String startAnimationClickLink;

    /**
     * Private so that callers go through getInstance.
     */
    private ThemeSkinHelper() {

    }

    /**
     * Account id of the cached user, or -1 when none is cached. It suffixes the host-id key so
     * that each account keeps its own animation host.
     */
    private static int getAccountId() {
        UserAccount mxCurrentUser = MXCacheManager.getInstance().getCurrentUser();
        if (mxCurrentUser == null) {
            return -1;
        }
        return mxCurrentUser.getAccount_id();
    }

    /**
     * Raises today's show count by one. For example, a stored value "D:2" where D equals today's
     * formatted date becomes "D:3". A different date, a missing value, or a value that does not
     * split into exactly two parts starts over at today's date with a count of 1.
     */
    public static void addAnimationDailyFrequency(Context ctx) {
        // Dates are compared as text, so "same day" means whatever DateUtils2.formatDate yields
        // for the two times.
        String nowDate = DateUtils2.formatDate(System.currentTimeMillis());
        String animationDailyFrequency = getAnimationDailyFrequency(ctx);
        if (!TextUtils.isEmpty(animationDailyFrequency)) {
            String[] split = animationDailyFrequency.split(":");
            // String.split drops trailing empty parts, so a value such as "D:" gives one part and
            // falls through to the reset below.
            if (split != null && split.length == 2) {
                String lastDate = split[0];
                if (TextUtils.equals(nowDate, lastDate)) {
                    // The count part is parsed as an int; the new value is written under the same
                    // identity-suffixed key that was read.
                    int times = Integer.valueOf(split[1]);
                    MXAPI.getInstance(ctx)
                            .saveKeyValue(ctx, keyAnimationDailyFrequency(), nowDate + ":" + String.valueOf(times + 1));
                    return;
                }
            }
        }
        MXAPI.getInstance(ctx).saveKeyValue(ctx, keyAnimationDailyFrequency(), nowDate + ":1");
    }

    /**
     * Directory for one animation: the configured animation source root followed by the animation
     * id and a slash. For example, id 12 gives "<animationSrc>12/". animationLocalPath builds the
     * same string inline.
     */
    private String animationLocalDirectory(StartAnimationBean startAnimationBean) {
        return MXKit.getInstance().getKitConfiguration().getAnimationSrc() + startAnimationBean.getAnimationId() + "/";
    }

    /**
     * Storing null resets the daily count. It is called when a new animation download completes,
     * so that the new animation starts with zero showings.
     */
    public static void clearAnimationDailyFrequecy(Context ctx) {
        MXAPI.getInstance(ctx).saveKeyValue(ctx, keyAnimationDailyFrequency(), null);
    }

    /**
     * Starts an asynchronous download of the theme package URL into the skin folder as
     * "<themesId>.zip". The listener only logs; the downloaded file is picked up later by
     * useTheme, isThemeExist and isUseStoreTheme, which all look for that same file name.
     */
    private void downloadSkinThemes(final Context context, CacheEngine cacheManager, SkinMessageBean messageSkin) {
        String filePath = MXKit.getInstance().getKitConfiguration().getSkinFolder();
        File file = new File(filePath);
        // The folder is created first so that the download manager has a target directory.
        if (!file.exists()) {
            file.mkdirs();
        }
        MXLog.log("mxtheme", "[ThemeSkinHelper] [downloadSkinThemes] path:{} and downloadUrl:{}", filePath, messageSkin.getSourcePkgAndroid());
        DownloadManager downloaderManager = DownloadManager.getInstance(context);
        FilePO filePO = new FilePO();
        filePO.setDownload_url(messageSkin.getSourcePkgAndroid());
        filePO.setLocal_file_path(filePath);
        // The file name must match the "<skinFolder><themesId>.zip" path that useTheme,
        // isThemeExist and isUseRemoteDefaultTheme build.
        filePO.setName(messageSkin.getThemesId() + ".zip");
        filePO.setListener(new DownloadListener2() {

            @Override
            public void completed() {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [downloadSkinThemes] DownloaderManager.completed()");
            }

            @Override
            public void error(String errorMsg) {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [downloadSkinThemes] DownloaderManager.error()");
            }

            @Override
            public void progress(long total, long size) {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [downloadSkinThemes] DownloaderManager.progress total:{} and size:{}", total, size);
            }

            @Override
            public void start() {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [downloadSkinThemes] DownloaderManager.start()");
            }
        });
        downloaderManager.startDownloadWithOption(filePO, filePath, false);
    }

    /**
     * Downloads the animation file into its own directory after clearing that directory. It does
     * nothing when a host identity is recorded for the account and it is not the current identity,
     * which is the same guard saveUsingAnimation applies.
     */
    private void downloadStartAnimation(final Context context, final StartAnimationBean startAnimationBean) {
        String animationHostId = getAnimationHostId(context);
        if (!TextUtils.isEmpty(animationHostId) && !TextUtils.equals(animationHostId, String.valueOf(getUserId()))) {
            return;
        }
        // This is the directory that animationLocalPath later uses to find the file.
        final String animationDir = animationLocalDirectory(startAnimationBean);
        File file = new File(animationDir);
        try {
            if (!file.exists()) {
                file.mkdirs();
            } else {
                // Deletes only the files directly inside the directory, so a data.* file left from
                // older content of the same animation id does not sit beside the new one.
                // Subdirectories are not removed by File.delete when they are not empty.
                if (file.isDirectory()) {
                    File[] subFiles = file.listFiles();
                    for (File subFile : subFiles) {
                        subFile.delete();
                    }
                }
            }
        } catch (Exception e) {
            MXLog.log("mxtheme", "[ThemeSkinHelper] [downloadStartAnimation] Exception:{}", e);
        }

        MXLog.log("mxtheme", "[ThemeSkinHelper] [downloadStartAnimation] source:{}", startAnimationBean.getContent());
        DownloadManager downloaderManager = DownloadManager.getInstance(context);
        FilePO filePO = new FilePO();
        filePO.setDownload_url(startAnimationBean.getContent());
        filePO.setLocal_file_path(animationDir);
        // The file is saved as data.json, data.jpg, data.jpeg or data.png, so animationLocalPath
        // can rebuild the full path from the bean alone.
        filePO.setName(getAnimationName(startAnimationBean));
        filePO.setListener(new DownloadListener2() {

            @Override
            public void completed() {
                // An empty .nomedia file tells Android's media scanner not to index the downloaded
                // images in this directory.
                File noMediaFile = new File(animationDir + ".nomedia");
                if (!noMediaFile.exists()) {
                    try {
                        noMediaFile.createNewFile();
                        MXLog.log("mxtheme", "[ThemeSkinHelper] [downloadStartAnimation] createNewFile success!");
                    } catch (IOException e) {
                        MXLog.log("mxtheme", "[ThemeSkinHelper] [downloadStartAnimation] createNewFile.IOException:{}", e);
                        e.printStackTrace();
                    }
                }
                // A newly downloaded animation starts a fresh daily count for mayShowAnimation.
                clearAnimationDailyFrequecy(context);
                MXLog.log("mxtheme", "[ThemeSkinHelper] [downloadStartAnimation] DownloaderManager.completed()");
            }

            @Override
            public void error(String errorMsg) {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [downloadStartAnimation] DownloaderManager.error()");
            }

            @Override
            public void progress(long total, long size) {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [downloadStartAnimation] DownloaderManager.progress total:{} and size:{}", total, size);
            }

            @Override
            public void start() {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [downloadStartAnimation] DownloaderManager.start()");
            }
        });
        downloaderManager.startDownloadWithOption(filePO, animationDir, false);
    }

    /**
     * Full path of the downloaded animation file, or null when the content is empty or has no
     * supported extension. For example, id 7 with content ending in ".png" gives
     * "<animationSrc>7/data.png".
     */
    public String animationLocalPath(StartAnimationBean startAnimationBean) {
        if (TextUtils.isEmpty(startAnimationBean.getContent())) {
            return null;
        }
        String animationName = getAnimationName(startAnimationBean);
        if (TextUtils.isEmpty(animationName)) {
            return null;
        }
        String animationDir = MXKit.getInstance().getKitConfiguration().getAnimationSrc() + startAnimationBean.getAnimationId() + "/";

        return animationDir + animationName;
    }

    /**
     * Opens a link that was deferred by clickAnimation, presumably once the password entry is
     * passed, and then clears it so the link opens once.
     */
    public void checkHasAnimationLink(Context ctx) {
        String link = getStartAnimationClickLink();
        if (TextUtils.isEmpty(link)) {
            return;
        }
        startAnimationLink(ctx, link);
        startAnimationClickLink = null;
    }

    /**
     * Handles a tap on the start animation. It clears any earlier pending link first, returns when
     * there is no link or no current user, and then either opens the link right away or defers it
     * behind the password screen.
     */
    public void clickAnimation(Context context, StartAnimationBean startAnimationBean) {
        startAnimationClickLink = null;
        if (TextUtils.isEmpty(startAnimationBean.getLink())) {
            return;
        }
        MXCurrentUser mxCurrentUser = MXAPI.getInstance(context).currentUser();
        if (mxCurrentUser == null) {
            return;
        }
        String loginName = mxCurrentUser.getLoginName();
        // Asks PasswordEntryHelper whether this login name must pass the lock screen before
        // anything else is opened.
        boolean needShowPwdEntry = PasswordEntryHelper.getInstance().needShowPwdEntry(context, loginName);
        String link = startAnimationBean.getLink();
        if (needShowPwdEntry) {
            // The link is stored before the password screen is shown, so checkHasAnimationLink can
            // open it once the caller invokes it after entry.
            startAnimationClickLink = link;
            PasswordEntryHelper.getInstance()
                    .showPasswordEntry(context, loginName, MXConstants.MXScreenlock.PWD_SCREEN_MODE_BACKGROUND, -1);
        } else {
            startAnimationLink(context, link);
        }
    }

    /**
     * Turns JSON of the form {"colorgroups":[{"color":...},...]} into an array of color strings in
     * the same order. For example, two entries with colors "FF0000" and "00FF00" give
     * ["FF0000","00FF00"]. Empty input, a missing or empty colorgroups array, and a JSONException
     * all give an empty array. An entry without "color" leaves a null element.
     */
    private String[] parseColorJson(String colorGroups) {
        String[] colorGroupArray = null;
        if (!TextUtils.isEmpty(colorGroups)) {
            JSONArray jsonArray = null;
            try {
                JSONObject jSONObject = JSON.parseObject(colorGroups);
                jsonArray = jSONObject.getJSONArray("colorgroups");
                if (jsonArray != null && !jsonArray.isEmpty()) {
                    colorGroupArray = new String[jsonArray.size()];
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jo = (JSONObject) jsonArray.get(i);
                        String color = jo.getString("color");
                        colorGroupArray[i] = color;
                    }
                }else{
                    colorGroupArray= new String[0];
                }
            } catch (JSONException e) {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [parseColorJson] JSONException:{}", e);
                colorGroupArray= new String[0];
            }
        }else{
            colorGroupArray= new String[0];
        }
        return colorGroupArray;
    }

    /**
     * Maps the content URL's suffix to the fixed local file name, for example a URL ending in
     * ".jpeg" gives "data.jpeg". The match is case-sensitive, so a suffix such as ".PNG" gives
     * null and animationLocalPath then also returns null.
     */
    public String getAnimationName(StartAnimationBean startAnimationBean) {
        if (TextUtils.isEmpty(startAnimationBean.getContent())) {
            return null;
        }
        String content = startAnimationBean.getContent();
        if (content.endsWith(".json")) {
            return "data" + ".json";
        }
        if (content.endsWith(".jpg")) {
            return "data" + ".jpg";
        }
        if (content.endsWith(".jpeg")) {
            return "data" + ".jpeg";
        }
        if (content.endsWith(".png")) {
            return "data" + ".png";
        }
        return null;
    }

    /**
     * Returns the raw "date:count" value stored for the current identity, which mayShowAnimation
     * and addAnimationDailyFrequency parse.
     */
    public static String getAnimationDailyFrequency(Context ctx) {
        return MXAPI.getInstance(ctx).getValue(ctx, keyAnimationDailyFrequency());
    }

    /**
     * Reads the host identity recorded for the current account. With no cached user, the key ends
     * in "_-1".
     */
    public static String getAnimationHostId(Context ctx) {
        return MXAPI.getInstance(ctx).getValue(ctx, KEY_ANIMATION_HOST_ID + "_" + getAccountId());
    }

    /**
     * A theme the user picked from the store takes precedence over the theme assigned by the
     * manager.
     */
    public String getCurrentUseThemeSkin(Context context) {
        String currentUseThemeSkin = MXSharePreferenceUtils.getStoreThemeSkin(context);
        if (!TextUtils.isEmpty(currentUseThemeSkin)) {
            return currentUseThemeSkin;
        }
        return MXSharePreferenceUtils.getManagerThemeSkin(context);
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two threads from each building one.
     */
    public static ThemeSkinHelper getInstance() {
        if (uniqueInstance == null) {
            synchronized (ThemeSkinHelper.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new ThemeSkinHelper();
                }
            }
        }
        return uniqueInstance;
    }

    /**
     * Returns an open stream on the downloaded animation only when it is a .json file that exists
     * on disk; the caller must close it. It returns null for an id of zero or less, an unsupported
     * content type, a missing file, or an image animation.
     */
    public FileInputStream getLocalAnimationJson(StartAnimationBean startAnimationBean) {
        if (startAnimationBean.getAnimationId() <= 0) {
            return null;
        }
        String animationLocalPath = animationLocalPath(startAnimationBean);
        if (TextUtils.isEmpty(animationLocalPath)) {
            return null;
        }
        File direcFile = new File(animationLocalPath);
        if (!direcFile.exists()) {
            MXLog.log("mxtheme", "[ThemeSkinHelper] [getLocalAnimationJson] direcFile not exist ！");
            return null;
        }
        if (animationLocalPath.endsWith(".json")) {
            try {
                return new FileInputStream(direcFile);
            } catch (FileNotFoundException e) {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [getLocalAnimationJson] FileNotFoundException:{}", e);
                return null;
            }
        }
        return null;
    }

    public String getStartAnimationClickLink() {
        return startAnimationClickLink;
    }

    /**
     * Chooses a built-in color resource and an array index for the group, then lets a non-empty
     * entry of mx_theme_groups at that index override the color. For example, "group-3" gives
     * mx_title_bar_color unless groups[2] is set. An unrecognized group keeps white and index 0,
     * so groups[0] can still override it. group-7 and group-8 start from the same resource.
     */
    public String getThemeGroupDefaultColor(Context context, @ThemeGroup.Group String group) {
        String color = ThemeUtils.getColorString(context, R.color.mx_white);
        int index = 0;
        switch (group) {
            case "group-1":
                color = ThemeUtils.getColorString(context, R.color.mx_header_text_color);
                index = 0;
                break;

            case "group-2":
                color = ThemeUtils.getColorString(context, R.color.mx_menu_content_color);
                index = 1;
                break;

            case "group-3":
                color = ThemeUtils.getColorString(context, R.color.mx_title_bar_color);
                index = 2;
                break;

            case "group-4":
                color = ThemeUtils.getColorString(context, R.color.mx_default_theme_color);
                index = 3;
                break;

            case "group-5":
                color = ThemeUtils.getColorString(context, R.color.mx_bubbles_color);
                index = 4;
                break;

            case "group-6":
                color = ThemeUtils.getColorString(context, R.color.mx_addressList_color);
                index = 5;
                break;

            case "group-7":
                color = ThemeUtils.getColorString(context, R.color.mx_conversation_other_text_color);
                index = 6;
                break;

            case "group-8":
                color = ThemeUtils.getColorString(context, R.color.mx_conversation_other_text_color);
                index = 7;
                break;
        }
        // The resource array is ordered by group, with group-N at index N-1, matching
        // setFlavorThemeGroups.
        String[] groups = context.getResources().getStringArray(R.array.mx_theme_groups);
        if (groups != null && groups.length >= 1 && groups.length > index && !TextUtils.isEmpty(groups[index])) {
            color = groups[index];
        }
        return color;
    }

    /**
     * Sends a GET to the used-themes interface with no headers, body or params. The response or
     * error is passed on to the callback held by ApiCallback when that callback is non-null.
     */
    private void getUsedThemes(WBViewCallBack v) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setHeaders(null);
        builder.setBody(null);
        builder.setParams(null);
        builder.setMethod(MXMethod.GET);
        builder.setInterface(MXInterface.CHANGE_SKIN_GET_USED_THEMES);
        ApiCallback apiCallback = new ApiCallback() {

            @Override
            public void success(Object data) {
                if (mCallBack != null) {
                    mCallBack.success(data);
                }
            }

            @Override
            public void failure(MXError error) {
                if (mCallBack != null) {
                    mCallBack.failure(error);
                }
            }
        };
        // The view callback is attached before execute, so the forwarding in success and failure
        // has a target.
        apiCallback.setViewCallBack(v);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallback);
        requestExecutor.execute(builder);
    }

    /**
     * Id of the current identity, or -1 when there is no user or identity. This is distinct from
     * the account id and is used for host ids, the daily-frequency key and cache writes.
     */
    private static int getUserId() {
        UserAccount mxCurrentUser = MXCacheManager.getInstance().getCurrentUser();
        if (mxCurrentUser != null && mxCurrentUser.getCurrentIdentity() != null) {
            return mxCurrentUser.getCurrentIdentity().getId();
        }
        return -1;
    }

    /**
     * Sends a JSON GET to the start-animation interface with an empty parameter list and forwards
     * the response to the given callback, in the same way as getUsedThemes.
     */
    public void getUsedStartAnimation(WBViewCallBack v) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setHeaders(null);
        builder.setBody(null);
        builder.setParams(new ArrayList<String>());
        builder.setJsonRequest(true);
        builder.setMethod(MXMethod.GET);
        builder.setInterface(MXInterface.CHANGE_START_ANIMATION);
        ApiCallback apiCallback = new ApiCallback() {

            @Override
            public void success(Object data) {
                if (mCallBack != null) {
                    mCallBack.success(data);
                }
            }

            @Override
            public void failure(MXError error) {
                if (mCallBack != null) {
                    mCallBack.failure(error);
                }
            }
        };
        apiCallback.setViewCallBack(v);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallback);
        requestExecutor.execute(builder);
    }

    /**
     * Reads the serialized bean stored under keyAnimation, so the result depends on the host id
     * recorded for the current account. It returns null when nothing is stored or when a null was
     * saved to clear it.
     */
    public StartAnimationBean getUsingAnimation() {
        Serializable readObj = WBSysUtils.readObj(keyAnimation());
        if (readObj == null) {
            return null;
        }
        return (StartAnimationBean) readObj;
    }

    /**
     * Queries the server for the start animation at most once per interval. For example, with the
     * default of 3,600,000 ms and a last check 1,800,000 ms ago, it returns without a request. On
     * success it stores or clears the animation through updateAnimation and saveUsingAnimation.
     */
    public void initCheckStartAnimation(final Context context) {
        String lastCheckTimeString = MXAPI.getInstance(context).getValue(context, KEY_CHECK_LAST_START_ANIMATION_TIME);
        long lastCheckTime = 0;
        // With no stored time, the last check counts as 0, so the first call goes through.
        if (!TextUtils.isEmpty(lastCheckTimeString)) {
            lastCheckTime = Long.valueOf(lastCheckTimeString);
        }
        final long now = System.currentTimeMillis();
        long checkIntervalTime = PreferenceUtils.getLong(context, "mx_start_animation_interval_time", CHECK_START_ANIMATION_TIME_INTERVAL);
        if ((now - lastCheckTime) < checkIntervalTime) {
            MXLog.log("mxtheme", "[initCheckStartAnimation] diff time is short and return!");
            return;
        }
        getUsedStartAnimation(new WBViewCallBack(context) {

            @Override
            public void failure(MXError error) {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [initCheckStartAnimation] error:{}", error);
            }

            @Override
            public void success(Object obj) {
                MXLog.log("mxtheme", "[initCheckStartAnimation] success obj:{}", obj);
                // A missing or non-object response clears the stored animation, and the check time
                // is not saved.
                if (obj == null || !(obj instanceof JSONObject)) {
                    saveUsingAnimation(null);
                    return;
                }
                // The check time is saved before the response code is checked, so a reply with an
                // error code still starts a new interval.
                MXAPI.getInstance(mContext)
                        .saveKeyValue(mContext, KEY_CHECK_LAST_START_ANIMATION_TIME, String.valueOf(now));
                JSONObject jsonObject = (JSONObject) obj;
                String responseCode = jsonObject.getString("responseCode");
                // Only a responseCode equal to the string "80000" proceeds; any other code clears
                // the stored animation.
                if (!TextUtils.equals("80000", responseCode)) {
                    saveUsingAnimation(null);
                    return;
                }
                JSONObject jsonData = jsonObject.getJSONObject("data");
                if (jsonData == null || jsonData.getJSONObject("startPage") == null) {
                    saveUsingAnimation(null);
                    return;
                }
                // The show limit comes from data.frequency rather than from startPage and is
                // copied into the bean for mayShowAnimation.
                StartAnimationBean mAnimation = JSON.toJavaObject(jsonData.getJSONObject("startPage"), StartAnimationBean.class);
                mAnimation.setFrequency(jsonData.getIntValue("frequency"));
                updateAnimation(mContext, mAnimation);
            }
        });
    }

    /**
     * Does nothing while a store theme with its zip on disk is in use. Otherwise it registers a
     * listener on MXKit; whenever MXKit calls it, the listener throttles a used-themes request,
     * stores the server's manager theme id, caches its metadata and downloads the zip when it is
     * new, newer or missing.
     */
    public void initCheckUsedTheme(final Context context) {
        MXLog.log("mxtheme", "[ThemeSkinHepler] [initCheckUsedTheme] ThemeSkinHelper.getInstance().isUseStoreTheme(context):{}", getInstance().isUseStoreTheme(context));
        if (getInstance().isUseStoreTheme(context)) {
            return;
        }
        MXKit.getInstance().setCheckUsedThemesListener(new MXKit.CheckUsedThemesListener() {

            @Override
            public void checkUsedThemes() {
                // With the skin feature off, the listener returns before any request or timestamp
                // update.
                if (!MXFeatureEngine.getInstance(context).isSkinEnable()) {
                    return;
                }
                final MXSharePreferenceUtils preferenceUtils = new MXSharePreferenceUtils(context);
                long skinThemesCacheTime = preferenceUtils.getLong(SKIN_THEMES_CACHE_TIME);
                final long currentTime = System.currentTimeMillis();
                int skinIntervalTime = PreferenceUtils.getInt(
                        context,
                        "mx_skin_request_interval_time",
                        DEFAULT_CHECK_STORE_TIME_INTERVAL);
                boolean debugLogEnable = MXSharePreferenceEngine.isDebugEnable(context);
                // Within the interval and outside debug mode, a request is skipped unless the
                // current theme is named but its zip is missing. For example, with a 60,000 ms
                // interval, a request made 30,000 ms ago and a current theme "abc" that has no
                // abc.zip, the code falls through and requests again.
                if ((currentTime - skinThemesCacheTime) < skinIntervalTime && !debugLogEnable) {
                    MXLog.log("mxtheme", "[ThemeSkinHelper] [BackgroundDetector.checkUsedThemes] currentTime:{},cacheLongTime:{}, intervalTime:{}", currentTime, skinThemesCacheTime, skinIntervalTime);
                    String currentUseThemeSkin = getCurrentUseThemeSkin(context);
                    if (TextUtils.isEmpty(currentUseThemeSkin) || isThemeExist(currentUseThemeSkin)) {
                        return;
                    }

                }
                MXLog.log("mxtheme", "[ThemeSkinHelper] [BackgroundDetector.checkUsedThemes] debugLogEnable:{}, intervalTime:{}", debugLogEnable, skinIntervalTime);
                MXCurrentUser mxCurrentUser = MXAPI.getInstance(context).currentUser();
                if (mxCurrentUser == null) {
                    MXLog.log("mxtheme", "[ThemeSkinHelper] [BackgroundDetector.checkUsedThemes] mxCurrentUser is NULL!");
                    return;
                }
                // The time is saved before the request, so a failed request still holds off the
                // next one for the whole interval.
                preferenceUtils.saveLong(SKIN_THEMES_CACHE_TIME, currentTime);

                getUsedThemes(new WBViewCallBack(context) {

                    @Override
                    public void failure(MXError error) {
                        if (error != null) {
                            MXLog.log("mxtheme", "[ThemeSkinHelper] [initCheckUsedTheme] errorMsg:{} and errorCode:{}", error.getMessage(), error.getErrorCode());
                        } else {
                            MXLog.log("mxtheme", "[ThemeSkinHelper] [initCheckUsedTheme] failed!");
                        }
                    }

                    @Override
                    public void success(Object obj) {
                        MXLog.log("mxtheme", "[ThemeSkinHelper] [initCheckUsedTheme] [WBUserService.getUsedThemes] success obj:{}", obj);
                        super.success(obj);
                        if (obj instanceof JSONObject) {
                            CacheEngine cacheManager = CacheEngine.getInstance(context);
                            JSONObject json = (JSONObject) obj;
                            SkinMessageBean messageSkin = json.getObject("message", SkinMessageBean.class);
                            if (messageSkin == null) {
                                MXLog.log("mxtheme", "[ThemeSkinHelper] [initCheckUsedTheme] [WBUserService.getUsedThemes] SkinMessage is NULL!");
                                return;
                            }
                            String themeId = messageSkin.getThemesId();
                            // The server's theme id is stored as the manager theme before any
                            // other check, including when it is the default id.
                            MXSharePreferenceUtils.saveManagerThemeSkin(context, themeId);
                            MXLog.log("mxtheme", "[ThemeSkinHelper] [initCheckUsedTheme] success themeId:{}", themeId);
                            // The default theme has no package to cache or download.
                            if (TextUtils.equals(themeId, ThemeSkinHelper.DEFAULT_THEME_ID)) {
                                return;
                            }
                            String currentSourcePkg = messageSkin.getSourcePkgAndroid();
                            // The cached entry is read before insertTheme below may replace it, so
                            // the timestamp comparison further down uses the earlier package URL.
                            SkinMessageBean cacheUsedThemes = cacheManager
                                    .getSkinMessage(themeId);
                            MXLog.log(
                                    "mxtheme",
                                    "[ThemeSkinHelper] [initCheckUsedTheme] [WBUserService.getUsedThemes] messageIsUsed:{},cacheUsedThemes:{}",
                                    messageSkin.isUsed(),
                                    cacheUsedThemes);
                            // Metadata is cached when the theme is new to the cache or its Android
                            // package URL has changed.
                            if (cacheUsedThemes == null
                                    || !TextUtils.equals(
                                    currentSourcePkg,
                                    cacheUsedThemes.getSourcePkgAndroid())) {
                                ThemeSkinHelper.getInstance().insertTheme(context, messageSkin);
                            }
                            // For a theme in use, timestamps taken from the two package URLs
                            // decide whether to download. If the server's time is greater (for
                            // example 200 against 100), the old zip is deleted and the new one
                            // downloaded. If the times are equal, it downloads only when the zip
                            // is missing. If the server's time is smaller, nothing happens.
                            if (messageSkin.isUsed()) {
                                if (cacheUsedThemes != null) {
                                    // The cached entry was looked up by themeId; if its own id
                                    // differs, the package is downloaded.
                                    if (TextUtils
                                            .equals(themeId, cacheUsedThemes.getThemesId())) {
                                        String cacheSourcePkg = cacheUsedThemes
                                                .getSourcePkgAndroid();
                                        String currentTimeString = FileUtils2.extractTimeFromUrl(currentSourcePkg);
                                        String currentCacheTimeString = FileUtils2.extractTimeFromUrl(cacheSourcePkg);
                                        long currentTime = Long.parseLong(currentTimeString);
                                        long cacheTime = Long.parseLong(currentCacheTimeString);
                                        // This path must match the "<themesId>.zip" name that
                                        // downloadSkinThemes writes.
                                        String localSkinFilePath = MXKit.getInstance().getKitConfiguration().getSkinFolder()
                                                + cacheUsedThemes
                                                .getThemesId()
                                                + ".zip";
                                        MXLog.log("mxtheme", "[ThemeSkinHelper] [initCheckUsedTheme] currentTime:{} and cacheTime:{}", currentTime, cacheTime);
                                        if (currentTime > cacheTime) {
                                            File oldFile = new File(localSkinFilePath);
                                            if (oldFile.exists()) {
                                                oldFile.delete();
                                            }
                                            downloadSkinThemes(context, cacheManager, messageSkin);
                                        } else if (currentTime == cacheTime) {
                                            File file = new File(localSkinFilePath);
                                            MXLog.log(
                                                    "mxtheme",
                                                    "[ThemeSkinHelper] [initCheckUsedTheme] filePath:{} and exists:{}",
                                                    file,
                                                    file.exists());
                                            if (!file.exists()) {
                                                MXLog.log("mxtheme", ">>>>>>>--ThemeSkinHelper App is in Background "
                                                        + "自定义主题包被删除了，重新下载主题包--<<<<<<<");
                                                downloadSkinThemes(context, cacheManager, messageSkin);
                                            }
                                        }
                                    } else {
                                        downloadSkinThemes(context, cacheManager, messageSkin);
                                    }
                                } else {
                                    // There is no cached entry to compare against, so the package
                                    // is always fetched.
                                    downloadSkinThemes(context, cacheManager, messageSkin);
                                }
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * Decides whether a remote, manager-controlled color theme applies and reports through v.
     * v.success(null) means remote colors were saved; v.failure(null) means the local theme
     * applies or the request failed. With the skin feature off, it reports failure without making
     * a request.
     */
    public void initManagementThemeColor(final Context ctx, final WBViewCallBack v) {
        if (!MXFeatureEngine.getInstance(ctx).isSkinEnable()) {
            v.failure(null);
            return;
        }
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setJsonRequest(true);
        builder.setInterface(MXInterface.REMOTE_THEME);
        ApiCallback apiCallback = new ApiCallback() {

            @Override
            public void success(Object data) {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [initManagementTheme] success:{}", data);
                if (data == null || !(data instanceof JSONObject)) {
                    // An unusable response resets to the local theme, which also reports failure
                    // to v.
                    ThemeSkinHelper.this.resetLocalTheme(ctx, v);
                    return;
                }
                JSONObject jsonObject = (JSONObject) data;
                // The response object is turned back into a JSON string and parsed again into a
                // RemoteTheme bean.
                String jsonStr = jsonObject.toJSONString();
                RemoteTheme remoteTheme = JSON.parseObject(jsonStr, RemoteTheme.class);
                boolean remoteThemeEnabled = remoteTheme.getIsRemoteThemeEnabled();
                // The remote-control flag is saved before branching. useTheme,
                // localSystemSkinEnable, restoreTheme and isIgnoreChangeViewBackground read it.
                MXThemeSkinPreferenceUtil.saveManagerChangeSkin(ctx, remoteThemeEnabled);
                if (!remoteThemeEnabled) {
                    ThemeSkinHelper.this.resetLocalTheme(ctx, v);
                    return;
                }
                ThemeSkinHelper.this.initManagementTheme(ctx, remoteTheme, v);
            }

            @Override
            public void failure(MXError error) {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [initManagementTheme] failure:{}", error);
                // A network failure reports failure without resetting, so the colors already
                // stored stay as they are.
                v.failure(null);
            }
        };
        apiCallback.setViewCallBack(v);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallback);
        requestExecutor.execute(builder);
    }

    /**
     * Checks that the theme in use on the server matches a cached, downloaded zip and only then
     * saves the remote colors. This method downloads nothing. Every path ends in v.success(null)
     * after saveManagementThemeColor, or in resetLocalTheme, which calls v.failure(null).
     */
    private void initManagementTheme(final Context ctx, final RemoteTheme remoteTheme, final WBViewCallBack v) {
        getUsedThemes(new WBViewCallBack(ctx) {

            @Override
            public void success(Object obj) {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [initManagementTheme] success obj:{}", obj);
                if (obj == null || !(obj instanceof JSONObject)) {
                    ThemeSkinHelper.this.resetLocalTheme(mContext, v);
                    return;
                }
                JSONObject jsonObject = (JSONObject) obj;
                SkinMessageBean messageData = jsonObject.getObject("message", SkinMessageBean.class);
                if (messageData == null) {
                    MXLog.log("mxtheme", "[ThemeSkinHelper] [initManagementTheme] SkinMessage is NULL!");
                    ThemeSkinHelper.this.resetLocalTheme(mContext, v);
                    return;
                }
                if (!messageData.isUsed()) {
                    MXLog.log("mxtheme", "[ThemeSkinHelper] [initManagementTheme] message is unavailable!");
                    ThemeSkinHelper.this.resetLocalTheme(mContext, v);
                    return;
                }
                String themesId = messageData.getThemesId();
                String managerThemeSkinId = MXSharePreferenceUtils.getManagerThemeSkin(ctx);
                MXLog.log("mxtheme", "[ThemeSkinHelper] [initManagementTheme] themeId is:{}, managerThemeSkinId is:{}", themesId, managerThemeSkinId);
                // The default theme needs no zip, so the remote color group is applied right away.
                if (TextUtils.equals(themesId, DEFAULT_THEME_ID)) {
                    MXSharePreferenceUtils.saveManagerThemeSkin(ctx, DEFAULT_THEME_ID);
                    ThemeSkinHelper.this.saveManagementThemeColor(mContext, remoteTheme);
                    v.success(null);
                    return;
                }
                // A theme id other than the stored manager id falls back to local colors.
                // resetLocalTheme also sets the manager id to the default, and a later
                // initCheckUsedTheme run stores the server's id again.
                if (!TextUtils.equals(themesId, managerThemeSkinId)) {
                    ThemeSkinHelper.this.resetLocalTheme(mContext, v);
                    return;
                }
                SkinMessageBean cacheUsedThemes = CacheEngine
                        .getInstance(ctx)
                        .getSkinMessage(themesId);
                String currentSourcePkg = messageData.getSourcePkgAndroid();
                MXLog.log("mxtheme",
                        "[ThemeSkinHelper] [initCheckUsedTheme] [WBUserService.getUsedThemes] messageIsUsed:{},cacheUsedThemes:{}",
                        messageData.isUsed(), cacheUsedThemes);
                // A package URL that changed since caching means the zip on disk is not the
                // current package, so the local theme is used.
                if (cacheUsedThemes == null
                        || !TextUtils.equals(currentSourcePkg,
                        cacheUsedThemes.getSourcePkgAndroid())) {
                    MXLog.log("mxtheme", "[ThemeSkinHelper] [initManagementTheme] local theme changed!");
                    ThemeSkinHelper.this.resetLocalTheme(mContext, v);
                    return;
                }
                if (!TextUtils.equals(themesId, cacheUsedThemes.getThemesId())) {
                    MXLog.log("mxtheme", "[ThemeSkinHelper] [initManagementTheme] local themeId not equal!");
                    ThemeSkinHelper.this.resetLocalTheme(mContext, v);
                    return;
                }
                String cacheSourcePkg = cacheUsedThemes.getSourcePkgAndroid();
                String currentTimeString = FileUtils2.extractTimeFromUrl(currentSourcePkg);
                String currentCacheTimeString = FileUtils2.extractTimeFromUrl(cacheSourcePkg);
                long currentTime = Long.parseLong(currentTimeString);
                long cacheTime = Long.parseLong(currentCacheTimeString);
                String localSkinFilePath = MXKit.getInstance().getKitConfiguration().getSkinFolder()
                        + cacheUsedThemes
                        .getThemesId()
                        + ".zip";
                // Remote colors apply only when the cached package's timestamp is at least the
                // server's and the zip exists. For example, server 200, cache 200 and the zip
                // present gives success; server 300 and cache 200 gives a reset.
                if (cacheTime >= currentTime) {
                    File file = new File(localSkinFilePath);
                    if (file.exists()) {
                        MXLog.log("mxtheme", "[ThemeSkinHelper] [initManagementTheme] start theme!");
                        ThemeSkinHelper.this.saveManagementThemeColor(mContext, remoteTheme);
                        v.success(null);
                        return;
                    }
                }
                ThemeSkinHelper.this.resetLocalTheme(mContext, v);
            }

            @Override
            public void failure(MXError error) {
                if (error != null) {
                    MXLog.log("mxtheme", "[ThemeSkinHelper] [initManagementTheme] errorMsg:{} and errorCode:{}", error.getMessage(), error.getErrorCode());
                } else {
                    MXLog.log("mxtheme", "[ThemeSkinHelper] [initManagementTheme] failed!");
                }
                ThemeSkinHelper.this.resetLocalTheme(mContext, v);
            }
        });
    }

    /**
     * Caches the theme metadata under the current identity id. Without an identity (id -1),
     * nothing is saved.
     */
    public void insertTheme(Context context, SkinMessageBean messageSkin) {
        int userId = getUserId();
        if (userId < 0) {
            return;
        }
        CacheEngine cacheManager = CacheEngine.getInstance(context);
        cacheManager.saveSkinMessage(messageSkin, userId);
    }

    /**
     * This is true when the remote skin is not in effect and the flavor group-5 entry (index 4) is
     * empty or missing, or there are no flavor groups.
     */
    public boolean isIgnoreChangeViewBackground(Context context) {
        // The groups.length <= 4 test guards the groups[4] access in the expression below.
        boolean controlByRemote = MXThemeSkinPreferenceUtil.getManagerChangeSkin(context);
        String[] groups = context.getResources().getStringArray(R.array.mx_theme_groups);
        return (!controlByRemote || !MXFeatureEngine.getInstance(context).isSkinEnable() || ThemeSkinHelper.getInstance().isUseRemoteDefaultTheme(context)) && (groups.length <= 4 || TextUtils.isEmpty(groups[4]));
    }

    /**
     * A theme counts as present when "<skinFolder><theme>.zip" exists; an empty id counts as
     * absent.
     */
    private boolean isThemeExist(String theme) {
        if (TextUtils.isEmpty(theme)) {
            return false;
        }
        File file = new File(MXKit.getInstance().getKitConfiguration().getSkinFolder() + theme + ".zip");
        if (file.exists()) {
            MXLog.log("mxtheme", "[ThemeSkinHelper] [isThemeExist] theme exists!");
            return true;
        }
        return false;
    }

    /**
     * Returns true when no manager theme is stored, when the manager theme's zip is missing, or
     * when the manager theme is the default id. For example, "abc" with abc.zip present gives
     * false.
     */
    public boolean isUseRemoteDefaultTheme(Context context) {
        String manageThemeId = MXSharePreferenceUtils.getManagerThemeSkin(context);
        if (TextUtils.isEmpty(manageThemeId)) {
            return true;
        }
        if (!DEFAULT_THEME_ID.equals(manageThemeId)) {
            String theme = MXKit.getInstance().getKitConfiguration().getSkinFolder() + manageThemeId + ".zip";
            File file = new File(theme);
            if (!file.exists()) {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [isUseRemoteDefaultTheme] theme not exists!");
                return true;
            }
        }
        return DEFAULT_THEME_ID.equals(manageThemeId);
    }

    /**
     * Returns true only when a store theme id is saved and its zip exists in the skin folder.
     */
    public boolean isUseStoreTheme(Context context) {
        String currentUseThemeSkin = MXSharePreferenceUtils.getStoreThemeSkin(context);
        if (TextUtils.isEmpty(currentUseThemeSkin)) {
            return false;
        }
        File file = new File(MXKit.getInstance().getKitConfiguration().getSkinFolder() + currentUseThemeSkin + ".zip");
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * The key uses the recorded host id read through the application context, so the saved
     * animation is shared per host rather than per identity.
     */
    private String keyAnimation() {
        return KEY_USING_ANIMATION_ID + "_" + getAnimationHostId(MXKit.getApp());
    }

    /**
     * The key is suffixed with the current identity id; with no identity it ends in "_-1".
     */
    private static String keyAnimationDailyFrequency() {
        return KEY_ANIMATION_DAILY_FREQUENCY + "_" + getUserId();
    }

    /**
     * The local skin applies only when the skin feature is on and the manager does not control the
     * skin remotely.
     */
    public boolean localSystemSkinEnable(Context context) {
        boolean controlByRemote = MXThemeSkinPreferenceUtil.getManagerChangeSkin(context);
        return MXFeatureEngine.getInstance(context).isSkinEnable() && !controlByRemote;
    }

    /**
     * Decides from the stored "date:count" string whether the animation may be shown again today.
     * A frequency of zero or less means no limit. For example, with frequency 3 and a stored "D:3"
     * for today it returns false, "D:2" gives true, and any other date gives true. A stored value
     * that does not split into two parts gives false.
     */
    public boolean mayShowAnimation(Context ctx, StartAnimationBean startAnimationBean) {
        int frequency = startAnimationBean.getFrequency();
        if (startAnimationBean.getFrequency() <= 0) {
            return true;
        }
        String animationDailyFrequency = getAnimationDailyFrequency(ctx);
        if (TextUtils.isEmpty(animationDailyFrequency)) {
            return true;
        }
        String[] split = animationDailyFrequency.split(":");
        if (split == null || split.length != 2) {
            return false;
        }
        long nowTime = System.currentTimeMillis();
        String nowDate = DateUtils2.formatDate(nowTime);
        String dateString = split[0];
        String timeString = split[1];
        if (!TextUtils.equals(nowDate, dateString)) {
            return true;
        }
        int showedTimes = Integer.valueOf(timeString);
        if (showedTimes >= frequency) {
            return false;
        }
        return true;
    }

    /**
     * Requires a current identity (id of zero or more), but the lookup itself is by theme id only.
     */
    public SkinMessageBean queryThemeSkin(Context context, String themesId) {
        int userId = getUserId();
        if (userId < 0) {
            return null;
        }
        CacheEngine cacheManager = CacheEngine.getInstance(context);
        return cacheManager.getSkinMessage(themesId);
    }

    /**
     * Falls back to the local look. It sets the manager theme to the default, restores
     * SkinManager's default skin, and reapplies the saved title-bar style and chosen color. It
     * then reports failure so that the caller knows the remote theme was not applied.
     */
    private void resetLocalTheme(Context context, WBViewCallBack v) {
        MXSharePreferenceUtils.saveManagerThemeSkin(context, DEFAULT_THEME_ID);
        SkinManager.getInstance().restoreDefaultTheme();
        int localTitlebarStyle = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(context);
        String chooseColor = MXThemeSkinPreferenceUtil.getLocalThemeChooseColor(context);
        saveLocalThemeColor(context, localTitlebarStyle, chooseColor);
        v.failure(null);
    }

    /**
     * Drops the user's store theme. It then either writes the resource color groups, when the
     * manager theme is empty or the default, or loads the manager's theme zip through useTheme.
     */
    public void restoreDefaultTheme(Context context) {
        MXLog.log("mxtheme", "[ThemeSkinHelper] [restoreDefaultTheme]");
        MXSharePreferenceUtils.saveStoreThemeSkin(context, "");
        String themeId = MXSharePreferenceUtils.getManagerThemeSkin(context);
        MXLog.log("mxtheme", "[ThemeSkinHelper] [restoreDefaultTheme] themesId:{}", themeId);
        if (TextUtils.isEmpty(themeId) || DEFAULT_THEME_ID.equals(themeId)) {
            String[] groups = context.getResources().getStringArray(R.array.mx_theme_groups);
            ThemeSkinHelper.getInstance().setFlavorThemeGroups(context, groups);
        } else if (!TextUtils.isEmpty(themeId)) {
            useTheme(context, themeId);
        } else {
            SkinManager.getInstance().restoreDefaultTheme();
        }
    }

    /**
     * Returns true only when the manager does not control the skin, the local title-bar style is
     * 0, and the id is the default theme id.
     */
    private boolean restoreTheme(Context context, String themeId) {
        boolean controlByRemote = MXThemeSkinPreferenceUtil.getManagerChangeSkin(context);
        if (controlByRemote) {
            return false;
        }
        if (!controlByRemote && MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(context) != 0) {
            return false;
        }
        return TextUtils.equals(themeId, DEFAULT_THEME_ID);
    }

    /**
     * The first identity to call this for an account becomes the animation host, and later calls
     * keep that value. Nothing is saved when there is no identity.
     */
    public static void saveAnimationHostId(Context ctx) {
        String hostId = getAnimationHostId(ctx);
        if (!TextUtils.isEmpty(hostId)) {
            return;
        }
        int id = getUserId();
        if (id < 0) {
            return;
        }
        MXAPI.getInstance(ctx).saveKeyValue(ctx, KEY_ANIMATION_HOST_ID + "_" + getAccountId(), String.valueOf(id));
    }

    /**
     * Saves the chosen style and color, then writes the eight group colors for that style. Style 0
     * uses the resource array. Style 1 uses white header and menu text on a title bar in the
     * chosen color. Style 2 uses black header and menu text on a white title bar. In styles 1 and
     * 2, group-4 to group-6 take the chosen color and group-7 and group-8 are black. Other style
     * values are saved without writing any colors.
     */
    public void saveLocalThemeColor(Context context, int titlebarStyle, String chooseColor) {
        MXThemeSkinPreferenceUtil.saveLocalThemeChooseColor(context, chooseColor);
        MXThemeSkinPreferenceUtil.saveThemeTitlebarStyle(context, titlebarStyle);
        String white = ThemeUtils.colorToHexStringValue(context, R.color.mx_white);
        String black = ThemeUtils.colorToHexStringValue(context, R.color.mx_black);
        if (titlebarStyle == 0) {
            String[] groups = context.getResources().getStringArray(R.array.mx_theme_groups);
            ThemeSkinHelper.getInstance().setFlavorThemeGroups(context, groups);
        } else if (titlebarStyle == 1) {
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-1", white);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-2", white);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-3", chooseColor);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-4", chooseColor);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-5", chooseColor);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-6", chooseColor);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-7", black);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-8", black);
        } else if (titlebarStyle == 2) {
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-1", black);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-2", black);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-3", white);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-4", chooseColor);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-5", chooseColor);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-6", chooseColor);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-7", black);
            MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-8", black);
        }
    }

    /**
     * Only the first RemoteThemeInfo's color group is used, and an empty field leaves that group's
     * earlier color in place. With no infos at all, the resource array is written instead.
     */
    private void saveManagementThemeColor(Context context, RemoteTheme mRemoteTheme) {
        RemoteThemeInfo[] remoteThemeInfos = mRemoteTheme.getRemoteThemeInfoArray();
        if (remoteThemeInfos != null && remoteThemeInfos.length > 0) {
            RemoteThemeGroup themeGroup = remoteThemeInfos[0].getThemeGroup();
            if (!TextUtils.isEmpty(themeGroup.getHeaderWord())) {
                MXThemeSkinPreferenceUtil.saveThemeGroupColor(context,
                        "group-1",
                        themeGroup.getHeaderWord());// 页眉字体色
            }
            if (!TextUtils.isEmpty(themeGroup.getMenuWord())) {
                MXThemeSkinPreferenceUtil.saveThemeGroupColor(context,
                        "group-2",
                        themeGroup.getMenuWord());// 菜单字体色
            }
            if (!TextUtils.isEmpty(themeGroup.getHeaderBackground())) {
                MXThemeSkinPreferenceUtil.saveThemeGroupColor(context,
                        "group-3",
                        themeGroup.getHeaderBackground());// 标题栏色
            }
            if (!TextUtils.isEmpty(themeGroup.getThemeColor())) {
                MXThemeSkinPreferenceUtil.saveThemeGroupColor(context,
                        "group-4",
                        themeGroup.getThemeColor());// 主题色
            }
            if (!TextUtils.isEmpty(themeGroup.getChatBubble())) {
                MXThemeSkinPreferenceUtil.saveThemeGroupColor(context,
                        "group-5",
                        themeGroup.getChatBubble());// 我的气泡
            }
            if (!TextUtils.isEmpty(themeGroup.getAddressList())) {
                MXThemeSkinPreferenceUtil.saveThemeGroupColor(context,
                        "group-6",
                        themeGroup.getAddressList());// 通讯录字色
            }
            if (!TextUtils.isEmpty(themeGroup.getMine())) {
                // group-7 takes the text color for the user's own messages.
                MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-7", themeGroup.getMine());// 我的字色
            }
            if (!TextUtils.isEmpty(themeGroup.getOther())) {
                // group-8 takes the text color for other people's messages.
                MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-8", themeGroup.getOther());// 他人字色
            }
        } else {
            String[] localThemeColorGroup = context.getResources().getStringArray(R.array.mx_theme_groups);
            ThemeSkinHelper.getInstance().setFlavorThemeGroups(context, localThemeColorGroup);
        }
    }

    /**
     * Stores the bean, or null to clear it, under the host-keyed animation key. It is skipped when
     * a different identity is recorded as host for this account.
     */
    public void saveUsingAnimation(StartAnimationBean startAnimationBean) {
        Context ctx = MXKit.getApp();
        String hostId = getAnimationHostId(ctx);
        if (!TextUtils.isEmpty(hostId) && !TextUtils.equals(hostId, String.valueOf(getUserId()))) {
            return;
        }
        WBSysUtils.saveObj(keyAnimation(), startAnimationBean);
    }

    /**
     * Reads the color JSON entry from a theme zip, parses it with parseColorJson and applies the
     * result. A null file is ignored, and unreadable data gives an empty array, which writes
     * nothing.
     */
    public void setFlavorThemeGroups(Context context, File file) {
        if (file == null) {
            return;
        }
        String data = FileUtils2.readEntryAsString(file, COLOR_GROUPS_FILE_NAME);
        MXLog.log("mxtheme", "[ThemeSkinHelper] [setFlavorThemeGroups] colorGroups:{}" + data);
        String[] colorGroups = parseColorJson(data);
        setFlavorThemeGroups(context, colorGroups);
    }

    /**
     * Writes entry i to group-(i+1) and skips empty entries, so existing colors stay for those
     * groups. For example, a six-entry array sets group-1 to group-6 and leaves group-7 and
     * group-8 unchanged. Any exception is logged, and colors already written before it are kept.
     */
    public void setFlavorThemeGroups(Context context, String[] colorGroups) {
        MXLog.log("mxtheme", "[ThemeSkinHelper] [setFlavorThemeGroups]");
        try {
            if (colorGroups != null && colorGroups.length > 0) {
                if (!TextUtils.isEmpty(colorGroups[0])) {
                    MXThemeSkinPreferenceUtil.saveThemeGroupColor(context,
                            "group-1",
                            colorGroups[0]);
                }
                if (!TextUtils.isEmpty(colorGroups[1])) {
                    MXThemeSkinPreferenceUtil.saveThemeGroupColor(context,
                            "group-2",
                            colorGroups[1]);
                }
                if (!TextUtils.isEmpty(colorGroups[2])) {
                    MXThemeSkinPreferenceUtil.saveThemeGroupColor(context,
                            "group-3",
                            colorGroups[2]);
                }
                if (!TextUtils.isEmpty(colorGroups[3])) {
                    MXThemeSkinPreferenceUtil.saveThemeGroupColor(context,
                            "group-4",
                            colorGroups[3]);
                }
                if (!TextUtils.isEmpty(colorGroups[4])) {
                    MXThemeSkinPreferenceUtil.saveThemeGroupColor(context,
                            "group-5",
                            colorGroups[4]);
                }
                if (!TextUtils.isEmpty(colorGroups[5])) {
                    MXThemeSkinPreferenceUtil.saveThemeGroupColor(context,
                            "group-6",
                            colorGroups[5]);
                }
                // The seventh and eighth entries are optional and are checked for length before
                // use.
                if (colorGroups.length > 6) {
                    if (!TextUtils.isEmpty(colorGroups[6])) {
                        MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-7", colorGroups[6]);
                    }
                }
                if (colorGroups.length > 7) {
                    if (!TextUtils.isEmpty(colorGroups[7])) {
                        MXThemeSkinPreferenceUtil.saveThemeGroupColor(context, "group-8", colorGroups[7]);
                    }
                }
            }
        } catch (Exception e) {
            MXLog.log("mxtheme", "[ThemeSkinHelper] [setFlavorThemeGroups] JSONException:{}", e);
        }
    }

    public void startAnimationLink(Context context, String link) {
        PackageManager p = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, MXWebActivity.class);
        // The web activity component is set to enabled before use; DONT_KILL_APP keeps the process
        // running while the component state changes.
        p.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        if (link.startsWith("launchApp://")) {
            MXUIEngine.getInstance().getAppCenterManager().launchAppByUrl(context, link);
        } else {
            Intent intent = new Intent(context, MXWebActivity.class);
            intent.putExtra("MXKIT_WEB_LAUNCH_URL", link);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity,
            // such as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Returns true for the local skin with title-bar style 1. Otherwise it returns true unless the
     * group-3 color is "FFFFFF" or "FFFFFFFF", compared without regard to case. For example,
     * "ffffff" gives false and "1E90FF" gives true.
     */
    public boolean titleBarColorful(Context context) {
        boolean enabled = ThemeSkinHelper.getInstance().localSystemSkinEnable(context);
        int localTitlebarStyle = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(context);
        if (enabled && (1 == localTitlebarStyle)) {
            return true;
        }
        String groupColor = MXThemeSkinPreferenceUtil.getThemeGroupColor(context, "group-3");
        return !"FFFFFF".equals(groupColor.toUpperCase(Locale.ROOT)) && !"FFFFFFFF".equals(groupColor.toUpperCase(Locale.ROOT));
    }

    /**
     * Applies the store theme when set, otherwise the manager theme, through useTheme.
     */
    public void useCurrentTheme(Context context) {
        String themeSkin = ThemeSkinHelper.getInstance().getCurrentUseThemeSkin(context);
        MXLog.log("mxtheme", "[ThemeSkinHelper] [useCurrentTheme] themeSkin:{}", themeSkin);
        useTheme(context, themeSkin);
    }

    /**
     * Loads a theme zip into SkinManager. It does nothing for an empty id, and restores the
     * default skin when the manager does not control the skin or the zip is missing. When loading
     * fails, the zip is deleted, so isThemeExist and isUseStoreTheme treat the theme as absent and
     * a later used-theme check can download it again.
     */
    private void useTheme(Context context,String themes) {
        if (TextUtils.isEmpty(themes)) {
            return;
        }
        final boolean controlByRemote = MXThemeSkinPreferenceUtil.getManagerChangeSkin(context);
        if (!controlByRemote) {
            SkinManager.getInstance().restoreDefaultTheme();
            return;
        }
        final File skinFile = new File(MXKit.getInstance().getKitConfiguration().getSkinFolder() + themes + ".zip");
        MXLog.log("mxtheme", "[ThemeSkinHelper] [useTheme] skinFolder:{}", MXKit.getInstance().getKitConfiguration().getSkinFolder());
        MXLog.log("mxtheme", "[ThemeSkinHelper] [useTheme] skin:{} and exist:{}", skinFile, skinFile.exists());
        if (!skinFile.exists()) {
            SkinManager.getInstance().restoreDefaultTheme();
            return;
        }
        SkinManager.getInstance().load(skinFile.getAbsolutePath(), new ILoaderListener() {

            @Override
            public void onStart() {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [useTheme] SkinManager load onStart()");

            }

            @Override
            public void onSuccess() {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [useTheme] SkinManager load onSuccess()");

            }

            @Override
            public void onFailed() {
                MXLog.log("mxtheme", "[ThemeSkinHelper] [useTheme] SkinManager load onFailed()");
                try {
                    skinFile.delete();
                } catch (Exception e) {
                    MXLog.log("mxtheme", "[ThemeSkinHelper] [useTheme] skin delete exception:{}", e);
                }

            }
        });
    }

    /**
     * Records a server animation and makes sure its file is on disk. A null bean is ignored and an
     * id of zero or less clears the stored animation. Otherwise the bean is saved and downloaded
     * unless its file already exists. For example, id 5 with content ending in ".png" and
     * "<animationSrc>5/data.png" present needs no download. An unsupported extension gives a null
     * path, so a download is started anyway.
     */
    private void updateAnimation(Context context, StartAnimationBean animationBean) {
        if (animationBean == null) {
            return;
        }
        if (animationBean.getAnimationId() <= 0) {
            saveUsingAnimation(null);
            return;
        }
        saveUsingAnimation(animationBean);
        String path = animationLocalPath(animationBean);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                return;
            }
        }
        downloadStartAnimation(context, animationBean);
    }
}
