/*
 * Keeps the pinned-message strip of one conversation in step across the server, a per-account
 * cache and a bound ceiling view. bindView records the conversation and view, then starts
 * initList. initList fetches the server's pinned list, caches it, downloads pinned messages
 * missing from the local database and reports through the callback on the main thread. Pin, remove
 * and close requests go through ConversationService, and their responses pass through
 * handleTopMessages or saveClosedTopMessages, which accept data only when its version is newer
 * than the cached one. The shared state is the singleton's conversation id, its view and
 * pendingMessageId, a message kept at the head of the list as a placeholder entry with top_id 0
 * until removeTopMessage clears it.
 */
package com.welbefen.kit.internal.ceiling;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.bean.TopMessageInfo;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import unnamed.ChatDatabase;
import unnamed.ConversationService;
import unnamed.Schedulers;
import unnamed.TopMessageCallback;

/**
 * One shared instance serves whichever conversation was bound last, and its fields are plain, so
 * work that reads them after another bindView sees the new conversation and view.
 */
public class TopMessageManager {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile TopMessageManager instance;
    private MXCellingViewLayout cellingView;
    /**
     * Set by bindView; the observables, the close listener and saveClosedTopMessages read it when
     * they run, not when they are built.
     */
    private int conversationId;
    /**
     * Message kept as a placeholder at the head of the list; values of 0 or less mean none, and
     * removeTopMessage sets it to -1.
     */
    private int pendingMessageId;

    /**
     * True for admins, or for anyone when the conversation does not limit pinning to admins.
     */
    public boolean hasTopPermission(Conversation conversation) {
        return conversation.hasAdminAuthority() || !conversation.isOnly_admin_top_message();
    }

    /**
     * && binds tighter than ||, so this reads granted || (!restricted && allowed): granted=false,
     * restricted=false, allowed=true gives true, while restricted=true gives false unless granted
     * is true.
     */
    public boolean canSetTopWithFlags(boolean granted, boolean restricted, boolean allowed) {
        return granted || !restricted && allowed;
    }

    /**
     * Matches a placeholder entry: same message id and a top_id of 0 or less, which is the top_id
     * ensureTopMessagePresent gives the entries it inserts.
     */
    private static boolean isUnpinnedMessage(int messageId, TopMessageInfo.TopMessagesDTO dto) {
        return dto.getMessageId() == messageId && dto.getTop_id() <= 0;
    }

    /**
     * Only placeholder entries count, so a list that holds the same message with a server top_id
     * above 0 still gives false; null or empty lists give false.
     */
    private boolean containsMessage(List<TopMessageInfo.TopMessagesDTO> list, int messageId) {
        return list != null && !list.isEmpty() ? list.stream().anyMatch((dto) -> {
            return isUnpinnedMessage(messageId, dto);
        }) : false;
    }

