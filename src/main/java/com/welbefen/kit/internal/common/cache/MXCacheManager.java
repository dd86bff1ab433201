/*
 * Keeps an in-memory copy of account-scoped data and mirrors most of it to the object store
 * through WBSysUtils.readObj, saveObj and deleteObj. The data covers the user, groups, catalogs,
 * ocu info, SSO tokens, network settings, license data, pinned messages, banners and whitelists.
 * Each cache map is a static field that starts null, is filled from storage on first read or
 * write, and becomes an empty map when nothing is stored. Writers lock on the singleton held in
 * uniqueInstance and, after each change, usually rewrite the whole map under one storage key. Keys
 * usually join the account id, a colon and an item id or fixed suffix, so entries for several
 * accounts share one map.
 */
package com.welbefen.kit.internal.common.cache;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.ClientSettings;
import com.welbefen.kit.internal.common.bean.ExtParam;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.LicenseMeta;
import com.welbefen.kit.internal.common.bean.LicensedModules;
import com.welbefen.kit.internal.common.bean.NetWorkProject;
import com.welbefen.kit.internal.common.bean.NetworkHeader;
import com.welbefen.kit.internal.common.bean.PCOnlineStatus;
import com.welbefen.kit.internal.common.bean.TunnelWhiteList;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBNetWorkCustomConfig;
import com.welbefen.kit.internal.common.bean.WBNetWorkPreferences;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.appstore.OcuImageInfo;
import com.welbefen.kit.internal.common.bean.circle.FeedPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.MiniApp;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.bean.SendRulesInfo;
import com.welbefen.kit.internal.im.bean.TopMessageInfo;
import com.welbefen.kit.ui.news.common.NewsData;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.http.NameValuePair;

import unnamed.ApiCallback;
import unnamed.RequestExecutor;
import unnamed.RequestBuilder2;

/**
 * Apart from topMessages and jsApiWhiteList, all caches are static fields; the one instance built
 * by getInstance is the monitor that the synchronized writers lock on.
 */
public class MXCacheManager {

    /**
     * Loaded from the "user" entry by getInstance and getCurrentUser. setCurrentUser replaces it
     * in memory only, cacheUser replaces it in memory and storage, and clearCache sets it to null.
     */
    private static UserAccount currentUser;

    /**
     * Ocu entries are keyed "accountId:id" using ConversationOcuInfo.getId and persisted under
     * "ocus". This map is separate from cachedOcuinfos, which keys the same type by getOcu_id.
     */
    private static HashMap<String, ConversationOcuInfo> cachedOcus;

    /**
     * Ocu SSO tokens keyed "accountId:ocuId", persisted under "ocu_ssotoken" and loaded eagerly by
     * getInstance.
     */
    private static HashMap<String, String> cachedOcuSSOToken;

    /**
     * App SSO tokens keyed "accountId:appId" live in memory only: cacheAppSSOToken never saves
     * this map and getCachedAppSSOToken never reads storage.
     */
    private static HashMap<String, String> cachedAppSSOToken;

    /**
     * Groups keyed by String.valueOf(group id) with no account prefix, persisted under "groups".
     */
    private static HashMap<String, GroupPO> cachedGroups;

    private static HashMap<String, ConversationOcuInfo> cachedOcuinfos;

    /**
     * Catalogs keyed by String.valueOf(catalog id) with no account prefix, persisted under
     * "catalogs".
     */
    private static HashMap<String, ConversationCatalog> cachedConvCatalog;
    /**
     * key : account_id + ":ext_param_list"
     */
    private static HashMap<String, ExtParam> extParamList;

    /**
     * The outer key is the account id as a string and the inner map is the flags passed to
     * setLicensedModules. The whole outer map is stored under "licenseModules" followed by the
     * account id.
     */
    private static HashMap<String, HashMap<String, Boolean>> licenseApps;

    /**
     * Set once by getInstance and used as the monitor by the synchronized writers.
     */
    private static MXCacheManager uniqueInstance;

    /**
     * Last known IP string, persisted under "mx_real_ip"; null means it is not loaded yet or has
     * been cleared.
     */
    private static String cachedRealIpAddress;

    /**
     * Keyed by the account id followed directly by the network id with no separator, so account 5
     * and network 40 give "540". Persisted under "network_preferences".
     */
    private static HashMap<String, WBNetWorkPreferences> wbNetWorkPreferences;

    /**
     * Keyed "accountId_networkId" with an underscore, for example "5_40", and persisted under
     * "network_custom_config".
     */
    private static HashMap<String, WBNetWorkCustomConfig> wbNetWorkCustomConfig;

    /**
     * Header lists keyed "accountId:network_header_param_list", persisted under
     * "network_header_param_list".
     */
    private static HashMap<String, ArrayList<NetworkHeader>> networkHeaderParamList;

    /**
     * The outer key is the account id string; the value is the raw list of config maps, which
     * getNetWorkConfig matches by each map's "network_id" entry.
     */
    private static HashMap<String, List<HashMap<String, Object>>> networkConfig;

    /**
     * key:account_id + ":online_status"
     */
    private static HashMap<String, PCOnlineStatus> pcOnlineStatus;

    /**
     * key:account_id + ":client_settings"
     */
    private static HashMap<String, ClientSettings> clientSettings;

    /**
     * key:account_id + ":tunnel_white_list"
     */
    private static HashMap<String, TunnelWhiteList> tunnelWhiteList;

    /**
     * key:account_id + ":{conv_id}" + ":conv_message_remote_top_list" 缓存远程置顶消息
     */
    private static HashMap<String, ConversationMessage> remoteTopMessages;

    /**
     * key:account_id + ":{conv_id}" + ":conv_message_top_list" 缓存置顶消息
     */
    private ConcurrentMap<String, TopMessageInfo> topMessages = new ConcurrentHashMap<String, TopMessageInfo>();

    /**
     * key:account_id + ":{conv_id}"+ ":conv_message_top_status" 缓存置顶消息展开状态
     * true展开，false折叠
     */
    private static HashMap<String, Boolean> topStatusMap;

    /**
     * License metadata keyed "accountId:license_meta", persisted under "license_meta".
     */
    private static HashMap<String, LicenseMeta> licenseMetas;

    private static HashMap<String, LicensedModules> licensedModules;

    /**
     * Lock state is held as "true"/"false" strings keyed "account:pc_lock_state". Each account's
     * copy is stored under "PCLOCKState" plus the account, but memory holds one shared map.
     */
    private static HashMap<String, String> cachePCLockState;
    /**
     * key:account_id + ":" + app_id 缓存外部应用的配置信息
     */
    private static HashMap<String, AppConfig> cachedAppConfigList;

    /**
     * 添加一些外部应用接口调用的白名单
     */
    private Map<String, List<String>> jsApiWhiteList;

    /**
     * Reads the stored user under the singleton's lock. Both callers, getInstance and
     * getCurrentUser, run after uniqueInstance is assigned, so the lock object exists.
     */
    private UserAccount cachedUser() {
        synchronized (uniqueInstance) {
            return (UserAccount) WBSysUtils.readObj("user");
        }
    }

    private MXCacheManager() {

    }

