/*
 * Static helpers for chat messages: one private builder, buildMessage, creates every outgoing
 * text, media, file, card, plugin, emoji, graph and forward message. Other methods decide what
 * each message type allows (forward, collect, resend, copy, open as a file, send under the cached
 * send rules) and turn messages into one-line briefs and summaries. The forwarded-history JSON
 * made by buildForwardJson is read back by the title, summary and id helpers. Two static fields
 * hold shared state: the lazily filled type-name map and the local sort-id sequence string. Stored
 * messages reach MessageCache only when their conversation is the one ChatSettings reports as
 * selected.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXDataPlugin;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.MXFileDownloadCallBack;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.card.node.MXCardDataNode;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;
import com.welbefen.kit.internal.common.StreamingMediaActivity;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.FileOpenNote;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.CompositeMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.bean.im.GuiseConversationMessage;
import com.welbefen.kit.internal.common.bean.im.MessageRepliesInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.image.edit.IMGEditActivity;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.emoji.MXEmojiDetailActivity;
import com.welbefen.kit.internal.im.ConversationMessageRecordPreviewActivity;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.internal.im.MessageForwardDetailActivity;
import com.welbefen.kit.internal.im.bean.ChatScenesConfig;
import com.welbefen.kit.internal.im.bean.ConfirmData;
import com.welbefen.kit.internal.im.bean.DeptGroupChat;
import com.welbefen.kit.internal.im.bean.LocationData;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MessageForwardContents;
import com.welbefen.kit.internal.im.bean.MessageForwardDetailParams;
import com.welbefen.kit.internal.im.bean.MessageForwardSourceInfo;
import com.welbefen.kit.internal.im.bean.MessageForwardUserInfo;
import com.welbefen.kit.internal.im.bean.SendRulesInfo;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.LocationShowActivity;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.ui.widget.gallery.ConversationImageDetailActivity;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The class is final and its only constructor throws, so it is never instantiated and is used only
 * through its static members.
 */
public final class ChatMessageUtils {

    /**
     * 空的会话ID
     */
    public static final int INVALID_ID = -999;
    /**
     * Filled on the first call to getMessageTypeNames and never cleared, so later calls reuse the
     * labels read from the first Context's resources.
     */
    private static Map<String, String> messageTypeNames;
    /**
     * Shared sequence string that updateLocalIdSeq raises and nextLocalIdSuffix advances.
     * nextLocalIdSuffix needs it to end in three digits, so a value of that shape must be stored
     * before the first call.
     */
    public static String localIdSeq = "";

    /**
     * Throwing here, rather than leaving the constructor empty, also stops an instance being
     * created through reflection.
     */
    private ChatMessageUtils() {
        throw new AssertionError();
    }


    /**
     * Runs on a worker thread when openFileMessage calls it, so the database write stays off the
     * caller's thread.
     */
    private static void saveFileOpenNote(Context context, FileOpenNote fileOpenNote) {
        FileDbService.getInstance(context).saveOpenNote(fileOpenNote);
    }


    /**
     * convertChatSceneConfig must run before getConv_scene_config so that the config is read in
     * converted form. A null conversation or a missing config both count as not secret.
     */
    public static boolean isSecrecyScene(Conversation conversation) {
        if (conversation == null) {
            return false;
        }
        conversation.convertChatSceneConfig();
        ChatScenesConfig chatScenesConfig = conversation.getConv_scene_config();
        if (chatScenesConfig == null) {
            return false;
        }
        return chatScenesConfig.isIs_secrecy();
    }

    /**
     * Chooses which of the scene and department tags to show beside the label and limits the
     * label's width to make room. When both tags show, 30 dp comes off the budget: 120 dp becomes
     * a label width of dip2px(90). When no tag shows, the label width is set to Integer.MAX_VALUE.
     */
    public static void bindConversationTags(Context context, @Nullable Conversation conversation, @NonNull TextView labelView, @NonNull TextView sceneView, @NonNull TextView deptView, int availableSpaceDp) {
        if (conversation == null) {
            return;
        }
        boolean featureEnabled = MXFeatureEngine.getInstance(context).isSceneGroupEnable();
        // The scene tag needs both the feature switch and a scene config that is flagged as a
        // scene. isSceneConversation also runs convertChatSceneConfig, so the getConv_scene_config
        // calls below read converted data.
        boolean sceneEnabled = featureEnabled && isSceneConversation(conversation);
        boolean deptEnabled = conversation.isIs_dept_conv();
        if (sceneEnabled && deptEnabled) {
            availableSpaceDp = availableSpaceDp - 30;
            ChatScenesConfig chatScenesConfig = conversation.getConv_scene_config();
            if (chatScenesConfig != null) {
                sceneView.setText(chatScenesConfig.getConv_scene_template_short_name());
                labelView.setMaxWidth(WindowUtils.dip2px(context, availableSpaceDp));
                sceneView.setVisibility(View.VISIBLE);
            } else {
                sceneView.setVisibility(View.GONE);
            }
            // The department object is filled from raw conversation data only by this call, so it
            // must come before getConv_department.
            conversation.convertDeptGroupChat();
            DeptGroupChat deptGroupChat = conversation.getConv_department();
            if (deptGroupChat != null) {
                // A parent department id of 0 selects the company-wide flag text; any other id
                // selects the department flag text.
                deptView.setText(context.getString(deptGroupChat.getParent_dept_id() == 0 ? R.string.mx_chat_dept_flag_total : R.string.mx_chat_dept_flag_dept));
                labelView.setMaxWidth(WindowUtils.dip2px(context, availableSpaceDp));
                deptView.setVisibility(View.VISIBLE);
            } else {
                deptView.setVisibility(View.GONE);
            }
        } else if (sceneEnabled) {
            ChatScenesConfig chatScenesConfig = conversation.getConv_scene_config();
            if (chatScenesConfig != null) {
                sceneView.setText(chatScenesConfig.getConv_scene_template_short_name());
                labelView.setMaxWidth(WindowUtils.dip2px(context, availableSpaceDp));
                sceneView.setVisibility(View.VISIBLE);
            } else {
                // The scene feature is on but this conversation has no config, so the width limit
                // is removed along with the tag.
                labelView.setMaxWidth(Integer.MAX_VALUE);
                sceneView.setVisibility(View.GONE);
            }
            deptView.setVisibility(View.GONE);
        } else if (deptEnabled) {
            conversation.convertDeptGroupChat();
            DeptGroupChat deptGroupChat = conversation.getConv_department();
            if (deptGroupChat != null) {
                deptView.setText(context.getString(deptGroupChat.getParent_dept_id() == 0 ? R.string.mx_chat_dept_flag_total : R.string.mx_chat_dept_flag_dept));
                labelView.setMaxWidth(WindowUtils.dip2px(context, availableSpaceDp));
                deptView.setVisibility(View.VISIBLE);
                sceneView.setVisibility(View.GONE);
            } else {
                labelView.setMaxWidth(Integer.MAX_VALUE);
                sceneView.setVisibility(View.GONE);
                deptView.setVisibility(View.GONE);
            }
        } else {
            labelView.setMaxWidth(Integer.MAX_VALUE);
            sceneView.setVisibility(View.GONE);
            deptView.setVisibility(View.GONE);
        }
    }

    /**
     * Putting the literal first means a null message type returns false instead of throwing. The
     * message itself must not be null.
     */
    public static boolean isEmojiMessage(ConversationMessage message) {
        return "emoji_message".equals(message.getMessage_type());
    }

    /**
     * Stamps a message as sent by the current user in this conversation, stores it, updates the
     * conversation's last message and shows it at once if the conversation is open. message_id is
     * filled from hashCode(), and the row id returned by insertMessage is kept through setId.
     */
    public static void sendLocalMessage(Context context, Conversation conversation, ConversationMessage message) {
        ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
        message.setConversation_id(conversation.getConversation_id());
        message.setCurrent_user_id(conversation.getCurrent_user_id());
        message.setSender_id(conversation.getCurrent_user_id());
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setMessage_id(message.hashCode());
        message.setMessageSendState(ConversationMessage.MESSAGE_STATE_SENDING);
        message.setLocalSortId(null);
        // The database row id goes into the message before the last-message update, so that update
        // sees the stored row.
        message.setId(chatDatabase.insertMessage(message));
        chatDatabase.updateConversationLastMessage(message, conversation.getConversation_id(), conversation.getCurrent_user_id());
        // A conversation in state 2 is moved to state 3 and saved, in memory and in the database
        // alike.
        if (conversation.getState() == 2) {
            conversation.setState(3);
            chatDatabase.updateConversationState(conversation);
        }
        // INVALID_ID means no conversation is selected, and then only the database is written.
        int last_id = ChatSettings.getInstance().getSelectedIndex();
        if (last_id != INVALID_ID) {
            if (conversation.getConversation_id() == last_id) {
                //如果有新消息在此会话中出现，那么刷新session
                ChatSettings.getInstance().markDirty();
                // The comparison ignores case. "desc" order puts the new message at the front of
                // the cache, and any other order puts it at the end.
                if ("desc".equalsIgnoreCase(conversation.getMessage_order())) {
                    MessageCache.getInstance().prependMessage(message);
                } else {
                    MessageCache.getInstance().appendMessage(message);
                }
            }
        }
    }

    /**
     * 是否是会议插件
     *
     * @param plugin 插件
     * @return boolean
     */
    public static boolean isMeetingPlugin(String plugin) {
        // Any failure returns false, including a thrown parse error and a null parse result that
        // is dereferenced inside the try. Only a plugin whose "key" equals "meeting" counts.
        String key = null;
        try {
            JSONObject pluginCard = JSON.parseObject(plugin);
            key = pluginCard.getString("key");
        } catch (Exception e) {
            return false;
        }
        return TextUtils.equals("meeting",key);
    }

    /**
     * 打开文件消息
     *
     * @param context     上下文
     * @param conversation      会话
     * @param message     消息
     * @param showRoleType 显示类型
     */
    public static void openFileMessage(Context context, Conversation conversation, ConversationMessage message, int showRoleType) {
        //保存查看笔记
        final FileOpenNote fileOpenNote = new FileOpenNote();
        // The note records where the file was opened from. Only the online branch below saves it.
        fileOpenNote.setSourceType("chat");
        fileOpenNote.setMessageId(String.valueOf(message.getMessage_id()));
        fileOpenNote.setCurrentUserId(String.valueOf(message.getCurrent_user_id()));
        fileOpenNote.setConversationId(String.valueOf(conversation.getConversation_id()));
        // A multi-user check comes first, so a conversation that is both multi-user and OCU is
        // recorded as "multi".
        if (conversation.isMultiUser()) {
            fileOpenNote.setConversationType("multi");
        } else if(conversation.isOCUConversation()) {
            fileOpenNote.setConversationType("ocu");
        } else {
            fileOpenNote.setConversationType("single");
        }
        fileOpenNote.setFileId(String.valueOf(message.getFile_id()));
        // When the conversation has no name, the other party's name is used as the source name.
        if (!TextUtils.isEmpty(conversation.getName())) {
            fileOpenNote.setSourceName(conversation.getName());
        } else {
            fileOpenNote.setSourceName(conversation.getInterlocutor_user_name());
        }

        // Role types 1 and 2 open the file online in the web view. Any other value downloads the
        // file.
        if (showRoleType == 1 || showRoleType == 2) {

            String url = message.getOwa_url();
            // A relative OWA path gets the server host in front: "/owa/view?id=1" becomes host +
            // "/owa/view?id=1". Because the test is startsWith("http"), https URLs are left
            // unchanged as well.
            if (!TextUtils.isEmpty(message.getOwa_url()) && !message.getOwa_url().startsWith("http")) {
                url = MXKit.getInstance().getKitConfiguration().getServerHost() + message.getOwa_url();
            }
            //保存查看笔记
            fileOpenNote.setOpenTime(String.valueOf(System.currentTimeMillis()));
            fileOpenNote.setOwaUrl(url);
            fileOpenNote.setFileName(message.getName());
            fileOpenNote.setDownloadUrl(message.getDownload_url());

            // The page is loaded and the message is marked read right after, without waiting for
            // the page to finish.
            MXWebActivity.loadUrl(context, url);
            //无论在线打开还是下载文件，都标记为已读
            if (conversation.isMultiUser()) {
                // Multi-user conversations use ChatController's group read marking, which also
                // takes the large-conversation flag. Other conversations use MessageReadMarker.
                ChatController.getInstance().markReadMultiConversationMessage(context, message, conversation.isLarge_conv(), null);
            } else {
                MessageReadMarker.getInstance().markRead(context, message, conversation.isMultiUser(), message.isSecretChat(), conversation.isOCUConversation());
            }
            ThreadHelper.runOnWorker(() -> saveFileOpenNote(context, fileOpenNote));

        } else {
            // The message is marked read only in onComplete. onDuplicate and onError have empty
            // bodies, so in those cases the message stays unread and no note is saved.
            WBSysUtils.downloadConversationFile(context, ChatDatabase.getInstance(context).getChatFileWrap(message), true, true, 0, 0, new FileDownloader3.DownloadListener() {
                @Override
                public void onProgress(long done, long total) {

                }

                @Override
                public void onDuplicate(FilePO filePO, File file) {

                }

                @Override
                public void onComplete(File source) {
                    if (conversation.isMultiUser()) {
                        ChatController.getInstance().markReadMultiConversationMessage(context, message, conversation.isLarge_conv(), null);
                    } else {
                        MessageReadMarker.getInstance().markRead(context, message, conversation.isMultiUser(), message.isSecretChat(), conversation.isOCUConversation());
                    }
                }

                @Override
                public void onError(String error) {
                }
            });
        }
    }

    @Nullable
    public static MXCardDataNode getFaqDataNode(Context context, ConversationMessage message) {
        if (!TextUtils.equals(message.getMessage_type(), "card_message")) {
            return null;
        }
        MXCardNode mxCardNode = parseCardNode(context, message);
        if (mxCardNode == null) {
            return null;
        }
        if (!(mxCardNode instanceof ParagraphNode)) {
            return null;
        }
        MXCardDataNode mxCardDataNode = ((ParagraphNode) mxCardNode).getDataNode();
        if (mxCardDataNode != null && TextUtils.equals(mxCardDataNode.getSubtype(), "FAQ")) {
            return mxCardDataNode;
        }
        return null;
    }

    /**
     * Uploads the file on the server, then builds a "cloud_doc" plugin message from the reply and
     * hands it to callBack.success. The message is not stored or sent here. A file id of 0 or
     * below fails at once with code 500.
     */
    public static void sendCloudDocMessage(Context context, Conversation conversation, ConversationMessage message, WBViewCallBack callBack) {
        int fileId = message.getFile_id();
        if (fileId > 0) {
            ConversationService service = new ConversationService();
            service.uploadYozoFile(conversation.getConversation_id(), "local", String.valueOf(fileId), new WBViewCallBack(context) {
                @Override
                public void failure(MXError error) {
                    // The base callback's failure handling runs before the error is passed on to
                    // the caller's callback.
                    super.failure(error);
                    if (callBack != null) callBack.failure(error);
                }

                @Override
                public void success(Object object) {
                    super.success(object);
                    // A null body counts as a failure, and callBack.failure receives null rather
                    // than an error object.
                    JSONObject body = (JSONObject) object;
                    if (body != null) {
                        int code = body.getIntValue("code");
                        if (code == 200) {
                            JSONObject data = body.getJSONObject("data");
                            // This String fileId is the server's id from the reply. It hides the
                            // int local file id used for the upload.
                            String fileId = data.getString("fileId");
                            int sender_id = message.getSender_id();
                            // The creator name comes from the person cache for the message's
                            // sender. An empty string is used when that person is not cached.
                            CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(context, sender_id);
                            JSONObject custom_plugin = new JSONObject();
                            JSONObject plugin_body = new JSONObject();

                            plugin_body.put("file_name", message.getName());
                            plugin_body.put("creator_name", cachePerson == null ? "" : cachePerson.getName());
                            // Every plugin built here carries is_secrecy true, whatever the
                            // conversation's own setting is.
                            plugin_body.put("is_secrecy", true);
                            plugin_body.put("fileId", fileId);
                            plugin_body.put("cloud_file_data", data);

                            custom_plugin.put("key", "cloud_doc");
                            custom_plugin.put("data", plugin_body);
                            ConversationMessage pluginMessage = createPluginMessage(context, conversation, custom_plugin.toJSONString());
                            if (callBack != null) {
                                callBack.success(pluginMessage);
                            }
                        } else {
                            // A code other than 200 is passed on as an MXError that carries the
                            // server's code and "msg" text.
                            String msg = body.getString("msg");
                            MXError error = new MXError();
                            error.setErrorCode(code);
                            error.setMessage(msg);
                            if (callBack != null) callBack.failure(error);
                        }
                    } else {
                        if (callBack != null) callBack.failure(null);
                    }
                }
            });
        } else {
            MXError error = new MXError();
            error.setErrorCode(500);
            error.setMessage("暂不支持");
            if (callBack != null) callBack.failure(error);
        }
    }

