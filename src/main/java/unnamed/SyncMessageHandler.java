/*
 * Receives push messages of type "sync" and applies each one to local state. The data object's
 * "object" field picks a branch, which updates one or more of: the cached user account and its
 * identities, groups, contacts, conversations, read receipts, device online status, and pinned or
 * closed top messages. Each branch then sends broadcasts so screens reload. handleMessage filters
 * by type and hands the payload to handleSyncData. That method reads the current account from
 * MXCacheManager once and stops when none is cached. Most branches walk an "attrs" array of
 * method/attribute/value entries and route each change through UserAttributeUpdater or explicit
 * setters before caching the changed object. If no branch returned early, handleMeetingSync then
 * inspects the same data object.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.AbstractPO;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.PCOnlineStatus;
import com.welbefen.kit.internal.common.bean.StickyConversation;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserGroupCategory;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.WBNetworkPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageReadInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.eventbus.MXEvent;
import com.welbefen.kit.internal.im.bean.ChatSceneConfigTemplate;
import com.welbefen.kit.internal.im.bean.ChatScenesConfig;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;
import com.welbefen.kit.internal.im.bean.TopMessageInfo;
import com.welbefen.kit.internal.ceiling.TopMessageManager;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.ChatToolBarHelper;
import com.welbefen.kit.ui.chat.internal.ChatTplConfigHelper;
import com.welbefen.kit.ui.chat.internal.MXChatQuickAppHelper;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.utils.logutils.MXLog;
import com.mx.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps no per-message state; the only fields are the static method-name strings, so one instance
 * can handle messages one after another.
 */
public class SyncMessageHandler implements MessageHandler {
    /**
     * These are the values expected in each attr entry's "method" field. Branches compare with
     * String.equals, so matching is exact and case-sensitive; "Add" would match none of them.
     */
    public static String METHOD_ADD = "add";
    public static String METHOD_DELETE = "delete";
    public static String METHOD_CHANGE = "change";
    public static String METHOD_MERGE = "merge";

    /**
     * Returning false for any other "type" leaves the message unhandled here. For a "sync"
     * message, finishCallback fires only after handleSyncData returns. Server requests started
     * inside it may still be pending at that point.
     */
    @Override
    public boolean handleMessage(Context context, JSONObject jsonObject, PushMessageDispatcher.FinishCallback finishCallback) {
        MXLog.log("mxmessage", "[SystemSyncMessageHandler][handleMessage] SystemSyncMessageHandler");
        String type = jsonObject.getString("type");
        if (!getType().equals(type)) {
            return false;
        }

        // getJSONObject yields null when "data" is absent. handleSyncData returns at once in that
        // case, and the finish callback is still invoked.
        handleSyncData(context, jsonObject.getJSONObject("data"));
        finishCallback.onFinish();
        return true;
    }

    /**
     * Dispatches on the "object" field: each known target has its own branch, and an unknown
     * target only reaches the meeting check at the end. Several branches return early. Those
     * returns skip handleMeetingSync as well as the caches and broadcasts of their own branch.
     */
    @SuppressLint("NewApi")
    public void handleSyncData(Context context, JSONObject data) {
        if (null == data) return;

        // Without a signed-in account nothing is applied, not even the meeting event, because this
        // return comes before every branch.
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }

        String target = data.getString("object");
        ChatDatabase db = ChatDatabase.getInstance(context);
        MXLog.log("mxmessage", "[SystemSyncMessageHandler] target is  {}", target);
        // Conversation changes are handed over whole, together with the target name and the cached
        // account. The "message" target below makes the same call.
        if ("conversation".equals(target)) {
            ConversationMessageHelper.getInstance().handleSyncMessage(context, data, target, user, null, true);
        } else if ("user".equals(target)) {
            // object_id is the id of the person whose attributes changed. network_id is the
            // network that person belongs to.
            String object_id = data.getString("object_id");
            CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(context, object_id);
            String network_id = data.getString("network_id");
            UserIdentity defaultIdentity = user.getCurrentIdentity();
            int defaultNetworkId = defaultIdentity.getId();
            // getNetworkIdentifyMap maps a network id to the identity id the current account holds
            // there. A push for a network the account has not joined is ignored.
            if (!user.getNetworkIdentifyMap().containsKey(network_id)) {
                return;
            }
            // Replaces the current identity's id with the identity for the pushed network. For
            // example, a map {"7":"1203"} and network_id "7" give defaultNetworkId 1203, which
            // keys the contact lookups and avatar cache clearing below.
            defaultNetworkId = Integer.parseInt(user.getNetworkIdentifyMap().get(network_id));

            JSONArray attrs = data.getJSONArray("attrs");
            // An empty attrs array means nothing is updated, cached or broadcast.
            if (attrs.size() > 0) {
                UserIdentity userIdentity = null;
                // Looks for one of the current account's own identities whose id equals object_id,
                // meaning the push describes the signed-in user. When several match, the last one
                // iterated wins. Integer.parseInt throws on a non-numeric object_id.
                for (Map.Entry<String, UserIdentity> entry : user.getIdentityMap().entrySet()) {
                    UserIdentity value = entry.getValue();
                    if (value.getId() == Integer.parseInt(object_id)) {
                        userIdentity = value;
                    }
                }
                for (int i = 0; i < attrs.size(); i++) {
                    JSONObject attr = (JSONObject) attrs.get(i);
                    String method = attr.getString("method");
                    String attribute = attr.getString("attribute");
                    JSONArray params = attr.getJSONArray("value");

                    // An empty method falls through to the attribute handling below. "delete"
                    // removes the person and returns, which also drops any later attrs, the cache
                    // saves and all broadcasts.
                    if (TextUtils.isEmpty(method)) {
                    } else if ("delete".equals(method)) {
                        DeletedUserHandler.getInstance().deleteUser(network_id, object_id);
                        return;
                    }
                    if (userIdentity != null) {
                        // email and login_name are stored on the account rather than the identity.
                        // Setting them changes the same account object that is recached after the
                        // loop.
                        if (attribute.equals("email")) {
                            user.setEmail(params.getString(0));
                        } else if (attribute.equals("login_name")) {
                            user.setLogin_name(params.getString(0));
                        } else {
                            // Any other attribute is applied to the identity by passing the
                            // method, the object, its class, the attribute name and the value
                            // array.
                            UserAttributeUpdater.applyChange(method, userIdentity, UserIdentity.class, attribute, params);
                        }
                    }
                    // 更新CachePerson缓存
                    if (cachePerson != null) {
                        // The cached person receives every attribute first. Three attributes then
                        // trigger extra work: avatar, name and ornament.
                        UserAttributeUpdater.applyChange(method, cachePerson, CachePerson.class, attribute, params);
                        if (attribute.equals("avatar_url")) {
                            // 通知会话列表更新用户头像
                            updateConversationAvatars(context, Integer.parseInt(object_id), db, params.getString(0), defaultNetworkId, network_id);
                            MXPersonCacheHolder.getInstance().removeCachePersonAvatar(object_id);
                        } else if (attribute.equals("name")) {
                            // 通知会话列表更新用户名字
                            updateConversationNames(context, Integer.parseInt(object_id), params.getString(0), db);
                        } else if ("ornament_url".equals(attribute)) {
                            // Only the first element of the value array is used, here and in every
                            // other single-value attribute.
                            MXLog.log("mxdebug", "[SystemSyncMessageHandler] receive push ornament_url:{}，userId:{}", params.getString(0), object_id);
                            // 更新本地存储的oramentUrl
                            StoragePaths.saveOrnamentUrl(context, Integer.parseInt(object_id), params.getString(0));
                        }
                    }
                }
                // The person record is written once after all attrs have been applied, not once
                // per attribute.
                if (cachePerson != null) {
                    CacheEngine.getInstance(context).savePerson(cachePerson);
                }
                // A change to the user's own identity only needs the account recached. Changes to
                // anyone else are copied into the local contact and VIP contact records.
                if (userIdentity != null) {
                    MXCacheManager.getInstance().cacheUser(user);
                } else {
                    // 针对个人信息变更进行通讯录更新
                    if (!user.getNetworkIdentifyMap().containsKey(network_id)) {
                        return;
                    }
                    defaultNetworkId = Integer.parseInt(user.getNetworkIdentifyMap().get(network_id));
                    // The regular contact and the VIP contact are looked up separately by identity
                    // id and person id. Either may be null, and each null one is skipped.
                    ContactPeople cp = db.getContactPeople(defaultNetworkId, Integer.parseInt(object_id));
                    ContactPeople vcp = db.getVipContact(defaultNetworkId, Integer.parseInt(object_id));
                    for (int i = 0; i < attrs.size(); i++) {
                        JSONObject attr = (JSONObject) attrs.get(i);
                        String attribute = attr.getString("attribute");
                        JSONArray params = attr.getJSONArray("value");

                        // The mail address table is updated for an email change even when no
                        // contact record exists.
                        if (attribute != null && attribute.equals("email")) {
                            ChatDatabase.getInstance(context).updateMailAddress(Integer.parseInt(object_id), defaultNetworkId, params.getString(0));
                        }
                        // Each recognised attribute maps to one setter, and unrecognised
                        // attributes leave the contact untouched. The VIP chain below has the same
                        // mapping except "title".
                        if (cp != null) {
                            if (attribute.equals("name")) {
                                cp.setPerson_name(params.getString(0));
                            } else if (attribute.equals("cellvoice1")) {
                                cp.setMobile_number(params.getString(0));
                            } else if (attribute.equals("preferred_mobile")) {
                                cp.setPreferred_mobile(params.getString(0));
                            } else if (attribute.equals("pinyin")) {
                                cp.setPinyin(params.getString(0));
                            } else if (attribute.equals("short_pinyin")) {
                                cp.setShort_pinyin(params.getString(0));
                            } else if (attribute.equals("avatar_url")) {
                                cp.setAvatar_url(params.getString(0));
                            } else if (attribute.equals("department")) {
                                cp.setDept_name(params.getString(0));
                            } else if (attribute.equals("email")) {
                                cp.setEmail(params.getString(0));
                            } else if (attribute.equals("workvoice")) {
                                cp.setWork_number(params.getString(0));
                            } else if (attribute.equals("call_phones")) {
                                cp.setCall_phones(params.getString(0));
                            } else if (attribute.equals("email_exts")) {
                                cp.setEmail_exts(params.getString(0));
                            } else if (attribute.equals("title")) {
                                cp.setTitle(params.getString(0));
                            }
                        }
                        if (vcp != null) {
                            if (attribute.equals("name")) {
                                vcp.setPerson_name(params.getString(0));
                            } else if (attribute.equals("cellvoice1")) {
                                vcp.setMobile_number(params.getString(0));
                            } else if (attribute.equals("preferred_mobile")) {
                                vcp.setPreferred_mobile(params.getString(0));
                            } else if (attribute.equals("pinyin")) {
                                vcp.setPinyin(params.getString(0));
                            } else if (attribute.equals("short_pinyin")) {
                                vcp.setShort_pinyin(params.getString(0));
                            } else if (attribute.equals("avatar_url")) {
                                vcp.setAvatar_url(params.getString(0));
                            } else if (attribute.equals("department")) {
                                vcp.setDept_name(params.getString(0));
                            } else if (attribute.equals("email")) {
                                vcp.setEmail(params.getString(0));
                            } else if (attribute.equals("workvoice")) {
                                vcp.setWork_number(params.getString(0));
                            } else if (attribute.equals("call_phones")) {
                                vcp.setCall_phones(params.getString(0));
                            } else if (attribute.equals("email_exts")) {
                                vcp.setEmail_exts(params.getString(0));
                            }
                        }
                    }
                    // The contact is saved and its network identity is marked for a contact-list
                    // refresh. The VIP record is updated only through its own call.
                    if (cp != null) {
                        db.saveContact(cp);
                        MXPreferenceEngine.getInstance(context).saveContactRefreshMark(defaultNetworkId);
                    }
                    if (vcp != null) db.updateVipContactPeople(vcp);
                }
                // Runs for both the self and the other-person paths. The conversation list
                // reloads, and two broadcasts tell message and contact screens to refresh.
                refreshConversationList(context);
                Intent intent = new Intent("com.welbefen.action.message.refresh");
                // object_id is compared with the identity id the account uses in that network.
                // Equality means the signed-in user changed their own profile, so receivers are
                // told the own avatar may have changed.
                if (TextUtils.equals(String.valueOf(defaultNetworkId), object_id)) {
                    intent.putExtra("change_self_avatar", true);
                }
                // Passing the signature permission restricts delivery to receivers that hold it.
                context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                Intent refreshIntent = new Intent("com.welbefen.refresh.contact");
                context.sendBroadcast(refreshIntent, MXKit.getInstance().getAppSignaturePermission());
            }
        } else if ("current_user".equals(target)) {
            // In this branch object_id names one of the signed-in account's own identities.
            String object_id = data.getString("object_id");

            UserIdentity userIdentity = null;
            Map<String, UserIdentity> identityMap = user.getIdentityMap();

            for (Map.Entry<String, UserIdentity> entry : identityMap.entrySet()) {
                UserIdentity value = entry.getValue();
                if (value.getId() == Integer.parseInt(object_id)) {
                    userIdentity = value;
                }
            }

            // An empty attrs array skips caching and the refreshUserInfo broadcast.
            JSONArray attrs = data.getJSONArray("attrs");
            if (attrs.size() > 0) {
                JSONObject attr;
                for (int i = 0; i < attrs.size(); i++) {
                    attr = (JSONObject) attrs.get(i);
                    String method = attr.getString("method");
                    JSONArray params = attr.getJSONArray("value");
                    String attribute = attr.getString("attribute");
                    // When object_id matched no identity, only a "users" change is allowed
                    // through. Any other attribute ends the whole push at once, leaving later
                    // attrs unapplied and the account not recached.
                    if (userIdentity == null) {
                        if (attribute.equals("joined_groups")) {
                            return;
                        } else if (!attribute.equals("users")) {
                            return;
                        }
                    }

                    if (attribute.equals("joined_groups")) {
                        // Each element of an add is one of two things. An element with
                        // "category_type" is a group category that carries its own groups. Any
                        // other element is a single group.
                        if (method.equals(METHOD_ADD)) {
                            List<UserGroupCategory> categories = userIdentity.getDisplayGroupCategories();
                            HashMap<String, GroupPO> cachedGroups = MXCacheManager.getInstance().cachedGroups();
                            for (int j = 0; j < params.size(); j++) {
                                JSONObject obj = (JSONObject) params.get(j);
                                if (obj.getString("category_type") != null) {
                                    String id = obj.getString("id");
                                    // A category with the same id is reused, otherwise a new one
                                    // is appended. Its fields are then overwritten only for the
                                    // keys present in the element.
                                    UserGroupCategory category = findCategory(categories, Integer.parseInt(id));
                                    if (category == null) {
                                        category = new UserGroupCategory();
                                        categories.add(category);
                                    }
                                    category.setId(Integer.parseInt(id));
                                    if (obj.containsKey("name")) {
                                        category.setName(obj.getString("name"));
                                    }
                                    if (obj.containsKey("category_type")) {
                                        category.setCategory_type(Integer.parseInt(obj.getString("category_type")));
                                    }
                                    if (obj.containsKey("type")) {
                                        category.setType(obj.getString("type"));
                                    }
                                    if (obj.containsKey("groups")) {
                                        JSONArray jsonGroups = obj.getJSONArray("groups");
                                        for (int k = 0; k < jsonGroups.size(); k++) {
                                            JSONObject groupObject = (JSONObject) jsonGroups.get(k);
                                            String groupId = groupObject.getString("id");
                                            category.getGroups().add(groupId);
                                            userIdentity.getJoined_groups().add(groupId);
                                            // The cached group, or a new GroupPO when none is
                                            // cached, is filled from the pushed group object and
                                            // marked joined. The result goes back into the shared
                                            // map.
                                            AbstractPO cachedGroup = cachedGroups.get(groupId);
                                            if (cachedGroup == null) {
                                                cachedGroup = new GroupPO();
                                            }
                                            cachedGroup = (AbstractPO) ((GroupPO) cachedGroup).mapToBean(groupObject);
                                            ((GroupPO) cachedGroup).setHas_joined("true");
                                            cachedGroups.put(groupId, (GroupPO) cachedGroup);
                                        }
                                    }
                                } else {
                                    String groupId = obj.getString("id");
                                    // A single group is added only when the display list exists
                                    // and lacks it. This keeps a repeated push from listing the
                                    // same group twice.
                                    if (userIdentity.getDisplayGroups() != null && !userIdentity.getDisplayGroups().contains(groupId)) {
                                        userIdentity.getDisplayGroups().add(groupId);
                                        userIdentity.getJoined_groups().add(groupId);
                                        AbstractPO cachedGroup = cachedGroups.get(groupId);
                                        if (cachedGroup == null) {
                                            cachedGroup = new GroupPO();
                                        }
                                        cachedGroup = (AbstractPO) ((GroupPO) cachedGroup).mapToBean(obj);
                                        ((GroupPO) cachedGroup).setHas_joined("true");
                                        cachedGroups.put(groupId, (GroupPO) cachedGroup);
                                    }
                                }
                            }
                            // The whole group map is written back once, after all elements are
                            // processed.
                            MXCacheManager.getInstance().cacheGroups(cachedGroups);
                        } else if (method.equals(METHOD_DELETE)) {
                            // For a delete, params holds plain group ids. Each id is removed from
                            // display groups, from every category and from joined groups.
                            List<UserGroupCategory> categories = userIdentity.getDisplayGroupCategories();
                            List<String> displayGroups = userIdentity.getDisplayGroups();
                            for (int j = 0; j < params.size(); j++) {
                                String id = String.valueOf(params.get(j));
                                if (displayGroups.contains(id)) {
                                    displayGroups.remove(id);
                                }
                                if (categories != null) {
                                    for (UserGroupCategory category : categories) {
                                        List<String> groups = category.getGroups();
                                        if (groups.contains(id)) {
                                            groups.remove(id);
                                        }
                                    }
                                }

                                if (userIdentity.getJoined_groups().contains(id)) {
                                    userIdentity.getJoined_groups().remove(id);
                                }
                                // The message list cache key is the identity id, "group" and the
                                // group id. For example, identity 1203 and group 55 give
                                // "1203group55".
                                String mapKey = userIdentity.getId() + "group" + id;
                                MXCacheManager.getInstance().removeCachedMessageList(mapKey);
                            }
                        }
                    } else if (attribute.equals("users")) {
                        // Removes the identity whose id is params[0], both from the identity map
                        // and from the network info. Removal is keyed by that identity's network
                        // id.
                        if (method.equals(METHOD_DELETE)) {
                            String userid = String.valueOf(params.get(0));
                            for (Map.Entry<String, UserIdentity> entry : identityMap.entrySet()) {
                                UserIdentity value = entry.getValue();
                                if (value.getId() == Integer.parseInt(userid)) {
                                    userIdentity = value;
                                }
                            }
                            if (userIdentity == null) {
                                return;
                            }
                            user.removeUserIdentify(userIdentity.getNetwork_id());
                            user.removeNetworkInfo(userIdentity.getNetwork_id());
                        } else if (method.equals(METHOD_ADD)) {
                            // Parses the first value element into a new identity. It then builds a
                            // network record from that identity's network id, name and external
                            // flag, linked back to the identity id.
                            UserInfoParser userInfoParser = new UserInfoParser();
                            UserIdentity addedIdentity = userInfoParser.parseUserIdentity(context, params.getJSONObject(0));
                            user.addUserIdentify(addedIdentity);

                            WBNetworkPO n = new WBNetworkPO();
                            n.setId(addedIdentity.getNetwork_id());
                            n.setName(addedIdentity.getNetwork_name());
                            n.setIs_external(addedIdentity.isExternal_network());
                            n.setWith_user_id(addedIdentity.getId());
                            user.addNetworkInfo(n);
                        }
                    } else if (attribute.equals("ocu_ids")) {
                        if (method.equals(METHOD_DELETE)) {
                            String deleteOcuId = String.valueOf(params.get(0));
                            // Deletes the stored OCU and its conversations for this identity. The
                            // list reloads only when a conversation was removed. The OCU broadcast
                            // goes out in either case because that data is held in memory.
                            if (!"".equals(deleteOcuId)) {
                                // 根据OCUId，删除数据库中数据（OCU、用户的联系人）
                                db.deleteOcuData(userIdentity.getId(), Integer.parseInt(deleteOcuId));
                                // 删除会话
                                List<Conversation> conversations = db.getConversationsByOcu(userIdentity.getId(), Integer.parseInt(deleteOcuId));
                                if (null != conversations && !conversations.isEmpty()) {
                                    for (Conversation conversation : conversations) {
                                        db.deleteConversationData(conversation);
                                    }
                                    // 驱动广播，刷新会话
                                    refreshConversationList(context);
                                }
                                // 由于OCU信息是加载到内存中的数据，所以需要驱动广播驱动重新获取数据
                                Intent fromInnerIntent = new Intent("com.welbefen.refresh.ocuinfos");
                                fromInnerIntent.putExtra("isNeedReoload", true);
                                context.sendBroadcast(fromInnerIntent, MXKit.getInstance().getAppSignaturePermission());
                            }
                        }
                    } else if (attribute.equals("mute_if_desktop_login")) {
                        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                        if (userAccount != null) {
                            // The timestamp may carry a fraction of a second. movePointRight(3)
                            // turns seconds into milliseconds before truncation, so 12.345 becomes
                            // 12345 rather than 12.
                            BigDecimal decimal = data.getBigDecimal("timestamp");
                            //因为decimal.longValue()是秒级别的，我们需要处理成毫秒级别的
                            long timestamp = decimal.movePointRight(3).longValue();
                            boolean value = params.getBooleanValue(0);
                            DeviceOnlineManager.getInstance().updateMuteStatus(userAccount.getAccount_id(), timestamp, value);
                        }

                    } else {
                        // Any other attribute is applied to the identity. This path runs only with
                        // a non-null identity, because null identities returned earlier unless the
                        // attribute was "users".
                        UserAttributeUpdater.applyChange(method, userIdentity, UserIdentity.class, attribute, params);
                    }
                }

                // The identity is put back only under a network key that still exists. An identity
                // just removed by a "users" delete is therefore not reinserted.
                if (userIdentity != null && user.getIdentityMap().containsKey(String.valueOf(userIdentity.getNetwork_id()))) {
                    user.getIdentityMap().put(String.valueOf(userIdentity.getNetwork_id()), userIdentity);
                }
                MXCacheManager.getInstance().cacheUser(user);
                Intent intent = new Intent("com.welbefen.refreshUserInfo");
                context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
            }
        } else if ("group".equals(target)) {
            // Only groups already present in the cached group map are updated. A push for an
            // unknown group is ignored.
            String group_id = data.getString("object_id");

            JSONArray attrs = data.getJSONArray("attrs");
            HashMap<String, GroupPO> cachedGroups = MXCacheManager.getInstance().cachedGroups();
            GroupPO cachedGroup = cachedGroups.get(group_id);

            if (attrs.size() > 0 && cachedGroup != null) {
                JSONObject attr;
                for (int i = 0; i < attrs.size(); i++) {
                    attr = (JSONObject) attrs.get(i);
                    String method = attr.getString("method");
                    // Entries whose method is not "change" are skipped entirely.
                    if (method.equals(METHOD_CHANGE)) {
                        JSONArray params = attr.getJSONArray("value");
                        String attribute = attr.getString("attribute");

                        // These three attributes are set through typed setters. Afterwards every
                        // attribute, these included, is also passed to UserAttributeUpdater.
                        if (attribute.equals("limit_post")) {
                            cachedGroup.setLimit_post(params.getBoolean(0));
                        } else if (attribute.equals("limit_post_reply")) {
                            cachedGroup.setLimit_post_reply(params.getBoolean(0));
                        } else if (attribute.equals("can_post_user_ids")) {
                            // Each user id is converted to its string form, so numeric and string
                            // ids in the push end up alike.
                            List<String> post = new ArrayList<String>();
                            for (int j = 0; j < params.size(); j++) {
                                post.add(params.get(j).toString());
                            }
                            cachedGroup.setCan_post_user_ids(post);
                        }
                        UserAttributeUpdater.applyChange(method, cachedGroup, GroupPO.class, attribute, params);
                    }
                }
                // The single group is recached and user info screens are told to reload. This
                // happens only when attrs was non-empty and the group was cached.
                MXCacheManager.getInstance().cacheGroup(cachedGroup);
                Intent intent = new Intent("com.welbefen.refreshUserInfo");
                context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
            }
        } else if ("ocu_sync_signal".equals(target)) {
            // Resolves the identity id the account holds in the pushed network, then asks the
            // conversation service to resync that network's OCU list. Networks not joined are
            // ignored.
            String network_id = data.getString("network_id");
            UserIdentity defaultIdentity = user.getCurrentIdentity();
            int defaultNetworkId = defaultIdentity.getId();
            if (!user.getNetworkIdentifyMap().containsKey(network_id)) {
                return;
            }
            defaultNetworkId = Integer.parseInt(user.getNetworkIdentifyMap().get(network_id));
            new ConversationService().syncOcuInfos(context, defaultNetworkId, Integer.parseInt(network_id), "1");

        } else if ("app_sync_signal".equals(target)) {
            // Resolves the identity id the account holds in the pushed network, then reloads that
            // network's app list. Networks not joined are ignored.
            String network_id = data.getString("network_id");
            UserIdentity defaultIdentity = user.getCurrentIdentity();

            int defaultIdentityID = defaultIdentity.getId();


            if (!user.getNetworkIdentifyMap().containsKey(network_id)) {
                return;
            }
            defaultIdentityID = Integer.parseInt(user.getNetworkIdentifyMap().get(network_id));

            AppCenterController.getInstance().loadCurrentNetworkApps(context, defaultIdentityID, Integer.parseInt(network_id), null);
        } else if ("tunnel_white_list_sync_signal".equals(target)) {
            // No payload fields are read; the signal alone triggers the tunnel white list resync.
            UserService userService = new UserService();
            userService.syncTunnelWhiteList();
        } else if ("add_friend_signal".equals(target)) {
            UserAccount u = MXCacheManager.getInstance().getCurrentUser();
            if (u != null && u.getCurrentIdentity() != null) {
                // Every parsed contact is cast to ContactPeople and stored as a personal contact
                // of the current identity. The refresh broadcasts are sent even when the parsed
                // list is empty.
                JSONArray jsonArray = data.getJSONObject("user_data").getJSONArray("items");
                List<IContact> contacts = new ContactJsonParser().parseContacts(jsonArray, -999);
                if (contacts != null && !contacts.isEmpty()) {
                    List<ContactPeople> list = new ArrayList<ContactPeople>();
                    for (IContact c : contacts) {
                        list.add((ContactPeople) c);
                    }
                    db.updatePersonalContacts(list, u.getCurrentIdentity().getId());
                }
                Intent intent = new Intent("com.welbefen.action.message.refresh");
                context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                Intent refreshIntent = new Intent("com.welbefen.refresh.contact");
                context.sendBroadcast(refreshIntent, MXKit.getInstance().getAppSignaturePermission());
            }
        } else if ("network_sync_signal".equals(target)) {
            // A network the account already belongs to needs no resync. For any other network, the
            // network list is fetched, and both callback methods here do nothing with the result.
            String network_id = data.getString("network_id");
            // 判断是否为用户已加入网络
            if (MXCacheManager.getInstance().getCurrentUser().getNetworkIdentifyMap().containsKey(String.valueOf(network_id))) {
                return;
            }
            UserService userService = new UserService();
            userService.syncNetworks(new WBViewCallBack(context) {
                @Override
                public void success(Object result) {
                }

                @Override
                public void failure(MXError error) {
                }
            });
        } else if ("online_status".equals(target)) {
            // The flag for the given client type becomes true only when status equals 1, and false
            // for any other status. An unknown client type changes no flag, but the record is
            // still passed on.
            int clientType = data.getIntValue("client_type");
            int status = data.getIntValue("status");
            int accountID = user.getAccount_id();
            MXLog.log("mxdebug", "[SystemSyncMessageHandler] online status push received: clientType=" + clientType + ", status=" + status + ", accountID=" + accountID);
            // A record is created when none is cached for the account, so the first push for a
            // device type still produces a complete status object.
            PCOnlineStatus pcOnlineStatus = MXCacheManager.getInstance().getPCOnlineStatus(accountID);
            if (pcOnlineStatus == null) {
                pcOnlineStatus = new PCOnlineStatus();
            }
            if (clientType == 0) {
                //0 代表web
                pcOnlineStatus.setWeb_online(status == 1);
            } else if (clientType == 1) {
                //1 代表pc
                pcOnlineStatus.setPc_online(status == 1);
            } else if (clientType == 2) {
                //2 代表pad
                pcOnlineStatus.setPad_online(status == 1);
            }
            MXLog.log("mxdebug", "[SystemSyncMessageHandler] PCOnlineStatus after update: pc_online=" + pcOnlineStatus.isPc_online() + ", web_online=" + pcOnlineStatus.isWeb_online() + ", pad_online=" + pcOnlineStatus.isPad_online());
            DeviceOnlineManager.getInstance().handleDevicesOnlineStatus(accountID, pcOnlineStatus);
        } else if ("message".equals(target)) {
            ConversationMessageHelper.getInstance()
                    .handleSyncMessage(context, data, target, user, null, true);
        } else if ("sticky_conversation".equals(target)) {
            handleStickyConversation(context, data, user);
        } else if ("mc_message".equals(target)) {
            String action = data.getString("action");
            // Only read receipts are handled; any other action ends processing with no broadcast.
            if (!"read".equals(action)) {
                return;
            }
            int readUserId = data.getIntValue("user_id");
            long readTime = data.getLongValue("time");
            JSONArray messageIds = data.getJSONArray("message_ids");
            try {
                for (int i = 0; i < messageIds.size(); i++) {
                    int message_id = messageIds.getIntValue(i);
                    HashMap<Integer, List<ConversationMessageReadInfo>> message_read_info_map = MessageReadMarker.getInstance().getMessageReadInfoMap();
                    // Read info is kept per identity id. Only the list for the current identity is
                    // searched for each pushed message id.
                    List<ConversationMessageReadInfo> list = message_read_info_map.get(user.getCurrentIdentity().getId());
                    if (list != null && list.size() != 0) {
                        Iterator<ConversationMessageReadInfo> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            ConversationMessageReadInfo ml = iterator.next();
                            if (ml.getMessage_id() == message_id) {
                                if (ml.getRead() != null && ml.getUnread() != null) {
                                    // The new counts come from the sizes of the read and unread
                                    // lists, not from the previous counts. A message with 3
                                    // readers and 5 unread members therefore shows 4 and 4 however
                                    // many times the receipt arrives.
                                    int rc = ml.getRead().size();// 已读人数
                                    int urc = ml.getUnread().size();// 未读人数
                                    ml.setReadCount(rc + 1);// 自加1
                                    ml.setUnreadCount(urc - 1);// 自减1
                                }
                            }
                        }
                        // The same list object is stored back under the current identity id.
                        message_read_info_map.put(user.getCurrentIdentity().getId(), list);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Carries the reader, the read time as a string and the message ids as a JSON array
            // string. The force flag asks receivers to refresh.
            Intent intent = new Intent("com.welbefen.action.message.receipt");
            intent.putExtra("readUserId", readUserId);
            intent.putExtra("readTime", String.valueOf(readTime));
            intent.putExtra("messageIds", messageIds.toString());
            intent.putExtra("com.welbefen.action.message.refresh.force", true);
            context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
        } else if ("conversation_scene_instance".equals(target)) {// 群场景实例推送
            // object_ids lists the conversation ids affected. network_id selects which of the
            // account's identities owns them.
            JSONArray object_ids = data.getJSONArray("object_ids");
            int networkId = data.getIntValue("network_id");
            UserAccount u = MXCacheManager.getInstance().getCurrentUser();
            if (u == null || u.getIdentityMap() == null || object_ids == null || object_ids.isEmpty()) {
                return;
            }
            JSONArray attrs = data.getJSONArray("attrs");
            if (attrs != null && !attrs.isEmpty()) {
                for (int i = 0; i < attrs.size(); i++) {
                    JSONObject jo = attrs.getJSONObject(i);
                    if (jo == null) continue;
                    String attribute = jo.getString("attribute");
                    // For "plugin", each conversation's quick apps are reloaded from the server
                    // under the network's identity. The plugin broadcast is sent even when the
                    // account has no identity in that network.
                    if (TextUtils.equals(attribute, "plugin")) {
                        UserIdentity identity = u.getIdentityMap().get(String.valueOf(networkId));
                        if (identity != null) {
                            int currentJoinIdentityId = identity.getId();
                            for (int j = 0; j < object_ids.size(); j++) {
                                int object_id = object_ids.getIntValue(j);
                                MXChatQuickAppHelper.getInstance().addLoadDataFromServer(context, currentJoinIdentityId, object_id);
                            }
                        }
                        Intent intent = new Intent("com.welbefen.action.message.plugin.app");
                        context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                    } else if (TextUtils.equals(attribute, "template")) {
                        // One conversation request is made per id. Each success updates stored
                        // names and broadcasts the fresh conversation. It then reloads that
                        // conversation's quick apps and refreshes the list.
                        for (int j = 0; j < object_ids.size(); j++) {
                            int object_id = object_ids.getIntValue(j);
                            ConversationService conversationService = new ConversationService();
                            conversationService.loadConversation(object_id, networkId, new WBViewCallBack(context) {
                                @Override
                                public void failure(MXError error) {
                                    super.failure(error);
                                }

                                @Override
                                public void success(Object result) {
                                    if (result instanceof Conversation) {
                                        Conversation conversation = (Conversation) result;
                                        ChatDatabase.getInstance(context).updateInterlocutorNames(conversation);
                                        ChatDatabase.getInstance(context).updateOnlyAdminChangeName(conversation);
                                        Intent intent = new Intent("com.welbefen.action.conversation.update");
                                        intent.putExtra("updatedConversation", conversation);
                                        context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                                        MXChatQuickAppHelper.getInstance().addLoadDataFromServer(context, conversation.getCurrent_user_id(), conversation.getConversation_id());
                                        Intent pluginAppIntent = new Intent("com.welbefen.action.message.plugin.app");
                                        context.sendBroadcast(pluginAppIntent, MXKit.getInstance().getAppSignaturePermission());
                                        refreshFromOuter(SyncMessageHandler.this, context);
                                    }
                                }
                            });
                        }
                    } else if (TextUtils.equals(attribute, "control")) {
                        // For "control", the cached template configuration of each conversation is
                        // removed, so it is loaded again the next time it is needed.
                        UserIdentity identity = u.getIdentityMap().get(String.valueOf(networkId));
                        if (identity != null) {
                            int currentJoinIdentityId = identity.getId();
                            for (int j = 0; j < object_ids.size(); j++) {
                                int object_id = object_ids.getIntValue(j);
                                ChatTplConfigHelper.getInstance().removeChatConfigCache(currentJoinIdentityId, object_id);
                            }
                        }
                        Intent tplConfigIntent = new Intent("com.welbefen.action.message.tpl.config");
                        context.sendBroadcast(tplConfigIntent, MXKit.getInstance().getAppSignaturePermission());
                    }
                }
            }
        } else if ("conversation_scene_plugin".equals(target)) {// 群插件推送
            JSONArray object_ids = data.getJSONArray("object_ids");
            int networkId = data.getIntValue("network_id");
            UserAccount u = MXCacheManager.getInstance().getCurrentUser();
            if (u == null || u.getIdentityMap() == null || object_ids == null || object_ids.isEmpty()) {
                return;
            }
            // Scene plugin pushes apply only when the account has an identity in the network;
            // otherwise nothing is reloaded or broadcast.
            UserIdentity identity = u.getIdentityMap().get(String.valueOf(networkId));
            if (identity != null) {
                int currentJoinIdentityId = identity.getId();
                boolean needRefresh = false;
                // The selected conversation index is read once, before any reload starts.
                int selectIndex = ChatSettings.getInstance().getSelectedIndex();
                for (int j = 0; j < object_ids.size(); j++) {
                    int object_id = object_ids.getIntValue(j);
                    // Quick apps stored locally are looked up for each pushed id. Each app's
                    // conversation is reloaded, and the plugin broadcast is sent only if one of
                    // them is the selected conversation.
                    List<MXChatQuickApp> appList = ChatDatabase.getInstance(context).getChatQuickApps(currentJoinIdentityId, object_id);
                    if (appList != null) {
                        for (MXChatQuickApp quickApp : appList) {
                            if (quickApp == null) continue;
                            int conversationId = quickApp.getConversation_id();
                            if (conversationId == selectIndex) {
                                needRefresh = true;
                            }
                            MXChatQuickAppHelper.getInstance().addLoadDataFromServer(context, currentJoinIdentityId, conversationId);
                        }
                    }
                }
                if (needRefresh) {
                    Intent intent = new Intent("com.welbefen.action.message.plugin.app");
                    context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                }
            }
        } else if ("conversation_scene_template".equals(target)) {// 群场景模板推送
            JSONArray object_ids = data.getJSONArray("object_ids");
            int networkId = data.getIntValue("network_id");
            UserAccount u = MXCacheManager.getInstance().getCurrentUser();
            if (u == null || u.getIdentityMap() == null || object_ids == null || object_ids.isEmpty()) {
                return;
            }
            JSONArray attrs = data.getJSONArray("attrs");
            if (attrs != null && !attrs.isEmpty()) {
                for (int i = 0; i < attrs.size(); i++) {
                    JSONObject jo = attrs.getJSONObject(i);
                    if (jo == null) continue;
                    String attribute = jo.getString("attribute");
                    // Only the "info" attribute is handled. Other attributes in a template push
                    // are ignored.
                    if (TextUtils.equals(attribute, "info")) {
                        UserIdentity identity = u.getIdentityMap().get(String.valueOf(networkId));
                        if (identity != null) {
                            int currentJoinIdentityId = identity.getId();
                            // selectIndex is captured before the request. If the user switches
                            // conversation before the reply arrives, the old selection decides
                            // whether the update broadcast is sent.
                            final int selectIndex = ChatSettings.getInstance().getSelectedIndex();
                            final List<String> list = new ArrayList<String>();
                            for (int j = 0; j < object_ids.size(); j++) {
                                int object_id = object_ids.getIntValue(j);
                                list.add(String.valueOf(object_id));
                            }
                            //调接口
                            String ids = StringUtils2.joinWithComma(list);
                            ConversationService conversationService = new ConversationService();
                            conversationService.loadSceneTemplates(ids, new WBViewCallBack(context) {
                                @Override
                                public void failure(MXError error) {
                                    super.failure(error);
                                }

                                @Override
                                public void success(Object result) {
                                    super.success(result);
                                    // The result is expected to be a JSON array of templates. This
                                    // local shadows the push's data object inside the callback.
                                    final JSONArray data = (JSONArray) result;
                                    if (data != null && !data.isEmpty()) {
                                        Conversation selectConversation = null;
                                        boolean needRefresh = false;
                                        for (int i = 0; i < data.size(); i++) {
                                            JSONObject jo = data.getJSONObject(i);
                                            if (jo != null) {
                                                int id = jo.getIntValue("id");
                                                // Finds every stored conversation of this identity
                                                // that uses the template id. Templates no
                                                // conversation uses are skipped.
                                                List<Conversation> list = ChatDatabase.getInstance(context).findConversationsBySceneTemplate(id, currentJoinIdentityId);
                                                if (!list.isEmpty()) {
                                                    String name = jo.getString("name");
                                                    String shortName = jo.getString("short_name");
                                                    String type = jo.getString("type");
                                                    String typeName = jo.getString("type_name");
                                                    String iconUrl = jo.getString("icon_url");
                                                    JSONArray plugins = jo.getJSONArray("conv_scene_template_conversation_plugins");
                                                    JSONArray robots = jo.getJSONArray("conv_scene_template_conversation_robots");
                                                    // A missing plugin or robot array counts as zero.
                                                    int pluginCount = plugins == null ? 0 : plugins.size();
                                                    int robotCount = robots == null ? 0 : robots.size();

                                                    for (Conversation conversation : list) {
                                                        if (conversation == null) continue;
                                                        if (conversation.getConversation_id() == selectIndex) {
                                                            needRefresh = true;
                                                            selectConversation = conversation;
                                                        }
                                                        // The conversation's scene config is prepared before
                                                        // it is read. It is then updated field by field and
                                                        // serialized back to a JSON string with Gson before
                                                        // the database update.
                                                        conversation.convertChatSceneConfig();
                                                        ChatScenesConfig config = conversation.getConv_scene_config();
                                                        config.setConv_scene_template_name(name);
                                                        config.setConv_scene_template_short_name(shortName);
                                                        config.setConv_scene_template_type(type);
                                                        config.setConv_scene_template_type_name(typeName);
                                                        config.setIcon_url(iconUrl);
                                                        config.setConv_scene_template_plugins_count(pluginCount);
                                                        config.setConv_scene_template_robots_count(robotCount);
                                                        ChatSceneConfigTemplate template = config.getConv_scene_template();
                                                        // The nested template object is updated only when
                                                        // the config already has one.
                                                        if (template != null) {
                                                            template.setName(name);
                                                            template.setShort_name(shortName);
                                                            template.setType(type);
                                                            template.setType_name(typeName);
                                                            template.setPlugins_count(pluginCount);
                                                            template.setRobots_count(robotCount);
                                                        }
                                                        conversation.setConv_scene_configJSON(new Gson().toJson(config));
                                                        ChatDatabase.getInstance(context).updateSceneConfig(conversation);
                                                    }

                                                }
                                            }
                                        }
                                        // Only the selected conversation is broadcast as updated.
                                        // The list refresh below runs whenever the reply was
                                        // non-empty.
                                        if (needRefresh && selectConversation != null) {
                                            Intent intent = new Intent("com.welbefen.action.conversation.update");
                                            intent.putExtra("updatedConversation", selectConversation);
                                            context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                                        }
                                        refreshFromOuter(SyncMessageHandler.this, context);
                                    }
                                }
                            });
                        }

                    }
                }
            }
        } else if ("delay_message_jobs".equals(target)) {//跟当前identityId没有关系
            JSONArray attrs = data.getJSONArray("attrs");
            if (attrs == null || attrs.isEmpty()) return;
            long timestamp = data.getLongValue("timestamp");
            long last_timestamp = ChatToolBarHelper.getInstance().getDelaySyncLastTime(context);
            // Pushes are ordered by timestamp: one not newer than the last saved one is dropped.
            // With a saved value of 500, a push at 500 is ignored and one at 501 is applied. The
            // new timestamp is saved before the attrs are applied.
            if (last_timestamp >= timestamp) {
                return;
            }
            ChatToolBarHelper.getInstance().saveDelaySyncLastTime(context, timestamp);
            for (int i = 0; i < attrs.size(); i++) {
                JSONObject jo = attrs.getJSONObject(i);
                if (jo == null) continue;
                String method = jo.getString("method");
                String attribute = jo.getString("attribute");
                if (TextUtils.equals(method, METHOD_CHANGE) && TextUtils.equals(attribute, "length")) {
                    // A positive count means delay jobs exist. Zero or a negative count clears the
                    // status; the status is both saved and shown on the toolbar.
                    int count = jo.getIntValue("value");
                    if (count > 0) {
                        ChatToolBarHelper.getInstance().saveDelayStatus(context, true);
                        ChatToolBarHelper.getInstance().updateToolBarDelayStatus(context, true);
                    } else {
                        ChatToolBarHelper.getInstance().saveDelayStatus(context, false);
                        ChatToolBarHelper.getInstance().updateToolBarDelayStatus(context, false);
                    }
                }
            }
        } else if ("pc_status".equals(target)) {
            // PC 端锁定状态变更
            JSONArray attrs = data.getJSONArray("attrs");
            // An empty attrs array ends the branch. A missing array would throw here, because size
            // is called without a null check.
            if (attrs.size() <= 0) {
                return;
            }
            UserAccount pcUser = MXCacheManager.getInstance().getCurrentUser();
            if (pcUser == null) {
                return;
            }
            UserIdentity identity = pcUser.getCurrentIdentity();
            if (identity == null) {
                return;
            }
            JSONObject attr;
            for (int i = 0; i < attrs.size(); i++) {
                attr = (JSONObject) attrs.get(i);
                String method = attr.getString("method");
                if (method.equals(METHOD_CHANGE)) {
                    JSONArray params = attr.getJSONArray("value");
                    String attribute = attr.getString("attribute");
                    if (attribute.equals("lock")) {
                        // The first value must be a JSON boolean for this cast to unbox it. Only
                        // the first "lock" change is applied, then the loop stops.
                        boolean locked = (boolean) params.get(0);
                        DeviceOnlineManager.getInstance().syncPcLockState(pcUser.getAccount_id(), locked);
                        break;
                    }
                }

            }

        } else if ("conversation_user_setting".equals(target)) {
            UserAccount user_ = MXCacheManager.getInstance().getCurrentUser();
            if (null == user_ || null == user_.getCurrentIdentity()) {
                return;
            }
            // attrs is a JSON object in this branch, not an array.
            JSONObject attrs = data.getJSONObject("attrs");
            int network_id = data.getIntValue("network_id");
            int user_id = data.getIntValue("user_id");
            int conversation_id = data.getIntValue("conversation_id");
            UserIdentity userIdentity = user_.getIdentityMap().get(String.valueOf(network_id));
            // Applies only when the account's identity in the pushed network has the pushed user
            // id. The remark is saved only when applyUserSetting reports a change, but the list is
            // refreshed either way.
            if (null != userIdentity && userIdentity.getId() == user_id) {
                Conversation conversation = ChatDatabase.getInstance(context).getConversation(conversation_id, user_id);
                if (ConversationHelper.applyUserSetting(conversation, attrs)) {
                    ChatDatabase.getInstance(context).updateConversationRemark(conversation);
                }
                ChatSettings.getInstance().markDirty();
                ChatController.getInstance().refreshChatList(context);
            }
        } else if ("client_min_version".equals(target)) {
            int client_id = data.getIntValue("client_id");//client id
            String min_version_code = data.getString("min_version_code");
            // The saved client id is compared with the pushed one, and a push for another client
            // id is ignored.
            int tag_client_id = PreferenceUtils.getInt(context, "client_app_client_id", 2);//客户端上保存的client id
            MXLog.log("mxdebug", "[SystemSyncMessageHandler] client id {} and minVer code {} ", client_id, min_version_code);
            if (client_id != tag_client_id) {//clientID 不同，return
                return;
            }
            // For example, an installed version code of 120 and a pushed minimum of "125" send the
            // runtime update broadcast. A minimum of "abc" is logged and ignored, and "0" or an
            // empty value returns before parsing.
            if (TextUtils.isEmpty(min_version_code) || "0".equals(min_version_code)) {//min_version_code 为空或者是0，return
                return;
            }
            int minVer = 0;
            try {
                minVer = Integer.parseInt(min_version_code);
            } catch (Exception e) {
                MXLog.log("mxdebug", "[SystemSyncMessageHandler] invalid min_version_code: {}", min_version_code);
                return;
            }
            int versionCode = 1;
            try {
                versionCode = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0).versionCode;
            } catch (Exception e) {
                MXLog.log("mxdebug", "[SystemSyncMessageHandler] get versionCode failed", e);
                return;
            }
            if (versionCode < minVer) {
                Intent intent = new Intent();
                intent.setAction("com.welbefen.client.refrsh.new.version");
                //标志更新的新版本，是运行时更新，还是冷启动更新 false-冷启动 true-运行时
                intent.putExtra("com.welbefen.client.refrsh.new.version.runtime", true);
                context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
            }
        } else if ("conv_top_message".equals(target)) {
            //会话置顶
            JSONArray attrs = data.getJSONArray("attrs");
            if (attrs == null || attrs.isEmpty()) {
                return;
            }
            //会话id
            int conversation_id = data.getIntValue("conversation_id");
            MXLog.i("nick", "收到设置置顶的推送: " + conversation_id);
            //版本号
            int version = data.getIntValue("version");
            MXLog.i("nick", "收到设置置顶的推送版本号: " + version);
            for (int i = 0; i < attrs.size(); i++) {
                JSONObject jo = attrs.getJSONObject(i);
                if (jo == null) continue;
                String method = jo.getString("method");
                String attribute = jo.getString("attribute");
                if (TextUtils.equals(method, METHOD_CHANGE) && TextUtils.equals(attribute, "top_message_ids")) {
                    JSONArray value = jo.getJSONArray("value");
                    List<TopMessageInfo.TopMessagesDTO> messagesDTOList = new ArrayList<>();
                    // Each value element is converted to a TopMessagesDTO by serializing it and
                    // parsing it again with fastjson. The list and the push's version then go to
                    // TopMessageManager, whose callback refreshes the view.
                    for (int j = 0; j < value.size(); j++) {
                        JSONObject messagesDTO = value.getJSONObject(j);
                        TopMessageInfo.TopMessagesDTO topMessagesDTO = JSON.parseObject(messagesDTO.toJSONString(), TopMessageInfo.TopMessagesDTO.class);
                        MXLog.i("nick", "收到设置置顶的推送数据: " + topMessagesDTO);
                        messagesDTOList.add(topMessagesDTO);
                    }
                    TopMessageManager.getInstance().handleTopMessages(context, conversation_id, version, messagesDTOList, true,
                            (success, fromDB, topInfo) -> topMessageCallback(success, fromDB, topInfo));
                }
            }
        } else if ("conv_top_closed_message".equals(target)) {
            //关闭会话置顶
            JSONArray attrs = data.getJSONArray("attrs");
            if (attrs == null || attrs.isEmpty()) {
                return;
            }
            //会话id
            int conversation_id = data.getIntValue("conversation_id");
            MXLog.i("nick", "收到关闭置顶的推送: " + conversation_id);
            //版本号
            int version = data.getIntValue("version");
            MXLog.i("nick", "收到关闭置顶的推送版本号: " + version);
            for (int i = 0; i < attrs.size(); i++) {
                JSONObject jo = attrs.getJSONObject(i);
                if (jo == null) continue;
                String method = jo.getString("method");
                String attribute = jo.getString("attribute");
                if (TextUtils.equals(method, METHOD_CHANGE) && TextUtils.equals(attribute, "conv_top_closed_message")) {
                    Set<Integer> messagesDTOList = new HashSet<>();
                    JSONArray jsonArray = jo.getJSONArray("value");
                    // The closed message ids are collected into a HashSet, so duplicates in the
                    // push count once.
                    for (int j = 0; j < jsonArray.size(); j++) {
                        messagesDTOList.add(jsonArray.getIntValue(j));
                    }
                    MXLog.i("nick", "收到关闭置顶的推送数据: " + messagesDTOList);
                    TopMessageManager.getInstance().saveClosedTopMessages(version, messagesDTOList, conversation_id,
                            (success, fromDB, topInfo) -> closedTopCallback(success, fromDB, topInfo));
                }
            }
        }
        // Runs for every target that did not return early, including targets matched by no branch
        // above.
        handleMeetingSync(data);
    }