    /**
     * Creates the singleton under the class lock and eagerly loads the user, groups, ocu SSO
     * tokens and catalogs; the other caches stay null until first used. Every call takes the class
     * lock, even after the instance exists.
     */
    public static MXCacheManager getInstance() {
        Object lock = MXCacheManager.class;
        synchronized (lock) {
            if (uniqueInstance == null) {
                synchronized (lock) {
                    // uniqueInstance must be assigned before the loaders below run, because
                    // cachedUser synchronizes on it.
                    uniqueInstance = new MXCacheManager();
                    /**
                     * 缓存用户
                     */
                    currentUser = uniqueInstance.cachedUser();
                    /**
                     * 缓存群组列表
                     */
                    cachedGroups = uniqueInstance.cachedGroups();
                    /**
                     * 缓存会话应用授权信息
                     */
                    cachedOcuSSOToken = uniqueInstance.cachedOcuSSOToken();
                    // cachedCatalogs already assigns the static field itself, so this assignment
                    // stores the same reference.
                    cachedConvCatalog = uniqueInstance.cachedCatalogs();

                }

            }

        }
        return uniqueInstance;
    }

    /**
     * Returns the live map, not a copy, so caller changes reach the cache but are not persisted
     * until a cacheCatalog call rewrites "catalogs". The lazy load runs without the lock.
     */
    public HashMap<String, ConversationCatalog> cachedCatalogs() {
        if (cachedConvCatalog == null) {
            cachedConvCatalog = (HashMap<String, ConversationCatalog>) WBSysUtils
            .readObj("catalogs");
        }
        if (cachedConvCatalog == null) {
            cachedConvCatalog = new HashMap<String, ConversationCatalog>();
        }
        return cachedConvCatalog;
    }

    /**
     * Besides returning the user, fills the group, ocu and ocuinfo caches if any is still null;
     * these loads take no lock. The result is whatever the store produced for "user", possibly
     * null.
     */
    public UserAccount getCurrentUser() {
        if (currentUser == null) {
            currentUser = uniqueInstance.cachedUser();
        }
        if (cachedGroups == null) {
            cachedGroups = uniqueInstance.cachedGroups();
        }
        if (cachedOcus == null) {
            cachedOcus = uniqueInstance.cachedOcus();
        }
        if (cachedOcuinfos == null) {
            cachedOcuinfos = uniqueInstance.cachedOcuinfos();
        }

        return currentUser;
    }