    /**
     * Double-checked locking: the unsynchronized check skips the class lock once the instance
     * exists, and the inner check stops two racing threads from both creating one.
     */
    public static TopMessageManager getInstance() {
        if (instance == null) {
            synchronized (TopMessageManager.class) {
                if (instance == null) {
                    instance = new TopMessageManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns the top_id of the first entry for this message whose top_id is positive. It returns
     * -1 when nothing is cached, the list is null or empty, or only placeholders match.
     */
    public int findTopIdOf(int accountId, int conversationId, long messageId) {
        TopMessageInfo topMessageInfo = MXCacheManager.getInstance().getTopMessages(accountId, conversationId);
        return topMessageInfo != null && topMessageInfo.getTopMessages() != null && !topMessageInfo.getTopMessages().isEmpty() ? topMessageInfo.getTopMessages().stream().filter((dto) -> {
            return isPinnedMessage(messageId, dto);
        }).findFirst().map(TopMessageInfo.TopMessagesDTO::getTop_id).orElse(-1) : -1;
    }

    /**
     * Same search as findTopIdOf, but returns the userId of the first entry with a positive
     * top_id, or -1.
     */
    public int findUserIdOfTop(int accountId, int conversationId, long messageId) {
        TopMessageInfo topMessageInfo = MXCacheManager.getInstance().getTopMessages(accountId, conversationId);
        return topMessageInfo != null && topMessageInfo.getTopMessages() != null && !topMessageInfo.getTopMessages().isEmpty() ? topMessageInfo.getTopMessages().stream().filter((dto) -> {
            return isPinnedEntry(messageId, dto);
        }).findFirst().map(TopMessageInfo.TopMessagesDTO::getUserId).orElse(-1) : -1;
    }

    /**
     * Looks in the current user's cached list for any entry of this message, pinned or
     * placeholder; false with no user, identity or cached info.
     */
    public boolean hasMessageInConversation(int conversationId, int messageId) {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            TopMessageInfo topMessageInfo = MXCacheManager.getInstance().getTopMessages(userAccount.getAccount_id(), conversationId);
            if (topMessageInfo != null && !topMessageInfo.getTopMessages().isEmpty()) {
                Iterator iterator = topMessageInfo.getTopMessages().iterator();

                while (iterator.hasNext()) {
                    TopMessageInfo.TopMessagesDTO dto = (TopMessageInfo.TopMessagesDTO) iterator.next();
                    if (dto.getMessageId() == messageId) {
                        return true;
                    }
                }

                return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Must run before initList, refreshTopMessages or the close handlers, since they read the
     * fields it sets; it calls initList right away.
     */
    public void bindView(Context context, MXCellingViewLayout view, int conversationId, TopMessageCallback callback) {
        this.conversationId = conversationId;
        this.cellingView = view;
        this.initList(context, callback);
    }

    public int getConversationId() {
        return this.conversationId;
    }

    public int getCurrentMessageId() {
        return this.pendingMessageId;
    }

    /**
     * False when the message has no cached entry. Otherwise true unless it is the pending
     * placeholder without a server pin: pendingMessageId 42 with only a top_id 0 entry gives
     * findTopIdOf -1 and so false, while another entry for 42 with top_id 7 gives true.
     */
    public boolean canUnpinMessage(int accountId, int conversationId, int messageId) {
        if (!this.hasMessageInConversation(conversationId, messageId)) {
            return false;
        } else {
            return !this.isCurrentTopMessage(messageId) || this.findTopIdOf(accountId, conversationId, (long) messageId) > 0;
        }
    }

    /**
     * True only for the pending message when the given topId marks a placeholder (0 or less).
     */
    public boolean isCurrentTopRemovable(int messageId, int topId) {
        return this.isCurrentTopMessage(messageId) && topId <= 0;
    }

    private static boolean isPinnedMessage(long messageId, TopMessageInfo.TopMessagesDTO dto) {
        return dto.getMessageId() == messageId && dto.getTop_id() > 0;
    }

    public boolean isCurrentTopMessage(int messageId) {
        // A non-positive pendingMessageId never matches, so after removeTopMessage sets -1, no
        // message reads as current.
        return this.pendingMessageId > 0 && this.pendingMessageId == messageId;
    }

    /**
     * Inserts a placeholder for messageId at index 0 of the given list, which is changed in place
     * and returned, unless a placeholder for it is already there. The entry's userId is the
     * message sender, looked up first in the local database and then in the remote-message cache;
     * if both miss it stays unset. With no current user or identity, a new empty list is returned
     * and the input is left as it was.
     */
    public List<TopMessageInfo.TopMessagesDTO> ensureTopMessagePresent(Context context, int messageId, List<TopMessageInfo.TopMessagesDTO> list) {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            if (!this.containsMessage(list, messageId)) {
                TopMessageInfo.TopMessagesDTO dto = new TopMessageInfo.TopMessagesDTO();
                dto.setMessageId(messageId);
                dto.setTop_id(0);
                ConversationMessage message = ChatDatabase.getInstance(context).queryMessage(String.valueOf(messageId), String.valueOf(userAccount.getCurrentIdentity().getId()));
                if (message == null) {
                    message = MXCacheManager.getInstance().getRemoteTopMessage(userAccount.getAccount_id(), messageId);
                }

                if (message != null) {
                    dto.setUserId(message.getSender_id());
                }

                // Index 0 puts the pending message ahead of every server entry.
                list.add(0, dto);
            }

            return list;
        } else {
            return new ArrayList();
        }
    }

    /**
     * Acts only for the pending message: drops its placeholder from the cache, refreshes the view
     * and broadcasts a notice refresh that only holders of the app signature permission receive.
     */
    public void sendRefreshBroadcast(Context context, int messageId, int conversationId) {
        if (this.isCurrentTopMessage(messageId)) {
            this.removeTopMessage(messageId, false, conversationId);
            Intent intent = new Intent("com.welbefen.action.notice.message.refresh");
            intent.putExtra("is_new_notice", false);
            intent.putExtra("is_notice_read_flag", true);
            context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
        }

    }

    /**
     * Delegates to buildPullNotExistObservable, as resolveMissingMessagesOnNext also does, so it
     * can serve as a flatMap step.
     */
    private ObservableSource<?> resolveMissingMessages(Context context, TopMessageInfo info) throws Exception {
        return this.buildPullNotExistObservable(context, info);
    }

    /**
     * Result handler for a close request: redraws the view with the saved info, with neither the
     * conversation-change nor the expand flag set.
     */
    private void onCloseSucceeded(boolean isTop, boolean isNull, TopMessageInfo info) {
        MXLog.i("TopMessage", "手动关闭置顶成功");
        notifyView(false, false, info);
    }

    /**
     * Builds the list from the cache for the bound conversation, starting from a new
     * TopMessageInfo or an empty list when none is cached, adds the pending placeholder and emits
     * the result once. Without a user or identity it stops before reading the cache.
     */
    private void fetchTopMessages(Context context, int messageId, ObservableEmitter emitter) throws Exception {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            emitter.onNext(null);
            emitter.onComplete();
            return;
        }

        TopMessageInfo topMessageInfo = MXCacheManager.getInstance().getTopMessages(userAccount.getAccount_id(), this.conversationId);
        if (topMessageInfo == null) {
            topMessageInfo = new TopMessageInfo();
        }

        List topMessages = topMessageInfo.getTopMessages();
        if (topMessages == null) {
            topMessages = new ArrayList();
        }

        // Copied so ensureTopMessagePresent's in-place insert lands on a new list rather than on
        // the one returned by getTopMessages.
        topMessages = ensureTopMessagePresent(context, messageId, new ArrayList(topMessages));
        topMessageInfo.setTopMessages(topMessages);
        topMessageInfo.setConversationId(this.conversationId);
        emitter.onNext(topMessageInfo);
        emitter.onComplete();
    }

    /**
     * The cache is read only on subscription, which refreshTopMessages runs on the io scheduler.
     */
    private Observable<TopMessageInfo> buildLocalTopMessagesObservable(Context context, int messageId) {
        return Observable.create(emitter -> this.fetchTopMessages(context, messageId, emitter));
    }

    /**
     * Handles the view's close listener; the first argument is unused. When isSelf, the id is
     * added to the cached closed set and the whole set goes to requestCloseTop, so cached {3,5}
     * plus "8" sends {3,5,8}. Otherwise only that id goes to requestRemoveTopMessage. topIdText
     * must parse as an int, or parseInt throws NumberFormatException.
     */
    private void onCloseTopMessage(Context context, int top_id, boolean isSelf, String topIdText) {
        if (isSelf) {
            MXLog.i("TopMessage", "关闭置顶：" + topIdText);
            UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
            if (userAccount != null && userAccount.getCurrentIdentity() != null) {
                TopMessageInfo.ClosedTopMessageDTO closedTopMessage = MXCacheManager.getInstance().getTopMessages(userAccount.getAccount_id(), this.conversationId).getClosedTopMessage();
                Set closedTopIds;
                if (closedTopMessage != null && closedTopMessage.getTop_ids() != null) {
                    closedTopIds = new HashSet(closedTopMessage.getTop_ids());
                } else {
                    closedTopIds = new HashSet();
                }

                MXLog.i("TopMessage", "缓存的关闭置顶：" + closedTopIds);
                closedTopIds.add(Integer.parseInt(topIdText));
                MXLog.i("TopMessage", "应该关闭的置顶全量：" + closedTopIds);
                this.requestCloseTop(context, closedTopIds, (isTop, isNull, info) -> {
                    this.onCloseSucceeded(isTop, isNull, info);
                });
            }
        } else {
            HashSet topIds = new HashSet();
            topIds.add(Integer.parseInt(topIdText));
            this.requestRemoveTopMessage(context, this.conversationId, topIds, (isTop, isNull, info) -> {
                this.onRemoveSucceeded(isTop, isNull, info);
            });
        }
    }

    /**
     * Same delegation as resolveMissingMessages, used by refreshTopMessages as its flatMap step.
     */
    private ObservableSource<?> resolveMissingMessagesOnNext(Context context, TopMessageInfo info) throws Exception {
        return this.buildPullNotExistObservable(context, info);
    }

    /**
     * The throwable is ignored; the callback gets (false, false, null).
     */
    private static void notifyFailure(TopMessageCallback callback, Throwable throwable) throws Exception {
        callback.onResult(false, false, null);
    }

    /**
     * Casts the stream item to TopMessageInfo and passes it with both flags false.
     */
    private static void notifySuccess(TopMessageCallback callback, Object result) throws Exception {
        TopMessageInfo info = (TopMessageInfo) result;
        callback.onResult(false, false, info);
    }

    /**
     * Clears pendingMessageId even when nothing is cached. Only placeholder entries for messageId
     * are removed, and entries with top_id above 0 stay. The list is written back under
     * accountConversationId, and the view is notified with flag as its conversation-change flag.
     */
    public void removeTopMessage(int messageId, boolean flag, int accountConversationId) {
        this.pendingMessageId = -1;
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            TopMessageInfo topMessageInfo = MXCacheManager.getInstance().getTopMessages(userAccount.getAccount_id(), accountConversationId);
            if (topMessageInfo == null) {
                return;
            }

            // Copied into an ArrayList so removeIf works on a mutable list separate from the one
            // the cached info returned.
            ArrayList topMessages = new ArrayList(topMessageInfo.getTopMessages());
            topMessages.removeIf((msg) -> isUnpinnedEntry(messageId, (TopMessageInfo.TopMessagesDTO) msg));
            topMessageInfo.setTopMessages(topMessages);
            MXCacheManager.getInstance().cacheTopMessages(topMessageInfo, userAccount.getAccount_id(), accountConversationId);
            notifyView(flag, false, topMessageInfo);
        }
    }

    private static boolean isUnpinnedEntry(int target, TopMessageInfo.TopMessagesDTO msg) {
        return msg.getMessageId() == target && msg.getTop_id() <= 0;
    }

    private static boolean isPinnedEntry(long target, TopMessageInfo.TopMessagesDTO msg) {
        return msg.getMessageId() == target
                && msg.getTop_id() > 0;
    }

    /**
     * Keeps every placeholder (top_id 0 or less) and drops server entries whose top_id the user
     * closed: closed {4} removes top_id 4 but keeps 9 and 0. The caller checks first that
     * getTop_ids() is non-null.
     */
    private static boolean isNotClosed(TopMessageInfo.ClosedTopMessageDTO closed, TopMessageInfo.TopMessagesDTO msg) {
        return msg.getTop_id() <= 0 || !closed.getTop_ids().contains(msg.getTop_id());
    }

    /**
     * Stores the refreshed info under the given conversation and redraws with the expand flag set.
     */
    private void cacheAndNotify(UserAccount userAccount, int accountConversationId, boolean flag, Object result) throws Exception {
        MXCacheManager cacheManager = MXCacheManager.getInstance();
        TopMessageInfo info = (TopMessageInfo) result;
        cacheManager.cacheTopMessages(info, userAccount.getAccount_id(), accountConversationId);
        notifyView(flag, true, info);
    }

    /**
     * Emits the given info once every entry's message can be shown. Ids of entries missing from
     * the local ChatDatabase for the current identity are joined with commas, such as 11,15, and
     * fetched in one getMessagesByIds call. The returned messages go to the remote-message cache,
     * keyed by message id, where ensureTopMessagePresent later looks for senders. A failed fetch
     * ends the stream with an error.
     */
    public Observable<?> buildPullNotExistObservable(Context context, TopMessageInfo topMessageInfo) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                if (userAccount != null && userAccount.getCurrentIdentity() != null) {
                    if (topMessageInfo == null) {
                        emitter.onNext(null);
                        emitter.onComplete();
                    } else {
                        String messageIds = topMessageInfo.getTopMessages().stream().filter((dto) -> {
                            return missingLocally(context, userAccount, dto);
                        }).map((dto) -> {
                            return messageIdString(dto);
                        }).collect(Collectors.joining(","));
                        // An empty join means every message is local, so no request is made.
                        if (messageIds.isEmpty()) {
                            emitter.onNext(topMessageInfo);
                            emitter.onComplete();
                        } else {
                            (new ConversationService()).getMessagesByIds(TopMessageManager.this.conversationId, messageIds, new WBViewCallBack(context) {
                                @Override
                                public void success(Object response) {
                                    super.success(response);
                                    // A response that is not a List caches nothing but still lets
                                    // the info through.
                                    if (response instanceof List) {
                                        Iterator iterator = ((List) response).iterator();

                                        while (iterator.hasNext()) {
                                            ConversationMessage message = (ConversationMessage) iterator.next();
                                            MXCacheManager.getInstance().cacheRemoteTopMessages(message, userAccount.getAccount_id(), message.getMessage_id());
                                        }
                                    }

                                    emitter.onNext(topMessageInfo);
                                    emitter.onComplete();
                                }

                                @Override
                                public void failure(MXError error) {
                                    super.failure(error);
                                    // The stream gets a fixed message; the MXError itself goes
                                    // only to the base failure handler.
                                    emitter.onError(new Exception("pullNotExistTopData"));
                                }
                            });
                        }
                    }
                }
            }

            // One database query per entry, keyed by the message id and the current identity's id
            // as strings.
            private static boolean missingLocally(Context context, UserAccount userAccount, TopMessageInfo.TopMessagesDTO dto) {
                return ChatDatabase.getInstance(context).queryMessage(String.valueOf(dto.getMessageId()), String.valueOf(userAccount.getCurrentIdentity().getId())) == null;
            }

            private static String messageIdString(TopMessageInfo.TopMessagesDTO dto) {
                return String.valueOf(dto.getMessageId());
            }
        });
    }

    /**
     * Does nothing until bindView has set a view; the view gets the bound conversationId, not the
     * id inside info.
     */
    public void notifyView(boolean isChangeConversation, boolean isExpand, TopMessageInfo info) {
        if (this.cellingView != null) {
            this.cellingView.updateTopMessages(isChangeConversation, isExpand, this.conversationId, info);
        }

    }

    /**
     * Registers the close listener on the bound view, then loads the server list, fills in missing
     * messages on the io scheduler and reports on the main thread. Needs cellingView set by
     * bindView first.
     */
    @SuppressLint("CheckResult")
    public void initList(Context context, TopMessageCallback callback) {
        MXLog.i("TopMessage", "initTopMessagesList");
        this.cellingView.setOnCloseTopMessageListener((position, isSelf, topIdText) -> {
            this.onCloseTopMessage(context, position, isSelf, topIdText);
        });
        this.loadRemoteTopMessages(context).flatMap((topMessageInfo) -> {
            return this.resolveMissingMessages(context, topMessageInfo);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((o) -> {
            notifySuccess(callback, o);
        }, (throwable) -> {
            notifyFailure(callback, throwable);
        });
    }

    /**
     * Fetches the bound conversation's pinned list when subscribed and caches it under the
     * conversation id from the response, not the field. On failure it clears the view through
     * notifyView with null info and a set conversation-change flag.
     */
    public Observable<TopMessageInfo> loadRemoteTopMessages(Context context) {
        return Observable.create(new ObservableOnSubscribe<TopMessageInfo>() {
            @Override
            public void subscribe(ObservableEmitter<TopMessageInfo> emitter) {
                (new ConversationService()).getTopMessages(TopMessageManager.this.conversationId, new WBViewCallBack(context) {
                    @Override
                    public void success(Object response) {
                        if (response == null) {
                            emitter.onNext(null);
                            emitter.onComplete();
                        } else {
                            UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                            if (userAccount != null) {
                                if (userAccount.getCurrentIdentity() == null) {
                                    return;
                                }

                                TopMessageInfo info = (TopMessageInfo) response;
                                MXLog.i("TopMessage", "initTopMessagesList store success: " + info);
                                MXCacheManager.getInstance().cacheTopMessages(info, userAccount.getAccount_id(), info.getConversationId());
                                emitter.onNext(info);
                                emitter.onComplete();
                            }

                        }
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        TopMessageManager.this.notifyView(true, false, null);
                    }
                });
            }
        });
    }

    /**
     * Sets the pending message before anything else, so handleTopMessages calls that arrive
     * meanwhile keep its placeholder. It then rebuilds from cache, fetches missing messages on io,
     * and caches and redraws on the main thread. Errors are only logged.
     */
    @SuppressLint("CheckResult")
    public void refreshTopMessages(Context context, boolean flag, int messageId, int conversationId) {
        this.pendingMessageId = messageId;
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            this.buildLocalTopMessagesObservable(context, messageId).flatMap((topMessageInfo) -> {
                return this.resolveMissingMessagesOnNext(context, topMessageInfo);
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((o) -> {
                this.cacheAndNotify(userAccount, conversationId, flag, o);
            }, (throwable) -> {
                MXLog.i("TopMessage", "refreshTopMessages error: " + throwable);
            });
        }
    }

    /**
     * Sends the full closed-id set. On success, the closed version from the response, or 0 when it
     * has none, decides in saveClosedTopMessages whether the set is stored. On failure only the
     * base handler runs, so callback is not called.
     */
    public void requestCloseTop(Context context, Set<Integer> topIds, TopMessageCallback callback) {
        MXLog.i("TopMessage", "请求接口关闭置顶：" + topIds);
        (new ConversationService()).setTopMessages(this.conversationId, topIds, new WBViewCallBack(context) {
            @Override
            public void success(Object o) {
                TopMessageInfo info = (TopMessageInfo) o;
                // The cast above passes on null, so checking after it is enough.
                if (o == null) {
                    return;
                }

                // Version 0 leaves the cache unchanged whenever the cached closed version is 0 or
                // more, since saveClosedTopMessages needs a strictly greater one.
                int version = 0;
                TopMessageInfo.ClosedTopMessageDTO closedTopMessage = info.getClosedTopMessage();
                if (closedTopMessage != null) {
                    MXLog.i("TopMessage", "接口响应的关闭置顶数据：" + closedTopMessage);
                    version = closedTopMessage.getVersion();
                }

                TopMessageManager.this.saveClosedTopMessages(version, topIds, info.getConversationId(), callback);
            }

            @Override
            public void failure(MXError o) {
                super.failure(o);
            }
        });
    }

    /**
     * Result handler for a remove request: redraws with the merged info from handleTopMessages.
     */
    private void onRemoveSucceeded(boolean isTop, boolean isNull, TopMessageInfo info) {
        notifyView(false, false, info);
        MXLog.i("TopMessage", "手动移除置顶成功");
    }

    /**
     * The response is a JSON object. Status "200" is parsed as TopMessageInfo and merged through
     * handleTopMessages with flag true. "top_message_limit" or an errors key gives callback(true,
     * true, null). Any other status, or no user or identity, gets no callback.
     */
    public void requestSetTop(Context context, ConversationMessage conversationMessage, boolean top, TopMessageCallback callback) {
        MXLog.i("TopMessage", "请求接口设置置顶：" + conversationMessage.getMessage_id());
        ConversationService service = new ConversationService();
        service.addTopMessage(conversationMessage.getConversation_id(), conversationMessage.getMessage_id(), top, new WBViewCallBack(context) {
            @Override
            @SuppressLint({"NewApi"})
            public void success(Object o) {
                UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                if (userAccount != null && userAccount.getCurrentIdentity() != null) {
                    if (o == null) {
                        return;
                    }

                    JSONObject object = (JSONObject) o;
                    String status = object.getString("status");
                    if ("200".equals(status)) {
                        TopMessageInfo info = JSON.parseObject(object.toJSONString(), TopMessageInfo.class);
                        if (info == null) {
                            return;
                        }

                        MXLog.i("TopMessage", "接口响应的置顶数据：" + info);
                        TopMessageManager.this.handleTopMessages(context, conversationMessage.getConversation_id(), info.getVersion(), info.getTopMessages(), true, callback);
                    } else if ("top_message_limit".equals(status) || object.containsKey("errors")) {
                        callback.onResult(true, true, null);
                    }

                }
            }

            @Override
            public void failure(MXError o) {
                super.failure(o);
            }
        });
    }

    /**
     * Removes the given top ids on the server and merges the returned list through
     * handleTopMessages with flag false; a null response or missing identity ends without a
     * callback.
     */
    public void requestRemoveTopMessage(Context context, int conversationId, Set<Integer> topMessageIds, TopMessageCallback callback) {
        MXLog.i("TopMessage", "请求接口移除置顶：" + topMessageIds);
        ConversationService service = new ConversationService();
        service.removeTopMessages(conversationId, topMessageIds, new WBViewCallBack(context) {
            @Override
            public void success(Object response) {
                UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                if (userAccount != null && userAccount.getCurrentIdentity() != null) {
                    TopMessageInfo info = (TopMessageInfo) response;
                    if (info == null) {
                        return;
                    }

                    MXLog.i("TopMessage", "接口响应的置顶数据：" + info);
                    TopMessageManager.this.handleTopMessages(context, conversationId, info.getVersion(), info.getTopMessages(), false, callback);
                }
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }
        });
    }

    @SuppressLint({"NewApi"})
    public synchronized void saveClosedTopMessages(int newVersion, Set<Integer> newClosedIds, int identity, TopMessageCallback callback) {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            TopMessageInfo localTopMessageInfo = MXCacheManager.getInstance().getTopMessages(userAccount.getAccount_id(), conversationId);
            if (localTopMessageInfo == null) {
                return;
            }

            MXLog.i("TopMessage", "查询本地的置顶数据：" + localTopMessageInfo);
            TopMessageInfo.ClosedTopMessageDTO localClosedTopMessageInfo = localTopMessageInfo.getClosedTopMessage();
            if (localClosedTopMessageInfo == null) {
                localClosedTopMessageInfo = new TopMessageInfo.ClosedTopMessageDTO();
            }

            MXLog.i("TopMessage", "查询本地关闭置顶的数据：" + localClosedTopMessageInfo);
            int localVersion = localClosedTopMessageInfo.getVersion();
            if (newVersion <= localVersion) {
                MXLog.i("TopMessage", "本地关闭置顶的版本号高，不处理");
                return;
            }

            MXLog.i("TopMessage", "更新本地关闭置顶的版本号: " + newVersion);
            // A newVersion of 0 keeps the cached version instead of writing 0.
            localClosedTopMessageInfo.setVersion(newVersion == 0 ? localClosedTopMessageInfo.getVersion() : newVersion);
            localClosedTopMessageInfo.setTop_ids(newClosedIds);
            // The info's conversationId comes from the server response, while the cache key stays
            // the bound conversationId.
            localTopMessageInfo.setConversationId(identity);
            localTopMessageInfo.setClosedTopMessage(localClosedTopMessageInfo);
            MXLog.i("TopMessage", "更新本地关闭置顶数据: " + localClosedTopMessageInfo);
            MXCacheManager.getInstance().cacheTopMessages(localTopMessageInfo, userAccount.getAccount_id(), conversationId);
            callback.onResult(false, false, localTopMessageInfo);
            return;
        }
    }

    /**
     * Merges a server pinned list into the cache. It applies only when newVersion exceeds the
     * cached version, so cached 5 with response 5 is dropped and 6 is applied. Entries the user
     * closed are filtered out, and the pending placeholder is re-added at the head. With nothing
     * cached, it compares against a new TopMessageInfo's version. The callback receives flag as
     * its first argument.
     */
    public synchronized void handleTopMessages(Context context, int conversationId, int newVersion, List<TopMessageInfo.TopMessagesDTO> newTopMessages, boolean flag, TopMessageCallback callback) {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            return;
        }

        if (userAccount.getCurrentIdentity() == null) {
            return;
        }

        TopMessageInfo localTopMessages = MXCacheManager.getInstance().getTopMessages(userAccount.getAccount_id(), conversationId);
        MXLog.i("TopMessage", "查询本地的置顶数据：" + localTopMessages);
        if (localTopMessages == null) {
            localTopMessages = new TopMessageInfo();
        }

        if (newVersion <= localTopMessages.getVersion()) {
            MXLog.i("TopMessage", "handleTopMessages本地置顶的版本号高，不处理");
            return;
        }

        localTopMessages.setConversationId(conversationId);
        MXLog.i("TopMessage", "handleTopMessages version: " + newVersion);
        localTopMessages.setVersion(newVersion);
        TopMessageInfo.ClosedTopMessageDTO closedTopMessageDTO = localTopMessages.getClosedTopMessage();
        List newTopMessageList;
        if (closedTopMessageDTO != null && closedTopMessageDTO.getTop_ids() != null) {
            newTopMessageList = newTopMessages.stream().filter((dto) -> {
                return isNotClosed(closedTopMessageDTO, dto);
            }).collect(Collectors.toList());
        } else {
            // Copied so ensureTopMessagePresent's insert doesn't change the caller's list.
            newTopMessageList = new ArrayList(newTopMessages);
        }

        // Re-adds the pending placeholder, which would otherwise be lost when the server list
        // replaces the cached one.
        if (pendingMessageId > 0) {
            newTopMessageList = ensureTopMessagePresent(context, pendingMessageId, newTopMessageList);
        }

        localTopMessages.setTopMessages(newTopMessageList);
        MXLog.i("TopMessage", "更新本地置顶数据: " + localTopMessages);
        MXCacheManager.getInstance().cacheTopMessages(localTopMessages, userAccount.getAccount_id(), conversationId);
        callback.onResult(flag, false, localTopMessages);
        return;
    }

    /**
     * Picks the closed-id set for a server response. It is empty when the response has none, the
     * cached set when its version is strictly newer, and otherwise the response's set. When the
     * cached set wins, it is also written into serverResponse. Cached 4 against response 3 gives
     * the cached ids, and equal versions give the response's. It returns the set object held by
     * the chosen DTO, and an empty set with no user or identity.
     */
    public Set<Integer> getClosedIdsOrLocal(TopMessageInfo serverResponse) {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            Set<Integer> closedTopIds = new HashSet();
            TopMessageInfo.ClosedTopMessageDTO closedTopMessageDTO = serverResponse.getClosedTopMessage();
            if (closedTopMessageDTO == null || closedTopMessageDTO.getTop_ids() == null || closedTopMessageDTO.getTop_ids().isEmpty()) return closedTopIds;

            int responseVersion = closedTopMessageDTO.getVersion();
            TopMessageInfo localTopMessageInfo = MXCacheManager.getInstance().getTopMessages(userAccount.getAccount_id(), conversationId);
            TopMessageInfo.ClosedTopMessageDTO localClosedTopMessageInfo = localTopMessageInfo != null ? localTopMessageInfo.getClosedTopMessage() : null;
            if (localClosedTopMessageInfo != null && localClosedTopMessageInfo.getVersion() > responseVersion) {
                // 优先用本地
                serverResponse.setClosedTopMessage(localClosedTopMessageInfo);
                return localClosedTopMessageInfo.getTop_ids();
            }
            closedTopIds = closedTopMessageDTO.getTop_ids();
            return closedTopIds;
        }
        return new HashSet<>();
    }



}
