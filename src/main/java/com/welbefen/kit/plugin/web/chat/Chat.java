/*
 * Chat operations for web pages through Cordova, where execute dispatches each action name to a
 * helper, mostly ChatApi or MXAPI, and results flow back through the given CallbackContext. "chat"
 * optionally builds a text, card, plugin or image message from JSON, then opens a conversation by
 * id, by user ids and login names, or through a picker. "selectConversations" starts a picker
 * activity and keeps the callback in callbackContextMap under its callback id, which
 * onActivityResult later uses to return the chosen conversations. "transformSceneChat" asks for
 * confirmation in a dialog before escalating a group chat and broadcasting the updated
 * conversation.
 */
package com.welbefen.kit.plugin.web.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.internal.im.MXSelectChatActivity;
import com.welbefen.kit.internal.im.bean.EscalateChatParams;
import com.welbefen.kit.plugin.api.chat.ChatApi;
import com.welbefen.kit.plugin.web.common.LocalResourceUrlHelper;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChatMessageUtils;
import unnamed.FileUtils2;
import unnamed.ChatSettings;
import unnamed.ConversationParser;
import unnamed.ConversationService;
import unnamed.ChatDatabase;
import unnamed.FileUrlUtils;

public class Chat extends CordovaPlugin {
    /**
     * Request code handed to MXSelectChatActivity.startFromPlugin; onActivityResult ignores any
     * result that does not carry this code.
     */
    public static final int SELECT_CHAT_REQUEST_CODE = 100;
    /**
     * Pending selectConversations callbacks keyed by Cordova callback id, filled in execute and
     * read back in onActivityResult when the picker returns.
     */
    private Map<String, CallbackContext> callbackContextMap = new HashMap<String, CallbackContext>();

    /**
     * Strips the local-id wrapper with LocalResourceUrlHelper, then decodes the rest into an
     * absolute file path; a decoding failure is logged and yields null, which the image branch of
     * startChat reports as "image is illegal!".
     */
    private String getLocalUrlByLocalId(String localId) {
        localId = LocalResourceUrlHelper.extractLocalId(localId);
        try {
            String absoulteLocalPath = FileUrlUtils.decodeLocalPath(localId);
            return absoulteLocalPath;
        } catch (UnsupportedEncodingException unsEncodingException) {
            MXLog.e("mx_app_warning", unsEncodingException);
        }
        return null;
    }