    /**
     * Unlike most loaders, this one catches exceptions from readObj and from the cast, prints the
     * trace and falls back to an empty map.
     */
    public HashMap<String, GroupPO> cachedGroups() {
        if (cachedGroups == null) {
            try {
                cachedGroups = (HashMap<String, GroupPO>) WBSysUtils.readObj("groups");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cachedGroups == null) {
            cachedGroups = new HashMap<String, GroupPO>();
        }
        return cachedGroups;
    }

    /**
     * Changes memory only; the stored "user" entry keeps its old value, so a new process loads
     * that one instead.
     */
    public void setCurrentUser(UserAccount account) {
        currentUser = account;
    }

    /**
     * Loads stored catalogs first when memory is empty, so adding one catalog does not drop
     * entries that exist only in storage. It then rewrites the whole map.
     */
    public void cacheCatalog(ConversationCatalog catalog) {
        synchronized (uniqueInstance) {
            if (cachedConvCatalog == null) {
                cachedConvCatalog = (HashMap<String, ConversationCatalog>) WBSysUtils
                .readObj("catalogs");
            }
            if (cachedConvCatalog == null) {
                cachedConvCatalog = new HashMap<String, ConversationCatalog>();
            }
            cachedConvCatalog.put(String.valueOf(catalog.getId()), catalog);
            WBSysUtils.saveObj("catalogs", cachedConvCatalog);
        }
    }

    /**
     * Merges by catalog id, with later list items winning on duplicate ids; the map is saved even
     * when the list is null or empty.
     */
    public void cacheCatalogList(List<ConversationCatalog> list) {
        synchronized (uniqueInstance) {
            if (cachedConvCatalog == null) {
                cachedConvCatalog = (HashMap<String, ConversationCatalog>) WBSysUtils
                .readObj("catalogs");
            }
            if (cachedConvCatalog == null) {
                cachedConvCatalog = new HashMap<String, ConversationCatalog>();
            }
            if (list != null && !list.isEmpty()) {
                for (ConversationCatalog catalog : list) {
                    cachedConvCatalog.put(String.valueOf(catalog.getId()), catalog);
                }

            }
            WBSysUtils.saveObj("catalogs", cachedConvCatalog);

        }
    }

    /**
     * When memory is null it starts from an empty map rather than reading "groups". getInstance
     * has already set cachedGroups to a non-null map, and nothing in this class resets it.
     */
    public void cacheGroup(GroupPO gp) {
        synchronized (uniqueInstance) {
            if (cachedGroups == null) {
                cachedGroups = new HashMap<String, GroupPO>();
            }
            cachedGroups.put(String.valueOf(gp.getId()), gp);
            WBSysUtils.saveObj("groups", cachedGroups);
        }
    }

    /**
     * Merges groups by id and saves even when the list is null or empty.
     */
    public void cacheGroupList(List<GroupPO> list) {
        synchronized (uniqueInstance) {
            if (cachedGroups == null) {
                cachedGroups = new HashMap<String, GroupPO>();
            }
            if (list != null && !list.isEmpty()) {
                for (GroupPO gp : list) {
                    cachedGroups.put(String.valueOf(gp.getId()), gp);
                }
            }
            WBSysUtils.saveObj("groups", cachedGroups);

        }
    }

    /**
     * Saves only when groups is non-null; putAll overwrites entries with equal keys.
     */
    public void cacheGroups(HashMap<String, GroupPO> groups) {
        synchronized (uniqueInstance) {
            if (cachedGroups == null) {
                cachedGroups = new HashMap<String, GroupPO>();
            }
            if (groups != null) {
                cachedGroups.putAll(groups);
                WBSysUtils.saveObj("groups", cachedGroups);
            }
        }
    }

    /**
     * Replaces the single stored feed and keeps no memory copy, so cachedMessageFeed always reads
     * storage.
     */
    public void cacheMessageFeed(FeedPO feed) {
        WBSysUtils.saveObj("message_feed", feed);
    }

    /**
     * 缓存外部应用的配置信息
     *
     * @param appConfig
     * @param accountId
     */
    public void saveAppConfig(AppConfig appConfig, int accountId) {
        // Null configs are ignored. The key is "accountId:appId", so account 3 and app "a1" give
        // "3:a1". Configs are never saved, so they last only as long as the process.
        if (appConfig == null) return;
        synchronized (uniqueInstance) {
            if (cachedAppConfigList == null) {
                cachedAppConfigList = new HashMap<String, AppConfig>();
            }
            cachedAppConfigList.put(accountId + ":" + appConfig.getAppID(), appConfig);
        }
    }

    /**
     * 缓存外部应用ssotoken
     *
     * @param accountId
     * @param appId 外部应用id
     * @param token sso token
     */
    public void cacheAppSSOToken(int accountId, String appId, String token) {
        // The token is kept in memory only. A null token is stored as a null value, which
        // getCachedAppSSOToken then returns as null.
        synchronized (uniqueInstance) {
            if (cachedAppSSOToken == null) {
                cachedAppSSOToken = new HashMap<String, String>();
            }
            cachedAppSSOToken.put(accountId + ":" + appId, token);
        }
    }

    /**
     * 缓存会话应用ssotoken
     *
     * @param accountId
     * @param ocuId 会话id
     * @param token sso token
     */
    public void cacheOcuSSOToken(String accountId, String ocuId, String token) {
        // accountId is a String here and goes into the key verbatim, for example "12:7". The whole
        // token map is rewritten to "ocu_ssotoken" after each put.
        synchronized (uniqueInstance) {
            if (cachedOcuSSOToken == null) {
                cachedOcuSSOToken = new HashMap<String, String>();
            }
            cachedOcuSSOToken.put(accountId + ":" + ocuId, token);
            WBSysUtils.saveObj("ocu_ssotoken", cachedOcuSSOToken);
        }
    }

    /**
     * 缓存消息详细信息列表
     *
     * @param type
     * @param messages
     */
    public void cacheMessageList(String type, List<MessagePO> messages) {
        // Each type gets its own storage key, so type "notice" is saved as "message_notice". The
        // cast requires the list implementation to be Serializable.
        WBSysUtils.saveObj("message_" + type, (Serializable) messages);
    }

    /**
     * Loads existing preferences through getNetWorkPreferences before merging, so stored entries
     * survive. The map is saved even when the list is empty.
     */
    public void cacheNetWorkPreferenceList(List<WBNetWorkPreferences> wbNetWorkPreferencesList, int account_id) {
        synchronized (uniqueInstance) {
            if (wbNetWorkPreferences == null) {
                wbNetWorkPreferences = getNetWorkPreferences();
            }
            if (wbNetWorkPreferencesList != null && !wbNetWorkPreferencesList.isEmpty()) {
                for (WBNetWorkPreferences networkPreferences : wbNetWorkPreferencesList) {
                    wbNetWorkPreferences.put(String.valueOf(account_id) + networkPreferences.getNetwork_id(), networkPreferences);
                }
            }
            WBSysUtils.saveObj("network_preferences", wbNetWorkPreferences);
        }
    }

    public void cacheRealIpAddress(String realIpAddress) {
        synchronized (uniqueInstance) {
            // A null or empty address clears both the memory copy and the stored entry, after
            // which getCachedRealIpAddress returns "".
            if (!TextUtils.isEmpty(realIpAddress)) {
                cachedRealIpAddress = realIpAddress;
                WBSysUtils.saveObj("mx_real_ip", realIpAddress);
            } else {
                cachedRealIpAddress = null;
                WBSysUtils.deleteObj("mx_real_ip");
            }
        }
    }

    /**
     * 缓存远程置顶消息
     *
     * @param message
     * @param accountId
     * @param conversationId
     */
    public void cacheRemoteTopMessages(ConversationMessage message, int accountId, int conversationId) {
        // Loads the stored map first so entries for other conversations are kept. For example,
        // account 8 and conversation 21 give the key "8:21:conv_message_remote_top_list". A null
        // message is stored as a null value.
        synchronized (uniqueInstance) {
            if (remoteTopMessages == null) {
                remoteTopMessages = (HashMap<String, ConversationMessage>) WBSysUtils
                .readObj("conv_message_remote_top_list");
            }
            if (remoteTopMessages == null) {
                remoteTopMessages = new HashMap<String, ConversationMessage>();
            }
            remoteTopMessages.put(accountId + ":" + conversationId + ":"
            + "conv_message_remote_top_list", message);
            WBSysUtils.saveObj("conv_message_remote_top_list", remoteTopMessages);
        }
    }

    /**
     * 缓存置顶消息展开、折叠状态 默认都是展开状态。
     *
     * @param topStatus 默认展开true，折叠false
     * @param accountId
     * @param conversationId
     */
    public void cacheTopExpandStatus(boolean topStatus, int accountId, int conversationId) {
        // Uses the same three-part key as the remote list, ending in "conv_message_top_status".
        // Saving false records a collapsed state, which isTopNeedExpand returns instead of its
        // default.
        synchronized (uniqueInstance) {
            if (topStatusMap == null) {
                topStatusMap = (HashMap<String, Boolean>) WBSysUtils
                .readObj("conv_message_top_status");
            }
            if (topStatusMap == null) {
                topStatusMap = new HashMap<String, Boolean>();
            }
            topStatusMap.put(accountId + ":" + conversationId + ":" + "conv_message_top_status",
                    topStatus);
            WBSysUtils.saveObj("conv_message_top_status", topStatusMap);
        }
    }

    /**
     * Puts into the instance map topMessages under a key such as "8:21:conv_message_top_list",
     * then saves the whole map to "conv_message_top_list". ConcurrentHashMap rejects a null
     * messageInfo with a NullPointerException.
     */
    public void cacheTopMessages(TopMessageInfo messageInfo, int accountId, int conversationId) {
        synchronized (uniqueInstance) {
            if (topMessages == null) {
                topMessages = (ConcurrentHashMap<String, TopMessageInfo>) WBSysUtils
                .readObj("conv_message_top_list");
            }
            if (topMessages == null) {
                topMessages = new ConcurrentHashMap<String, TopMessageInfo>();
            }
            topMessages.put(accountId + ":" + conversationId + ":" + "conv_message_top_list",
                    messageInfo);
            WBSysUtils.saveObj("conv_message_top_list", (Serializable) topMessages);
        }
    }

    /**
     * The account is saved first and assigned to memory only after saveObj returns, both under the
     * lock; the log line prints the account.
     */
    public void cacheUser(UserAccount account) {
        synchronized (uniqueInstance) {
            WBSysUtils.saveObj("user", account);
            MXLog.log("mxdebug", "MXCacheManager save [cacheUser]user:" + account);
            currentUser = account;
        }

    }

    /**
     * Returns the live ocu map, loading "ocus" or creating an empty map on first use.
     */
    public HashMap<String, ConversationOcuInfo> cachedOcus() {
        if (cachedOcus == null) {
            cachedOcus = (HashMap<String, ConversationOcuInfo>) WBSysUtils
            .readObj("ocus");
        }
        if (cachedOcus == null) {
            cachedOcus = new HashMap<String, ConversationOcuInfo>();
        }

        return cachedOcus;
    }

    /**
     * 缓存会话详细信息列表
     *
     * @param ocus
     * @param accountId
     */
    public void cacheOcuList(List<ConversationOcuInfo> ocus, int accountId) {
        // Each ocu is keyed by the account and its getId value, so account 4 and id 90 give
        // "4:90". The whole map is saved even for an empty list.
        synchronized (uniqueInstance) {
            if (cachedOcus == null) {
                cachedOcus = (HashMap<String, ConversationOcuInfo>) WBSysUtils
                .readObj("ocus");
            }
            if (cachedOcus == null) {
                cachedOcus = new HashMap<String, ConversationOcuInfo>();
            }
            if (ocus != null && !ocus.isEmpty()) {
                for (ConversationOcuInfo ocuInfo : ocus) {
                    cachedOcus.put(String.valueOf(accountId) + ":" + String.valueOf(ocuInfo.getId()), ocuInfo);
                }
            }
            WBSysUtils.saveObj("ocus", cachedOcus);

        }
    }

    /**
     * 缓存会话详细信息列表，按ocu_id存储。
     *
     * @param ocus
     * @param accountId
     */
    public void cacheOcuInfoList(List<ConversationOcuInfo> ocus, int accountId) {
        // Same flow as cacheOcuList, but keyed by getOcu_id and saved under "ocuinfos", so an ocu
        // can be in one map and not the other.
        synchronized (uniqueInstance) {
            if (cachedOcuinfos == null) {
                cachedOcuinfos = (HashMap<String, ConversationOcuInfo>) WBSysUtils
                .readObj("ocuinfos");
            }
            if (cachedOcuinfos == null) {
                cachedOcuinfos = new HashMap<String, ConversationOcuInfo>();
            }
            if (ocus != null && !ocus.isEmpty()) {
                for (ConversationOcuInfo ocuInfo : ocus) {
                    cachedOcuinfos.put(String.valueOf(accountId) + ":" + String.valueOf(ocuInfo.getOcu_id()), ocuInfo);
                }
            }
            WBSysUtils.saveObj("ocuinfos", cachedOcuinfos);

        }
    }

    /**
     * Scans every cached ocuinfo across all accounts and returns the first whose launch app id
     * equals app_id, or null. app_id must be non-null because equals is called on it. When several
     * entries share an app id, HashMap iteration order decides which one wins.
     */
    public ConversationOcuInfo getOCUInfoByAppId(String app_id, int accountId) {
        HashMap<String, ConversationOcuInfo> ocuInfoList = cachedOcuinfos();
        ConversationOcuInfo conversationOcuInfo = null;
        ConversationOcuInfo info = null;
        Iterator<Entry<String, ConversationOcuInfo>> iterator = ocuInfoList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ConversationOcuInfo> entry = iterator.next();
            info = entry.getValue();
            if (app_id.equals(info.getLaunch_app_id())) {
                conversationOcuInfo = info;
                break;
            }
        }
        return conversationOcuInfo;
    }

