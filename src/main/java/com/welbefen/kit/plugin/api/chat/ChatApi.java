/*
 * Bridges calls from web pages, which arrive with a Cordova CallbackContext, to the chat layer:
 * opening chats, creating graph messages, deleting and querying messages and conversations,
 * sending card and plugin messages, and reacting when a message is tapped. Results go back as JSON
 * strings through CallbackContext.success, and failures go through handleError. handleError
 * reports only when the callback object is a CallbackContext, so any other callback type gets
 * nothing. Voice playback runs playVoiceMessage, then startDownloadVoiceFile when the file is
 * missing, then playVoiceMessage again from the download listener. All playback state lives in the
 * shared AudioMediaManager. Most query and send methods first require a logged-in user from
 * MXCacheManager.
 */
package com.welbefen.kit.plugin.api.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationGraph;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.dialog.FileConversationClickDialog;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.ConversationMessageRecordPreviewActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.ChatService;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.gallery.ConversationImageDetailActivity;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import com.welbefen.kit.plugin.web.MXCallbackContexts;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FileUtils2;
import unnamed.FileViewTool;
import unnamed.ChatSettings;
import unnamed.ConversationParser;
import unnamed.ConversationMessageSender;
import unnamed.DownloadListener;
import unnamed.DownloadTask;
import unnamed.StoragePaths;
import unnamed.ChatDatabase;
import unnamed.MXUrlUtils;
import unnamed.JsonAssetUtils;
import unnamed.DownloadManager;
import unnamed.UploadChunker;

/**
 * Holds no state of its own apart from its single instance; conversations, messages and audio are
 * kept by the singletons it calls (MXAPI, ChatController, ChatDatabase, AudioMediaManager).
 */
public class ChatApi {

    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static ChatApi instance;

    private ChatApi() {
    }

    public static ChatApi getInstance() {
        if (instance == null)
            instance = new ChatApi();
        return instance;
    }

    /**
     * Generic so callers can pass any callback object; only a CallbackContext receives the error
     * text, through MXCallbackContexts.mxError, and any other type is silently ignored. Callers
     * often pass an empty string as the message.
     */
    private <T> void handleError(String error, T callBack) {
        if (callBack instanceof CallbackContext) {
            CallbackContext callbackContext = (CallbackContext) callBack;
            MXCallbackContexts.mxError(callbackContext, error);
        }
    }

