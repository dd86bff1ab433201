/*
 * Turns circle feed responses, which are maps with "references", "items", "meta" and
 * "threaded_extended", into MessagePO lists. Each reference is routed by its type: users go to
 * CacheEngine, groups are merged into the cached group map and written back through
 * MXCacheManager, and other types are indexed as "id-type" in an extendedMap. buildMessage then
 * resolves each item's thread, topics, shared message and replies from that map. The group map is
 * loaded once from MXCacheManager at construction and is reused by every parse call.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.circle.MessageType;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.ActivityAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.FeedPO;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBThreadPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageParser4 {

    /**
     * Cached groups keyed by group id as a string. Parse calls update the entries' name and avatar
     * in place.
     */
    private HashMap<String, GroupPO> groupCache = null;

    public MessageParser4() {
        loadGroups();
    }

    /**
     * Loads only when the map is still null, so repeated calls keep the same map instance.
     */
    private void loadGroups() {
        if (groupCache == null) {
            groupCache = MXCacheManager.getInstance().cachedGroups();
        }
    }

    /**
     * Null input gives null; otherwise the object is mapped onto a new ActivityAttachmentPO.
     */
    public ActivityAttachmentPO parseActivityAttachment(Object o) {
        if (o == null) {
            return null;
        }
        return (ActivityAttachmentPO) (new ActivityAttachmentPO()).mapToBean(o);
    }

    /**
     * Builds one MessagePO from an item. The group comes from the cache, the thread from
     * extendedMap under "<thread_id>-thread" (thread 42 becomes "42-thread"), topics come from
     * "<id>-topic" entries, and the shared message comes from "<shared_message_id>-message". The
     * thread entry is dereferenced without a null check, so every item needs one. Replies are
     * built recursively with withRepliedMessage set to false, so nesting goes one level deep.
     */
    @SuppressWarnings("unchecked")
    public MessagePO buildMessage(boolean timelineUpdate, MessageItemPO item,
                                  JSONObject extendedMap,
                                  JSONObject threadAttachmentMap, boolean withRepliedMessage) {
        loadGroups();
        MessagePO m = new MessagePO();
        // Group ids are turned into strings to match the cache keys. An unknown group gives a null
        // group.
        m.setGroupPO(groupCache.get(String.valueOf(item.getGroup_id())));
        m.setMessageItemPO(item);

        if (threadAttachmentMap != null && withRepliedMessage) {
            ArrayList<MessagePO> replys = new ArrayList<MessagePO>();

            MessageItemPO holderItem = new MessageItemPO();
            // Looks up this thread's reply array in threaded_extended by thread id and converts it
            // to MessageItemPO. The raw cast bridges the untyped list returned by
            // collectionConvert.
            List<MessageItemPO> replayItems = (List<MessageItemPO>) (List) holderItem.collectionConvert(
                    threadAttachmentMap.get(String.valueOf(item.getThread_id())),
                    MessageItemPO.class);
            for (MessageItemPO _item : replayItems) {
                // Attachments are rebuilt from each reply's attac field before the reply message
                // is built.
                _item.updateAttachments(_item.getAttac());
                MessagePO replyM = buildMessage(timelineUpdate, _item, extendedMap,
                        threadAttachmentMap, false);
                replys.add(replyM);
            }
            if (replys.size() > 0) {
                m.setReplyList(replys);
            }
        }

        JSONObject threadJsonObject = extendedMap.getJSONObject(item.getThread_id() + "-thread");
        WBThreadPO threadVO = (WBThreadPO) (new WBThreadPO()).mapToBean(threadJsonObject);

        // Only for timeline updates: a thread whose updated_time is below 1 takes the item's
        // parsed created_at, if that parses to a positive value. For example, updated_time 0
        // becomes the parsed creation time.
        if (timelineUpdate && threadVO != null) {
            String createdAt = item.getCreated_at();
            if (!TextUtils.isEmpty(createdAt)) {
                long createdAtTimestamp = DateUtils2.parseIso8601Plus8(createdAt);
                if (threadVO.getUpdated_time() < 1 && createdAtTimestamp > 0) {
                    threadVO.setUpdated_time(createdAtTimestamp);
                }
            }
        }

        // Each topic id on the thread is resolved through extendedMap. Entries for which mapToBean
        // yields null are skipped, and the thread's topic list is replaced only when the thread
        // has at least one topic id.
        JSONArray topics = threadJsonObject.getJSONArray("topics");
        if (topics != null && !topics.isEmpty()) {
            List<TopicAttachmentPO> topicList = new ArrayList<TopicAttachmentPO>();
            for (int i = 0; i < topics.size(); i++) {
                JSONObject topicJsonObject = extendedMap.getJSONObject(topics.getString(i) + "-topic");
                TopicAttachmentPO topic = (new TopicAttachmentPO()).mapToBean(topicJsonObject);
                if (topic != null) {
                    topicList.add(topic);
                }

            }
            threadVO.setTopics(topicList);
        }
        m.setThreadVO(threadVO);

        JSONObject messageJsonObject = (JSONObject) extendedMap.get(item.getShared_message_id() + "-message");
        if (messageJsonObject != null) {
            MessageItemPO sharedMessage = (MessageItemPO) (new MessageItemPO()).mapToBean(messageJsonObject);
            m.setSharedMessagePO(sharedMessage);
            // Attachments are filled from the raw JSON after mapping, as for top-level items.
            sharedMessage.updateAttachments(messageJsonObject.get("attachments"));
        }

        // The message type is derived from the item's app_type, not from any reference entry.
        MessageType type = WBSysUtils.getMessageType(m.getMessageItemPO().getApp_type());

        m.setType(type);

        return m;
    }

    /**
     * Handles user and group references in the same way as the message parsers but ignores every
     * other reference type, then converts "items" into task attachments. Null data gives null.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<WBTaskAttachmentPO> parseTaskAttachments(Context context, HashMap<String, Object> data) {
        if (data == null) {
            return null;
        }
        HashMap<String, GroupPO> needCacheMap = new HashMap<String, GroupPO>();
        JSONArray refs = (JSONArray) data.get("references");
        JSONObject o = null;
        for (Object ref : refs) {
            o = (JSONObject) ref;
            String type = o.getString("type");
            if ("user".equals(type)) {
                CachePerson person = new CachePerson().parseJson(o);
                CacheEngine.getInstance(context).savePerson(person);
            } else if ("group".equals(type)) {
                // A group already in the cache is updated in place with the new name and avatar.
                // Otherwise a new bean is mapped from the reference.
                GroupPO p = groupCache.get(String.valueOf(o.getIntValue("id")));
                if (p != null) {
                    p.setName(o.getString("name"));
                    p.setAvatar_url(o.getString("avatar_url"));
                } else {
                    p = (GroupPO) new GroupPO().mapToBean(o);
                }
                // Keyed by the group's own id, so a group listed twice ends up as one entry.
                needCacheMap.put(String.valueOf(p.getId()), p);
            }
        }
        // Writes the collected groups back through MXCacheManager, even when the map is empty.
        MXCacheManager.getInstance().cacheGroups(needCacheMap);
        JSONArray items = (JSONArray) data.get("items");

        return (ArrayList) new WBTaskAttachmentPO().collectionConvert(items, WBTaskAttachmentPO.class);
    }

    /**
     * Same as parseMessagesWithOptions with timelineUpdate false.
     */
    public ArrayList<MessagePO> parseMessages(Context context, HashMap<String, Object> data, boolean getDeletedThread) {
        return parseMessagesWithOptions(context, false, data, getDeletedThread);
    }

    /**
     * Null data gives an empty list, not null. The order of steps matters: references must fill
     * extendedMap before any item is built, because buildMessage looks up threads, topics and
     * shared messages there.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<MessagePO> parseMessagesWithOptions(Context context, boolean timelineUpdate,
                                                         HashMap<String, Object> data, boolean getDeletedThread) {
        ArrayList<MessagePO> result = new ArrayList<MessagePO>();
        if (data == null) {
            return result;
        }
        JSONArray refs = (JSONArray) data.get("references");
        JSONObject o = null;
        JSONObject extendedMap = new JSONObject();
        HashMap<String, GroupPO> needCacheMap = new HashMap<String, GroupPO>();
        // A missing "references" array is tolerated here, which leaves extendedMap empty.
        if (refs != null) {
            for (Object ref : refs) {
                o = (JSONObject) ref;
                String type = o.getString("type");
                if ("user".equals(type)) {
                    CachePerson person = new CachePerson().parseJson(o);
                    CacheEngine.getInstance(context).savePerson(person);
                } else if ("group".equals(type)) {
                    GroupPO p = groupCache.get(String.valueOf(o.getIntValue("id")));
                    if (p != null) {
                        p.setName(o.getString("name"));
                        p.setAvatar_url(o.getString("avatar_url"));
                    } else {
                        p = (GroupPO) new GroupPO().mapToBean(o);
                    }
                    needCacheMap.put(String.valueOf(p.getId()), p);
                } else {
                    // Keys take the form id-type: a "thread" reference with id 42 is stored as
                    // "42-thread", which is the key buildMessage reads.
                    extendedMap.put(new StringBuffer().append(o.getIntValue("id"))
                            .append("-").append(type).toString(), o);
                }
            }
        }
        MXCacheManager.getInstance().cacheGroups(needCacheMap);

        // Maps thread ids to their reply arrays, which are used for top-level items only.
        JSONObject treadAttachmentMap = (JSONObject) data.get("threaded_extended");
        JSONObject meta = (JSONObject) data.get("meta");
        String order = null;
        if (meta != null) {
            order = meta.getString("thread_order");
            // A non-empty thread_order is saved under the current account, when one is logged in,
            // and is also set on every thread below.
            if (order != null && !"".equals(order)) {
                UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                if (account != null) {
                    MXPreferenceEngine.getInstance(context).saveCircleOrder(order, account.getAccount_id());
                }
            }
        }

        JSONArray items = (JSONArray) data.get("items");
        for (Object item : items) {
            JSONObject itemObject = (JSONObject) item;
            MessageItemPO p = (MessageItemPO) new MessageItemPO().mapToBean(itemObject);
            p.updateAttachments(itemObject.get("attachments"));
            MessagePO m = buildMessage(timelineUpdate, p, extendedMap, treadAttachmentMap, true);
            // The order is null when meta is absent or has no thread_order.
            m.getThreadVO().setOrderBy(order);
            result.add(m);
        }

        if (meta != null) {
            // The feed description from meta is cached each time meta is present.
            FeedPO feed = (FeedPO) new FeedPO().mapToBean(meta.get("feed"));
            MXCacheManager.getInstance().cacheMessageFeed(feed);

            // Deleted-thread placeholders are added only when the caller asks for them and fewer
            // than 10 live messages were parsed. With 7 messages and 3 deleted ids, the result
            // holds 10 entries.
            if (getDeletedThread && result.size() < 10) {
                JSONArray deleteThreads = meta.getJSONArray("deleted_threads");
                if (deleteThreads != null && !deleteThreads.isEmpty()) {
                    for (int i = 0; i < deleteThreads.size(); i++) {
                        // A placeholder carries only its thread id and the deleted flag, with no
                        // thread, group or type set.
                        MessagePO m = new MessagePO();
                        MessageItemPO item = new MessageItemPO();
                        item.setThread_id(deleteThreads.getIntValue(i));
                        m.setMessageItemPO(item);
                        m.setDeleted(true);
                        result.add(m);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Null data gives null. After handling the references, each task attachment in "items" is
     * wrapped in a MessagePO of type MESSAGE_TYPE_TASK, with a fresh MessageItemPO holding the
     * task and its thread id.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<MessagePO> parseTaskMessages(Context context, HashMap<String, Object> data) {
        if (data == null) {
            return null;
        }
        loadGroups();
        HashMap<String, GroupPO> needCacheMap = new HashMap<String, GroupPO>();
        JSONArray refs = (JSONArray) data.get("references");
        JSONObject o = null;
        JSONObject extendedMap = new JSONObject();
        for (Object ref : refs) {
            o = (JSONObject) ref;
            String type = o.getString("type");
            if ("user".equals(type)) {
                CachePerson person = new CachePerson().parseJson(o);
                CacheEngine.getInstance(context).savePerson(person);
            } else if ("group".equals(type)) {
                GroupPO p = groupCache.get(String.valueOf(o.getIntValue("id")));
                if (p != null) {
                    p.setName(o.getString("name"));
                    p.setAvatar_url(o.getString("avatar_url"));
                } else {
                    p = (GroupPO) new GroupPO().mapToBean(o);
                }
                needCacheMap.put(String.valueOf(p.getId()), p);
            } else {
                extendedMap.put(new StringBuffer().append(o.getIntValue("id"))
                        .append("-").append(type).toString(), o);
            }
        }
        MXCacheManager.getInstance().cacheGroups(needCacheMap);

        JSONArray items = (JSONArray) data.get("items");
        ArrayList<WBTaskAttachmentPO> messages = (ArrayList) new WBTaskAttachmentPO().collectionConvert(items, WBTaskAttachmentPO.class);
        ArrayList<MessagePO> result = new ArrayList<MessagePO>();
        WBTaskAttachmentPO item;
        MessagePO m;
        for (int i = 0; i < messages.size(); i++) {
            item = messages.get(i);
            m = new MessagePO();
            m.setType(MessageType.MESSAGE_TYPE_TASK);
            m.setMessageItemPO(new MessageItemPO());
            m.getMessageItemPO().setTaskVO(item);
            m.getMessageItemPO().setThread_id(item.getThread_id());
            JSONObject threadJsonObject = (JSONObject) extendedMap.get(item.getThread_id() + "-thread");
            WBThreadPO threadVO = (WBThreadPO) new WBThreadPO().mapToBean(threadJsonObject);
            m.setThreadVO(threadVO);
            // The item id is set to the thread starter's id only when a thread entry was found for
            // this task.
            if (m.getThreadVO() != null) {
                m.getMessageItemPO().setId(m.getThreadVO().getThread_starter_id());
            }
            m.setGroupPO(groupCache.get(String.valueOf(item.getGroup_id())));
            result.add(m);
        }

        return result;
    }

}