    /**
     * Single-entry form of cacheOcuList; ocu must be non-null because getId is called on it.
     */
    public void cacheOcu(ConversationOcuInfo ocu, int accountId) {
        synchronized (uniqueInstance) {
            if (cachedOcus == null) {
                cachedOcus = (HashMap<String, ConversationOcuInfo>) WBSysUtils
                .readObj("ocus");
            }
            if (cachedOcus == null) {
                cachedOcus = new HashMap<String, ConversationOcuInfo>();
            }
            cachedOcus.put(String.valueOf(accountId) + ":" + String.valueOf(ocu.getId()), ocu);
            WBSysUtils.saveObj("ocus", cachedOcus);
        }
    }

    /**
     * Single-entry form of cacheOcuInfoList, keyed by getOcu_id and saved under "ocuinfos".
     */
    public void cacheOcuinfo(ConversationOcuInfo ocuInfo, int accountId) {
        synchronized (uniqueInstance) {
            if (cachedOcuinfos == null) {
                cachedOcuinfos = (HashMap<String, ConversationOcuInfo>) WBSysUtils
                .readObj("ocuinfos");
            }
            if (cachedOcuinfos == null) {
                cachedOcuinfos = new HashMap<String, ConversationOcuInfo>();
            }
            cachedOcuinfos.put(String.valueOf(accountId) + ":" + String.valueOf(ocuInfo.getOcu_id()), ocuInfo);
            WBSysUtils.saveObj("ocuinfos", cachedOcuinfos);

        }
    }

    /**
     * Takes the account from getCurrentUser; nothing is saved when there is no user or its id is
     * zero or negative.
     */
    public void cacheClientSendRulesInfo(SendRulesInfo clientSendRulesInfo) {
        UserAccount account = getCurrentUser();
        if (account != null && account.getAccount_id() > 0) {
            cacheClientSendRulesInfo(account.getAccount_id(), clientSendRulesInfo);
        }
    }

    /**
     * 缓存发送消息规则设置信息
     *
     * @param account_id
     * @param clientSendRulesInfo
     */
    public void cacheClientSendRulesInfo(int account_id, SendRulesInfo clientSendRulesInfo) {
        // Each account's rules are a separate stored object, for example
        // "client_send_rules_info_12", with no memory copy.
        if (account_id <= 0 || clientSendRulesInfo == null) {
            return;
        }
        synchronized (uniqueInstance) {
            WBSysUtils.saveObj("client_send_rules_info_" + account_id,
                    clientSendRulesInfo);
        }
    }

    /**
     * 缓存或更新应用中心Banner信息
     *
     * @param id
     * @param data
     */
    public void cacheAppCenterBannerInfo(int id, OcuImageInfo data) {
        // Stores a one-entry map under "ocuBannerInfo : id", spaces included, so id 9 is saved as
        // {"9": data} under "ocuBannerInfo : 9". Passing null deletes that entry;
        // getAppCenterBannerInfo reads the same shape.
        synchronized (uniqueInstance) {
            if (data != null) {
                HashMap<String, OcuImageInfo> map = new HashMap<>();
                map.put(id + "", data);
                WBSysUtils.saveObj("ocuBannerInfo" + " : " + id, map);
            } else {
                WBSysUtils.deleteObj("ocuBannerInfo" + " : " + id);
            }
        }
    }

    /**
     * 缓存或更新资讯Banner信息
     *
     * @param id
     * @param data
     */
    public void cacheNewsBannerInfo(int id, NewsData data) {
        // Same one-entry storage shape as the app center banner, but under "newsBannerInfo : id";
        // getTabNewsBannerInfo reads it back.
        synchronized (uniqueInstance) {
            if (data != null) {
                HashMap<String, NewsData> map = new HashMap<>();
                map.put(id + "", data);
                WBSysUtils.saveObj("newsBannerInfo" + " : " + id, map);
            } else {
                WBSysUtils.deleteObj("newsBannerInfo" + " : " + id);
            }
        }
    }

    /**
     * When the stored "apps" list is non-empty, it is passed to cb.success directly. Otherwise a
     * GET for the mini app list is issued, and the outcome is reported through the request
     * callback's handlers.
     */
    public void cachedMiniApps(final WBViewCallBack cb) {
        List<MiniApp> apps = (List<MiniApp>) WBSysUtils.readObj("apps");
        if (apps == null || apps.size() == 0) {
            // The request carries no headers and no body, and params is an empty list.
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            final RequestBuilder2 req = new RequestBuilder2();
            req.setMethod(MXMethod.GET);
            req.setInterface(MXInterface.GET_MINI_APPS);
            req.setHeaders(null);
            req.setBody(null);
            req.setParams(params);
            final ApiCallback requestCallback = new ApiCallback() {

                @Override
                public void failure(MXError e) {
                    mCallBack.failure(e);
                }

                @Override
                @SuppressWarnings({"unchecked", "rawtypes"})
                public void success(Object data) {
                    // The response data must be a JSONArray of objects. Each becomes a MiniApp
                    // with id, name, text and plugin; getIntValue and getBooleanValue give 0 and
                    // false for absent fields.
                    JSONArray items = (JSONArray) data;
                    List list = new ArrayList();
                    for (int i = 0; i < items.size(); i++) {
                        JSONObject item = (JSONObject) items.get(i);
                        MiniApp app = new MiniApp();
                        app.setId(item.getIntValue("id"));
                        app.setName(item.getString("name"));
                        app.setText(item.getString("text"));
                        app.setPlugin(item.getBooleanValue("plugin"));
                        list.add(app);
                    }
                    // The parsed list is saved before success is reported, so a non-empty result
                    // lets later calls answer from storage. An empty response saves an empty list,
                    // which still leads to a request next time.
                    WBSysUtils.saveObj("apps", (Serializable) list);
                    mCallBack.success(list);
                }
            };
            // The caller's callback is attached to requestCallback, whose handlers report the request outcome.
            requestCallback.setViewCallBack(cb);
            RequestExecutor exe = new RequestExecutor(requestCallback);
            exe.execute(req);
        } else {
            cb.success(apps);
        }
    }