    /**
     * Opens a chat with the given login names through MXAPI; every callback body is empty, so the
     * caller learns nothing about loading, success or failure.
     */
    public void chat(final Context context, String[] loginNames) {
        MXAPI.getInstance(context).chat(loginNames, new MXApiCallback() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onFail(MXError error) {

            }

            @Override
            public void onSuccess() {
            }
        });


    }


    /**
     * Copies the five text fields into a ConversationGraph and asks MXAPI to send it to the given
     * login names; the caller hears back only through onResult and onFail, because onSuccess is
     * empty.
     */
    public <T> void createGraph(Activity activity, String graphTitle, String graphImg, String webUrl, String appUrl, String graphDesc, String[] loginNames, T callBack) {

        ConversationGraph conversationGraph = new ConversationGraph();
        conversationGraph.setTitle(graphTitle);
        conversationGraph.setImage(graphImg);
        conversationGraph.setUrl(webUrl);
        conversationGraph.setApp_url(appUrl);
        conversationGraph.setDescription(graphDesc);
        MXAPI.getInstance(activity).createGraph(activity, conversationGraph, loginNames, new MXJsonCallBack() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(MXError error) {
                // Forwards MXAPI's error message unchanged to the JavaScript side.
                handleError(error.getMessage(), callBack);
            }

            @Override
            public void onResult(String result) {
                // The raw result string from MXAPI is passed through as is, without parsing or
                // wrapping.
                if (callBack instanceof CallbackContext) {
                    ((CallbackContext) callBack).success(result);
                }
            }
        });


    }

    /**
     * 根据消息ID删除消息记录
     */
    public boolean deleteMsgByID(Context context, String json) {


        // A null or empty id returns false without calling MXAPI.
        if (null == json || "".equals(json)) {
            return false;
        }

        // The string must hold a decimal integer: "42" removes message 42. A non-numeric string
        // makes Integer.parseInt throw NumberFormatException, which this method does not catch.
        // The boolean comes straight from MXAPI.
        return MXAPI.getInstance(context).removeConversationMessage(Integer.parseInt(json));
    }


    /**
     * 根据ID查询会话详情
     */
    public <T> void getConversationByID(Context context, int json, T callBack) {

        // Conversations are scoped to the current identity of the logged-in user, so with no user
        // the lookup cannot run and an empty error is reported.
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (null == currentUser) {
            handleError("", callBack);
            return;
        }

        // Looks the conversation up by its numeric id together with the current identity's id.
        Conversation conversation = ChatController.getInstance().getConversationByID(context, json, currentUser.getCurrentIdentity().getId());

        if (null != conversation) {
            // Converts the internal Conversation to the MX-facing form and serializes it with
            // JsonAssetUtils.toExposedJson before handing it to JavaScript.
            String result = JsonAssetUtils.toExposedJson(ChatService.getInstance().convertMXConversation(context, conversation));
            if (callBack instanceof CallbackContext) {

                ((CallbackContext) callBack).success(result);

            }
        } else {
            // A conversation that is not found is reported as an error with an empty message.
            handleError("", callBack);
        }
    }

    /**
     * 根据ID数组查询消息
     */
    public <T> void getMessagesByIds(Context context, JSONArray jsonIds, T callBack) {

        // Same logged-in-user requirement as getConversationByID, because message rows are keyed
        // by identity as well as by id.
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (null == currentUser) {
            handleError("", callBack);
            return;
        }

        // A null or empty array is rejected with "Wrong Message ids!". Any array with at least one
        // entry is processed and always answered with success.
        if (null != jsonIds && jsonIds.length() >= 1) {

            List<Object> messageList = new ArrayList<>();
            for (int i = 0; i < jsonIds.length(); i++) {
                try {
                    // Each entry is read as an int. Non-numeric entries throw and are caught
                    // below, and ids of zero or less are skipped. For example, [12, 0, "x"] yields
                    // a list built only from message 12.
                    int mId = jsonIds.getInt(i);
                    if (mId > 0) {
                        // The database lookup takes the id as a string plus the current identity's
                        // id.
                        ConversationMessage conversationMessage = ChatDatabase.getInstance(context).getLatestMessage(String.valueOf(mId), currentUser.getCurrentIdentity().getId());
                        messageList.add(ChatService.getInstance().convertMXMessage(context, conversationMessage));
                    }

                } catch (Exception e) {
                    // A failing entry is logged and the loop carries on with the next id, so one
                    // bad id does not fail the whole request.
                    MXLog.e("mx_app_warning", e);
                }
            }
            // The whole list is serialized at once. If every entry was skipped, JavaScript still
            // receives an empty JSON array as a success.
            String messages = JsonAssetUtils.toExposedJson(messageList);
            if (callBack instanceof CallbackContext) {
                ((CallbackContext) callBack).success(messages);
            }


        } else {
            handleError("Wrong Message ids!", callBack);
        }

    }

    /**
     * Works as a toggle. If audio is already playing, it stops playback and reports
     * VOICE_PLAY_END. Otherwise it plays the local .amr file, or downloads it first. Results go
     * back as kept callbacks so one CallbackContext can receive several events.
     */
    private void playVoiceMessage(final Context context, final ConversationMessage msg, final CallbackContext callbackContext) {
        // When checkOccupyAudio returns true, the tap is ignored and nothing is reported.
        if (AudioMediaManager.getInstance().checkOccupyAudio(context)) {
            return;
        }
        // Any playback in progress, even of another message, is stopped, and this tap then starts
        // nothing new. The end event carries the id of the tapped message.
        if (AudioMediaManager.getInstance().isPlaying()) {
            //stop current play
            AudioMediaManager.getInstance().stopAudio();
            AudioMediaManager.getInstance().setPlayVoiceMode(context, false);
            try {
                JSONObject msgObject = new JSONObject();
                msgObject.put("action", "VOICE_PLAY_END");
                msgObject.put("id", msg.getMessage_id());
                if (null != callbackContext) {
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, msgObject);
                    // setKeepCallback(true) keeps the JavaScript callback registered so later
                    // events for the same context can still be delivered.
                    pluginResult.setKeepCallback(true);
                    callbackContext.sendPluginResult(pluginResult);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // The local name is the file id plus ".amr" inside the voice folder: file id 7 gives
            // <voicePath>/7.amr.
            File voiceFile = new File(StoragePaths.getVoicePath() + File.separator + msg.getFile_id() + ".amr");
            // Returns silently if the resolved path leaves the voice folder.
            if (!isInsideVoiceFolder(voiceFile)) {
                return;
            }

            if (voiceFile.exists()) {
                // The completion listener is set before playback starts, so the end event and the
                // release of audio focus happen when the clip finishes.
                AudioMediaManager.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        try {
                            // The false call here undoes the true call made just before playback.
                            AudioMediaManager.getInstance().stopBackgroundAudioFocus(context, false);

                            JSONObject msgObject = new JSONObject();
                            msgObject.put("action", "VOICE_PLAY_END");
                            msgObject.put("id", msg.getMessage_id());
                            if (null != callbackContext) {
                                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, msgObject);
                                pluginResult.setKeepCallback(true);
                                callbackContext.sendPluginResult(pluginResult);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The order matters: select the file and message, take audio focus, then play on
                // STREAM_MUSIC with 0 as the second argument.
                AudioMediaManager.getInstance().setAudioFile(voiceFile, msg.getMessage_id());
                AudioMediaManager.getInstance().stopBackgroundAudioFocus(context, true);
                AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_MUSIC, 0);
            } else {
                // Missing files are downloaded, and the download listener calls this method again.
                startDownloadVoiceFile(context, msg, callbackContext);
            }
        }

    }

    /**
     * Both paths are made canonical, so ".." segments and symlinks are resolved before comparing.
     * A separator is appended to the base so that a sibling such as "voice2" does not match
     * "voice". For example, base /d/voice and file /d/voice/../x.amr resolve to /d/x.amr, which
     * gives false. An IOException also gives false.
     */
    private static boolean isInsideVoiceFolder(File file) {
        try {
            String base = new File(StoragePaths.getVoicePath()).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Stops only when something is playing; used before opening a video so the two do not overlap.
     */
    private void stopPlayingVoice() {
        if (AudioMediaManager.getInstance().isPlaying()) {
            AudioMediaManager.getInstance().stopAudio();
        }
    }

    /**
     * Loads the conversation and the file wrapper for the message, attaches the message, and
     * copies the conversation's multi-user, OCU (ocu_id > 0) and large-conversation flags onto the
     * dialog. viewType and getType are passed through unchanged; handleInteractiveMessage chooses
     * them.
     */
    private void showFileClickDialog(final Context context, final ConversationMessage msg, int viewType, int getType) {
        Conversation curConversation = ChatDatabase.getInstance(context).getConversation(msg.getConversation_id(), msg.getCurrent_user_id());
        ChatFileWrap chatFile = ChatDatabase.getInstance(context).getChatFileWrap(msg);
        chatFile.setMessage(msg);
        FileConversationClickDialog fileConversationClickDialog = new FileConversationClickDialog(context, chatFile, viewType, getType);
        fileConversationClickDialog.setMultiUser(curConversation.isMultiUser());
        fileConversationClickDialog.setOCUConversation(curConversation.getOcu_id() > 0);
        fileConversationClickDialog.setLargeConversation(curConversation.isLarge_conv());
        if (!fileConversationClickDialog.isShowing()) {
            fileConversationClickDialog.show();
        }
    }

    private void startDownloadVoiceFile(final Context context, final ConversationMessage message, final CallbackContext callbackContext) {

        // Saved as "<file_id>.amr", the name playVoiceMessage looks for.
        final String suffix = ".amr";
        // Checks containment again before downloading, using the same "<file_id>.amr" name, so the
        // download target cannot resolve outside the voice folder.
        if (!isInsideVoiceFolder(new File(StoragePaths.getVoicePath() + File.separator + message.getFile_id() + suffix))) {
            return;
        }
        // Only finishDownload acts. Errors and cancellations are ignored, so the caller gets no
        // event when a download fails.
        DownloadManager.getInstance(context).downloadWithListener(message.getDownload_url(), message.getFile_id() + suffix, StoragePaths.getVoicePath() + File.separator, true, new DownloadListener() {
            @Override
            public void preDownload(DownloadTask task) {
            }

            @Override
            public void updateProcess(DownloadTask task) {
            }

            @Override
            public void finishDownload(DownloadTask task) {
                // After the download, the file is selected and playVoiceMessage runs again. It now
                // finds the file, so it plays it, unless other audio has started in the meantime,
                // in which case it stops that audio instead.
                AudioMediaManager.getInstance().setAudioFile(new File(StoragePaths.getVoicePath() + File.separator + message.getFile_id() + suffix), message.getMessage_id());
                playVoiceMessage(context, message, callbackContext);

            }

            @Override
            public void errorDownload(DownloadTask task, MXError error) {
            }

            @Override
            public void cancelDownload(DownloadTask task) {
            }

            @Override
            public long timeout() {
                // Returns 0 to the download manager.
                return 0;
            }
        });
    }

    /**
     * 消息页面，处理各种类型的消息点开的时候统一的代码入口
     */
    public void handleInteractiveMessage(final Activity activity, final String msg, CallbackContext callbackContext) {
        // The message arrives as JSON text and is parsed with fastjson. Text that is not a JSON
        // object makes the cast throw ClassCastException.
        com.alibaba.fastjson.JSONObject info = (com.alibaba.fastjson.JSONObject) JSON.parse(msg);
        ConversationParser conversationParser = new ConversationParser(true);
        ConversationMessage message = conversationParser.parseMessageWithReplies(info);
        // In each branch the stored copy of the message is preferred and the parsed message is the
        // fallback, so local fields such as file paths come from the database when a stored copy
        // exists.
        ConversationMessage latestMessage = ChatDatabase.getInstance(activity).getLatestMessage(String.valueOf(message.getMessage_id()), message.getCurrent_user_id());

        Conversation curConversation = ChatDatabase.getInstance(activity).getConversation(message.getConversation_id(), message.getCurrent_user_id());

        // Dispatches on the message mode; modes without a case do nothing.
        switch (message.getMessageMode()) {

            // Images open the detail activity with an alpha start animation, passing the message
            // and its conversation.
            case SENDER_IMAGE:
            case RECEIVE_IMAGE:
                latestMessage = latestMessage != null ? latestMessage : message;
                Intent intent = new Intent(activity, ConversationImageDetailActivity.class);
                intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
                intent.putExtra(ConversationImageDetailActivity.TARGET_CONVERSATION_MESSAGE, latestMessage);
                intent.putExtra(ConversationImageDetailActivity.TARGET_CONVERSATION, curConversation);
                activity.startActivity(intent);
                break;
            case SENDER_VOICE:
            case RECEIVE_VOICE:
                latestMessage = latestMessage != null ? latestMessage : message;
                playVoiceMessage(activity, latestMessage, callbackContext);
                break;
            case SENDER_FILE:
            case RECEIVE_FILE:

                boolean storedMessage = latestMessage != null;
                latestMessage = latestMessage != null ? latestMessage : message;
                // Requires a logged-in user; with none, getCurrentIdentity is called on null.
                UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                long currentIdentityId = userAccount.getCurrentIdentity().getId();
                // Chooses the dialog arguments. viewType is 5 when the save-to-cloud-disk option
                // is shown and 6 otherwise. getType is 1 for an OWA URL with downloads on, 2 for
                // an OWA URL with downloads off, 3 for no OWA URL with downloads on, and 7 for no
                // OWA URL with downloads off.
                boolean fileDownloadEnabled = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
                if (fileDownloadEnabled && !TextUtils.isEmpty(latestMessage.getOwa_url())) {
                    if (WBSysUtils.isDisplaySaveToCloudDiskOption(activity)) {
                        showFileClickDialog(activity, latestMessage, 5, 1);
                    } else {
                        showFileClickDialog(activity, latestMessage, 6, 1);
                    }


                } else if (!TextUtils.isEmpty(latestMessage.getOwa_url())) {
                    if (WBSysUtils.isDisplaySaveToCloudDiskOption(activity)) {
                        showFileClickDialog(activity, latestMessage, 5, 2);
                    } else {
                        // With no dialog, the OWA preview opens in the web view; the relative path
                        // is appended directly to the server host, with no separator added.
                        MXWebActivity.loadUrl(activity, MXKit.getInstance().getKitConfiguration().getServerHost() + latestMessage.getOwa_url());
                    }



                } else {
                    if (WBSysUtils.isDisplaySaveToCloudDiskOption(activity)) {
                        if (fileDownloadEnabled) {
                            showFileClickDialog(activity, latestMessage, 5, 3);
                        } else {
                            showFileClickDialog(activity, latestMessage, 5, 7);

                        }
                    } else {
                        if (fileDownloadEnabled) {
                            FileViewTool fileViewTool = new FileViewTool(activity);
                            if (storedMessage && latestMessage.getDownload_url().startsWith("file://")) {
                                fileViewTool.showFileByType(latestMessage.getDownload_url().replaceFirst("file://", ""), latestMessage.getContent_type(), activity);
                            } else {
                                WBSysUtils.downloadConversationFile(activity, ChatDatabase.getInstance(activity).getChatFileWrap(latestMessage), true);
                            }
                        } else {
                            // With downloads disabled and no OWA preview, the user only sees a
                            // toast.
                            WBSysUtils.toast(activity, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
                        }
                    }
                }
                break;
            case SENDER_VIDEO:
            case RECEIVE_VIDEO:
                latestMessage = latestMessage != null ? latestMessage : message;

                // Stops voice playback first so audio does not overlap with the video preview.
                stopPlayingVoice();
                Intent videointent = new Intent(activity, ConversationMessageRecordPreviewActivity.class);
                int fileId = latestMessage.getFile_id();
                videointent.putExtra("fileId", fileId);
                String localThumbnail = latestMessage.getLocalThumbnail();
                // Uses the local thumbnail when it exists on disk, and otherwise the resolved
                // remote thumbnail URL.
                if (FileUtils2.isFileExists(localThumbnail)) {
                    videointent.putExtra("thumbnail_url", localThumbnail);
                } else {
                    videointent.putExtra("thumbnail_url", MXUrlUtils.resolveUrl(latestMessage.getThumbnail_url()));
                }
                String localOriginal = latestMessage.getLocalOriginal();
                if (!TextUtils.isEmpty(localOriginal) && new File(localOriginal.replace("file://", "")).exists()) {
                    videointent.putExtra("previewFilePath", localOriginal);
                    videointent.putExtra("is_preview", false);
                    videointent.putExtra("is_secret_conversation", latestMessage.isSecretChat());
                } else if (latestMessage.getPreview_url() != null && !"".equals(latestMessage.getPreview_url()) && new File(latestMessage.getPreview_url()).exists()) {
                    videointent.putExtra("previewFilePath", latestMessage.getPreview_url());
                    videointent.putExtra("is_preview", false);
                    videointent.putExtra("is_secret_conversation", latestMessage.isSecretChat());
                } else if (latestMessage.getDownload_url() != null && !"".equals(latestMessage.getDownload_url())) {
                    String currentVideoName = latestMessage.getName();
                    // The extension is taken from the last dot of the display name: name
                    // "clip.mp4" with file id 9 gives fileName "9.mp4".
                    String videoSuffix = currentVideoName.substring(currentVideoName.lastIndexOf("."), currentVideoName.length());
                    videointent.putExtra("fileName", latestMessage.getFile_id() + videoSuffix);
                    videointent.putExtra("is_preview", false);
                    videointent.putExtra("message_id", latestMessage.getMessage_id());
                    videointent.putExtra("conversation_id", latestMessage.getConversation_id());
                    videointent.putExtra("video_donwload_url", latestMessage.getDownload_url());
                    // The size is passed as a double under the "video_length" key.
                    videointent.putExtra("video_length", (double) latestMessage.getSize());
                } else {
                    return;
                }
                activity.startActivity(videointent);
                break;

            case SENDER_PLUGIN:
            case RECEIVE_PLUGIN:
            case ALONE_PLUGIN:
                // The plugin body is JSON with a "key" that selects the action and a "data" field
                // that holds its payload.
                latestMessage = latestMessage != null ? latestMessage : message;
                String body_text = latestMessage.getBody_text();
                com.alibaba.fastjson.JSONObject topicObj = null;
                try {
                    topicObj = JSON.parseObject(body_text);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                // A body that does not parse into an object ends handling with no feedback.
                if (topicObj == null)
                    return;
                String topicKey = topicObj.getString("key");
                String topicData = topicObj.getString("data");
                // Topic messages: the body is parsed again, and data must hold app_url and
                // web_url. The NativeOperation receives the conversation id as a string before it
                // is built from app_url. Both URLs are then handed to UrlAppLaunchHelper.
                if (TextUtils.equals(topicKey, "create_a_topic")) {
                    body_text = latestMessage.getBody_text();
                    if (!TextUtils.isEmpty(body_text)) {
                        com.alibaba.fastjson.JSONObject onJsonObject = JSON.parseObject(body_text);
                        if (onJsonObject != null) {
                            String key = onJsonObject.getString("key");
                            if ("create_a_topic".equals(key)) {
                                String data = onJsonObject.getString("data");
                                if (TextUtils.isEmpty(data)) {
                                    return;
                                }
                                onJsonObject = JSON.parseObject(data);
                                String appUrl = onJsonObject.getString("app_url");
                                String webUrl = onJsonObject.getString("web_url");
                                NativeOperation navm = new NativeOperation();
                                navm.getExtParamMap().put("isConversationTopicMessage", "true");
                                navm.getExtParamMap().put("conversation_id",String.valueOf(latestMessage.getConversation_id()));
                                navm.construct(appUrl);

                                UrlAppLaunchHelper.getInstance().launchAnyUrl(activity, navm, appUrl, webUrl, false);

                            }
                        }
                    }
                } else if (TextUtils.equals(topicKey, "contact_card")) {
                    // Contact cards: with no businessCardType, the data map goes to the
                    // add-contact-or-dial helper. Otherwise personID must parse as an int to open
                    // the person's profile, and a bad id is caught and printed.
                    try {
                        com.alibaba.fastjson.JSONObject dataContractMap = JSON.parseObject(topicData);

                        String businessCardType = dataContractMap.getString("businessCardType");

                        if (TextUtils.isEmpty(businessCardType)) {
                            WBSysUtils.addPhoneToContactOrDial(activity, dataContractMap);
                        } else {

                            String personIDStr = dataContractMap.getString("personID");

                            if (!TextUtils.isEmpty(personIDStr)) {

                                try {

                                    WBSysUtils.viewPersonInfo(activity, Integer.parseInt(personIDStr));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                        }

                    } catch (Exception e) {
                        MXLog.e("mxdebug", e);
                    }

                } else if (TextUtils.equals(topicKey, "mx_location")) {
                }


                break;
            default:
                break;
        }
    }


    /**
     * Both name lists are copied into arrays and passed with the message to MXAPI.chat.
     * callbackContext is used without a null check, so it must be non-null.
     */
    public void openConversationAndSendMessageWithLoginnames(Context context, final List<String> groupParticipantsLoginnames,List<String> groupParticipantsPersonIds, ConversationMessage conversationMessage, final CallbackContext callbackContext) {
        String[] participantsList = groupParticipantsLoginnames.toArray(new String[groupParticipantsLoginnames.size()]);
        String[] participantsPersonIdList = groupParticipantsPersonIds.toArray(new String[groupParticipantsPersonIds.size()]);

        MXAPI.getInstance(context).chat(participantsList, participantsPersonIdList, conversationMessage, new MXApiCallback() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess() {
                callbackContext.success();
            }

            @Override
            public void onFail(MXError error) {
                callbackContext.error(error.getMessage());
            }
        });
    }

    /**
     * Requires a logged-in user and a positive conversation id. On success the chat list and the
     * conversation are refreshed, but callBack itself receives no success result; only failures
     * reach it.
     */
    public <T> void sendCardMessage(Context context, int conversationID, String card, T callBack) {

        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (null == currentUser) {
            handleError("", callBack);
            return;
        }

        if(conversationID<=0){
            handleError("", callBack);
            return;
        }

        Conversation conversation = ChatController.getInstance().getConversationByID(context, conversationID, currentUser.getCurrentIdentity().getId());

        final ConversationMessageSender.FileProgressListener fileProgressListener = new ConversationMessageSender.FileProgressListener() {
            @Override
            public void onFileProgressUpdate(ConversationMessage message, UploadChunker chunker) {
                handleError("send message fail!", callBack);
            }

            @Override
            public void onMessageReplySuccess(Conversation conversation, ConversationMessage message) {
                // After a reply succeeds, settings are marked dirty, the list is refreshed and
                // broadcast, and the last message is updated. The current user is read again at
                // callback time.
                ChatSettings.getInstance().markDirty();
                ChatController.getInstance().refreshChatList(context);
                ConversationActivity.sendRefreshBroadcast(context, true);
                UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                ChatController.getInstance().updateConversationLastMessageByConversationID(context, conversation.getConversation_id(), currentUser.getCurrentIdentity().getId());
            }

            @Override
            public void onMessageSendFail(MXError error) {
                handleError("send message fail!", callBack);
            }

            @Override
            public void onNewConversationSuccess(Conversation conversation) {
                ChatSettings.getInstance().markDirty();
            }
        };
        ChatController.getInstance().sendCardMessage(context, conversation, currentUser.getCurrentIdentity().getId(), card, fileProgressListener);
    }


    /**
     * Wraps the JSON payload and the identifier in an MXChatPluginMessge; jsonObject must be
     * non-null, because toString is called on it.
     */
    public <T> void sendPluginMessage(final Context context, int conversationID, String identifier, JSONObject jsonObject, T callBack) {

        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (null == currentUser) {
            handleError("", callBack);
            return;
        }

        MXChatPluginMessge mxChatPluginMessge = new MXChatPluginMessge(jsonObject.toString(), identifier);
        if(conversationID<=0){
            // With no positive conversation id, the callback context is registered with the web
            // manager and its callback id is passed to ChatController. Without a CallbackContext,
            // null is passed for both.
            MXUIEngine.getInstance().getWebManager().addJsCallBackContext(callBack instanceof CallbackContext?(CallbackContext) callBack:null);
            ChatController.getInstance().sendPluginMessage(mxChatPluginMessge,context,callBack instanceof CallbackContext?((CallbackContext) callBack).getCallbackId():null);
            return;
        }
        // The conversation is resolved for the current identity before sending.
        Conversation conversation = ChatController.getInstance().getConversationByID(context, conversationID, currentUser.getCurrentIdentity().getId());


        final ConversationMessageSender.FileProgressListener fileProgressListener = new ConversationMessageSender.FileProgressListener() {
            @Override
            public void onFileProgressUpdate(ConversationMessage message, UploadChunker chunker) {
                handleError("send message fail!", callBack);
            }

            @Override
            public void onMessageReplySuccess(Conversation conversation, ConversationMessage message) {
                ChatSettings.getInstance().markDirty();
                ChatController.getInstance().refreshChatList(context);
                ConversationActivity.sendRefreshBroadcast(context, true);
                UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                ChatController.getInstance().updateConversationLastMessageByConversationID(context, conversation.getConversation_id(), currentUser.getCurrentIdentity().getId());
                // On success the JavaScript side receives this conversation's info as a
                // one-element list.
                if (callBack instanceof CallbackContext) {
                    List<Conversation> conversations = new ArrayList<Conversation>();
                    conversations.add(conversation);
                    ChatController.getInstance().jsCallBackConversationInfo(context, conversations, (CallbackContext) callBack);
                }
            }

            @Override
            public void onMessageSendFail(MXError error) {
                handleError("send message fail!", callBack);
            }

            @Override
            public void onNewConversationSuccess(Conversation conversation) {
                ChatSettings.getInstance().markDirty();

                // A newly created conversation is reported to JavaScript in the same one-element
                // form.
                if (callBack instanceof CallbackContext) {
                    List<Conversation> conversations = new ArrayList<Conversation>();
                    conversations.add(conversation);
                    ChatController.getInstance().jsCallBackConversationInfo(context, conversations, (CallbackContext) callBack);
                }
            }
        };

        // Sends to the resolved conversation; all results come back through the listener above.
        ChatController.getInstance().sendPluginMessage(mxChatPluginMessge, context, conversation, currentUser.getCurrentIdentity().getId(), fileProgressListener);
    }


}
