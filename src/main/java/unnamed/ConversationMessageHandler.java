/*
 * Handles pushed JSON objects whose "type" is "private_message" by claiming the message at once
 * and doing the work on the global message thread pool. If the message's network_id is missing
 * from the current user's network map, the task first reloads the user. It then parses the
 * message, applies any revoke already recorded in MessageReadStore, drops duplicates other than
 * image and voice_file, stores the message, and skips ones already delivered. Otherwise it may
 * show a popup and a notice, then syncs through ConversationMessageHelper; each early return and
 * the normal end call finishCallback.onFinish once.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ConversationMessageHandler implements MessageHandler {
    private Context context;

    @Override
    public boolean handleMessage(Context context, final JSONObject object, final PushMessageDispatcher.FinishCallback finishCallback) {
        // Set on every call, even before the type check; the task reads this field when it runs,
        // and the application context keeps it from holding on to the caller.
        this.context = context.getApplicationContext();
        String type = object.getString("type");
        // A null or different type returns false without calling finishCallback.
        if (!getType().equals(type)) {
            return false;
        }
        final JSONObject data = object.getJSONObject("data");
        // Missing data is still claimed with true but finished at once, with no work queued.
        if (data == null) {
            finishCallback.onFinish();
            return true;
        }
        // From here the work runs on the pool thread; handleMessage returns true right away, so
        // onFinish fires later from that thread.
        ThreadPoolManager.getGlobalMessageThreadPool().execute(new SequencedTask(object) {
            @Override
            public void run() {
                // getIntValue gives 0 when network_id is absent, so the map is then looked up with
                // key "0".
                int networkId = data.getIntValue("network_id");
                UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                // Without a cached user there is no network map, so the message is finished
                // unprocessed.
                if (account == null) {
                    finishCallback.onFinish();
                    return;
                }
                Map<String, String> map = account.getNetworkIdentifyMap();
                // For an unknown network, the current user is reloaded and this thread waits up to
                // 30 seconds for success or failure. After the wait, the map is read again from the
                // current user when one is cached.
                if (!map.containsKey(String.valueOf(networkId))) {
                    final CountDownLatch latch = new CountDownLatch(1);
                    MXLog.log("mxpush", "[ConversationMessageHandler]networkID not found!");
                    // Both outcomes count the latch down, so the wait ends as soon as the reload
                    // completes either way.
                    new UserService().loadCurrentUser(new WBViewCallBack(ConversationMessageHandler.this.context) {
                        @Override
                        public void success(Object object) {
                            latch.countDown();
                        }

                        @Override
                        public void failure(MXError error) {
                            latch.countDown();
                        }
                    });
                    try {
                        // The await result is ignored: after a timeout or interrupt the code still
                        // re-reads whatever user is cached.
                        latch.await(30L, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                    }
                    UserAccount reloaded = MXCacheManager.getInstance().getCurrentUser();
                    // With no user cached after the reload the old map stays, so the identifier
                    // lookup below may still miss.
                    if (reloaded != null) {
                        map = reloaded.getNetworkIdentifyMap();
                    }
                }
                ConversationMessage message = parseMessage();
                if (message == null) {
                    finishCallback.onFinish();
                    return;
                }
                // If this message id is already marked revoked, the stored revoke info, a JSON
                // string, is applied before any duplicate check.
                if (MessageReadStore.getInstance().isRevoked(message.getMessage_id())) {
                    String revokerId = MessageReadStore.getInstance().getRevokedInfo(message.getMessage_id());
                    MXLog.log("mxpush", "[PD] early revoked id is {}", revokerId);
                    // Empty revoke info leaves the message untouched; otherwise it becomes
                    // revoked_message even when no label is built.
                    if (!TextUtils.isEmpty(revokerId)) {
                        JSONObject obj = JSON.parseObject(revokerId);
                        obj.getIntValue("message_id");
                        obj.getIntValue("conversation_id");
                        obj.getIntValue("network_id");
                        // Only revoker_id and revoker_type feed the label; absent fields read as
                        // 0.
                        int revokedId = obj.getIntValue("revoker_id");
                        int revokedType = obj.getIntValue("revoker_type");
                        String userIdentifier = map.get(String.valueOf(networkId));
                        // The label needs the current user's identifier on this network; without
                        // one the received body text is kept.
                        if (!TextUtils.isEmpty(userIdentifier)) {
                            Conversation conv = ChatDatabase.getInstance(ConversationMessageHandler.this.context).getConversation(message.getConversation_id(), message.getCurrent_user_id());
                            message.setBody_text(RevokeSyncHelper.getInstance().buildRevokeLabel(ConversationMessageHandler.this.context, conv, message, userIdentifier, revokedType, revokedId));
                        }
                        message.setMessage_type("revoked_message");
                    }
                }
                // Duplicates end here unless the type is image or voice_file, which go on and are
                // stored again.
                if (MessageReadStore.getInstance().isDuplicate(message) && !"image".equals(message.getMessage_type()) && !"voice_file".equals(message.getMessage_type())) {
                    MXLog.log("mxpush", "[PD] dup msg id is {}", Integer.valueOf(message.getMessage_id()));
                    finishCallback.onFinish();
                    return;
                }
                MessageReadStore.getInstance().store(message);
                // Delivery is keyed by message id and current user id; a delivered message skips
                // popup, notice and sync, though it was stored just above.
                if (MessageReadStore.getInstance().isDelivered(message.getMessage_id(), message.getCurrent_user_id())) {
                    finishCallback.onFinish();
                    return;
                }
                if (data.getBooleanValue("popup")) {
                    PopupMessageHelper.getInstance().cacheMessage(message);
                    PopupMessageHelper.getInstance().showLatestPopup(ConversationMessageHandler.this.context);
                }
                if (data.getBooleanValue("allow_notice")) {
                    OcuNoticeHelper.getInstance().showNotice(ConversationMessageHandler.this.context, message, networkId);
                }
                // Sync runs for every message that reaches this point, whether or not a popup or
                // notice was shown.
                ConversationMessageHelper.getInstance().handleSyncMessage(ConversationMessageHandler.this.context, null, null, null, message, false);
                finishCallback.onFinish();
            }
        });
        return true;
    }

    private String getPersonName(Context context, int id) {
        CachePerson p = MXPersonCacheHolder.getInstance().getCachePersonByID(context, id);
        if (p != null) {
            return p.getName();
        }
        return "";
    }

    @Override
    public String getType() {
        return "private_message";
    }
}