    // 创建插件消息
    public static ConversationMessage createPluginMessage(Context context, Conversation conversation, String body) {
        // Plugin messages carry their JSON in body_text and have no file, no resend flag and no
        // card body.
        return buildMessage(context, conversation, body, "plugin_message", null, null, 0, null);
    }

    /**
     * Emoji messages open the emoji detail screen: the wrapped emoji if there is one, otherwise a
     * UUID taken from the body, and nothing at all if that UUID is empty. Every other type opens
     * the image detail screen with the message in the intent.
     */
    public static void openMessageDetail(Context context, Conversation conversation, ConversationMessage message, boolean allowMultiImageConversationDetailView) {
        if (isEmojiMessage(message)) {
            if (message.getWrappedEmoji() != null) {
                MXEmojiDetailActivity.launchWithWrapped(context, conversation, message.getWrappedEmoji());
            } else {
                String emojiUUID = EmojiUtils.getEmojiUuid(message);
                if (TextUtils.isEmpty(emojiUUID)) return;
                MXEmojiDetailActivity.launchByUuid(context, conversation, emojiUUID);
            }
        } else {
            Intent intent = new Intent(context, ConversationImageDetailActivity.class);
            intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
            intent.putExtra(ConversationImageDetailActivity.TARGET_CONVERSATION_MESSAGE, message);
            context.startActivity(intent);
        }
    }

    /**
     * 是文本消息
     *
     * @param message 消息
     * @return boolean
     */
    public static boolean isTextMessage(ConversationMessage message) {
        return "text_message".equals(message.getMessage_type());
    }


    /**
     * 填充转发确认数据
     *
     * @param context             上下文
     * @param currentConversation 当前对话
     * @param confirmData         确认数据
     * @param messageList         消息列表
     */
    public static void fillForwardConfirmData(Context context, @Nullable Conversation currentConversation, ConfirmData confirmData, List<ConversationMessage> messageList) {
        // A null or empty list returns without touching confirmData.
        if (messageList == null || messageList.size() == 0) {
            return;
        }
        // The target lists are rebuilt on each call, so targets from an earlier call are dropped.
        confirmData.toCid = new ArrayList<Integer>();
        confirmData.name = new ArrayList<String>();
        confirmData.avatar = new ArrayList<>();
        // A given current conversation is the only target. Otherwise the targets come from the
        // selector's static selectedConversations list, and null entries there are skipped.
        if (currentConversation != null) {
            confirmData.toCid.add(currentConversation.getConversation_id());
            if (currentConversation.isMultiUser()) {
                confirmData.userIds = currentConversation.getUser_ids();
            }

            String convName;
            if (!TextUtils.isEmpty(currentConversation.getConversation_remark())) {
                convName = currentConversation.getConversation_remark();
            } else {
                convName = currentConversation.getName();
            }
            // Name fallback order: remark, then name, then the other party's name, then a computed
            // name. A computed name is also written back to the database so later reads find it.
            if (TextUtils.isEmpty(convName)) {
                convName = currentConversation.getInterlocutor_user_name();
                if (TextUtils.isEmpty(convName)) {
                    convName = currentConversation.convertInterlocutor_user_name(context);
                    ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
                    chatDatabase.updateInterlocutorNames(currentConversation);
                }
            }
            confirmData.name.add(convName);
            confirmData.avatar.add(currentConversation.getDisplayAvatarUrl());
        } else {
            List<Conversation> conversationList = ConversationSelecterActivity.selectedConversations;
            for (Conversation conversation : conversationList) {
                if (conversation == null) {
                    continue;
                }
                confirmData.toCid.add(conversation.getConversation_id());
                String convName;
                if (!TextUtils.isEmpty(conversation.getConversation_remark())) {
                    convName = conversation.getConversation_remark();
                } else {
                    convName = conversation.getName();
                }
                if (TextUtils.isEmpty(convName)) {
                    convName = conversation.getInterlocutor_user_name();
                    if (TextUtils.isEmpty(convName)) {
                        convName = conversation.convertInterlocutor_user_name(context);
                        ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
                        chatDatabase.updateInterlocutorNames(conversation);
                    }
                }
                confirmData.name.add(convName);
                confirmData.avatar.add(conversation.getDisplayAvatarUrl());
            }
            //如果只选择了一个多人会话，传递这个会话的用户ID列表
            if (conversationList.size() == 1) {
                Conversation targetConversation = conversationList.get(0);
                if (targetConversation != null) {
                    if (targetConversation.isMultiUser()) {
                        confirmData.userIds = targetConversation.getUser_ids();
                    }
                }
            }
            confirmData.isMultiSelectConversationMode = true;
        }

        // When not combining, several messages get a counted subtitle and a comma-joined id list.
        // Example: ids 11, 12, 13 give msgIds "11,12,13" and the subtitle before-text + 3 +
        // after-text.
        if (!confirmData.isCombine) {
            if (messageList.size() > 1) {
                confirmData.subtitle = context.getString(R.string.mx_forward_before_cnn) + messageList.size() + context.getString(R.string.mx_forward_after_cnn);
                confirmData.combineJson = buildForwardJson(context, messageList);
                StringBuilder value = new StringBuilder();
                int length = messageList.size();
                for (int i = 0; i < length; i++) {
                    ConversationMessage message = messageList.get(i);
                    if (message == null) continue;
                    value.append(message.getMessage_id());
                    if (i == length - 1) {
                        break;
                    } else {
                        value.append(",");
                    }
                }
                confirmData.msgIds = value.toString();
            } else {
                //将数据都变为非逐条转发
                if (confirmData.isItemByItem) {
                    confirmData.isItemByItem = false;
                }
                confirmData.msg = messageList.get(0);
                // A forwarded history builds its subtitle from the history label, then "group
                // chat" or the participants, then the history suffix. The participants come from
                // the forward_senders and body_text arrays of the message body.
                if ("forward_message".equals(confirmData.msg.getMessage_type())) {
                    confirmData.combineJson = buildForwardJson(context, messageList);
                    StringBuilder subtitle = new StringBuilder(context.getString(R.string.mx_label_msg_type_chat_history));
                    JSONObject jsonObject = JSON.parseObject(confirmData.msg.getBody_text());
                    JSONObject forward_from_conv_info = jsonObject.getJSONObject("forward_from_conv_info");
                    boolean multi = forward_from_conv_info.getBooleanValue("multi");
                    if (multi) {
                        subtitle.append(context.getString(R.string.mx_multi_chat));
                    } else {
                        // With no signed-in identity the method returns here. The subtitle stays
                        // unset and the graph check at the end is skipped.
                        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                        if (account == null || account.getCurrentIdentity() == null)
                            return;
                        JSONArray forward_senders = jsonObject.getJSONArray("forward_senders");
                        Map<Integer, String> forward_senders_map = new ArrayMap<Integer, String>();
                        for (int j = 0, length = forward_senders.size(); j < length; j++) {
                            JSONObject item = forward_senders.getJSONObject(j);
                            forward_senders_map.put(item.getIntValue("id"), item.getString("name"));
                        }
                        int user_id = account.getCurrentIdentity().getId();
                        JSONArray body_text = jsonObject.getJSONArray("body_text");
                        Set<Integer> user_set = new HashSet<Integer>();
                        for (int j = 0, length = body_text.size(); j < length; j++) {
                            JSONObject item = body_text.getJSONObject(j);
                            user_set.add(item.getIntValue("sender_id"));
                        }
                        Integer[] user_ids = user_set.toArray(new Integer[user_set.size()]);
                        // With one sender who is the current user, only that sender's name is
                        // shown. With one sender who is someone else, the current identity's name,
                        // the "and" text and that sender's name are shown.
                        if (user_ids.length == 1) {
                            if (user_id == user_ids[0]) {
                                subtitle.append(forward_senders_map.get(user_ids[0]));
                            } else {
                                subtitle.append(account.getCurrentIdentity().getName());
                                subtitle.append(context.getString(R.string.mx_combine_message_forward_dialog_title_and_tip));
                                subtitle.append(forward_senders_map.get(user_ids[0]));
                            }
                        } else if (user_ids.length == 2) {
                            if (user_ids[0] == user_id) {
                                subtitle.append(forward_senders_map.get(user_ids[0]));
                                subtitle.append(context.getString(R.string.mx_combine_message_forward_dialog_title_and_tip));
                                subtitle.append(forward_senders_map.get(user_ids[1]));
                            } else if (user_ids[1] == user_id) {
                                subtitle.append(forward_senders_map.get(user_ids[1]));
                                subtitle.append(context.getString(R.string.mx_combine_message_forward_dialog_title_and_tip));
                                subtitle.append(forward_senders_map.get(user_ids[0]));
                            } else {
                                subtitle.append(forward_senders_map.get(user_ids[0]));
                                subtitle.append(context.getString(R.string.mx_combine_message_forward_dialog_title_and_tip));
                                subtitle.append(forward_senders_map.get(user_ids[1]));
                            }

                        }
                    }
                    subtitle.append(context.getString(R.string.mx_combine_message_forward_dialog_title_history_tip));
                    confirmData.subtitle = subtitle.toString();
                } else if ("graph_message".equals(confirmData.msg.getMessage_type())) {
                    confirmData.containsGraphMessage = true;
                } else if (confirmData.msg instanceof GuiseConversationMessage) {
                    confirmData.containGuiseMessage = true;
                } else {
                    confirmData.subtitle = confirmData.msg.getBody_text();
                }
            }
        } else {
            // In combine mode the source conversation is the first message's conversation, and
            // fillForwardSubtitle sets msgIds and the subtitle.
            confirmData.combineJson = buildForwardJson(context, messageList);
            confirmData.fromCid = messageList.get(0).getConversation_id();
            ChatMessageUtils.fillForwardSubtitle(context, messageList, confirmData);
        }
        // collectGraphMessages also looks inside forwarded histories, so a graph nested in a
        // forward sets the flag too.
        if (!collectGraphMessages(messageList).isEmpty()) {
            confirmData.containsGraphMessage = true;
        }
    }