    /**
     * Reads storage on every call; the cast requires that the object saved under "message_" plus
     * type is a list.
     */
    public List<MessagePO> cachedMessageList(String type) {
        return (List<MessagePO>) WBSysUtils.readObj("message_"
        + type);
    }

    public FeedPO cachedMessageFeed() {
        return (FeedPO) WBSysUtils.readObj("message_feed");
    }

    /**
     * 清除用户相关的缓存。
     */
    public void clearCache(Context context) {
        // Deletes user-related stored entries and drops the matching memory copies, then removes
        // the user token through MXPreferenceEngine. Groups, catalogs, network, license, settings
        // and pinned-message caches stay as they are.
        WBSysUtils.deleteObj("draft_mail");
        WBSysUtils.deleteObj("message_feed");
        WBSysUtils.deleteObj("apps");
        WBSysUtils.deleteObj("user");
        WBSysUtils.deleteObj("message_");
        WBSysUtils.deleteObj("ocu_ssotoken");
        WBSysUtils.deleteObj("app_ssotoken");
        WBSysUtils.deleteObj("mx_real_ip");
        currentUser = null;
        cachedAppSSOToken = null;
        cachedOcuSSOToken = null;
        // The memory maps are reset, but their "ocus" and "ocuinfos" stored entries are not
        // deleted above, so the next access loads them from storage again.
        cachedOcus = null;
        cachedOcuinfos = null;
        cachedRealIpAddress = null;
        MXPreferenceEngine.getInstance(context).deleteUserToken();
    }

    /**
     * Loads the token map if needed. It returns null for a null or empty account or ocu id before
     * any lookup; otherwise it looks up "accountId:ocuId".
     */
    public String cachedOcuSSOToken(String accountId, String ocuId) {
        if (cachedOcuSSOToken == null) {
            cachedOcuSSOToken = (HashMap<String, String>) WBSysUtils
            .readObj("ocu_ssotoken");
        }
        if (cachedOcuSSOToken == null) {
            cachedOcuSSOToken = new HashMap<String, String>();
        }
        if (accountId == null || "".equals(accountId) || ocuId == null || "".equals(ocuId)) {
            return null;
        } else {
            return cachedOcuSSOToken.get(accountId + ":" + ocuId);
        }

    }

    /**
     * Returns the live ocu token map; getInstance calls this for its eager load.
     */
    public HashMap<String, String> cachedOcuSSOToken() {
        if (cachedOcuSSOToken == null) {
            cachedOcuSSOToken = (HashMap<String, String>) WBSysUtils
            .readObj("ocu_ssotoken");
        }
        if (cachedOcuSSOToken == null) {
            cachedOcuSSOToken = new HashMap<String, String>();
        }
        return cachedOcuSSOToken;
    }

    /**
     * Builds the key from both strings as given, for example "4:90", and does no check for empty
     * arguments.
     */
    public ConversationOcuInfo cachedOcu(String accountId, String ocuId) {
        if (cachedOcus == null) {
            cachedOcus = (HashMap<String, ConversationOcuInfo>) WBSysUtils
            .readObj("ocus");
        }
        if (cachedOcus == null) {
            cachedOcus = new HashMap<String, ConversationOcuInfo>();
        }
        return cachedOcus.get(accountId + ":" + ocuId);
    }

    /**
     * Takes an int account id and a string ocu id, matching the key cacheOcuinfo builds from
     * getOcu_id.
     */
    public ConversationOcuInfo cachedOcuinfo(int accountId, String ocuId) {
        if (cachedOcuinfos == null) {
            cachedOcuinfos = (HashMap<String, ConversationOcuInfo>) WBSysUtils
            .readObj("ocuinfos");
        }
        if (cachedOcuinfos == null) {
            cachedOcuinfos = new HashMap<String, ConversationOcuInfo>();
        }
        return cachedOcuinfos.get(String.valueOf(accountId) + ":" + ocuId);
    }

    public HashMap<String, ConversationOcuInfo> cachedOcuinfos() {
        if (cachedOcuinfos == null) {
            cachedOcuinfos = (HashMap<String, ConversationOcuInfo>) WBSysUtils
            .readObj("ocuinfos");
        }
        if (cachedOcuinfos == null) {
            cachedOcuinfos = new HashMap<String, ConversationOcuInfo>();
        }
        return cachedOcuinfos;
    }

    /**
     * 获取发送消息规则设置信息
     *
     * @return
     */
    public SendRulesInfo cachedClientSendRulesInfo() {
        // Returns null when there is no current user or its id is not positive, the same guard the
        // saving overload uses.
        UserAccount account = getCurrentUser();
        if (account != null && account.getAccount_id() > 0) {
            return cachedClientSendRulesInfo(account.getAccount_id());
        }
        return null;
    }

    /**
     * 获取客户端收发消息设置
     *
     * @param account_id
     * @return
     */
    public SendRulesInfo cachedClientSendRulesInfo(int account_id) {
        // A non-positive id returns null without touching storage; otherwise every call reads
        // storage, since nothing is cached in memory.
        SendRulesInfo clientSendRulesInfo = null;
        if (account_id <= 0) {
            return clientSendRulesInfo;
        }
        clientSendRulesInfo = (SendRulesInfo) WBSysUtils
        .readObj("client_send_rules_info_" + account_id);
        return clientSendRulesInfo;
    }

    /**
     * Looks up by the string form of the catalog id, so catalog 15 is found under "15".
     */
    public ConversationCatalog cachedCatalog(String catalogId) {
        if (cachedConvCatalog == null) {
            cachedConvCatalog = (HashMap<String, ConversationCatalog>) WBSysUtils
            .readObj("catalogs");
        }
        if (cachedConvCatalog == null) {
            cachedConvCatalog = new HashMap<String, ConversationCatalog>();
        }
        return cachedConvCatalog.get(catalogId);
    }

    /**
     * Returns the memory value if it is non-empty. Otherwise it reads "mx_real_ip", accepts the
     * result only if it is a String, and ignores any Throwable from the read.
     */
    public String getCachedRealIpAddress() {
        if (!TextUtils.isEmpty(cachedRealIpAddress)) {
            return cachedRealIpAddress;
        }
        try {
            Object item = WBSysUtils.readObj("mx_real_ip");
            if (item instanceof String) {
                cachedRealIpAddress = (String) item;
            }
        } catch (Throwable r) {

        }
        // Only null becomes ""; an empty string loaded from storage is kept and returned as is.
        if (cachedRealIpAddress == null) {
            return "";
        }
        return cachedRealIpAddress;
    }