    /**
     * Argument 0 may be either a JSON object describing the chat or a plain array of ids; every
     * failure inside is turned into an error callback by the outer catch.
     */
    private void startChat(JSONArray args, CallbackContext callbackContext) {
        try {
            Context context = cordova.getActivity();
            JSONObject jsonObject = null;
            try {
                // Object form is tried first; if argument 0 is not an object this throws and the
                // array form is tried instead.
                jsonObject = args.getJSONObject(0);
            } catch (Exception e) {
                try {
                    JSONArray jsonArray = args.getJSONArray(0);
                    // A non-empty id array goes straight to ChatApi.chat and succeeds; an empty
                    // array, or a value that is neither form, leaves jsonObject null and ends in
                    // "object is illegal!".
                    if (jsonArray != null && jsonArray.length() > 0) {
                        String[] ids = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ids[i] = jsonArray.getString(i);
                        }
                        ChatApi.getInstance().chat(cordova.getActivity(), ids);
                        callbackContext.success();
                        return;
                    }
                } catch (Exception ex) {
                    // ignored: the argument is neither an object nor an array of ids
                }
            }

            if (jsonObject == null) {
                callbackContext.error("object is illegal!");
                return;
            }

            // These stay null unless the key is present, because optString would otherwise give an
            // empty string; they are used only by the card message body.
            String client_id = null;
            String callback_url = null;
            if (jsonObject.has("client_id")) {
                client_id = jsonObject.optString("client_id");
            }
            if (jsonObject.has("callback_url")) {
                callback_url = jsonObject.optString("callback_url");
            }

            // Stays null when no "message" object is given, and the conversation is then opened
            // with a null message.
            ConversationMessage sendMessage = null;
            JSONObject messageObject = jsonObject.optJSONObject("message");
            if (messageObject != null) {
                String messageType = messageObject.optString("message_type");
                if (TextUtils.isEmpty(messageType)) {
                    callbackContext.error("message_type is illegal!");
                    return;
                }
                // Each case either builds sendMessage or sends an error and returns, so unknown
                // types never reach the open step.
                switch (messageType) {
                    case "text_message": {
                        String body = messageObject.optString("body");
                        if (TextUtils.isEmpty(body)) {
                            callbackContext.error("body is illegal!");
                            return;
                        }
                        sendMessage = ChatMessageUtils.createTextMessage(cordova.getActivity(), null, body);
                        // A missing only_fill_input defaults to false.
                        sendMessage.setOnlyFillInput(messageObject.optBoolean("only_fill_input"));
                        break;
                    }
                    case "card_message": {
                        JSONObject bodyObject = messageObject.optJSONObject("body");
                        if (bodyObject == null) {
                            callbackContext.error("body is illegal!");
                            return;
                        }
                        CardMessageBody updateCardMessageBody = new CardMessageBody();
                        // The card body carries the client id and callback URL read above, which
                        // may be null.
                        updateCardMessageBody.setClientId(client_id);
                        updateCardMessageBody.setCallback_url(callback_url);
                        sendMessage = ChatMessageUtils.createCardMessageWithBody(context, null, bodyObject.toString(), updateCardMessageBody);
                        break;
                    }
                    case "plugin_message": {
                        String key = messageObject.optString("key");
                        JSONObject bodyObject = messageObject.optJSONObject("body");
                        if (TextUtils.isEmpty(key) || bodyObject == null) {
                            callbackContext.error("body is illegal!");
                            return;
                        }
                        //It is transmitted as a string．
                        MXChatPluginMessge messagePluginMessasge = new MXChatPluginMessge(bodyObject.toString(), key);
                        // The JSON body and key are wrapped together and passed to the message
                        // factory as one string.
                        sendMessage = ChatMessageUtils.createPluginMessage(context, null, messagePluginMessasge.toString());
                        break;
                    }
                    case "image": {
                        JSONObject bodyObject = messageObject.optJSONObject("body");
                        if (bodyObject == null) {
                            callbackContext.error("body is illegal!");
                            return;
                        }
                        String localId = bodyObject.optString("localId");
                        String base64 = null;
                        String localUrl = null;
                        // localId wins over base64 when both are given; when neither is present
                        // localUrl stays null and the image is rejected.
                        if (!TextUtils.isEmpty(localId)) {
                            localId = trimPublicLocalResUrl(localId);
                            localUrl = getLocalUrlByLocalId(localId);
                        } else if (!TextUtils.isEmpty(bodyObject.optString("base64"))) {
                            base64 = bodyObject.optString("base64");
                            // The base64 data is written to a temporary file whose absolute path
                            // is then used exactly like a local id path.
                            File tmpFile = FileUtils2.saveBase64ToFile(base64);
                            localUrl = tmpFile.getAbsolutePath();
                        }
                        if (!TextUtils.isEmpty(localUrl)) {

                            sendMessage = ChatMessageUtils.createImageMessage(context, null, localUrl,
                                    FileUtils2.getImageSize(localUrl));
                            String localUrlPrefix = "file://" + localUrl;
                            sendMessage.setThumbnail_url(localUrlPrefix);
                            sendMessage.setOpen_preview_url(localUrlPrefix);
                            sendMessage.setDownload_url(localUrlPrefix);
                            sendMessage.setLocalThumbnail(localUrlPrefix);//缩略图
                            sendMessage.setLocalOriginal(localUrlPrefix);//原图
                        } else {
                            callbackContext.error("image is illegal!");
                            return;
                        }
                        break;
                    }
                    default: {
                        callbackContext.error("message_type is illegal!");
                        return;
                    }
                }
            }

            // A conversationId key takes precedence over userIds and loginNames; optInt gives 0
            // for a non-numeric value and only negatives are rejected, so 0 is passed on.
            if (jsonObject.has("conversationId")) {
                int conversationId = jsonObject.optInt("conversationId");
                if (conversationId < 0) {
                    callbackContext.error("ConversationId is illegal!");
                    return;
                }

                MXAPI.getInstance(context).openConversationAndSendMessage(conversationId,
                        sendMessage, callbackContext);
            } else {
                // Empty or missing entries are skipped, so ["", "u1"] yields just u1.
                List<String> userIds = new ArrayList<>();
                JSONArray idsArray = jsonObject.optJSONArray("userIds");
                if (null != idsArray) {
                    for (int i = 0; i < idsArray.length(); i++) {
                        String id = idsArray.optString(i);
                        if (!TextUtils.isEmpty(id)) {
                            userIds.add(id);
                        }
                    }
                }

                List<String> loginNames = new ArrayList<String>();
                JSONArray loginNamesArray = jsonObject.optJSONArray("loginNames");
                if (loginNamesArray != null && loginNamesArray.length() > 0) {
                    for (int i = 0; i < loginNamesArray.length(); i++) {
                        // Unlike optString above, getString can throw for a missing entry, which
                        // the outer catch reports as an error.
                        String loginName = loginNamesArray.getString(i);
                        if (!TextUtils.isEmpty(loginName)) {
                            loginNames.add(loginName);
                        }
                    }
                }
                // With no usable user id or login name, a conversation picker opens instead; the
                // callback is registered with the web manager and its id travels in the intent so
                // the picker can answer the page later.
                if ((null == userIds || userIds.isEmpty()) && (null == loginNames || loginNames.isEmpty())) {
                    MXUIEngine.getInstance().getWebManager().addJsCallBackContext(callbackContext);
                    Intent intent = new Intent(context, ConversationSelecterActivity.class);
                    intent.putExtra("mx_open_conversation_message", sendMessage);
                    intent.putExtra("mx_open_conversation_with_message", true);
                    intent.putExtra("callbackIndex", callbackContext.getCallbackId());
                    context.startActivity(intent);
                } else {
                    // Both lists are handed over together, and ChatApi resolves them, opens the
                    // conversation and answers the callback.
                    ChatApi.getInstance().openConversationAndSendMessageWithLoginnames(context, loginNames, userIds, sendMessage, callbackContext);
                }
            }

        } catch (Exception e) {
            MXLog.log("web_console", "[startChat] e:{}", e);
            // String.valueOf keeps the error text non-null, giving "null" when the exception has
            // no message.
            callbackContext.error(String.valueOf(e.getMessage()));
        }
    }

    /**
     * Delegates to LocalResourceUrlHelper, which turns a public local-resource URL into the form
     * getLocalUrlByLocalId expects.
     */
    private String trimPublicLocalResUrl(String localId) {
        return LocalResourceUrlHelper.trimPublicLocalResUrl(localId);
    }

    /**
     * Returns true for every recognised action and false for an empty or unknown one, which
     * Cordova treats as an invalid action; JSON errors from reading args propagate as
     * JSONException.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (TextUtils.isEmpty(action)) {
            return false;
        }
        if (action.equals("deleteMsg")) {

            // The delete result is sent with keepCallback set, so the same JavaScript callback
            // stays registered after this reply.
            PluginResult result = null;
            // args.getString(0) throws when the message id is missing, and the exception leaves
            // execute.
            if (ChatApi.getInstance().deleteMsgByID(cordova.getActivity(), args.getString(0))) {
                result = new PluginResult(PluginResult.Status.OK);
            } else {
                result = new PluginResult(PluginResult.Status.ERROR);
            }
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
            return true;
        } else if (action.equals("chat")) {
            startChat(args, callbackContext);
            return true;
        } else if (action.equals("createGraph")) {
            // createGraph reads the link fields with optString, so missing ones become empty
            // strings; the uids entries are copied in order into a String array.
            JSONObject info = args.getJSONObject(0);
            String title = info.optString("title");
            String imageUrl = info.optString("image_url");
            String url = info.optString("url");
            String appUrl = info.optString("app_url");
            String description = info.optString("description");
            JSONArray uidArray = info.optJSONArray("uids");
            String[] uids = new String[uidArray.length()];
            for (int i = 0; i < uidArray.length(); i++) {
                uids[i] = uidArray.optString(i);
            }
            ChatApi.getInstance().createGraph(cordova.getActivity(), title, imageUrl, url, appUrl, description, uids, callbackContext);
            return true;
        } else if (action.equals("openConversation")) {
            JSONObject info = args.getJSONObject(0);
            if (info != null) {
                int conversation_id = info.optInt("conversation_id");
                // Only positive ids are opened; a missing or non-numeric conversation_id reads as
                // 0 and opens nothing.
                if (conversation_id > 0) {
                    MXAPI.getInstance(cordova.getActivity().getBaseContext()).openConversation(conversation_id, callbackContext);
                }
            }
            return true;
        } else if (action.equals("getConversationByID")) {
            // optInt returns 0 when the first argument is missing or not a number, and that 0 is
            // passed to ChatApi unchanged.
            int conversation_id = args.optInt(0);
            ChatApi.getInstance().getConversationByID(cordova.getActivity(), conversation_id, callbackContext);
            return true;
        } else if (action.equals("getMessagesByIds")) {
            JSONArray message_ids = args.getJSONArray(0);
            ChatApi.getInstance().getMessagesByIds(cordova.getActivity(), message_ids, callbackContext);
            return true;
        } else if (action.equals("sendPluginMessage")) {
            JSONObject info = args.getJSONObject(0);
            // The conversation id comes from the second argument, not from the object in the
            // first.
            int conversation_id = args.optInt(1);
            String key = info.optString("key");
            JSONObject data = info.optJSONObject("data");
            ChatApi.getInstance().sendPluginMessage(cordova.getActivity(), conversation_id, key, data, callbackContext);
            return true;
        } else if (action.equals("handleInteractiveMessage")) {
            JSONObject info = args.getJSONObject(0);
            // getJSONObject throws when "message" is absent; otherwise the message is forwarded as
            // its JSON text.
            JSONObject message = info.getJSONObject("message");
            ChatApi.getInstance().handleInteractiveMessage(cordova.getActivity(), message.toString(), callbackContext);
            return true;
        } else if (action.equals("selectConversations")) {
            // A missing types array is passed as null, while missing selected ids default to the
            // empty JSON array "[]"; multi and canRemoveSelected default to false.
            JSONObject params = args.getJSONObject(0);
            boolean multi = params.optBoolean("multi", false);
            JSONArray typesArray = params.optJSONArray("types");
            JSONArray selectedUserIds = params.optJSONArray("selectedUserIds");
            JSONArray selectedConversationIds = params.optJSONArray("selectedConversationIds");
            boolean canRemoveSelected = params.optBoolean("canRemoveSelected", false);
            String callBackId = callbackContext.getCallbackId();
            MXSelectChatActivity.startFromPlugin(this, cordova.getActivity(),
                    this.cordova, multi, callBackId,
                    null == typesArray ? null : typesArray.toString(),
                    null == selectedUserIds ? "[]" : selectedUserIds.toString(),
                    null == selectedConversationIds ? "[]" : selectedConversationIds.toString(),
                    canRemoveSelected,
                    SELECT_CHAT_REQUEST_CODE);
            // The callback is kept under the same id that was sent with the picker intent, and the
            // result intent returns it as call_back_id.
            callbackContextMap.put(callBackId, callbackContext);
            return true;
        } else if (TextUtils.equals(action, "transformSceneChat")) {
            // Missing flags read as false and missing ids as 0; the values are made final so the
            // dialog listeners below can capture them.
            JSONObject params = args.getJSONObject(0);
            final int conversationId = params.optInt("conversation_id");
            final int tempId = params.optInt("conv_scene_template_id");
            final boolean quickBar = params.optBoolean("is_dis_quickbar");
            final boolean topCard = params.optBoolean("is_top_card");
            final boolean secrecy = params.optBoolean("is_secrecy");
            final boolean enableFolder = params.optBoolean("is_enable_folder");

            // The confirm button starts the escalation, while the cancel button or a back press or
            // outside touch answers the page with code 400 and an empty msg.
            try {
                MXDialog.Builder builder = new MXDialog.Builder(cordova.getActivity());
                builder.setTitle(null);
                builder.setMessage(cordova.getActivity().getString(R.string.mx_conversation_escalate_warn_dialog_message));
                builder.setPositiveButton(cordova.getActivity().getString(R.string.mx_conversation_escalate_warn_dialog_ok_message), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The captured flags are copied into the request parameters only when the
                        // user confirms.
                        EscalateChatParams escalateChatParams = new EscalateChatParams(conversationId);
                        escalateChatParams.setConv_scene_template_id(tempId);
                        escalateChatParams.setIs_secrecy(secrecy);
                        escalateChatParams.setIs_dis_quickbar(quickBar);
                        escalateChatParams.setIs_top_card(topCard);
                        escalateChatParams.setIs_enable_folder(enableFolder);
                        new ConversationService().escalateGroupChat(escalateChatParams, new WBViewCallBack(cordova.getActivity()) {
                            @Override
                            public void failure(MXError error) {
                                try {
                                    JSONObject result = new JSONObject();
                                    result.put("code", error.getErrorCode());
                                    result.put("msg", error.getMessage());
                                    callbackContext.error(result);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void success(Object parsedData) {
                                // A null parsed result is reported like a cancellation, code 400
                                // with an empty msg.
                                super.success(parsedData);
                                if (parsedData == null) {
                                    try {
                                        JSONObject result = new JSONObject();
                                        result.put("code", 400);
                                        result.put("msg", "");
                                        callbackContext.error(result);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // The response is parsed into a Conversation, its scene config
                                    // is saved to the local database and chat settings are marked
                                    // dirty before anyone is notified.
                                    com.alibaba.fastjson.JSONObject resultData = (com.alibaba.fastjson.JSONObject) parsedData;
                                    ConversationParser parser = new ConversationParser();
                                    Conversation conversation = parser.parseConversation(mContext, resultData);
                                    ChatDatabase.getInstance(cordova.getActivity()).updateSceneConfig(conversation);
                                    ChatSettings.getInstance().markDirty();
                                    Intent intent = new Intent("com.welbefen.action.conversation.update");
                                    intent.putExtra("updatedConversation", conversation);
                                    // Both broadcasts require the app signature permission, so
                                    // only receivers holding it get the updated conversation.
                                    context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                                    Intent updateUIIntent = new Intent("mx_transform_scene_chat");
                                    updateUIIntent.putExtra("updatedConversation", conversation);
                                    context.sendBroadcast(updateUIIntent, MXKit.getInstance().getAppSignaturePermission());

                                    try {
                                        JSONObject result = new JSONObject();
                                        result.put("code", 200);
                                        // Success is reported as {"code":200} only after the
                                        // database update and broadcasts.
                                        callbackContext.success(result);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        // The dialog closes right after the request starts; the page hears back
                        // later from the success or failure callback.
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(cordova.getActivity().getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("code", 400);
                            result.put("msg", "");
                            callbackContext.error(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                // Fires on back press or outside touch because the dialog is cancelable; the
                // buttons use dismiss, which does not trigger it, so each path answers the page
                // once.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("code", 400);
                            result.put("msg", "");
                            callbackContext.error(result);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                Dialog dialog = builder.create();
                dialog.setCancelable(true);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
        return false;
    }

    /**
     * Only a successful picker result with data and SELECT_CHAT_REQUEST_CODE is handled; any other
     * result leaves the stored callback unanswered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == SELECT_CHAT_REQUEST_CODE && resultCode == Activity.RESULT_OK && intent != null) {
            boolean multi = intent.getBooleanExtra("multi", false);
            String callBackId = intent.getStringExtra("call_back_id");
            // In multi mode the selection is read from the static
            // MXSelectChatActivity.selectedConversations rather than from the intent.
            if (multi) {
                CallbackContext callbackContext = callbackContextMap.get(callBackId);
                if (null != callbackContext) {
                    ChatController.getInstance().jsCallBackConversationInfo(cordova.getActivity(), MXSelectChatActivity.selectedConversations, callbackContext);
                }
            } else {
                // In single mode the chosen conversation arrives as a serialized extra and is
                // wrapped in a one-element list, so both modes answer through the same
                // jsCallBackConversationInfo call.
                Conversation conversation = (Conversation) intent.getSerializableExtra("select_conversation");
                if (conversation != null) {
                    CallbackContext callbackContext = callbackContextMap.get(callBackId);
                    if (null != callbackContext) {
                        List<Conversation> conversations = new ArrayList<>();
                        conversations.add(conversation);
                        ChatController.getInstance().jsCallBackConversationInfo(cordova.getActivity(), conversations, callbackContext);
                    }
                }
            }
        }
    }

}