    /**
     * Ignores isFromDB and forwards the success flag and info to the view with a fixed false first
     * argument. It does the same as topMessageCallback.
     */
    private static void closedTopCallback(boolean isSuccess, boolean isFromDB, TopMessageInfo info) {
        TopMessageManager.getInstance().notifyView(false, isSuccess, info);
    }

    /**
     * Compared with the incoming message's "type" field in handleMessage.
     */
    @Override
    public String getType() {
        return "sync";
    }

    /**
     * Linear scan that returns the first category with a matching id, or null when none matches.
     * The list must not be null.
     */
    private UserGroupCategory findCategory(List<UserGroupCategory> categories, int categoryId) {
        for (UserGroupCategory category : categories) {
            if (category.getId() == categoryId) {
                return category;
            }
        }
        return null;
    }

    /**
     * 判断属性变更中是否包含新增操作
     */
    private boolean hasAddMethod(JSONArray attrs) {
        // Returns true as soon as one entry's method is "add", and false for an empty array. Every
        // entry needs a non-null method, or equals throws.
        for (int i = 0; i < attrs.size(); i++) {
            if (((JSONObject) attrs.get(i)).getString("method").equals(METHOD_ADD)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Static bridge that lets anonymous callbacks and the inner callback reach the private refresh
     * through an explicit handler reference.
     */
    static void refreshFromOuter(SyncMessageHandler handler, Context context) {
        handler.refreshConversationList(context);
    }

    /**
     * Inner callback that refreshes the conversation list after a successful request. Its failure
     * method swallows errors without calling super.
     */
    class RefreshCallback extends WBViewCallBack {

        public RefreshCallback(Context context) {
            super(context);
        }

        @Override
        public void failure(MXError error) {
        }

        /**
         * The list refresh runs before the base class success handling.
         */
        @Override
        public void success(Object result) {
            refreshFromOuter(SyncMessageHandler.this, mContext);
            super.success(result);
        }
    }

    /**
     * 刷新会话列表
     *
     * @param context
     */
    private void refreshConversationList(Context context) {
        // The settings are marked dirty before the chat list reloads, so the reload does not reuse
        // stale settings. The unseen dispatch is sent last, with false.
        ChatSettings.getInstance().markDirty();
        ChatController.getInstance().refreshChatList(context);
        WBSysUtils.sendDispatchUnseen(context, false);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 吸顶消息更新部分
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 保存置顶消息
     *
     * @param context
     * @param identityId
     * @param version
     * @param ids
     */
    private static void saveStickyConversation(Context context, int identityId, long version, List ids) {
        // Wraps the version and id list in a StickyConversation and saves it under the given
        // identity id.
        StickyConversationManager.getInstance().save(context, identityId, new StickyConversation(version, ids));
    }

    /**
     * 当用户名字变更时，刷新会话列表
     *
     * @param context        会话上下文
     * @param updatedUserId  变更用户Id
     * @param updatedNameStr 变更后用户名
     * @param db
     */
    private void updateConversationNames(Context context, int updatedUserId, String updatedNameStr, ChatDatabase db) {
        String interlocutor_user_ids;
        // Scans every conversation of the current identity. interlocutor_user_ids is a
        // comma-separated list, so "5,9,12" matches updated user 9.
        List<Conversation> list = db.listConversations(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
        for (Conversation conversation : list) {
            interlocutor_user_ids = conversation.getInterlocutor_user_ids();
            if (interlocutor_user_ids != null && !"".equals(interlocutor_user_ids)) {
                List<String> userIds = Arrays.asList(interlocutor_user_ids.split(","));
                if (userIds.contains(String.valueOf(updatedUserId))) {
                    // A multi-user conversation keeps its own name. Every matching conversation is
                    // still resynced so its stored data reflects the change.
                    if (!conversation.isMultiUser()) {
                        conversation.setConversation_name(updatedNameStr);
                    }
                    db.syncConversation(conversation, false);
                }
            }
        }
    }

    /**
     * 当用户头像变更时，刷新会话列表
     */
    private void updateConversationAvatars(Context context, int updatedUserId, ChatDatabase db, String updatedAvatarUrl, int defaultNetworkId, String network_id) {
        UserAccount u = MXCacheManager.getInstance().getCurrentUser();
        if (u == null || u.getCurrentIdentity() == null) {
            return;
        }
        // Uses the current identity, not defaultNetworkId, to list conversations. defaultNetworkId
        // is only passed on to ImageUtil when clearing images.
        int currentIdentityId = u.getCurrentIdentity().getId();
        List<Conversation> conversations = db.listConversations(currentIdentityId);// 获取当前会话列表
        if (conversations == null || conversations.isEmpty()) {
            return;
        }
        String updatedStr = String.valueOf(updatedUserId);
        // Conversation avatar URLs are stored relative, so the server host is prepended to form
        // the cache key.
        String host = MXKit.getInstance().getKitConfiguration().getServerHost();
        for (Conversation conversation : conversations) {
            String interlocutor_user_ids = conversation.getInterlocutor_user_ids();
            if (TextUtils.isEmpty(interlocutor_user_ids)) continue;
            String[] ids = interlocutor_user_ids.split(",");
            // Matching is by exact id after splitting, so "19" in "5,19" does not match user 9.
            if (!containsString(ids, updatedStr)) continue;
            // 更新头像缓存
            String conversationAvatar = host + conversation.getAvatar_url();
            WBSysUtils.clearImageLoaderCache(conversationAvatar);// 清除头像缓存，强制刷新
            // Caches are cleared for every matching conversation, mail conversations included,
            // before the mail check skips the avatar change.
            ImageUtil.clearCachedImage(conversationAvatar, defaultNetworkId);// 清除会话头像
            // 对邮件类型的会话进行特殊处理
            if (isMailConversation(conversation)) {
                // A mail conversation keeps its avatar; the loop moves on to the next
                // conversation.
                continue;
            }
            // 更新会话UI信息
            if ((!conversation.isMultiUser() || conversation.isOCUConversation()) && ids.length == 1) {
                // 单人会话，修改会话头像为当前会话头像
                conversation.setAvatar_url(updatedAvatarUrl);
                db.syncConversation(conversation, false);
            }
        }
    }

    /**
     * 判断是否邮件类型的会话
     */
    private boolean isMailConversation(Conversation conversation) {
        String customKey = conversation.getCustom_key();
        if (TextUtils.isEmpty(customKey)) return false;
        if (customKey.startsWith("mxmail://")) {
            return true;
        }
        return false;
    }

    /**
     * 判断arrays中是否包含id
     */
    private static boolean containsString(String[] arrays, String id) {
        // Returns false for a null array. id must be non-null, and equals is called on it, so null
        // elements in the array are tolerated.
        if (arrays == null) {
            return false;
        }
        for (String temp : arrays) {
            if (id.equals(temp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 置顶消息相关推送消息处理
     *
     * @param context
     * @param data
     * @param user
     */
    private void handleStickyConversation(Context context, JSONObject data, @NonNull UserAccount user) {
        // Returns without saving when the account has no current identity.
        if (data == null || user.getCurrentIdentity() == null) {
            return;
        }
        MXLog.log("SyncMessage", data.toString());
        JSONObject attrs = data.getJSONObject("attrs");
        long version = attrs.getLongValue("version");
        // The network_id field is used as the identity id under which the sticky list is stored.
        int identityId = data.getIntValue("network_id");
        JSONArray temp = attrs.getJSONArray("data");
        final List ids = new ArrayList();
        // An absent or empty data array still saves a record, with an empty id list.
        if (temp != null && !temp.isEmpty()) {
            for (int i = 0; i < temp.size(); i++) {
                ids.add(temp.getIntValue(i));
            }
        }
        // The write is done on the global thread pool, so the push thread does not wait for it.
        // ids is built fully before the task is queued.
        ThreadPoolManager.getGlobalThreadPool().execute(() -> saveStickyConversation(context, identityId, version, ids));
    }

    /**
     * 删除指定会话的数据
     */
    private void refreshConversation(Context context, String conversationId, int userId) {
        // Loads one conversation by id and owner and deletes its data. conversationId must be
        // numeric, or Integer.parseInt throws.
        ChatDatabase db = ChatDatabase.getInstance(context);
        Conversation conversation = db.getConversation(Integer.parseInt(conversationId), userId);
        db.deleteConversationData(conversation);
    }

    /**
     * 处理会议相关的同步消息
     */
    private void handleMeetingSync(JSONObject data) {
        // Checks the "key" field, not "object", so it is independent of the branch chosen above.
        // For meeting pushes, the raw "data" string is posted on the EventBus under a fixed action
        // name, and any failure is logged.
        String target = data.getString("key");
        if ("meeting".equals(target)) {
            final String logTag = "mxvideo";
            try {
                MXLog.log(logTag, "[RECEIVE][SystemSyncMessageHandler] data {} ", data.toString());
                String choices = data.getString("data");
                org.greenrobot.eventbus.EventBus.getDefault().post(new MXEvent("action_receive_sync_meeting_data", choices));

            } catch (Exception e) {
                MXLog.log(logTag, "[RECEIVE][SystemSyncMessageHandler] parse sync data error {} ", e);
            }
        }

    }


    /**
     * Forwards the result of a top message update to the view. Like closedTopCallback, it ignores
     * whether the info came from the database.
     */
    private static void topMessageCallback(boolean isSuccess, boolean isFromDB, TopMessageInfo info) {
        TopMessageManager.getInstance().notifyView(false, isSuccess, info);
    }
}