    /**
     * Same load-or-empty pattern as cachedGroups, catching read and cast exceptions, and returns
     * the live map.
     */
    public HashMap<String, WBNetWorkPreferences> getNetWorkPreferences() {
        if (wbNetWorkPreferences == null) {
            try {
                wbNetWorkPreferences = (HashMap<String, WBNetWorkPreferences>) WBSysUtils
                .readObj("network_preferences");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (wbNetWorkPreferences == null) {
            wbNetWorkPreferences = new HashMap<String, WBNetWorkPreferences>();
        }
        return wbNetWorkPreferences;
    }

    /**
     * 从网络自定义配置中获取指定的项目配置。
     *
     * @param account_id
     * @param network_id
     * @param projectKey
     * @return
     */
    public NetWorkProject getNetWorkProject(int account_id, int network_id, String projectKey) {
        // Looks up "accountId_networkId", for example "5_40", and delegates to that config's
        // getProject. Returns null when no config is cached for the pair.
        HashMap<String, WBNetWorkCustomConfig> projects = getNetWorkCustomConfig();
        WBNetWorkCustomConfig mWBNetWorkCustomConfig = projects.get(String.valueOf(account_id) + "_"
        + String.valueOf(network_id));
        if (mWBNetWorkCustomConfig == null) {
            return null;
        }
        return mWBNetWorkCustomConfig.getProject(projectKey);
    }

    public HashMap<String, WBNetWorkCustomConfig> getNetWorkCustomConfig() {
        if (wbNetWorkCustomConfig == null) {
            try {
                wbNetWorkCustomConfig = (HashMap<String, WBNetWorkCustomConfig>) WBSysUtils
                .readObj("network_custom_config");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (wbNetWorkCustomConfig == null) {
            wbNetWorkCustomConfig = new HashMap<String, WBNetWorkCustomConfig>();
        }
        return wbNetWorkCustomConfig;
    }

    /**
     * Merges configs into the map from getNetWorkCustomConfig and rewrites the whole map;
     * this.wbNetWorkCustomConfig refers to the static field.
     */
    public void saveNetWorkCustomConfig(List<WBNetWorkCustomConfig> customs, int account_id) {
        synchronized (uniqueInstance) {
            if (this.wbNetWorkCustomConfig == null) {
                this.wbNetWorkCustomConfig = getNetWorkCustomConfig();
            }
            if (customs != null && !customs.isEmpty()) {
                for (WBNetWorkCustomConfig config : customs) {
                    // 此处的缓存不同于getNetWorkPreferences的读取，存储与获取对应。
                    this.wbNetWorkCustomConfig.put(String.valueOf(account_id) + "_" + config.getNetwork_id(), config);
                }
            }
            WBSysUtils.saveObj("network_custom_config", this.wbNetWorkCustomConfig);
        }
    }

    /**
     * Keeps one header list per account; a new list replaces the old one entirely, and a null list
     * is stored as null.
     */
    public void saveNetworkHeaderParams(ArrayList<NetworkHeader> headers, int accountId) {
        synchronized (uniqueInstance) {
            if (networkHeaderParamList == null) {
                networkHeaderParamList = (HashMap<String, ArrayList<NetworkHeader>>) WBSysUtils
                .readObj("network_header_param_list");
            }
            if (networkHeaderParamList == null) {
                networkHeaderParamList = new HashMap<String, ArrayList<NetworkHeader>>();
            }
            networkHeaderParamList.put(String.valueOf(accountId) + ":" + "network_header_param_list",
                    headers);
            WBSysUtils.saveObj("network_header_param_list", networkHeaderParamList);
        }
    }

    /**
     * Returns the cached list itself, not a copy; the result is null when nothing was saved for
     * the account.
     */
    public ArrayList<NetworkHeader> getNetworkHeaderParams(int accountId) {
        if (networkHeaderParamList == null) {
            networkHeaderParamList = (HashMap<String, ArrayList<NetworkHeader>>) WBSysUtils
            .readObj("network_header_param_list");
        }
        if (networkHeaderParamList == null) {
            networkHeaderParamList = new HashMap<String, ArrayList<NetworkHeader>>();
        }
        return networkHeaderParamList.get(String.valueOf(accountId) + ":" + "network_header_param_list");
    }

    /**
     * If memory lacks this account, the whole map is reloaded from that account's own storage key,
     * replacing any in-memory entries for other accounts. The account's entry is then replaced and
     * the map is saved back under the same key; account 7 saves under "licenseModules7".
     */
    public void setLicensedModules(HashMap<String, Boolean> modules, int accountId) {
        synchronized (uniqueInstance) {
            if (licenseApps == null || licenseApps.get(String.valueOf(accountId)) == null) {
                licenseApps = (HashMap<String, HashMap<String, Boolean>>) WBSysUtils
                .readObj("licenseModules" + String.valueOf(accountId));
            }
            if (licenseApps == null) {
                licenseApps = new HashMap<String, HashMap<String, Boolean>>();
            }

            licenseApps.put(String.valueOf(accountId), modules);
            WBSysUtils.saveObj("licenseModules" + String.valueOf(accountId), licenseApps);
        }
    }

    /**
     * Uses the same reload rule as setLicensedModules. If storage yields null, the map becomes
     * empty and the lookup returns null.
     */
    public HashMap<String, Boolean> getLicensedModules(int accountId) {
        if (licenseApps == null || licenseApps.get(String.valueOf(accountId)) == null) {
            licenseApps = (HashMap<String, HashMap<String, Boolean>>) WBSysUtils
            .readObj("licenseModules" + String.valueOf(accountId));
        }
        if (licenseApps == null) {
            licenseApps = new HashMap<String, HashMap<String, Boolean>>();
        }
        return licenseApps.get(String.valueOf(accountId));
    }

    /**
     * One stored map holds metadata for all accounts; for example, account 3 is looked up as
     * "3:license_meta".
     */
    public LicenseMeta getLicenseMeta(int accountId) {
        if (licenseMetas == null) {
            licenseMetas = (HashMap<String, LicenseMeta>) WBSysUtils
            .readObj("license_meta");
        }
        if (licenseMetas == null) {
            licenseMetas = new HashMap<String, LicenseMeta>();
        }
        return licenseMetas.get(String.valueOf(accountId) + ":" + "license_meta");
    }

    /**
     * Loads the shared map first so other accounts' metadata is kept, then rewrites
     * "license_meta".
     */
    public void setLicenseMeta(LicenseMeta licenseMeta, int accountId) {
        synchronized (uniqueInstance) {
            if (licenseMetas == null) {
                licenseMetas = (HashMap<String, LicenseMeta>) WBSysUtils
                .readObj("license_meta");
            }
            if (licenseMetas == null) {
                licenseMetas = new HashMap<String, LicenseMeta>();
            }
            licenseMetas.put(String.valueOf(accountId) + ":" + "license_meta", licenseMeta);
            WBSysUtils.saveObj("license_meta", licenseMetas);
        }
    }

    /**
     * All accounts share one stored map under "ext_param_list"; this account's entry is replaced,
     * even by null.
     */
    public void saveExtParams(ExtParam extParam, int accountId) {
        synchronized (uniqueInstance) {
            if (extParamList == null) {
                extParamList = (HashMap<String, ExtParam>) WBSysUtils
                .readObj("ext_param_list");
            }

            if (extParamList == null) {
                extParamList = new HashMap<String, ExtParam>();
            }

            extParamList.put(String.valueOf(accountId) + ":" + "ext_param_list", extParam);
            WBSysUtils.saveObj("ext_param_list", extParamList);
        }
    }

    public ExtParam getExtParams(int accountId) {
        if (extParamList == null) {
            extParamList = (HashMap<String, ExtParam>) WBSysUtils
            .readObj("ext_param_list");
        }
        if (extParamList == null) {
            extParamList = new HashMap<String, ExtParam>();
        }
        return extParamList.get(String.valueOf(accountId) + ":" + "ext_param_list");
    }

    /**
     * Uses the same reload-and-replace rule as setLicensedModules, stored per account under
     * "networkConfig" plus the id, for example "networkConfig5".
     */
    public void setNetworkConfigLists(List<HashMap<String, Object>> networkConfiglists, int accountId) {
        synchronized (uniqueInstance) {
            if (networkConfig == null || networkConfig.get(String.valueOf(accountId)) == null) {
                networkConfig = (HashMap<String, List<HashMap<String, Object>>>) WBSysUtils
                .readObj("networkConfig" + String.valueOf(accountId));
            }
            if (networkConfig == null) {
                networkConfig = new HashMap<String, List<HashMap<String, Object>>>();
            }

            networkConfig.put(String.valueOf(accountId), networkConfiglists);
            WBSysUtils.saveObj("networkConfig" + String.valueOf(accountId), networkConfig);
        }
    }

    public List<HashMap<String, Object>> getNetworkConfigLists(int accountId) {
        if (networkConfig == null || networkConfig.get(String.valueOf(accountId)) == null) {
            networkConfig = (HashMap<String, List<HashMap<String, Object>>>) WBSysUtils
            .readObj("networkConfig" + String.valueOf(accountId));
        }
        if (networkConfig == null) {
            networkConfig = new HashMap<String, List<HashMap<String, Object>>>();
        }
        return networkConfig.get(String.valueOf(accountId));
    }

    /**
     * Scans the account's list in order and returns the first map whose "network_id" equals
     * networkId. That value is cast to Integer, so it must be stored as one. Returns null when the
     * account has no list or no match.
     */
    public HashMap<String, Object> getNetWorkConfig(int accountId, int networkId) {
        HashMap<String, Object> map = null;
        List<HashMap<String, Object>> lists = getNetworkConfigLists(accountId);
        if (lists == null) {
            return null;
        }
        for (int i = 0; i < lists.size(); i++) {
            map = lists.get(i);
            if (map != null && map.containsKey("network_id")) {
                if (networkId == ((Integer) map.get("network_id")).intValue()) {
                    return map;
                }
            }
        }
        return null;
    }

    /**
     * Key "accountId:online_status" in one shared map, saved under "online_status" after the map
     * is loaded.
     */
    public void setPCOnlineStatus(PCOnlineStatus status, int accountId) {
        synchronized (uniqueInstance) {
            if (pcOnlineStatus == null) {
                pcOnlineStatus = (HashMap<String, PCOnlineStatus>) WBSysUtils
                .readObj("online_status");
            }
            if (pcOnlineStatus == null) {
                pcOnlineStatus = new HashMap<String, PCOnlineStatus>();
            }
            pcOnlineStatus.put(String.valueOf(accountId) + ":" + "online_status",
                    status);
            WBSysUtils.saveObj("online_status", pcOnlineStatus);
        }
    }

    public PCOnlineStatus getPCOnlineStatus(int accountId) {
        if (pcOnlineStatus == null) {
            pcOnlineStatus = (HashMap<String, PCOnlineStatus>) WBSysUtils
            .readObj("online_status");
        }
        if (pcOnlineStatus == null) {
            pcOnlineStatus = new HashMap<String, PCOnlineStatus>();
        }
        return pcOnlineStatus.get(String.valueOf(accountId) + ":" + "online_status");
    }

    /**
     * Key "accountId:client_settings" in one shared map, saved under "client_settings".
     */
    public void setClientSettings(ClientSettings settings, int accountId) {
        synchronized (uniqueInstance) {
            if (clientSettings == null) {
                clientSettings = (HashMap<String, ClientSettings>) WBSysUtils
                .readObj("client_settings");
            }
            if (clientSettings == null) {
                clientSettings = new HashMap<String, ClientSettings>();
            }
            clientSettings.put(String.valueOf(accountId) + ":" + "client_settings", settings);
            WBSysUtils.saveObj("client_settings", clientSettings);
        }
    }

    public ClientSettings getClientSettings(int accountId) {
        if (clientSettings == null) {
            clientSettings = (HashMap<String, ClientSettings>) WBSysUtils
            .readObj("client_settings");
        }
        if (clientSettings == null) {
            clientSettings = new HashMap<String, ClientSettings>();
        }
        return clientSettings.get(String.valueOf(accountId) + ":" + "client_settings");
    }

    /**
     * Key "accountId:tunnel_white_list" in one shared map, saved under "tunnel_white_list".
     */
    public void setTunnelWhiteList(TunnelWhiteList whiteList, int accountId) {
        synchronized (uniqueInstance) {
            if (tunnelWhiteList == null) {
                tunnelWhiteList = (HashMap<String, TunnelWhiteList>) WBSysUtils
                .readObj("tunnel_white_list");
            }
            if (tunnelWhiteList == null) {
                tunnelWhiteList = new HashMap<String, TunnelWhiteList>();
            }
            tunnelWhiteList.put(String.valueOf(accountId) + ":" + "tunnel_white_list",
                    whiteList);
            WBSysUtils.saveObj("tunnel_white_list", tunnelWhiteList);
        }
    }

    public TunnelWhiteList getTunnelWhiteList(int accountId) {
        if (tunnelWhiteList == null) {
            tunnelWhiteList = (HashMap<String, TunnelWhiteList>) WBSysUtils
            .readObj("tunnel_white_list");
        }
        if (tunnelWhiteList == null) {
            tunnelWhiteList = new HashMap<String, TunnelWhiteList>();
        }
        return tunnelWhiteList.get(String.valueOf(accountId) + ":" + "tunnel_white_list");
    }

    /**
     * Read side of cacheRemoteTopMessages, using the same three-part key; returns null when no
     * remote pinned message is cached for the conversation.
     */
    public ConversationMessage getRemoteTopMessage(int accountId, int conversationId) {
        if (remoteTopMessages == null) {
            remoteTopMessages = (HashMap<String, ConversationMessage>) WBSysUtils
            .readObj("conv_message_remote_top_list");
        }
        if (remoteTopMessages == null) {
            remoteTopMessages = new HashMap<String, ConversationMessage>();
        }
        return remoteTopMessages.get(accountId + ":" + conversationId + ":"
        + "conv_message_remote_top_list");

    }

    /**
     * Reads from the instance map topMessages with a key such as "8:21:conv_message_top_list".
     */
    public TopMessageInfo getTopMessages(int accountId, int conversationId) {
        if (topMessages == null) {
            topMessages = (ConcurrentHashMap<String, TopMessageInfo>) WBSysUtils
            .readObj("conv_message_top_list");
        }
        if (topMessages == null) {
            topMessages = new ConcurrentHashMap<String, TopMessageInfo>();
        }
        return topMessages.get(accountId + ":" + conversationId + ":" + "conv_message_top_list");
    }

    /**
     * Only reads and never creates an empty map, so a missing map and a missing key both fall
     * through to the default. The stored Boolean is unboxed on return.
     */
    public boolean isTopNeedExpand(int accountId, int conversationId) {
        if (topStatusMap == null) {
            topStatusMap = (HashMap<String, Boolean>) WBSysUtils
            .readObj("conv_message_top_status");
        }
        if (topStatusMap != null
        && topStatusMap.containsKey(accountId + ":" + conversationId + ":"
        + "conv_message_top_status")) {

            return topStatusMap.get(accountId + ":" + conversationId + ":"
            + "conv_message_top_status");
        }
        // 默认展开
        return true;
    }

    /**
     * Reads the one-entry map written by cacheNewsBannerInfo and picks the entry keyed by the id's
     * string form. Returns null when the map is absent or empty; there is no memory cache.
     */
    public NewsData getTabNewsBannerInfo(int id) {
        NewsData data = null;
        HashMap<String, NewsData> map = (HashMap<String, NewsData>) WBSysUtils.readObj("newsBannerInfo"
        + " : " + id);
        if (map != null && !map.isEmpty()) {
            data = map.get(id+"");
        }
        return data;

    }

    /**
     * 获取应用中心Banner信息
     * @param id
     * @return
     */
    public OcuImageInfo getAppCenterBannerInfo(int id) {
        // Reads the one-entry map written by cacheAppCenterBannerInfo under "ocuBannerInfo : id"
        // and returns the entry for the id's string form, or null.
        OcuImageInfo data = null;
        HashMap<String, OcuImageInfo> map = (HashMap<String, OcuImageInfo>) WBSysUtils.
                readObj("ocuBannerInfo" + " : " + id);
        if (map != null && !map.isEmpty()) {
            data = map.get(id+"");
        }
        return data;

    }

    /**
     * Deletes only the stored list for this type, for example "message_notice".
     */
    public void removeCachedMessageList(String type) {
        WBSysUtils.deleteObj("message_"
        + type);
    }

    /**
     * 获取外部应用的配置信息
     *
     * @param appId    appid
     * @param accounId account_id
     */
    public AppConfig getAppConfig(String appId, int accounId) {
        // Memory-only lookup keyed "accountId:appId". It creates an empty map if none exists, so
        // it returns null before any saveAppConfig call.
        if (cachedAppConfigList == null) {
            cachedAppConfigList = new HashMap<String, AppConfig>();
        }
        return cachedAppConfigList.get(accounId + ":" + appId);
    }

    /**
     * Removes from memory only; nothing happens when no config was ever saved.
     */
    public void removeAppConfig(String appId, int accountId) {
        if (cachedAppConfigList == null) return;
        cachedAppConfigList.remove(accountId + ":" + appId);
    }

    /**
     * 通过外部应用scheme，获取外部应用的配置信息
     *
     * @param scheme 外部应用口令
     * @param accountId 通过account_id
     * @return AppConfig配置信息
     */
    public AppConfig getAppConfigByScheme(String scheme, int accountId) {
        // Scans every cached config across all accounts and compares the scheme URL
        // case-insensitively. It returns the first match in HashMap iteration order, or null.
        if (scheme == null) return null;
        if (cachedAppConfigList == null || cachedAppConfigList.isEmpty()) return null;
        for (AppConfig c : cachedAppConfigList.values()) {
            if (scheme.equalsIgnoreCase(c.getScheme_url())) {
                return c;
            }
        }
        return null;
    }

    /**
     * 获取应用的sso_token
     *
     * @param accountId
     * @param appId
     * @return
     */
    public String getCachedAppSSOToken(int accountId, String appId) {
        // Returns null when the map was never created or appId is null or empty; there is no load
        // from storage.
        if (cachedAppSSOToken == null) return null;
        if (appId == null || "".equals(appId)) {
            return null;
        } else {
            return cachedAppSSOToken.get(String.valueOf(accountId) + ":" + appId);
        }
    }

    //------------------缓存外部应用接口调用白名单 start----------------------------------------------------------------
    public synchronized void setJsApiWhiteList(List<String> whiteList, int accountId) {
        // The method is synchronized on the instance, which is the same object as uniqueInstance
        // because the constructor is private and getInstance creates only one.
        if (jsApiWhiteList == null) {
            jsApiWhiteList = new HashMap<>();
        }
        jsApiWhiteList.put(accountId + "", whiteList);
        // The whole map, including other accounts' entries held in memory, is saved under this
        // account's key, for example "12:js_api_white_list".
        WBSysUtils.saveObj(accountId + ":" + "js_api_white_list", (Serializable) jsApiWhiteList);
    }

    public List<String> getJsApiWhiteList() {
        // When there is no current user, the lookup uses account id -999, giving the key
        // "-999:js_api_white_list".
        int accountId = -999;
        if (getCurrentUser() != null) {
            accountId = getCurrentUser().getAccount_id();
        }
        // If the account is missing from memory, the map is replaced by the snapshot saved for
        // that account, dropping other accounts held in memory.
        if (jsApiWhiteList == null || !jsApiWhiteList.containsKey(accountId + "")) {
            jsApiWhiteList = (Map<String, List<String>>) WBSysUtils.readObj(accountId + ":" + "js_api_white_list");
        }

        if (jsApiWhiteList == null) {
            jsApiWhiteList = new HashMap<String, List<String>>();
            // Returns null when nothing was stored. The empty map lacks the account key, so the
            // next call tries storage again.
            return null;
        }
        return jsApiWhiteList.get(accountId + "");
    }
    //------------------缓存外部应用接口调用白名单 end----------------------------------------------------------------

    public Boolean isPCLocked(String account) {
        // Whenever the key is missing from memory, the map is reloaded from "PCLOCKState" plus the
        // account. Returns false when there is no value or the value is empty; otherwise "true" in
        // any letter case gives true.
        if (cachePCLockState == null || !cachePCLockState.containsKey(account + ":" + "pc_lock_state")) {
            cachePCLockState = (HashMap<String, String>) WBSysUtils
            .readObj("PCLOCKState" + account);
        }
        if (cachePCLockState == null) {
            cachePCLockState = new HashMap<String, String>();
        }
        if (!cachePCLockState.containsKey(account + ":" + "pc_lock_state")) {
            return false;
        }
        String resultString = cachePCLockState.get(account + ":" + "pc_lock_state");
        if (TextUtils.isEmpty(resultString)) {
            return false;
        }
        return Boolean.parseBoolean(resultString);

    }

    /**
     * Saves the state as "true" or "false" and returns the live map. Unlike isPCLocked, it loads
     * storage only when the map is null, so a map already holding another account's entry is
     * extended and saved under this account's key.
     */
    public HashMap<String, String> cachedPCLockState(String account, boolean state) {
        if (cachePCLockState == null) {
            cachePCLockState = (HashMap<String, String>) WBSysUtils
            .readObj("PCLOCKState" + account);
        }
        if (cachePCLockState == null) {
            cachePCLockState = new HashMap<String, String>();
        }
        cachePCLockState.put(account + ":" + "pc_lock_state", String.valueOf(state));
        WBSysUtils.saveObj("PCLOCKState" + account, cachePCLockState);
        return cachePCLockState;
    }

}