    /**
     * 是消息型允许
     *
     * @param messageType 消息类型
     * @return boolean
     */
    public static boolean isMessageTypeAllowed(@Nullable String messageType) {
        // The message type is first mapped by normalizeFileType: "doc" becomes "file", for
        // example. Types that map to nothing are always allowed.
        String normalizedMessageType = normalizeFileType(messageType);
        if (TextUtils.isEmpty(normalizedMessageType)) {
            return true;
        }
        SendRulesInfo sendRulesInfo = MXCacheManager.getInstance().cachedClientSendRulesInfo();
        if (sendRulesInfo == null || sendRulesInfo.getRules() == null || sendRulesInfo.getRules().isEmpty()) {
            return true;
        }
        for (SendRulesInfo.RulesDetails rule : sendRulesInfo.getRules()) {
            // Boolean.TRUE.equals treats a null enabled flag as disabled. A type is blocked as
            // soon as any enabled rule lists its mapped name.
            if (rule == null || !Boolean.TRUE.equals(rule.getEnabled())) {
                continue;
            }
            List<String> messageTypes = rule.getMessageTypes();
            if (messageTypes != null && messageTypes.contains(normalizedMessageType)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 打开合并转发详情
     *
     * @param context        上下文
     * @param message        消息
     * @param converationID 会话ID
     */
    public static void openCombineForwardDetail(Context context, ConversationMessage message, int converationID) {
        // The same message serves as both the shown and the original message. Its raw body text
        // goes in as the forward JSON, and the conversation id travels as a String.
        Bundle bundle = new Bundle();
        MessageForwardDetailParams instance = new MessageForwardDetailParams();
        instance.message = message;
        instance.originMessage = message;
        instance.messageJson = message.getBody_text();
        instance.messageId = String.valueOf(message.getMessage_id());
        instance.includeMore = true;
        bundle.putSerializable("KEY_COMBINE_FORWARD_PARAMS", instance);
        bundle.putString("KEY_COMBINE_FORWARD_CONVERSATION_ID", String.valueOf(converationID));
        MessageForwardDetailActivity.start(context, bundle);
    };

    // 创建文本消息
    public static ConversationMessage createTextMessage(Context context, Conversation conversation, String text) {
        // Text goes into body_text. There is no file, and sender fields are set only when the
        // conversation is not null.
        return buildMessage(context, conversation, text, "text_message", null, null, 0, null);
    }


    /**
     * 打开位置消息
     *
     * @param context           上下文
     * @param locationCardJson 位置卡片
     * @param msgId        消息ID
     */
    public static void openLocationMessage(Context context, String locationCardJson, int msgId) {
        // A parse error is logged and treated like a null result, which opens nothing.
        JSONObject location = null;
        try {
            location = JSON.parseObject(locationCardJson);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        if (location == null) return;

        String MXLocationName = location.getString("MXLocationName");
        String locationAddress = location.getString("MXLocationAddress");
        String locationImage = location.getString("MXLocationImage");
        // getDoubleValue returns 0 for a missing key, so a card without coordinates opens at 0,0.
        // Latitude is the Y value and longitude the X value.
        double locationY = location.getDoubleValue("MXLatitude");
        double locationX = location.getDoubleValue("MXLongitude");
        Intent intent = new Intent(context, LocationShowActivity.class);
        LocationData data = new LocationData();
        data.latitude = locationY;
        data.longitude = locationX;
        data.name = MXLocationName;
        data.address = locationAddress;
        data.base64Img = locationImage;
        data.msgId = msgId;
        intent.putExtra("intent_params", data);
        context.startActivity(intent);
    }

    /**
     * 处理插件消息
     *
     * @param context 上下文
     * @param message 消息
     */
    public static ConversationMessage handlePluginMessage(Context context, ConversationMessage message) {

        // The message comes back unchanged unless it is a plugin message whose "key" matches a
        // registered chat plugin. In that case the plugin's handleMessage result is returned, and
        // it may be a different object.
        String type = message.getMessage_type();
        if (!"plugin_message".equals(type)) {
            return message;
        }
        JSONObject plugin = null;
        try {
            plugin = JSON.parseObject(message.getBody_text());
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        if (plugin == null) return message;
        String key = plugin.getString("key");
        if (TextUtils.isEmpty(key)) return message;
        MXChatPlugin chatPlugin = MXUIEngine.getInstance().getChatManager().getChatPlugin(key);

        if (chatPlugin == null) return message;

        return chatPlugin.handleMessage(context, message);
    }

    /**
     * 同步提及用户ID
     *
     * @param context       上下文
     * @param text          文本
     * @param message       消息
     * @param atPersonIds @个用户ID
     */
    public static void syncAtUserIds(Context context, String text, ConversationMessage message, Map<Integer, Integer> atPersonIds) {
        // Removes ids whose "@name" mention no longer appears in the text, then writes the
        // remaining ids to the message. The caller's map is changed in place.
        if (atPersonIds == null || atPersonIds.isEmpty()) {
            return;
        }
        MXLog.log("mxmessage", "[ConversationActivity] [syncIdsWithText] text:{},atPersonIds:{}", text, atPersonIds);
        Iterator<Map.Entry<Integer, Integer>> iterator = atPersonIds.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Integer> entry = iterator.next();
            Integer atPersonsId = entry.getKey();
            CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(context, atPersonsId.intValue());
            // People missing from the cache or without a name cannot be checked against the text,
            // so they are kept.
            if (cachePerson == null || TextUtils.isEmpty(cachePerson.getName())) {
                continue;
            }
            // A mention counts only as "@", the person's name and the localized at-suffix
            // together. Deleting any part of it from the text drops that id.
            if (!text.contains("@" + cachePerson.getName() + context.getString(R.string.mx_conversation_person_at_me))) {
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // entry set is being walked.
                iterator.remove();
            }
        }
        // If every id was removed, at_user_ids is not written at all, so any earlier value on the
        // message stays.
        if (!atPersonIds.isEmpty()) {
            MXLog.log("mxmessage", "[ConversationActivity] [syncIdsWithText] afterSync atPersonIds:{}", atPersonIds);
            StringBuffer at_user_ids = new StringBuffer();
            for (Integer item : atPersonIds.keySet()) {
                at_user_ids.append(item).append(",");
            }
            // The trailing comma is cut off: ids 3 and 7 build "3,7," and end as "3,7".
            at_user_ids.replace(at_user_ids.length() - 1, at_user_ids.length(), "");
            message.setAt_user_ids(at_user_ids.toString());
        }
    }

    /**
     * 获得文件类型
     *
     * @param fileType 文件类型
     * @return {@link String}
     */
    @Nullable
    private static String normalizeFileType(@Nullable String fileType) {
        // The checks run in order, so a type named in more than one group takes the first match:
        // "audio" stays "audio". "zip" becomes "file", "voice_file" stays "voice_file", and
        // unknown types such as "pdf" become null.
        if (TextUtils.isEmpty(fileType)) {
            return null;
        }
        if (TextUtils.equals(fileType, "image")
                || TextUtils.equals(fileType, "audio")
                || TextUtils.equals(fileType, "video")
                || TextUtils.equals(fileType, "file")) {
            return fileType;
        }
        if (fileType.equals("txt") || fileType.equals("doc") || fileType.equals("xls")
                || fileType.equals("ppt") || fileType.equals("file")
                || fileType.equals("unknown") || fileType.equals("folder")
                || fileType.equals("zip") || fileType.equals("audio")) {
            return "file";
        }
        if (TextUtils.equals(fileType, "voice_file")
                || TextUtils.equals(fileType, "audio")
                || TextUtils.equals(fileType, "voice_file")) {
            return "voice_file";
        }
        return null;
    }



    /**
     * 打开图片编辑
     *
     * @param context     上下文
     * @param url         url
     * @param defaultPath 默认路径
     * @param filename    文件名
     */
    public static void editImage(final Context context, final String url, String defaultPath, String filename) {
        // ImageEditPathTask works out a local path on the IO scheduler. The editor is opened on
        // the main thread with a new save path beside the original file.
        Observable.fromCallable(new ImageEditPathTask(context, url, defaultPath, filename))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull String uri) {
                        if (TextUtils.isEmpty(uri)) return;
                        if (uri.startsWith("file://")) {
                            uri = uri.replaceAll("file://", "");
                        }
                        long timeMillis = System.currentTimeMillis();
                        String path = null;
                        // The edit marker goes before the last dot: "/sd/a.jpg" at millis 12345
                        // becomes "/sd/a_edit_12345.jpg". A path with no dot gets "_edit_12345" at
                        // the end.
                        if (uri.contains(".")) {
                            int index = uri.lastIndexOf(".");
                            path = uri.substring(0, index) + "_edit_" + timeMillis + uri.substring(index, uri.length());
                        } else {
                            path = uri + "_edit_" + timeMillis;
                        }
                        Intent intent = new Intent(context, IMGEditActivity.class);
                        // A string left in "file:" form is parsed as a URI; a plain path is
                        // wrapped with Uri.fromFile.
                        intent.putExtra("IMAGE_URI", uri.startsWith("file:") ? Uri.parse(uri) : Uri.fromFile(new File(uri)));
                        intent.putExtra("IMAGE_SAVE_PATH", path);
                        intent.putExtra("extra_edit_entrance_other", true);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Any failure while getting the path shows the "image not downloaded yet"
                        // toast instead of opening the editor.
                        WBSysUtils.toast(context, context.getString(R.string.mx_toast_img_download_not_complete_try_later), 0);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    // 创建视频消息
    public static ConversationMessage createVideoMessage(Context context, Conversation conversation, String filePath) {
        // The video path becomes an UploadFile typed as VIDEO, and body_text stays null.
        return buildMessage(context, conversation, null, "video", filePath, null, 0, null);
    }

    /**
     * 打开文件附件
     *
     * @param context    上下文
     * @param thirdPartUrl 第三方url
     * @param deleteTag  文件唯一标识
     * @param downloadUrl  下载url
     * @param filename     文件名
     * @param callback   回调函数
     */
    public static void openFileAttachment(Context context, String thirdPartUrl, String deleteTag, String downloadUrl, String filename, MXFileDownloadCallBack callback) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            if (callback != null) {
                callback.onResult(false, "file_open_status_user_empty");
            }
        } else {
            int currentUserId = account.getCurrentIdentity().getId();
            if (!TextUtils.isEmpty(thirdPartUrl)) {
                // A relative viewer path gets the server host in front before it is launched.
                if (!thirdPartUrl.startsWith("http")) {
                    thirdPartUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + thirdPartUrl;
                }

                NativeOperation nativeOperation = new NativeOperation();
                nativeOperation.construct(thirdPartUrl);
                UrlAppLaunchHelper.getInstance().launchAnyUrl(context, nativeOperation, null, thirdPartUrl, false);
                if (callback != null) {
                    callback.onResult(true, "");
                }
                return;
            }

            if (!TextUtils.isEmpty(downloadUrl)) {
                String filePath = "";
                //判断是否为本地文件
                if (downloadUrl.startsWith("file://")) {
                    filePath = downloadUrl.replaceFirst("file://", "");
                    if (new File(filePath).exists()) {
                        new FileViewTool(context).showFileByType(filePath, filename, context);
                        if (callback != null) {
                            callback.onResult(true, "");
                        }
                        return;
                    }
                }

                //按唯一标识查找已下载的文件
                FilePO filePO = FileDbService.getInstance(context).findFileByUnique(currentUserId, deleteTag);
                if (filePO != null) {
                    filePath = filePO.getLocal_file_path();
                    if (new File(filePath).exists()) {
                        new FileViewTool(context).showFileByType(filePath, filename, context);
                        if (callback != null) {
                            callback.onResult(true, "");
                        }
                        return;
                    }
                }

                //按下载地址查找已下载的文件
                filePO = FileDbService.getInstance(context).findFileByUrl(currentUserId, downloadUrl);
                if (filePO != null) {
                    // A match by URL is looked up under the configured download root plus the
                    // stored file name, not under the record's own local path.
                    filePath = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + filePO.getName();
                    if (new File(filePath).exists()) {
                        new FileViewTool(context).showFileByType(filePath, filename, context);
                        if (callback != null) {
                            callback.onResult(true, "");
                        }
                        return;
                    }
                }

            }
            //判断是否允许下载文件
            if (!MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled()) {
                WBSysUtils.toast(context, R.string.mx_toast_file_can_not_show, 0);
            } else {
                if (callback != null) {
                    callback.onResult(false, "file_open_status_other_reason");
                }
            }
        }
    }

    /**
     * 获取富消息内容
     */
    public static String getRichMessageBody(String content) {
        // Returns data.body only when "key" is "rich_message". Parse errors, other keys and a
        // missing data object all give null.
        try {
            JSONObject jo = JSON.parseObject(content);
            if (TextUtils.equals("rich_message", jo.getString("key"))) {
                JSONObject data = jo.getJSONObject("data");
                if (data != null) {
                    return data.getString("body");
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 追加转发摘要信息
     *
     * @param context  上下文
     * @param builder  构建器
     * @param root     根数据
     * @throws Exception 异常
     */
    public static void appendForwardSummary(Context context, StringBuilder builder, JSONObject root) throws Exception {
        // Reads the forward JSON written by buildForwardJson. Missing arrays end in an exception,
        // which the method passes to its caller.
        JSONArray body_text = root.getJSONArray("body_text");
        JSONArray forward_senders = root.getJSONArray("forward_senders");
        SparseArray<String> sender_map = new SparseArray<String>();
        for (int i = 0, length = forward_senders.size(); i < length; i++) {
            JSONObject item = forward_senders.getJSONObject(i);
            sender_map.put(item.getIntValue("id"), item.getString("name"));
        }
        // 最多取前四条消息
        for (int i = 0, length = body_text.size(); i < length && i <= 3; i++) {
            JSONObject item = body_text.getJSONObject(i);

            ConversationParser parse = new ConversationParser();
            ConversationMessage message = parse.parseMessage(item,false);
            if (message == null) {
                continue;
            }
            String sender_name = sender_map.get(message.getSender_id());
            if (!TextUtils.isEmpty(sender_name)) {
                // Each shown item adds one line of the form "name: plain text" followed by "\n".
                builder.append(sender_name).append(": ").append(MessageContentFactory.getInstance().getPlainText(context, message)).append("\n");
            }
        }
    }


    /**
     * 文件是否已下载到本地
     *
     * @param context 上下文
     * @param message 消息
     * @return boolean
     */
    public static boolean canDownloadFile(Context context, ConversationMessage message) {
        // Reports whether a local copy of the message's file exists, by working out the same file
        // id and URL that FileUtils2 uses to find downloads. Types that match no branch keep an
        // empty id and URL for the lookup.
        String url = "";
        String fileId = "";
        ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
        ChatFileWrap chatFileWrap = chatDatabase.getChatFileWrap(message);
        if (message.getMessageMode() == ConversationMessage.Mode.SENDER_FILE
                || message.getMessageMode() == ConversationMessage.Mode.RECEIVE_FILE) {
            fileId = String.valueOf(message.getFile_id());
            url = message.getDownload_url();
        } else if (TextUtils.equals(message.getMessage_type(), "card_message")) {
            if (chatFileWrap == null) return false;
            CardMessageBody cardMessageBody = chatFileWrap.getCardBody();
            if (cardMessageBody == null) return false;
            // The stored card body is resolved before its id and content type are read.
            cardMessageBody = CardMessageParser.getInstance().resolveCardBody(context, cardMessageBody);
            int cardFileId = cardMessageBody.getId();
            String cardType = cardMessageBody.getRealContentType();
            if (TextUtils.equals(cardType, "plugin")) {
                JSONObject plugin = JSON.parseObject(cardMessageBody.getPluginContent().getPluginContent());
                if (plugin != null) {
                    String key = plugin.getString("key");
                    // Only link_file and cloud_doc plugins have a download URL, taken from
                    // "contents". Any other plugin key is looked up by card id alone.
                    if (TextUtils.equals("link_file", key) || TextUtils.equals("cloud_doc", key)) {
                        JSONObject contents = plugin.getJSONObject("contents");
                        if (contents != null) {
                            url = contents.getString("download_url");
                        }
                    }
                }
                fileId = String.valueOf(cardFileId);
            } else if (TextUtils.equals(cardType, "json")) {
                String component_name = chatFileWrap.getCard_component_id();
                JSONArray jsonArray = JSON.parseArray(cardMessageBody.getJsonContent().getJsonContent());
                int length = jsonArray.size();
                // Walks the card elements from the end and stops at the first "file" element whose
                // id equals the component id stored for the message. If ids repeat, the last one
                // in the array is used.
                for (int i = length - 1; i >= 0; i--) {
                    JSONObject element = jsonArray.getJSONObject(i);
                    if (element == null) continue;
                    String type = element.getString("type");
                    if (!TextUtils.equals("file", type)) continue;

                    String component_id = element.getString("id");
                    if (!TextUtils.equals(component_name, component_id)) continue;
                    url = element.getString("download_url");
                    break;
                }
                // JSON card files are keyed by card id and component id: card 40 with component
                // "f1" gives "40-f1".
                fileId = String.valueOf(cardFileId) + "-" + component_name;
            }
        }

        // The user id comes from the file wrap, so card messages without a wrap return early
        // above.
        String local_file = FileUtils2.getLocalFilePath(context, chatFileWrap.getCurrent_user_id(), fileId, url);
        return !TextUtils.isEmpty(local_file);
    }


    /**
     * Sets msgIds and the subtitle for a combined forward, using the source conversation looked up
     * by confirmData.fromCid. If that conversation or the signed-in identity is missing,
     * confirmData is left unchanged.
     */
    private static void fillForwardSubtitle(Context context, List<ConversationMessage> messageList, ConfirmData confirmData) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        Conversation fromConversation = null;
        if (user != null && user.getCurrentIdentity() != null) {
            ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
            fromConversation = chatDatabase.getConversation(confirmData.fromCid, user.getCurrentIdentity().getId());
        }
        if (fromConversation == null) return;
        if (!fromConversation.isMultiUser()) {
            // Sender ids are gathered as strings so they can be compared with the conversation's
            // current user id in string form.
            Set<String> data = new HashSet<String>();
            int length = messageList.size();
            StringBuilder value = new StringBuilder();
            for (int i = 0; i < length; i++) {
                ConversationMessage byItem = messageList.get(i);
                data.add(String.valueOf(byItem.getSender_id()));
                value.append(byItem.getMessage_id());
                if (i == length - 1) {
                    break;
                } else {
                    value.append(",");
                }
            }
            confirmData.msgIds = value.toString();
            String selfUserId = Integer.toString(fromConversation.getCurrent_user_id());
            CachePerson self = MXPersonCacheHolder.getInstance().getCachePersonByID(context, selfUserId);

            String combine_single_fl = null;
            // If the current user is the only sender, the "only self" template is used with their
            // name. If one other person is the only sender, the two-person template gets self then
            // that person.
            if (data.size() == 1) {
                if (TextUtils.equals(selfUserId, (String) data.toArray()[0])) {
                    combine_single_fl = String.format(context.getString(R.string.mx_single_chat_record_only_self), context.getString(R.string.mx_combine_forward_with_bracket), self.getName());

                } else {
                    CachePerson others = MXPersonCacheHolder.getInstance().getCachePersonByID(context, (String) data.toArray()[0]);
                    combine_single_fl = String.format(context.getString(R.string.mx_single_chat_record), context.getString(R.string.mx_combine_forward_with_bracket), self.getName(), others.getName());
                }
            } else if (data.size() > 1) {
                // With several senders the current user is removed and one remaining id is picked
                // from the HashSet. Which one is picked follows the set's iteration order, not the
                // message order.
                data.remove(selfUserId);
                CachePerson others = MXPersonCacheHolder.getInstance().getCachePersonByID(context, (String) data.toArray()[0]);
                combine_single_fl = String.format(context.getString(R.string.mx_single_chat_record), context.getString(R.string.mx_combine_forward_with_bracket), self.getName(), others.getName());
            }
            confirmData.subtitle = combine_single_fl;
        } else {
            // A group source always gets the combined prefix plus the group record label, with no
            // names.
            confirmData.subtitle = context.getString(R.string.mx_combine_forward_with_bracket) + context.getString(R.string.mx_group_chat_record);
        }
    }

    // 创建语音消息
    public static ConversationMessage createVoiceMessage(Context context, Conversation conversation, String filePath) {
        // The voice file becomes an UploadFile with no file type set, because only image and video
        // set one.
        return buildMessage(context, conversation, null, "voice_file", filePath, null, 0, null);
    }

    /**
     * 发送图片消息
     *
     * @param context    上下文
     * @param needEdit   需要编辑
     * @param fileString 文件字符串
     */
    public static void forwardImageFile(Context context, boolean needEdit, String fileString) {
        // With a null conversation the message has no conversation or sender ids. The thumbnail,
        // preview, download, local thumbnail and local original fields all point at the given
        // path.
        ConversationMessage message = createImageMessage(context, null, fileString, FileUtils2.getFileNameFromPath(fileString));
        message.setThumbnail_url(fileString);
        message.setOpen_preview_url(fileString);
        message.setDownload_url(fileString);
        message.setLocalThumbnail(fileString);
        message.setLocalOriginal(fileString);
        Intent intent = new Intent(context, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", 1);
        // The image URI is handed to the selector through ChatSettings, not through the intent.
        // Data type 1 marks an image share.
        ChatSettings.getInstance().setPayload(fileString.startsWith("file:") ? Uri.parse(fileString) : Uri.fromFile(new File(fileString)));
        intent.putExtra("mx_open_conversation_message", message);
        intent.putExtra("mxkit_image_edit", needEdit);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        context.startActivity(intent);
    }



    /**
     * 更新当地id顺序
     *
     * @param idSequence id顺序
     */
    public static void updateLocalIdSeq(String idSequence) {
        // Keeps the larger of the stored and new values by String.compareTo, which compares text
        // and not numbers. "ab100" replaces "ab099", but "9" would also replace "10". An equal
        // value is accepted.
        if (localIdSeq == null) {
            localIdSeq = idSequence;
        } else {
            if (idSequence.compareTo(localIdSeq) >= 0) {
                localIdSeq = idSequence;
            }
        }
    }


    /**
     * 追加转发标题
     *
     * @param builder 构建器
     * @param root    根数据
     * @throws Exception 异常
     */
    public static void appendForwardTitle(StringBuilder builder, JSONObject root) throws Exception {
        // Reads the JSON written by buildForwardJson. A multi-user source adds the group-chat
        // label in place of names.
        JSONObject forward_conv = root.getJSONObject("forward_from_conv_info");
        boolean multiType = forward_conv.getBooleanValue("multi");
        if (multiType) {
            builder.append(ContextProvider.getContext().getString(R.string.mx_multi_chat));
        } else {
            UserAccount account = MXCacheManager.getInstance().getCurrentUser();
            // With no signed-in identity this returns before the history suffix is added, so the
            // builder gets nothing.
            if (account == null || account.getCurrentIdentity() == null) return;
            JSONArray forward_senders = root.getJSONArray("forward_senders");
            Map<Integer, String> forward_senders_map = new ArrayMap<Integer, String>();
            for (int i = 0, length = forward_senders.size(); i < length; i++) {
                JSONObject item = forward_senders.getJSONObject(i);
                forward_senders_map.put(item.getIntValue("id"), item.getString("name"));
            }
            int user_id = account.getCurrentIdentity().getId();
            JSONArray body_text = root.getJSONArray("body_text");
            Set<Integer> user_set = new HashSet<Integer>();
            for (int i = 0, length = body_text.size(); i < length; i++) {
                JSONObject item = body_text.getJSONObject(i);
                user_set.add(item.getIntValue("sender_id"));
            }
            Integer[] user_ids = user_set.toArray(new Integer[user_set.size()]);
            // A single sender's name is added as is, even when that sender is someone else;
            // fillForwardConfirmData handles this case differently.
            if (user_ids.length == 1) {
                builder.append(forward_senders_map.get(user_ids[0]));
            } else if (user_ids.length == 2) {
                // With two senders the current user's name goes first; with three or more, no
                // names are added.
                if (user_ids[0] == user_id) {
                    builder.append(forward_senders_map.get(user_ids[0])).append(ContextProvider.getContext().getString(R.string.mx_combine_message_forward_dialog_title_and_tip)).append(forward_senders_map.get(user_ids[1]));
                } else if (user_ids[1] == user_id) {
                    builder.append(forward_senders_map.get(user_ids[1])).append(ContextProvider.getContext().getString(R.string.mx_combine_message_forward_dialog_title_and_tip)).append(forward_senders_map.get(user_ids[0]));
                } else {
                    builder.append(forward_senders_map.get(user_ids[0])).append(ContextProvider.getContext().getString(R.string.mx_combine_message_forward_dialog_title_and_tip)).append(forward_senders_map.get(user_ids[1]));
                }
            }
        }
        builder.append(ContextProvider.getContext().getString(R.string.mx_combine_message_forward_dialog_title_history_tip));
    }

    /**
     * 是图片消息
     *
     * @param context 上下文
     * @param message 消息
     * @return boolean
     */
    public static boolean isImageMessage(Context context, ConversationMessage message) {
        // Only the "image" type counts; the context is not read.
        return "image".equals(message.getMessage_type());
    }

    /**
     * 是一个会话的成员
     *
     * @param context      上下文
     * @param conversation 会话
     * @return boolean
     */
    public static boolean isConversationMember(Context context, @NonNull Conversation conversation) {
        // An empty id string means not a member.
        String interlocutorIds = conversation.getInterlocutor_user_ids();
        if (TextUtils.isEmpty(interlocutorIds)) {
            return false;
        }
        // In a one-to-one chat with a single numeric id, the other person must be cached and
        // active.
        if (!conversation.isMultiUser() && TextUtils.isDigitsOnly(interlocutorIds)) {
            CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(context, interlocutorIds);
            return cachePerson != null && cachePerson.isActived();
        } else {
            // For a comma list the current user must appear in it: "12,34" with current user 34
            // returns true.
            String[] ids = interlocutorIds.split(",");
            for (String id : ids) {
                if (id.equals(Integer.toString(conversation.getCurrent_user_id()))) {
                    return true;
                }
            }
            return false;
        }
    }

    public static boolean canResendMessage(Context context, ConversationMessage message) {
        // Only card messages can be refused. Non-card messages, and cards that fail to parse, are
        // always resendable.
        String type = message.getMessage_type();
        if (!"card_message".equals(type)) {
            return true;
        }
        CardMessageBody cardMessageBody = CardMessageParser.getInstance().parseCardBody(context, message);
        if (cardMessageBody == null) return true;
        String cardType = cardMessageBody.getRealContentType();
        // link_file and cloud_doc plugin cards, and any JSON card, show a toast saying why and
        // return false. Other plugin keys can be resent.
        if (TextUtils.equals(cardType, "plugin")) {
            JSONObject plugin = JSON.parseObject(cardMessageBody.getPluginContent().getPluginContent());
            if (plugin != null) {
                String key = plugin.getString("key");
                if (TextUtils.equals("link_file", key)) {
                    WBSysUtils.toast(context, context.getResources().getString(R.string.mx_message_resend_not_support_link_file), 0);
                    return false;
                }
                if (TextUtils.equals("cloud_doc", key)) {
                    WBSysUtils.toast(context, context.getResources().getString(R.string.mx_message_resend_not_support_cloud_doc), 0);
                    return false;
                }
            }
        } else if (TextUtils.equals(cardType, "json")) {
            WBSysUtils.toast(context, context.getResources().getString(R.string.mx_message_resend_not_support_card), 0);
            return false;
        }
        return true;
    }

    public static boolean isInteractiveOcuConversation(Context context, Conversation conversation, int userId) {
        // True only for an OCU conversation whose first listed user id maps to an owner record and
        // a cached OCU of the ADVANCED type.
        try {
            if (!conversation.isOCUConversation()) return false;
            String interlocutor_user_ids = conversation.getInterlocutor_user_ids();
            if (interlocutor_user_ids == null || interlocutor_user_ids.isEmpty()) return false;
            String[] ids = interlocutor_user_ids.split(",");
            if (ids.length == 0) return false;
            int publicOwnerId;
            try {
                // The first comma-separated id, trimmed, is taken as the public account owner. A
                // non-numeric value returns false.
                publicOwnerId = Integer.parseInt(ids[0].trim());
            } catch (NumberFormatException e) {
                return false;
            }
            ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
            ConversationOCUOwner ocuOwner = chatDatabase.queryOcuOwner2(publicOwnerId, userId);
            if (ocuOwner == null) return false;
            ConversationOcuInfo ocuInfo = MXCacheManager.getInstance().cachedOcu(String.valueOf(userId), ocuOwner.getOcuID());
            if (ocuInfo != null && ocuInfo.getOcuType() == ConversationOcuInfo.OCU_TYPE.ADVANCED)
                return true;
        } catch (Exception e) {
            MXLog.log("error", "isInteractiveOCUConversation error: " + e.getMessage(), e);
            return false;
        }
        return false;
    }

    public static boolean isRevokedMessage(Context context, ConversationMessage message) {
        String bodyText = message.getBody_text();
        // A plain substring test against the localized revoke label, so any body that contains
        // that text counts as revoked.
        return !TextUtils.isEmpty(bodyText) && bodyText.contains(context.getString(R.string.mx_conversation_message_revoke_label));
    }

    /***
     * 是文件消息
     * * @param context
     * @param message
     * @param isCheckLinkFile  是否查询链接文件
     * @param isCheckYozoFiles 是否查询云文档
     * @return
     */
    public static boolean isFileMessage(Context context, ConversationMessage message, boolean isCheckLinkFile, boolean isCheckYozoFiles) {
        String type = message.getMessage_type();
        if (TextUtils.isEmpty(type)) return false;

        // These raw type names count as files directly; "image", "video" and "voice_file" do not.
        if (type.equals("doc") || type.equals("xls") || type.equals("ppt") ||
                type.equals("file") || type.equals("unknown") || type.equals("folder") || type.equals("zip") || type.equals("audio") || type.equals("txt")) {
            return true;
        } else {
            if (TextUtils.equals(message.getMessage_type(), "card_message")) {
                CardMessageBody cardMessageBody = CardMessageParser.getInstance().parseCardBody(context, message);
                if (cardMessageBody == null) return false;
                // With both flags set, the card body's own isContainFile answer is used. With one
                // flag set, only the matching plugin key (link_file or cloud_doc) counts.
                if (isCheckLinkFile && isCheckYozoFiles) {
                    return cardMessageBody.isContainFile();
                } else {
                    CardMessageBody.PluginContentBean pluginContentBean = cardMessageBody.getPluginContent();
                    if (pluginContentBean == null) return false;
                    JSONObject plugin = JSON.parseObject(pluginContentBean.getPluginContent());
                    if (plugin == null) return false;
                    String key = plugin.getString("key");
                    if (isCheckLinkFile && TextUtils.equals("link_file", key)) return true;
                    if (isCheckYozoFiles && TextUtils.equals("cloud_doc", key)) return true;
                }
            }
        }
        return false;
    }

    public static boolean canForwardMessage(Context context, ConversationMessage message) {
        if ("emoji_message".equals(message.getMessage_type())) {
            // Emoji forwarding is decided by EmojiUtils. Cards that fail to parse, or that have no
            // actions block, are forwardable.
            return EmojiUtils.getInstance().canForwardEmoji(context, message);
        }
        if ("card_message".equals(message.getMessage_type())) {
            CardMessageBody cardMessageBody = CardMessageParser.getInstance().parseCardBody(context, message);
            if (cardMessageBody == null) {
                return true;
            }
            CardMessageBody.ActionsBean actionsBean = cardMessageBody.getActionsBean();
            if (actionsBean == null) return true;
            // The result is the negation of the forward flag, so a card whose actions set forward
            // to true is reported as not forwardable.
            return !actionsBean.forward;
        }
        if ("composite_message".equals(message.getMessage_type())) {
            // A composite message is forwardable if at least one child message is.
            return hasForwardableComposite(context,message);
        }
        // Of the remaining messages, only these types and plugin keys return true; every other
        // type returns false.
        return "interact_message".equals(message.getMessage_type())
                || "meeting".equals(message.getPluginKey())
                || "mx_doc_view".equals(message.getPluginKey())
                || "voice_file".equals(message.getMessage_type())
                || "no_file".equals(message.getMessage_type());
    }

    public static boolean checkSendRule(@Nullable Context context, @Nullable String messageType) {
        // When the type is blocked, the matching rule's tip is shown as a short toast, or an empty
        // toast if the rule has no tip.
        if (isMessageTypeAllowed(messageType)) {
            return true;
        }
        String tip = getSendRuleTip(messageType);
        Toast.makeText(context, TextUtils.isEmpty(tip) ? "" : tip, Toast.LENGTH_SHORT).show();
        return false;
    }

    public static MXCardNode parseCardNode(Context context, ConversationMessage message) {
        // Only JSON cards with a "contents" array produce a node. The array is turned back into a
        // JSON string for the renderer, and every other case gives null.
        if (!TextUtils.equals(message.getMessage_type(), "card_message")) {
            return null;
        }
        CardMessageBody cardMessageBody = CardMessageParser.getInstance().parseCardBody(context, message);
        if (cardMessageBody == null) return null;
        String body_type = cardMessageBody.getRealContentType();
        if (!TextUtils.equals(body_type, "json")) return null;
        CardMessageBody.JsonContentBean jsonContent = cardMessageBody.getJsonContent();
        if (jsonContent == null) return null;
        JSONObject root = JSON.parseObject(jsonContent.getJsonContent());
        if (root == null) return null;
        JSONArray contents = root.getJSONArray("contents");
        if (contents == null) return null;
        return CardRenderer.builder(context).build().getCardNode(contents.toJSONString());
    }

    /**
     * Scans from the newest item back, skipping placeholders, for the first FAQ card with the same
     * creator and sender. The result is true only if that newest match is the given message.
     * Composite items are judged by their first child.
     */
    private static boolean hasSameCardInList(Context context, List<ConversationMessage> messageList, int creatId, int messageId, int senderId) {
        for (int i = messageList.size() - 1; i >= 0; i--) {
            ConversationMessage item = messageList.get(i);
            if (item == null) {
                continue;
            }
            if (item.isPlaceHolder() || item.isBigPlaceHolder() || item.isFullPlaceHolder()) {
                continue;
            }
            String oldMessageType = item.getMessage_type();
            int oldMessageSenderId = item.getSender_id();
            if (TextUtils.equals(oldMessageType, "composite_message")) {
                JSONObject compositeMessageJson = null;
                try {
                    // If conversion fails, the error is printed and null is passed on to
                    // CompositeMessageBody.trans.
                    compositeMessageJson = MessageJsonConverter.getInstance().convertMessage(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CompositeMessageBody compositeMessageBody = CompositeMessageBody.trans(compositeMessageJson);
                List<ConversationMessage> mergeList = compositeMessageBody.getMessageList();
                if (mergeList == null || mergeList.isEmpty()) {
                    continue;
                }
                ConversationMessage mergeMessage = mergeList.get(0);
                MXCardDataNode cardDataNode = getFaqDataNode(context, mergeMessage);
                if (cardDataNode == null) {
                    continue;
                }
                int oldCreatId = cardDataNode.getCreatorId();
                if (oldCreatId == creatId && oldMessageSenderId == senderId) {
                    // The scan stops at the first match, so an older copy of the same FAQ card
                    // never decides the result.
                    return item.getMessage_id() == messageId;
                }
            }
            if (TextUtils.equals(oldMessageType, "card_message")) {
                MXCardDataNode cardDataNode = getFaqDataNode(context, item);
                if (cardDataNode == null) {
                    continue;
                }
                int oldCreatId = cardDataNode.getCreatorId();
                if (oldCreatId == creatId && oldMessageSenderId == senderId) {
                    return item.getMessage_id() == messageId;
                }
            }
        }
        return false;
    }

    public static boolean canCollectMessage(Context context, ConversationMessage item) {
        // Only messages in the normal state can be collected, so sending and failed messages
        // return false first.
        if(item.getMessageSendState()!=ConversationMessage.MESSAGE_STATE_NORMAL){
            return false;
        }
        if ("emoji_message".equals(item.getMessage_type())) {
            return false;
        }
        if ("plugin_message".equals(item.getMessage_type())) {
            // Of plugin messages, only mx_doc_view and mx_location can be collected.
            if ("mx_doc_view".equals(item.getPluginKey()) || "mx_location".equals(item.getPluginKey())) {
                return true;
            }
            return false;
        }
        if ("rich_content_message".equals(item.getMessage_type()) || "notification".equals(item.getMessage_type()) || "no_file".equals(item.getMessage_type())) {
            return false;
        }
        if ("card_message".equals(item.getMessage_type())) {
            // A card can be collected only if it parses, has an actions block and that block's
            // collect flag is set.
            CardMessageBody cardMessageBody = CardMessageParser.getInstance().parseCardBody(context, item);
            if(cardMessageBody==null){
                return false;
            }
            CardMessageBody.ActionsBean actionsBean = cardMessageBody.getActionsBean();
            if(actionsBean==null){
                return  false;
            }
            return actionsBean.collect;
        } else if ("composite_message".equals(item.getMessage_type())) {
            // A composite needs every child to be collectable, while forwarding needs only one
            // child.
            return canCollectComposite(context,item);
        }
        return true;
    }

    public static boolean hasSameCardInComposite(Context context, List<ConversationMessage> messageList, int messageId, int senderId, CompositeMessageBody compositeMessageBody) {
        // Takes the creator id from the composite's first child's FAQ data and runs the same
        // newest-match scan as isCardInList.
        List<ConversationMessage> mergeList = compositeMessageBody.getMessageList();
        if (mergeList == null || mergeList.isEmpty()) {
            return false;
        }
        ConversationMessage mergeMessage = mergeList.get(0);
        MXCardDataNode cardDataNode = getFaqDataNode(context, mergeMessage);
        if (cardDataNode == null) {
            return false;
        }
        int creatId = cardDataNode.getCreatorId();
        return hasSameCardInList(context, messageList, creatId, messageId, senderId);
    }

    public static boolean isCardInList(Context context, List<ConversationMessage> messageList, ConversationMessage conversationMessage) {
        // False when the message is not an FAQ card. Otherwise the message must be the newest FAQ
        // card in the list with the same creator and sender.
        int messageId = conversationMessage.getMessage_id();
        int senderId = conversationMessage.getSender_id();
        MXCardDataNode cardDataNode = getFaqDataNode(context, conversationMessage);
        if (cardDataNode == null) {
            return false;
        }
        int creatId = cardDataNode.getCreatorId();
        return hasSameCardInList(context, messageList, creatId, messageId, senderId);
    }

    public static boolean hasNoReplies(ConversationMessage message) {
        List<MessageRepliesInfo> replyInfo = message.getMessageRepliesInfoList();
        // A null reply list and an empty one both count as no replies.
        return replyInfo == null || replyInfo.size() == 0;
    }

    public static boolean isLatestMessage(List<ConversationMessage> messageList, ConversationMessage conversationMessage) {
        // Finds the newest non-placeholder item and compares message ids. A null target or an
        // empty list gives false.
        for (int i = messageList.size() - 1; i >= 0; i--) {
            ConversationMessage item = messageList.get(i);
            if (conversationMessage != null) {
                if (!item.isPlaceHolder() && !item.isBigPlaceHolder() && !item.isFullPlaceHolder()) {
                    return item.getMessage_id() == conversationMessage.getMessage_id();
                }
            } else {
                return false;
            }
        }
        return false;
    }

    public static int[] getCardWidths(Context context, CardMessageBody cardMessageBody) {
        // Defaults to the card width resource. The second value is that width minus 20 dp of
        // content padding.
        int matchParentWidth = (int) context.getResources().getDimension(R.dimen.mx_card_width);
        int contentWidth = WindowUtils.dip2px(context, 20);
        int match = matchParentWidth - contentWidth;
        CardMessageBody.MetaBean metaBean = cardMessageBody.getMetaBean();
        if (metaBean != null) {
            int size = metaBean.size;
            // Size 2 takes the width from the screen minus the avatar sizes. Example: screen 1080,
            // ornament 120 and avatar 100 give 1080 - 120 - 100 - 10 = 850; if 20 dp is 60 px, the
            // content width is 790.
            if (size == 2) {
                int screenWidth = WindowUtils.getScreenWidth(context);
                float avatarWidth = context.getResources().getDimension(R.dimen.mx_chat_avatar_ornament_width);
                float avatarHeight = context.getResources().getDimension(R.dimen.mx_chat_avatar_height);
                matchParentWidth = (int) (screenWidth - avatarWidth - avatarHeight - ((avatarWidth - avatarHeight) / 2));
            }
            match = matchParentWidth - contentWidth;
        }
        return new int[]{matchParentWidth, match};
    }

    public static ShareLink buildShareLink(@NonNull ConversationMessage message) {
        ShareLink shareLink;
        // The message's own share link is used when present; otherwise one is built from the
        // message's URL, app URL, description, thumbnail and title.
        if (message.getShareLink() == null) {
            shareLink = new ShareLink();
            shareLink.setUrl(message.getUrl());
            shareLink.setAppUrl(message.getApp_url());
            shareLink.setDesc(message.getDescription());
            shareLink.setThumbnail(message.getThumbnail_url());
            shareLink.setTitle(message.getTitle());
        } else {
            shareLink = message.getShareLink();
        }
        return shareLink;
    }

    private static int getScenarioId(Conversation conversation) {
        // A null or one-to-one conversation gives 1001 and a multi-user conversation gives 1002,
        // the same mapping openShareLink puts on its web intent.
        return conversation == null || !conversation.isMultiUser() ? 1001 : 1002;
    }

    public static MXCardNode parseCardContentNode(Context context, CardMessageBody cardMessageBody) {
        // Does the same as parseCardNode, but starts from an already parsed body and does not
        // check the message type.
        if (cardMessageBody == null) return null;
        String bodyType = cardMessageBody.getRealContentType();
        if (!TextUtils.equals(bodyType, "json")) return null;
        CardMessageBody.JsonContentBean jsonContent = cardMessageBody.getJsonContent();
        if (jsonContent == null) return null;
        JSONObject root = JSON.parseObject(jsonContent.getJsonContent());
        if (root == null) return null;
        JSONArray contents = root.getJSONArray("contents");
        if (contents == null) return null;
        return CardRenderer.builder(context).build().getCardNode(contents.toJSONString());
    }

    public static Spannable buildSpannableText(Context context, ConversationMessage message, String search_text, float textSize) {
        // The HTML body is turned into text, the search term is highlighted with ellipsis if one
        // is given, and emoji spans are added last. Empty text gives null, not an empty Spannable.
        CharSequence text = StringUtils2.htmlToText(message.getBody_text());
        if (!TextUtils.isEmpty(search_text)) {
            text = StringUtils2.highlightKeywordWithEllipsis(context, text, search_text);
        }
        Spannable spannable = null;
        if (!TextUtils.isEmpty(text)) {
            spannable = EmojiUtils.createSpannable(context, text, textSize);
        }
        return spannable;
    }

    // 创建转发消息
    public static ConversationMessage createForwardMessage(Context context, Conversation conversation, String body) {
        // The forward JSON from buildForwardJson goes into body_text unchanged.
        return buildMessage(context, conversation, body, "forward_message", null, null, 0, null);
    }

    public static Spannable buildHighlightText(Context context, String text, String search_text, float textSize) {
        // The same three steps as buildSpannableText, applied to a raw string instead of a message
        // body.
        CharSequence sequence = StringUtils2.htmlToText(text);
        if (!TextUtils.isEmpty(search_text)) {
            sequence = StringUtils2.highlightKeywordWithEllipsis(context, sequence, search_text);
        }
        Spannable spannable = null;
        if (!TextUtils.isEmpty(sequence)) {
            spannable = EmojiUtils.createSpannable(context, sequence, textSize);
        }
        return spannable;
    }

    // 创建图片消息
    public static ConversationMessage createImageMessage(Context context, Conversation conversation, String filePath, String filename) {
        // The display filename is kept on the UploadFile and on the message name, and the upload
        // is typed as IMAGE.
        return buildMessage(context, conversation, null, "image", filePath, filename, 0, null);
    }

    /**
     * 创建完整占位符
     *
     * @return {@link ConversationMessage}
     */
    public static ConversationMessage createFullPlaceholder() {
        // Full placeholders are skipped by isLatestMessage and hasSameCardInList when they look
        // for real messages.
        ConversationMessage message = new ConversationMessage();
        message.setFullPlaceHolder(true);
        return message;
    }

    /**
     * Treats the last three characters of localIdSeq as a zero-padded counter and advances it by
     * one. For example "x041" becomes "x042" and "x009" becomes "x010". After 999 the message id
     * before the counter goes up by one and the counter starts again at 000. localIdSeq must be at
     * least three characters long and end in three digits, otherwise substring or parseInt throws.
     * The new value is both stored and returned.
     */
    public static String nextLocalIdSuffix() {
        String start = localIdSeq.substring(0, localIdSeq.length() - 3);
        String endStr = localIdSeq.substring(localIdSeq.length() - 3);
        int newEnd = Integer.parseInt(endStr);
        // The counter's length after adding one decides the zero padding: 41 becomes "042" and 9
        // becomes "010".
        String newEndStr = String.valueOf((newEnd + 1));
        String nextSeq = localIdSeq;
        if (newEndStr.length() == 3) {
            nextSeq = start + newEndStr;
        } else if (newEndStr.length() == 2) {
            nextSeq = start + "0" + newEndStr;
        } else if (newEndStr.length() == 1) {
            nextSeq = start + "00" + newEndStr;
        } else {
            // A counter that reaches 1000 is four digits long, so the prefix is parsed as a long,
            // raised by one and passed to SortIdGenerator: "123999" leads to generate(124). The
            // prefix must therefore be digits only.
            nextSeq = SortIdGenerator.getInstance().generate(Long.parseLong(start) + 1);
        }
        // The shared field is updated before returning, so the next call counts on from this
        // value.
        localIdSeq = nextSeq;
        return localIdSeq;
    }

    public static ConversationMessage createCardMessage(Context context, Conversation conversation, String json) {
        // Card JSON goes into body_text; no card body object is attached, so cardJson stays unset.
        return buildMessage(context, conversation, json, "card_message", null, null, 0, null);
    }

    public static String getStoredValue(Context context, int index) {
        // The preference key is the index in decimal, such as 42 → "42". saveStoredValue and
        // removeStoredValue use the same key, and INVALID_ID returns null without a read.
        if (index != INVALID_ID) {
            return MXPreferenceEngine.getInstance(context).readPreferenceValue(Integer.toString(index));
        }
        return null;
    }

    public static ConversationMessage createPluginMessageWithType(Context context, Conversation conversation, String plugin, int reSend) {
        // reSend is passed on to buildMessage, whose body does not read it.
        return buildMessage(context, conversation, plugin, "plugin_message", null, null, reSend, null);
    }

    /**
     * Builds a one-line preview for a list by message type. It differs from getMessageSummary as
     * follows: a non-empty brief wins for plugin messages, OCU cards are handled, emoji with no
     * text give only the label, and composite messages give their brief.
     */
    public static String getMessageBrief(Context context, ConversationMessage message, boolean isRemark, float mTextSize) {
        String content = null;
        String messageType = message.getMessage_type();
        if (messageType.equals("text_message") && message.getBody_text() != null) {
            // Text with a link is flattened through Html.fromHtml. Otherwise a remark gets plain
            // emoji text, and anything else goes through the emoji spannable and back to a String.
            if (StringUtils2.hasLinkOrUrl(message.getBody_text())) {
                content = Html.fromHtml(message.getBody_text()).toString();
            } else {
                if (isRemark) {
                    content = EmojiUtils.toPlainText(message.getBody_text());
                } else {
                    content = EmojiUtils.createSpannable(context, message.getBody_text(), mTextSize).toString();
                }
            }
        } else if (messageType.equals("image") && message.getBody_text() == null) {
            content = context.getString(R.string.mx_label_msg_type_pic);
        } else if (messageType.equals("video")) {
            content = context.getString(R.string.mx_label_msg_type_video);
        } else if (messageType.equals("voice_file")) {
            content = context.getString(R.string.mx_label_msg_type_voice);
        } else if (messageType.equals("share_link")) {
            String title = message.getShareLink() != null ? message.getShareLink().getTitle() : message.getTitle();
            content = context.getString(R.string.mx_label_msg_type_share) + title;
        } else if (messageType.equals("app_message")) {
            JSONObject appMessage = JSON.parseObject(message.getBody_text());
            content = appMessage.getString("content");
        } else if (messageType.equals("file")
                || messageType.equals("doc")
                || messageType.equals("xls")
                || messageType.equals("ppt")
                || messageType.equals("txt")
                || messageType.equals("zip")
                || messageType.equals("unknown")
                || messageType.equals("folder") || messageType.equals("audio")) {
            // File-like types get their type label plus the file name; a type with no label gets
            // the unsupported label.
            Map<String, String> type_names = getMessageTypeNames(context);
            content = type_names.get(messageType);
            if (TextUtils.isEmpty(content)) {
                content = "[" + context.getString(R.string.mx_message_not_support_viewing) + "]";
            } else {
                content += message.getName();
            }
        } else if (messageType.equals("plugin_message") || messageType.equals("interact_message")) {
            // A stored brief on the message is returned before any JSON is parsed.
            String brief = message.getBrief();
            if (!TextUtils.isEmpty(brief)) {
                return brief;
            }
            JSONObject plugin = null;
            try {
                plugin = JSON.parseObject(message.getBody_text());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (plugin == null) {
                content = context.getString(R.string.mx_label_msg_type_custom_msg);
                return content;
            }
            String key = plugin.getString("key");
            String data = plugin.getString("data");
            if (TextUtils.isEmpty(key)) {
                content = context.getString(R.string.mx_label_msg_type_custom_msg);
                return content;
            }
            MXChatPlugin chatPlugin = MXUIEngine.getInstance().getChatManager().getChatPlugin(key);
            if (chatPlugin == null) {
                content = context.getString(R.string.mx_label_msg_type_custom_msg);
                return content;
            }
            // The registered plugin's own key replaces the body key for the checks below.
            key = chatPlugin.getKey();
            if ("create_a_topic".equals(key)) {
                content = context.getResources().getString(R.string.mx_chat_item_topic);
                if (TextUtils.isEmpty(data)) return content;
                JSONObject topic = JSON.parseObject(data);
                if (topic == null) return content;
                String title = topic.getString("title");
                if (!TextUtils.isEmpty(title)) content += " " + title;
                return content;
            }
            if ("contact_card".equals(key)) {
                JSONObject card = JSON.parseObject(data);
                if (card != null) {
                    String businessCardType = card.getString("businessCardType");
                    String name = card.getString("name");
                    if (TextUtils.isEmpty(businessCardType)) {
                        content = "[" + context.getString(R.string.mx_chat_card_telephone) + "]" + name;
                    } else {
                        content = "[" + context.getString(R.string.mx_chat_card_business) + "]" + name;
                    }
                    return content;
                }
            } else if ("ocu_card".equals(key)) {
                JSONObject ocu = JSON.parseObject(data);
                if (ocu != null) {
                    String ocuName = ocu.getString("name");
                    content = context.getResources().getString(R.string.mx_chat_item_ocu);
                    content += !TextUtils.isEmpty(ocuName) ? ocuName : "";
                    return content;
                }
            }
            // A plugin with no display name but a name resource shows that name in brackets. The
            // location plugin shows the collection title plus MXLocationName when its data is
            // JSON. Any other plugin returns null.
            if (TextUtils.isEmpty(chatPlugin.getName()) && chatPlugin.getNameResStringID() != 0) {
                content = context.getString(chatPlugin.getNameResStringID());
                if (content.equals(context.getString(R.string.mx_map_location))
                        && data != null
                        && JSON.parseObject(data) != null) {
                    content = context.getResources().getString(R.string.mx_map_collection_title) + JSON.parseObject(data).getString("MXLocationName");
                    return content;
                }
                content = "[" + content + "]";
                return content;
            }
        } else if ("notice_message".equals(messageType)) {
            content = message.getBody_text();
        } else if ("emoji_message".equals(messageType)) {
            // The emoji text is formatted from the parsed body; if it is empty, only the emoji
            // label is returned.
            content = EmojiUtils.formatEmojiText(EmojiUtils.parseEmojiBody(message.getBody_text()), false);
            if (TextUtils.isEmpty(content)) return context.getString(R.string.mx_label_msg_type_emoji);
            content = context.getString(R.string.mx_label_msg_type_emoji) + content;
        } else if ("forward_message".equals(messageType)) {
            content = context.getString(R.string.mx_label_msg_type_chat_history);
        } else if ("graph_message".equals(messageType)) {
            // Only "cloud_file" graphs get text, from the graph title. Other graphs, or a null
            // graph, return null.
            String graphKey = MessageGraphCache.getInstance().getGraphType(message);
            MXChatMessageGraph messageGraph = message.getMessageGraph();
            if (messageGraph == null) return content;
            if (TextUtils.equals(graphKey, "cloud_file")) {
                content = context.getString(R.string.mx_label_msg_type_chat_graph_cloud_doc) + messageGraph.getTitle();
            }
        } else if ("card_message".equals(messageType)) {
            CardMessageBody cardMessageBody = CardMessageParser.getInstance().parseCardBody(context, message);
            if (cardMessageBody == null) {
                content = "[" + context.getString(R.string.mx_message_not_support_viewing) + "]";
                return content;
            }
            String brief = cardMessageBody.getBrief();
            String title = cardMessageBody.getTitle();
            // A brief or title missing from the parsed body is parsed again from the raw body. A
            // brief is preferred; a title has img tags removed and gets the card label in front.
            if (TextUtils.isEmpty(brief)) {
                brief = new ConversationParser().parseCardBrief(message.getBody_text());
            }
            if (TextUtils.isEmpty(title)) {
                title = new ConversationParser().parseCardTitle(message.getBody_text());
            }
            if (!TextUtils.isEmpty(brief)) {
                content = brief;
            } else if (!TextUtils.isEmpty(title)) {
                title = StringUtils2.removeImgTags(title);
                content = context.getString(R.string.mx_label_msg_type_card).concat(title);
            } else {
                content = context.getString(R.string.mx_label_msg_type_card);
            }
        } else if ("composite_message".equals(messageType)) {
            content = message.getBrief();
        } else {
            content = "[" + context.getString(R.string.mx_message_not_support_viewing) + "]";
        }
        return content;

    }

    public static ConversationMessage createCardMessageWithBody(Context context, Conversation conversation, String json, CardMessageBody cardMessageBody) {
        // The card body object is serialized into cardJson, and the raw JSON goes into body_text.
        return buildMessage(context, conversation, json, "card_message", null, null, 0, cardMessageBody);
    }

    @Nullable
    public static String getSendRuleTip(@Nullable String messageType) {
        // Uses the same normalizing and rule order as isMessageTypeAllowed, so it returns the tip
        // of the rule that blocked the type, which may itself be null.
        String normalizedMessageType = normalizeFileType(messageType);
        if (TextUtils.isEmpty(normalizedMessageType)) {
            return null;
        }
        SendRulesInfo sendRulesInfo = MXCacheManager.getInstance().cachedClientSendRulesInfo();
        if (sendRulesInfo == null || sendRulesInfo.getRules() == null || sendRulesInfo.getRules().isEmpty()) {
            return null;
        }
        for (SendRulesInfo.RulesDetails rule : sendRulesInfo.getRules()) {
            if (rule == null || !Boolean.TRUE.equals(rule.getEnabled())) {
                continue;
            }
            List<String> messageTypes = rule.getMessageTypes();
            if (messageTypes != null && messageTypes.contains(normalizedMessageType)) {
                return rule.getTipMessage();
            }
        }
        return null;
    }

    public static ConversationMessage createFileMessage(Context context, Conversation conversation, String filePath, String filename) {
        return buildMessage(context, conversation, null, "file", filePath, filename, 0, null);
    }

    @Nullable
    public static String getFirstSendRuleTip(@Nullable List<ConversationMessage> messageList) {
        // First looks for a blocked message with a non-empty tip. If none is found, it returns the
        // first enabled rule's tip, even when no message is blocked.
        if (messageList != null) {
            for (ConversationMessage message : messageList) {
                if (message == null) {
                    continue;
                }
                String messageType = message.getMessage_type();
                if (isMessageTypeAllowed(messageType)) {
                    continue;
                }
                String tip = getSendRuleTip(messageType);
                if (!TextUtils.isEmpty(tip)) {
                    return tip;
                }
            }
        }
        SendRulesInfo sendRulesInfo = MXCacheManager.getInstance().cachedClientSendRulesInfo();
        if (sendRulesInfo != null && sendRulesInfo.getRules() != null) {
            for (SendRulesInfo.RulesDetails rule : sendRulesInfo.getRules()) {
                if (rule != null && Boolean.TRUE.equals(rule.getEnabled()) && !TextUtils.isEmpty(rule.getTipMessage())) {
                    return rule.getTipMessage();
                }
            }
        }
        return null;
    }





    /**
     * Every create method here goes through this builder. type is always a string literal passed
     * by one of those methods, so the switch below never sees null.
     */
    private static ConversationMessage buildMessage(Context context, Conversation conversation, String bodyText, String type, String filePath, String filename, int reSend, CardMessageBody cardMessageBody) {
        ConversationMessage message = new ConversationMessage();
        message.setMessage_type(type);
        if (conversation != null) {
            // A draft conversation without a row, marked by INVALID_ID, is inserted as a side
            // effect of building the message, and ChatSettings is marked dirty.
            if (conversation.isDraft() && conversation.getId() == INVALID_ID) {
                ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
                conversation.setId(chatDatabase.insertConversation(conversation));
                ChatSettings.getInstance().markDirty();
            }
            message.setConversation_id(conversation.getConversation_id());
        }
        // Graph messages keep their JSON in the graph field; every other type keeps it in
        // body_text.
        if (TextUtils.equals(type, "graph_message")) {
            message.setGraphMessageJson(bodyText);
        } else {
            message.setBody_text(bodyText);
        }
        if (!TextUtils.isEmpty(filePath)) {
            List<UploadFile> uploadFiles = new ArrayList<>();
            File file = new File(filePath);
            // The UploadFile starts with the file's own name; a non-empty display filename
            // replaces it. The message size is read from disk.
            UploadFile uploadFile = new UploadFile(file.getName(), file);
            if (!TextUtils.isEmpty(filename)) {
                uploadFile.setFileName(filename);
            }
            if (TextUtils.equals(type, "image")) {
                uploadFile.setFileType(FileType.IMAGE);
            } else if (TextUtils.equals(type, "video")) {
                uploadFile.setFileType(FileType.VIDEO);
            }
            uploadFiles.add(uploadFile);
            message.setName(filename);
            message.setSize(file.length());
            message.setUploadFiles(uploadFiles);
            // The upload list is set first, so its JSON form is built from the list that was just
            // filled.
            message.convertUploadFilesJson();

            switch (type) {
                case "voice_file":
                case "image":
                case "video":
                    // 在上述类型中，不进行额外操作
                    break;

                case "file":
                    message.setDownload_url("file://" + filePath);
                    String contentType = FileUtils2.getContentTypeByName(filename);
                    message.setContent_type(contentType);
                    break;

                default:
                    break;
            }

        }

        // Without a conversation there is no current user, sender or secret-chat flag;
        // forwardImageFile relies on this.
        if (conversation != null) {
            message.setCurrent_user_id(conversation.getCurrent_user_id());
            message.setSender_id(conversation.getCurrent_user_id());
            message.setIs_secret_chat(Boolean.toString(conversation.isSecretChat()));
        }
        message.setCreated_at((String.valueOf(System.currentTimeMillis())));
        message.setMessageSendState(ConversationMessage.MESSAGE_STATE_SENDING);
        // message_id is taken from hashCode() after the other fields are set. local_id is "a_"
        // followed by 15 characters.
        message.setMessage_id(message.hashCode());
        message.setLocal_id("a_" + WBSysUtils.getConversationMsgLocalId(15));
        message.setUnread(true);
        message.setGroupMessageAllRead(false);
        if(cardMessageBody!=null){
            message.setCardJson(JSON.toJSON(cardMessageBody).toString());
        }
        return message;
    }

    /**
     * Returns only the messages canForwardMessage accepts. Every non-null input message, kept or
     * not, gets a new local id and its all-read flag reset, so the input list's objects are
     * changed.
     */
    public static List<ConversationMessage> filterSendableMessages(Context context, List<ConversationMessage> messageList) {
        List<ConversationMessage> sendList = new ArrayList<>();
        for (int i = 0; i < messageList.size(); i++) {
            ConversationMessage item = messageList.get(i);
            if (item != null) {
                if (canForwardMessage(context, item)) {
                    sendList.add(item);
                }
                item.setLocal_id("a_" + WBSysUtils.getConversationMsgLocalId(15));
                item.setGroupMessageAllRead(false);
            }
        }
        return sendList;
    }

    public static ConversationMessage createPlaceholder(boolean isHolder, boolean isBigHolder) {
        // The two flags are set as given; a full placeholder comes from createFullPlaceholder
        // instead.
        ConversationMessage message = new ConversationMessage();
        message.setPlaceHolder(isHolder);
        message.setBigPlaceHolder(isBigHolder);
        return message;
    }

    /**
     * Like sendLocalMessage, but it also gives a fresh local id, updates the last message under
     * the given userId and does not mark ChatSettings dirty. A null message or conversation
     * returns without doing anything.
     */
    public static void saveAndDisplayMessage(Context context, int userId, ConversationMessage message, Conversation conversation) {
        if (message == null || conversation == null) {
            return;
        }
        message.setConversation_id(conversation.getConversation_id());
        message.setCurrent_user_id(conversation.getCurrent_user_id());
        message.setSender_id(conversation.getCurrent_user_id());
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setMessageSendState(ConversationMessage.MESSAGE_STATE_SENDING);
        message.setMessage_id(message.hashCode());
        message.setLocal_id("a_" + WBSysUtils.getConversationMsgLocalId(15));
        message.setLocalSortId(null);
        saveLocalMessage(context, userId, message, conversation);
        int savedConversationId = ChatSettings.getInstance().getSelectedIndex();
        if (savedConversationId != INVALID_ID) {
            if (conversation.getConversation_id() == savedConversationId) {
                // The order check ignores case, so "desc" and "DESC" both put the message at the
                // front of the cache.
                if ("DESC".equalsIgnoreCase(conversation.getMessage_order())) {
                    MessageCache.getInstance().prependMessage(message);
                } else {
                    MessageCache.getInstance().appendMessage(message);
                }
            }
        }
    }


    private static void saveLocalMessage(Context context, int userId, ConversationMessage message, Conversation conversation) {
        ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
        // The row id from insertMessage is stored on the message before the conversation's
        // last-message update.
        message.setId(chatDatabase.insertMessage(message));
        chatDatabase.updateConversationLastMessage(message, conversation.getConversation_id(), userId);
        // As in sendLocalMessage, state 2 is moved to 3 and saved.
        if (conversation.getState() == 2) {
            conversation.setState(3);
            chatDatabase.updateConversationState(conversation);
        }
    }

    public static String getPersonNameOrEmpty(int userId, CachePerson person, Conversation conversation) {
        String name = "";
        // The result depends only on person: its name, or "" when person is null or has an empty
        // name.
        if (person != null && !TextUtils.isEmpty(person.getName())) {
            name = person.getName();
        }
        return name;
    }

    /**
     * 打开媒体消息
     *
     * @param context      上下文
     * @param conversation 会话
     * @param message      消息
     */
    public static void openMediaMessage(Context context,Conversation conversation,ConversationMessage message){
        String is_secret_chat = message.getIs_secret_chat();
        // Secret chats, and messages without a download URL, open the record preview with whatever
        // local copies exist. Other messages are streamed from the server.
        if ((is_secret_chat != null && is_secret_chat.equalsIgnoreCase("true")) || message.getDownload_url() == null || "".equals(message.getDownload_url())) {
            Intent intent = new Intent(context, ConversationMessageRecordPreviewActivity.class);
            intent.putExtra("fileId", message.getFile_id());
            String thumbnail_filepath = message.getLocalThumbnail();
            // The local thumbnail is used when the file exists; otherwise the remote thumbnail URL
            // is resolved.
            if (FileUtils2.isLocalFileExists(thumbnail_filepath)) {
                intent.putExtra("thumbnail_url", thumbnail_filepath);
            } else {
                intent.putExtra("thumbnail_url", MXUrlUtils.resolveUrl(message.getThumbnail_url()));
            }

            String local = message.getLocalOriginal();
            if (FileUtils2.isLocalFileExists(local)) {
                intent.putExtra("previewFilePath", local);
                intent.putExtra("is_preview", false);
                intent.putExtra("is_secret_conversation", message.isSecretChat());
            } else {
                // If the original is not local, an existing preview file on disk is tried next.
                if (message.getPreview_url() != null && !"".equals(message.getPreview_url()) && new File(message.getPreview_url()).exists()) {
                    intent.putExtra("previewFilePath", message.getPreview_url());
                    intent.putExtra("is_preview", false);
                    intent.putExtra("is_secret_conversation", message.isSecretChat());
                } else if (message.getDownload_url() != null && !"".equals(message.getDownload_url())) {
                    // 需要在此下载 视频文件
                    local = message.getName();
                    local = local.substring(local.lastIndexOf("."));
                    intent.putExtra("fileName",message.getFile_id() + local);
                    intent.putExtra("is_preview", false);
                    intent.putExtra("message_id", message.getMessage_id());
                    intent.putExtra("conversation_id", conversation.getConversation_id());
                    intent.putExtra("video_donwload_url", message.getDownload_url());
                    intent.putExtra("video_length", (double) message.getSize());
                    context.startActivity(intent);
                    return;
                } else {
                    // With no local file and no download URL, nothing is opened.
                    return;
                }
            }
            context.startActivity(intent);
        } else {
            String baseUrl = MXKit.getInstance().getKitConfiguration().getServerHost();
            // The download URL is joined to the server host as a relative path.
            String url = baseUrl + message.getDownload_url();
            String thumbnailUrl = MXUrlUtils.resolveUrl(message.getLocalThumbnail());
            if (thumbnailUrl == null) {
                thumbnailUrl = MXUrlUtils.resolveUrl(message.getThumbnail_url());
            }
            if (thumbnailUrl == null || (thumbnailUrl.startsWith("file://") && !(new File(thumbnailUrl.replace("file://", ""))).exists())) {
                thumbnailUrl = MXUrlUtils.resolveUrl(message.getAdaptUrl());
            }

            if (thumbnailUrl.startsWith("/")) {
                thumbnailUrl = "file://" + thumbnailUrl;
            }
            StreamingMediaActivity.start(context, url, thumbnailUrl);
        }
    }

    public static String getCurrentContent(Context context, JSONObject object) {
        // Reads data.current_content from the given object; the context is not read.
        return object.getJSONObject("data").getString("current_content");
    }

    public static void shareFileToConversation(Context context, String data) {
        // The file goes to the selector through ChatSettings' payload. Data type 13 marks a shared
        // file, and the flag makes the new task return to home when it is closed.
        Uri uri = data.startsWith("file:") ? Uri.parse(data) : Uri.fromFile(new File(data));
        ChatSettings.getInstance().setPayload(uri);
        Intent intent = new Intent(context, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", 13);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);

        context.startActivity(intent);
    }

    public static String copyCardText(Context context, ConversationMessage message) {
        // Only a ParagraphNode is read: its data node first, then its direct children in order,
        // with details blocks removed. Children "A" and "B" give "A\nB". Deeper descendants are
        // not visited.
        MXCardNode mxCardNode = parseCardNode(context, message);
        if (mxCardNode == null) {
            return "";
        }
        StringBuilder copyBuilder = new StringBuilder();
        if (mxCardNode instanceof ParagraphNode) {
            MXCardDataNode dataNode = ((ParagraphNode) mxCardNode).getDataNode();
            if (dataNode != null && dataNode.isCopyable()) {
                String copyValue = StringUtils2.removeDetailsBlocks(dataNode.getCopyValue());
                if (!TextUtils.isEmpty(copyValue)) {
                    copyBuilder.append(copyValue).append("\n");
                }
            }
            MXCardNode child = mxCardNode.getFirstChild();
            while (child != null) {
                if (child.isCopyable()) {
                    String copyValue = StringUtils2.removeDetailsBlocks(child.getCopyValue());
                    if (!TextUtils.isEmpty(copyValue)) {
                        copyBuilder.append(copyValue).append("\n");
                    }
                }
                child = child.getNext();
            }
        }
        if (copyBuilder.length() > 0) {
            // Each part ends with "\n", so the last one is dropped to leave no trailing newline.
            copyBuilder.deleteCharAt(copyBuilder.length() - 1);
        }
        return copyBuilder.toString();
    }

    public static boolean isCardCopyable(Context context, ConversationMessage message) {
        // Walks the same nodes as copyCardText and stops at the first copyable one.
        MXCardNode mxCardNode = parseCardNode(context, message);
        if (mxCardNode == null){
            return false;
        }
        if(mxCardNode instanceof ParagraphNode){
            MXCardNode dataNode=((ParagraphNode)mxCardNode).getDataNode();
            if(dataNode!=null&&dataNode.isCopyable()){
                return  true;
            }
            MXCardNode child = mxCardNode.getFirstChild();
            while (child!= null){
                if(child.isCopyable()){
                    return  true;
                }
                child=child.getNext();
            }
        }
        return false;
    }

    /**
     * A fuller preview than getMessageBrief: forwarded histories add their participant title, and
     * failed plugin parsing falls back to the custom label. There is no stored-brief shortcut, no
     * OCU case, and composite messages get the unsupported label.
     */
    public static String getMessageSummary(Context context, ConversationMessage message, boolean isRemark, float mTextSize) {
        String content = null;
        String messageType = message.getMessage_type();
        if (messageType.equals("text_message") && message.getBody_text() != null) {
            if (StringUtils2.hasLinkOrUrl(message.getBody_text())) {
                content = Html.fromHtml(message.getBody_text()).toString();
            } else {
                if (isRemark) {
                    content = EmojiUtils.toPlainText(message.getBody_text());
                } else {
                    content = EmojiUtils.createSpannable(context, message.getBody_text(), mTextSize).toString();
                }
            }
        } else if (messageType.equals("image") && message.getBody_text() == null) {
            content = context.getString(R.string.mx_label_msg_type_pic);
        } else if (messageType.equals("video")) {
            content = context.getString(R.string.mx_label_msg_type_video);
        } else if (messageType.equals("voice_file")) {
            content = context.getString(R.string.mx_label_msg_type_voice);
        } else if (messageType.equals("share_link")) {
            String title = message.getShareLink() != null ? message.getShareLink().getTitle() : message.getTitle();
            content = context.getString(R.string.mx_label_msg_type_share) + title;
        } else if (messageType.equals("app_message")) {
            JSONObject appMessage = JSON.parseObject(message.getBody_text());
            content = appMessage.getString("content");
        } else if (messageType.equals("file")
                || messageType.equals("doc")
                || messageType.equals("xls")
                || messageType.equals("ppt")
                || messageType.equals("txt")
                || messageType.equals("zip")
                || messageType.equals("unknown")
                || messageType.equals("folder") || messageType.equals("audio")) {
            Map<String, String> type_names = getMessageTypeNames(context);
            content = type_names.get(messageType);
            if (TextUtils.isEmpty(content)) {
                content = "[" + context.getString(R.string.mx_message_not_support_viewing) + "]";
            } else {
                content += message.getName();
            }
        } else if (messageType.equals("plugin_message") || messageType.equals("interact_message")) {
            JSONObject plugin;
            try {
                plugin = JSON.parseObject(message.getBody_text());
            } catch (Exception e) {
                e.printStackTrace();
                content = context.getString(R.string.mx_label_msg_type_custom_msg);
                return content;
            }
            if (plugin == null) {
                content = context.getString(R.string.mx_label_msg_type_custom_msg);
                return content;
            }
            String key = plugin.getString("key");
            String data = plugin.getString("data");
            if (TextUtils.isEmpty(key)) {
                content = context.getString(R.string.mx_label_msg_type_custom_msg);
                return content;
            }
            MXChatPlugin chatPlugin = MXUIEngine.getInstance().getChatManager().getChatPlugin(key);
            if (chatPlugin == null) {
                content = context.getString(R.string.mx_label_msg_type_custom_msg);
                return content;
            }
            key = chatPlugin.getKey();
            if ("create_a_topic".equals(key)) {
                content = context.getResources().getString(R.string.mx_chat_item_topic);
                if (TextUtils.isEmpty(data)) return content;
                JSONObject topic = JSON.parseObject(data);
                if (topic == null) return content;
                String title = topic.getString("title");
                if (!TextUtils.isEmpty(title)) content += " " + title;
                return content;
            }

            if ("contact_card".equals(key)) {
                JSONObject card = JSON.parseObject(data);
                if (card != null) {
                    String businessCardType = card.getString("businessCardType");
                    String name = card.getString("name");
                    if (TextUtils.isEmpty(businessCardType)) {
                        content = "[" + context.getString(R.string.mx_chat_card_telephone) + "]" + name;
                    } else {
                        content = "[" + context.getString(R.string.mx_chat_card_business) + "]" + name;
                    }
                    return content;
                }
            }

            // A plugin with no display name and a zero name resource leaves content null, which is
            // returned.
            if (TextUtils.isEmpty(chatPlugin.getName())) {
                if (chatPlugin.getNameResStringID() != 0) {
                    content = context.getString(chatPlugin.getNameResStringID());
                    if (content.equals(context.getString(R.string.mx_map_location))
                            && data != null
                            && JSON.parseObject(data) != null) {
                        content = context.getResources().getString(R.string.mx_map_collection_title) + JSON.parseObject(data).getString("MXLocationName");
                        return content;
                    }
                    content = "[" + content + "]";
                }
            }
        } else if ("notice_message".equals(messageType)) {
            content = message.getBody_text();
        } else if ("emoji_message".equals(messageType)) {
            Map<String, String> message_types = new HashMap<String, String>();
            String[] message_keys = context.getResources().getStringArray(R.array.mx_conversation_message_type_key);
            String[] message_values = context.getResources().getStringArray(R.array.mx_conversation_message_type_value);
            for (int i = 0; i < message_keys.length; i++) {
                message_types.put(message_keys[i], message_values[i]);
            }
            // Emoji text is formatted from the parsed body, and empty text becomes "", so the
            // emoji label is always returned.
            content = EmojiUtils.formatEmojiText(EmojiUtils.parseEmojiBody(message.getBody_text()), false);
            if (TextUtils.isEmpty(content)) content = "";
            content = context.getString(R.string.mx_label_msg_type_emoji) + content;
        } else if ("forward_message".equals(messageType)) {
            content = context.getString(R.string.mx_label_msg_type_chat_history);
            // The body is parsed outside the try. A failure inside appendForwardTitle is printed,
            // and whatever the builder already holds is still added.
            JSONObject root = JSON.parseObject(message.getBody_text());
            StringBuilder builder = new StringBuilder();
            try {
                ChatMessageUtils.appendForwardTitle(builder, root);
            } catch (Exception e) {
                e.printStackTrace();
            }
            content += builder.toString();

        } else if ("graph_message".equals(messageType)) {
            String graphKey = MessageGraphCache.getInstance().getGraphType(message);
            MXChatMessageGraph messageGraph = message.getMessageGraph();
            if (messageGraph == null) return content;
            if (TextUtils.equals(graphKey, "cloud_file")) {
                content = context.getString(R.string.mx_label_msg_type_chat_graph_cloud_doc) + messageGraph.getTitle();
            }
        } else if ("card_message".equals(messageType)) {
            CardMessageBody cardMessageBody = CardMessageParser.getInstance().parseCardBody(context, message);
            if (cardMessageBody == null) {
                content = "[" + context.getString(R.string.mx_message_not_support_viewing) + "]";
                return content;
            }
            String brief = cardMessageBody.getBrief();
            String title = cardMessageBody.getTitle();
            if (TextUtils.isEmpty(brief)) {
                brief = new ConversationParser().parseCardBrief(message.getBody_text());
            }
            if (TextUtils.isEmpty(title)) {
                title = new ConversationParser().parseCardTitle(message.getBody_text());
            }
            if (!TextUtils.isEmpty(brief)) {
                content = brief;
            } else if (!TextUtils.isEmpty(title)) {
                title = StringUtils2.removeImgTags(title);
                content = context.getString(R.string.mx_label_msg_type_card).concat(title);
            } else {
                content = context.getString(R.string.mx_label_msg_type_card);
            }
        } else {
            content = "[" + context.getString(R.string.mx_message_not_support_viewing) + "]";
        }
        return content;
    }

    /**
     * 是基本的谈话
     *
     * @param conversation 会话
     * @return boolean
     */
    public static boolean isBaseConversation(Conversation conversation) {
        // True only for a one-to-one chat whose single interlocutor id is the signed-in user, such
        // as a chat with oneself. Multi-user chats, id 0 and no signed-in identity all give false.
        if (conversation == null) return false;
        
        // 首先检查是否为多用户对话 - 如果是则不可能是基础对话
        if (conversation.isMultiUser()) return false;
        
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) return false;
        
        try {
            // A comma list such as "12,34" cannot be parsed, and that exception is logged and
            // turned into false.
            int interlocutorId = Integer.parseInt(conversation.getInterlocutor_user_ids());
            if (interlocutorId == 0) return false;
            return interlocutorId == user.getCurrentIdentity().getId();
        } catch (NumberFormatException e) {
            MXLog.log("error", "[ConversationActivity][isBaseConversation] NumberFormatException {}", e.getMessage());
            return false;
        }
    }

    /**
     * 获取消息类型标签
     *
     * @param context     上下文
     * @param messageType 消息类型
     * @param action      行动
     * @return {@link String }
     */
    public static String getMessageTypeLabel(Context context, @NonNull String messageType, @Nullable String action) {
        // Any messageType not matched below keeps the custom-message label.
        String content = context.getString(R.string.mx_label_msg_type_custom_msg);
        switch (messageType) {
            case "rich_message":
                content = context.getString(R.string.mx_label_msg_type_rich_msg);
                break;
            case "mx_location":
                content = context.getString(R.string.mx_map_collection_title);
                break;
            case "contact_card":
                // A null action shows the generic business-card label, "biz" shows the business
                // card label, and any other action shows the phone card label.
                if (action == null) content = "[" + context.getString(R.string.mx_label_business_card) + "]";
                else {
                    if ("biz".equals(action)) {
                        content = "[" + context.getString(R.string.mx_chat_card_business) + "]";
                    } else {
                        content = "[" + context.getString(R.string.mx_chat_card_telephone) + "]";
                    }
                }
                break;
            default:
                break;
        }
        return content;
    }

    /**
     * Uses the same screen-based formula as the size-2 case of getCardWidths: the avatar-adjusted
     * width, then that width minus 20 dp.
     */
    public static int[] getAvatarWidths(Context context) {
        int mAvatarWidth, mCardWidth;
        int matchParentWidth = WindowUtils.getScreenWidth(context);
        int contentWidth = WindowUtils.dip2px(context, 20);
        float avatarWidth = context.getResources().getDimension(R.dimen.mx_chat_avatar_ornament_width);
        float avatarHeight = context.getResources().getDimension(R.dimen.mx_chat_avatar_height);
        mAvatarWidth = (int) (matchParentWidth - avatarWidth - avatarHeight - ((avatarWidth - avatarHeight) / 2));
        mCardWidth = mAvatarWidth - contentWidth;
        return new int[]{mAvatarWidth, mCardWidth};
    }

    /**
     * Writes the JSON read by appendForwardTitle, appendForwardSummary, getForwardBodyIds and
     * fillForwardConfirmData: forward_from_conv_info, forward_senders and body_text.
     */
    public static String buildForwardJson(Context context, List<ConversationMessage> messageList) {

        if (messageList == null || messageList.isEmpty()) return null;
        //所有发送者ID
        Set<String> tempSenderId = new LinkedHashSet<String>();
        for (ConversationMessage item : messageList) {
            tempSenderId.add(String.valueOf(item.getSender_id()));
        }
        //所有的人
        List<MessageForwardUserInfo> userInfoList = new ArrayList<MessageForwardUserInfo>();
        for (String senderId : tempSenderId) {
            CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(context, senderId);
            if (cachePerson != null) {
                MessageForwardUserInfo add = new MessageForwardUserInfo();
                add.setAvatarUrl(cachePerson.getAvatar_url());
                add.setId(cachePerson.getPersonID());
                add.setName(cachePerson.getName());
                userInfoList.add(add);
            }
        }
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        Conversation conv = null;
        if (context != null && user != null) {
            ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
            // The source conversation is the first message's conversation. If it is not found,
            // multi keeps its default value.
            conv = chatDatabase.getConversation(messageList.get(0).getConversation_id(), user.getCurrentIdentity().getId());
        }
        MessageForwardSourceInfo
                fromConvInfo = new MessageForwardSourceInfo();
        //是否是多用户群
        if (conv != null) {
            fromConvInfo.setMulti(conv.isMultiUser());
        }
        MessageForwardContents
                content = new MessageForwardContents();
        content.setBodyText(messageList);
        content.setSourceInfo(fromConvInfo);
        content.setUserInfo(userInfoList);
        JSONObject json = new JSONObject();
        String sourceInfo = JSON.toJSONString(fromConvInfo);
        json.put("forward_from_conv_info", JSON.parseObject(sourceInfo));
        String senderInfos = JSON.toJSONString(userInfoList);
        json.put("forward_senders", JSON.parseArray(senderInfos));
        JSONArray bodyTexts = new JSONArray();
        for (ConversationMessage item : messageList) {
            if (item == null) {
                continue;
            }
            // Each message is serialized by fastjson and parsed back so it can be edited as a
            // JSONObject.
            String text = JSON.toJSONString(item);
            JSONObject add = JSON.parseObject(text);

            // A graph message's serialized messageGraph is copied under "graph" as well.
            if (TextUtils.equals(item.getMessage_type(), "graph_message")) {
                JSONObject messageGraph = add.getJSONObject("messageGraph");
                add.put("graph", messageGraph);
            }
            bodyTexts.add(add);
        }
        json.put("body_text", bodyTexts);
        return json.toJSONString();
    }


    /**
     * 创建emoji消息
     *
     * @param context      上下文
     * @param conversation 会话
     * @param json         json数据
     * @return {@link ConversationMessage}
     */
    public static ConversationMessage createEmojiMessage(Context context, Conversation conversation, String json) {
        return buildMessage(context, conversation, json, "emoji_message", null, null, 0, null);
    }

    /**
     * 获取转发消息的ID列表
     *
     * @param bodyText json消息体
     * @return {@link String }
     */
    public static String getForwardBodyIds(String bodyText) {
        // Joins each body_text item's "id" with commas: [{"id":4},{"id":9}] gives "4,9". A missing
        // id gives 0, and any parse failure gives null.
        if (TextUtils.isEmpty(bodyText)) return null;
        String bodyIds = null;
        StringBuilder value = new StringBuilder();
        try {
            JSONObject root = JSON.parseObject(bodyText);
            JSONArray body_texts = root.getJSONArray("body_text");
            for (int length = body_texts.size(), i = 0; i < length; i++) {
                JSONObject item = body_texts.getJSONObject(i);
                value.append(item.getIntValue("id"));
                if (i == length - 1) {
                    break;
                } else {
                    value.append(",");
                }
            }
            bodyIds = value.toString();
        } catch (Exception e) {
        }
        return bodyIds;
    }

    public static String getPluginLocationType(ConversationMessage message) {
        // Only a plugin message whose key is "mx_location" gives "location"; every other case
        // gives null.
        if (TextUtils.equals(message.getMessage_type(), "plugin_message")) {
            JSONObject object = JSON.parseObject(message.getBody_text());
            if (object == null) return null;
            String key = (String) object.get("key");
            if (key.equals("mx_location")) {
                return "location";
            }
        }
        return null;
    }

    public static String getOtherUserId(String interlocutorId, int userId) {
        // An id string with only digits is returned unchanged. For "a,b" the entry that is not
        // userId is returned: "12,34" with user 12 gives "34".
        if (TextUtils.isDigitsOnly(interlocutorId)) {
            return interlocutorId;
        } else {
            String[] ids = interlocutorId.split(",");
            if (TextUtils.equals(String.valueOf(userId), ids[0])) {
                return ids[1];
            } else {
                return ids[0];
            }
        }
    }

    /**
     * 打开共享链接
     *
     * @param context        上下文
     * @param conversation   会话
     * @param conversationMessage 会话消息
     */
    public static void openShareLink(Context context, Conversation conversation, ConversationMessage conversationMessage) {
        // An app-wide share-link listener gets the first chance to handle the link. After that the
        // app URL is launched, and an in-app web page is opened only when nothing handled the link
        // and a web URL exists.
        ShareLink shareLink = conversationMessage.getShareLink();
        if (shareLink == null) return;
        boolean handled = false;

        MXDataPlugin.MXShareLinkListener mxShareLinkListener = MXDataPlugin.getInstance().getMXShareLinkListener();
        if (mxShareLinkListener != null) {
            handled = mxShareLinkListener.onLinkClicked(context, shareLink);
        }
        if (!handled) {
            NativeOperation nativeOperation = new NativeOperation();
            // The conversation id is added as a parameter unless the conversation is a draft or
            // the URL is on the parameter whitelist.
            if (!conversation.isDraft() && !WBSysUtils.isInParamWhiteList(context, shareLink.getUrl())) {
                nativeOperation.getExtParamMap().put("conversation_id", String.valueOf(conversation.getConversation_id()));
            }
            nativeOperation.construct(shareLink.getAppUrl());
            // file_id is taken from the app URL's query and passed on as an extra parameter.
            String fileId = String.valueOf(WBSysUtils.getValueByName(shareLink.getAppUrl(),"file_id"));
            if(!TextUtils.isEmpty(fileId)){
                nativeOperation.getExtParamMap().put("file_id",fileId);
            }
            nativeOperation.setScenarioId(ChatMessageUtils.getScenarioId(conversation));
            handled = UrlAppLaunchHelper.getInstance().launchAnyUrl(context, nativeOperation, shareLink.getAppUrl(), shareLink.getUrl(), true);
            if (!handled && shareLink.getUrl() != null && !"".equals(shareLink.getUrl())) {
                Intent intent = new Intent(context, MXWebActivity.class);
                intent.putExtra("MXKIT_WEB_LAUNCH_URL", shareLink.getUrl());
                intent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareLink);
                // The web page gets the share link itself and the same extra parameters the native
                // launch used.
                intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", nativeOperation.getExtParamForUrl());
                intent.putExtra("mxkit_event_scenario_id", conversation.isMultiUser() ? 1002 : 1001);
                context.startActivity(intent);
            }
        }

    }

    @NonNull
    public static String getAudioOrFileType(@Nullable String fullName, @Nullable String mimeType) {
        // An audio MIME type wins first. Otherwise the file name is lowercased before the
        // extension test, so "Song.MP3" is audio.
        if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("audio/")) {
            return "audio";
        }
        if (!TextUtils.isEmpty(fullName)) {
            String lowerName = fullName.toLowerCase();
            if (lowerName.endsWith(".mp3")
                    || lowerName.endsWith(".m4a")
                    || lowerName.endsWith(".wav")
                    || lowerName.endsWith(".amr")
                    || lowerName.endsWith(".aac")
                    || lowerName.endsWith(".ogg")
                    || lowerName.endsWith(".flac")) {
                return "audio";
            }
        }
        return "file";
    }

    /**
     * True as soon as one child of the composite can be forwarded. A conversion failure is passed
     * on to trans as null.
     */
    private static boolean hasForwardableComposite(Context context, ConversationMessage message) {
        JSONObject compositeMessageJson = null;
        try {
            compositeMessageJson = MessageJsonConverter.getInstance().convertMessage(message);
        } catch (Exception e) {
        }
        CompositeMessageBody compositeMessageBody = CompositeMessageBody.trans(compositeMessageJson);
        List<ConversationMessage> messageList = compositeMessageBody.getMessageList();
        if (messageList != null) {
            for (int i = 0, size = messageList.size(); i < size; i++) {
                ConversationMessage childMessage = messageList.get(i);
                if (childMessage != null && ChatMessageUtils.canForwardMessage(context, childMessage)) {
                    return true;
                }
            }
        }
        return false;
    }
    

    /**
     * Turns forwarded messages into display items with sender name, avatar, parsed body and data
     * JSON, then asks the graph cache for any graphs that are missing. Null bodies or forwards
     * give null.
     */
    public static List<ForwardItem> buildForwardItems(Context context, MessageForwardContents forward) {
        if (forward == null) return null;
        List<ConversationMessage> bodyTexts = forward.getBodyText();
        if (bodyTexts == null) return null;

        List<ForwardItem> items = new ArrayList<ForwardItem>();
        //把人数据转化为map
        SparseArray<MessageForwardUserInfo> userAccountSparseArray = new SparseArray<MessageForwardUserInfo>();
        List<MXChatMessageGraph> mxChatMessageGraphs = new ArrayList<MXChatMessageGraph>();
        List<MessageForwardUserInfo> userInfoList = forward.getUserInfo();
        for (MessageForwardUserInfo item : userInfoList) {
            userAccountSparseArray.put(item.getId(), item);
        }
        int lastUserId = -1;
        for (ConversationMessage item : bodyTexts) {
            if (item == null) continue;
            ForwardItem forwardItem = new ForwardItem(item);

            int currentUserId = item.getSender_id();
            //获取当前的消息用户信息
            MessageForwardUserInfo userAccount = userAccountSparseArray.get(currentUserId);

            // Only the first message in a run from the same sender shows an avatar; the rest get
            // "BLANK_AVATAR". Senders 5, 5, 8, 5 give avatar, blank, avatar, avatar.
            if (currentUserId != lastUserId) {
                //设置当前用户头像
                forwardItem.setAvatarUrl(userAccount == null ? null : MXUrlUtils.resolveUrl(userAccount.getAvatarUrl()));
            } else {
                forwardItem.setAvatarUrl("BLANK_AVATAR");
            }
            //记录上一次用户id为当前用户id
            lastUserId = currentUserId;
            //bodyJson
            JSONObject bodyJson = null;
            try {
                bodyJson = JSON.parseObject(item.getBody_text());
            } catch (Exception e) {

            }
            //dataJson
            JSONObject dataJson = null;
            // The "data" field is parsed again as its own object. A failure at either step leaves
            // that JSON null.
            if (bodyJson != null) {
                String data = bodyJson.getString("data");
                try {
                    dataJson = JSON.parseObject(data);
                } catch (Exception e) {

                }
            }

            forwardItem.setBodyJson(bodyJson);
            forwardItem.setDataJson(dataJson);
            //设置当前的用户名
            forwardItem.setUserName(userAccount == null ? "" : userAccount.getName());
            forwardItem.setSourceInfo(forward.getSourceInfo());
            forwardItem.setUserInfo(forward.getUserInfo());

            items.add(forwardItem);

            // The item is added before this check, so graph messages are still shown; their graphs
            // are fetched together after the loop.
            if (TextUtils.equals("graph_message", item.getMessage_type())) {
                MXChatMessageGraph messageGraph = item.getMessageGraph();
                if (messageGraph == null) continue;
                mxChatMessageGraphs.add(messageGraph);
            }

        }

        if (!mxChatMessageGraphs.isEmpty()) {
            MessageGraphCache.getInstance().fetchMissingGraphs(context, mxChatMessageGraphs);
        }

        return items;

    }

    public static boolean isSceneConversation(Conversation conversation) {
        // Uses the same convert-then-read steps as isSecrecyScene, but reads the scene flag
        // instead.
        if (conversation == null) {
            return false;
        }
        conversation.convertChatSceneConfig();
        ChatScenesConfig chatScenesConfig = conversation.getConv_scene_config();
        if (chatScenesConfig == null) {
            return false;
        }
        return chatScenesConfig.isIs_scene();
    }

    /**
     * Collects top-level graph messages and graph messages one level inside forwarded histories. A
     * forward nested inside a forward is not opened.
     */
    public static List<ConversationMessage> collectGraphMessages(List<ConversationMessage> messageList) {
        List<ConversationMessage> graphMessages = new ArrayList<ConversationMessage>();
        for (int i = 0, size = messageList.size(); i < size; i++) {
            ConversationMessage item = messageList.get(i);
            if (item == null) continue;
            String message_type = item.getMessage_type();
            if (TextUtils.equals(message_type, "graph_message")) {
                graphMessages.add(item);
            }
            if (TextUtils.equals(message_type, "forward_message")) {
                //获取正文
                String bodyText = item.getBody_text();
                if (TextUtils.isEmpty(bodyText)) continue;
                MessageForwardContents forwardContents = new MessageForwardContents();
                ConversationParser parse = new ConversationParser();
                parse.parseForwardContents(forwardContents, bodyText);
                List<ConversationMessage> contents = forwardContents.getBodyText();
                if (contents == null) continue;
                for (ConversationMessage conversationMessage : contents) {
                    if (conversationMessage == null) continue;
                    String forwardMessageType = conversationMessage.getMessage_type();
                    if (TextUtils.equals(forwardMessageType, "graph_message")) {
                        graphMessages.add(conversationMessage);
                    }
                }
            }
        }
        return graphMessages;
    }

    public static boolean isMxMailUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("mxmail://");
    }

    /**
     * A custom key reserved by the app itself, the mail conversation's "mxmail://" address.
     */
    public static boolean isReservedCustomKey(String customKey) {
        return isMxMailUrl(customKey);
    }

    /**
     * Keys and values come from two parallel string arrays in order, so the value array must be at
     * least as long as the key array.
     */
    public static Map<String,String> getMessageTypeNames(Context context){
        if(messageTypeNames==null){
            messageTypeNames = new ArrayMap<String, String>(12);
            Resources resources = context.getResources();
            String[] messageTypeKeyArray = resources.getStringArray(R.array.mx_conversation_message_type_key);
            String[] messageTypeValueArray = resources.getStringArray(R.array.mx_conversation_message_type_value);
            for (int i = 0; i < messageTypeKeyArray.length; i++) {
                messageTypeNames.put(messageTypeKeyArray[i], messageTypeValueArray[i]);
            }
            // Document, archive-like, audio and unknown types reuse the "file" label. "zip" is put
            // back with its own value, which is null if the key array has no "zip".
            String fileKeyValue = messageTypeNames.get("file");
            messageTypeNames.put("txt", fileKeyValue);
            messageTypeNames.put("doc", fileKeyValue);
            messageTypeNames.put("xls", fileKeyValue);
            messageTypeNames.put("ppt", fileKeyValue);
            messageTypeNames.put("pdf", fileKeyValue);
            messageTypeNames.put("zip", messageTypeNames.get("zip"));
            messageTypeNames.put("audio", fileKeyValue);
            messageTypeNames.put("unknown", fileKeyValue);
        }
        return messageTypeNames;
    }

    public static String[] parseForwardSummary(Context context,String messageBody){
        // Returns {title, summary}, each with trailing whitespace trimmed. A null body gives two
        // empty strings, but any parse or build error gives null, so callers must handle null.
        String[] messageBriefs={"",""};
        if(messageBody==null){
            return messageBriefs;
        }
        try{
            JSONObject root = JSON.parseObject(messageBody);
            StringBuilder titleBuilder = new StringBuilder();
            ChatMessageUtils.appendForwardTitle(titleBuilder, root);
            StringBuilder summaryBuilder = new StringBuilder();
            ChatMessageUtils.appendForwardSummary(context, summaryBuilder, root);
            messageBriefs[0] = StringUtils2.trimTrailingWhitespace(titleBuilder.toString());
            messageBriefs[1] = StringUtils2.trimTrailingWhitespace(summaryBuilder.toString());
        }catch (Exception e){
            return null;
        }
        return messageBriefs;

    }

    /**
     * Uses the same key as getStoredValue; INVALID_ID does nothing.
     */
    public  static  void removeStoredValue(Context context,int localID){
        if(localID!=INVALID_ID){
            MXPreferenceEngine.getInstance(context).removePreferenceValue(Integer.toString(localID));
        }

    }

    /**
     * 创建graph消息
     *
     * @param context      上下文
     * @param conversation 会话
     * @param json         json数据
     * @return {@link ConversationMessage}
     */
    public static ConversationMessage createGraphMessage(Context context, Conversation conversation, String json) {
        // The JSON goes into the graph field instead of body_text, as set in buildMessage.
        return buildMessage(context, conversation, json, "graph_message", null, null, 0, null);
    }

    /**
     * Follows the same steps as openMediaMessage, except that streaming also passes the file id to
     * StreamingMediaActivity.startWithFileId.
     */
    public static void openMediaMessageWithId(Context context,Conversation conversation,ConversationMessage message){
        String is_secret_chat = message.getIs_secret_chat();
        if ((is_secret_chat != null && is_secret_chat.equalsIgnoreCase("true")) || message.getDownload_url() == null || "".equals(message.getDownload_url())) {
            Intent intent = new Intent(context, ConversationMessageRecordPreviewActivity.class);
            intent.putExtra("fileId", message.getFile_id());
            String thumbnail_filepath = message.getLocalThumbnail();
            if (FileUtils2.isLocalFileExists(thumbnail_filepath)) {
                intent.putExtra("thumbnail_url", thumbnail_filepath);
            } else {
                intent.putExtra("thumbnail_url", MXUrlUtils.resolveUrl(message.getThumbnail_url()));
            }

            String local = message.getLocalOriginal();
            if (FileUtils2.isLocalFileExists(local)) {
                intent.putExtra("previewFilePath", local);
                intent.putExtra("is_preview", false);
                intent.putExtra("is_secret_conversation", message.isSecretChat());
            } else {
                if (message.getPreview_url() != null && !"".equals(message.getPreview_url()) && new File(message.getPreview_url()).exists()) {
                    intent.putExtra("previewFilePath", message.getPreview_url());
                    intent.putExtra("is_preview", false);
                    intent.putExtra("is_secret_conversation", message.isSecretChat());
                } else if (message.getDownload_url() != null && !"".equals(message.getDownload_url())) {
                    // 需要在此下载 视频文件
                    local = message.getName();
                    local = local.substring(local.lastIndexOf("."));
                    intent.putExtra("fileName",message.getFile_id() + local);
                    intent.putExtra("is_preview", false);
                    intent.putExtra("message_id", message.getMessage_id());
                    intent.putExtra("conversation_id", conversation.getConversation_id());
                    intent.putExtra("video_donwload_url", message.getDownload_url());
                    intent.putExtra("video_length", (double) message.getSize());
                    context.startActivity(intent);
                    return;
                } else {
                    return;
                }
            }
            context.startActivity(intent);
        } else {
            String baseUrl = MXKit.getInstance().getKitConfiguration().getServerHost();
            String url = baseUrl + message.getDownload_url();
            String thumbnailUrl = MXUrlUtils.resolveUrl(message.getLocalThumbnail());
            if (thumbnailUrl == null) {
                thumbnailUrl = MXUrlUtils.resolveUrl(message.getThumbnail_url());
            }
            if (thumbnailUrl == null || (thumbnailUrl.startsWith("file://") && !(new File(thumbnailUrl.replace("file://", ""))).exists())) {
                thumbnailUrl = MXUrlUtils.resolveUrl(message.getAdaptUrl());
            }
            if (thumbnailUrl.startsWith("/")) {
                thumbnailUrl = "file://" + thumbnailUrl;
            }
            StreamingMediaActivity.startWithFileId(context, url, thumbnailUrl,message.getFile_id());
        }

    }

    public static void saveStoredValue(Context context,int localID,String value){
        // An empty value is not saved, and an existing value is kept rather than removed.
        if(localID!=INVALID_ID&&!TextUtils.isEmpty(value)){
            MXPreferenceEngine.getInstance(context).savePreferenceValue(Integer.toString(localID),value);
        }
    }

    /**
     * Every non-null child must pass canCollectMessage, which also checks nested composites. A
     * composite with no children counts as collectable.
     */
    private static boolean canCollectComposite(Context context,ConversationMessage message){
        JSONObject compositeMessageJson = null;
        try {
            compositeMessageJson = MessageJsonConverter.getInstance().convertMessage(message);
        } catch (Exception e) {
        }
        CompositeMessageBody compositeMessageBody = CompositeMessageBody.trans(compositeMessageJson);

        List<ConversationMessage> messageList = compositeMessageBody.getMessageList();
        if(messageList!=null){
            for (int i = 0, size = messageList.size(); i < size; i++) {
                ConversationMessage childMessage = messageList.get(i);
                if (childMessage != null) {
                    if(!ChatMessageUtils.canCollectMessage(context,childMessage)){
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
