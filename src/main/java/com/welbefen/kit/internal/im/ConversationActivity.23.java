package com.welbefen.kit.internal.im;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.ceiling.MXCellingViewLayout;
import com.welbefen.kit.internal.common.VideoActivity;
import com.welbefen.kit.internal.common.bean.ConversationMenuInfo;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.common.view.WrapContentHeightViewPager;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.emoji.MXEmojiDetailActivity;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.im.bean.ChatUpComing;
import com.welbefen.kit.internal.im.util.ConversationMessageHandlerType;
import com.welbefen.kit.internal.im.view.SpeechInputView;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerIdentifyDialog;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.LocationActivity;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXLoadingDialog;
import com.welbefen.kit.ui.widget.gallery.ConversationImageDetailActivity;
import com.welbefen.kit.utils.logutils.MXLog;
import java.util.HashSet;
import java.util.List;

import unnamed.ChatCacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.ChatSettings;
import unnamed.ChatUpComingDialog;
import unnamed.CreateUpComingDialog;
import unnamed.EmojiUtils;
import unnamed.FileUtils2;
import unnamed.ScreenShotListenManager;

public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {
    /*
     * 输入框限制输入的字数 1汉字=1字符
     */
    public class WordLimitFilter implements InputFilter {

        private final int maxLength;

        public WordLimitFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Length the field will have once the replaced range dest[dstart, dend) is removed.
            // With maxLength 10, dest length 8 and 2 characters selected, this is 6, so 4 more
            // characters fit.
            int inputLength = dest.length() - (dend - dstart); // 原字符长度
            // Room left after the replacement. It can be zero or negative when the field already
            // holds maxLength characters or more.
            int i = maxLength - inputLength; // 允许输入的长度
            int willInputLength = end - start; // 需输入的字符长度
            // The toast fires whenever the input does not fully fit, including when nothing fits
            // at all. It is not shown only when text gets cut.
            if (i < willInputLength) {
                WBSysUtils.toast(ConversationActivity.this, String.format(getResources().getString(R.string.mx_conversation_input_words_limit), maxLength), 0);
            }
            // Per the InputFilter contract, returning "" drops the whole input and returning null
            // keeps source unchanged.
            if (i <= 0) {
                return "";
            } else if (i >= willInputLength) {
                return null;
            } else {
                if (EmojiUtils.isEmptyText(source)) {
                    return null;
                }
                // Keeps only the first i characters. In the example above, pasting 6 characters
                // into 4 free places keeps source[start, start+4).
                return source.subSequence(start, i + start);
            }
        }
    }

    /*
     * 处理UI的handler
     */
    class ChatMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                int position = Integer.parseInt((String) msg.obj);
                ConversationMessage message = getMessage(position);
                dispatchProcessMessage(ConversationActivity.this, message);
            } else if (msg.what == 1) {
                int position = Integer.parseInt((String) msg.obj);
                ConversationMessage message = getMessage(position);
                // Clears the new flag in the database first and then on the in-memory copy, so the
                // message that is dispatched matches what is stored.
                ChatDatabase.getInstance(ConversationActivity.this).clearNewFlag(message);
                message.setNew_flag("false");
                dispatchProcessMessage(ConversationActivity.this, message);
            } else if (msg.what == 2) {
                ConversationMessageArticle article = (ConversationMessageArticle) msg.obj;
                handleArticle(ConversationActivity.this, article);
            } else if (msg.what == 3) {
                // Hides the keyboard before the detail screen opens.
                if (inputEditText != null)
                    WBSysUtils.hideSoftInput(getApplication(), inputEditText);
                ConversationMessage mymessage = (ConversationMessage) msg.obj;
                int reply = msg.arg1;
                //如果是表情消息, 直接跳入表情详情页
                if ("emoji_message".equals(mymessage.getMessage_type())) {
                    if (mymessage.getWrappedEmoji() != null) {
                        MXEmojiDetailActivity.launchWithWrapped(ConversationActivity.this, conversation, mymessage.getWrappedEmoji());
                        return;
                    }
                    String emojiUuid = EmojiUtils.getEmojiUuid(mymessage);
                    if (TextUtils.isEmpty(emojiUuid)) {
                        return;
                    }
                    MXEmojiDetailActivity.launchByUuid(ConversationActivity.this, conversation, emojiUuid);
                    return;
                }
                Intent intent = new Intent(ConversationActivity.this, ConversationImageDetailActivity.class);
                intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
                intent.putExtra(ConversationImageDetailActivity.TARGET_CONVERSATION_MESSAGE, mymessage);
                // arg1 equal to 1 opens the preview in reply mode. Any other value opens a plain
                // preview.
                if (reply == 1) {
                    intent.putExtra(ConversationImageDetailActivity.PREVIEW_REPLY_MODE, true);
                }
                intent.putExtra(ConversationImageDetailActivity.TARGET_CONVERSATION, conversation);
                startActivity(intent);
            } else if (msg.what == 4) {
                deliverMessage(ConversationActivity.this);
                ConversationMessage message2 = getMessage(Integer.parseInt((String) msg.obj));
                ChatMessageUtils.openMediaMessageWithId(ConversationActivity.this, conversation, message2);
            } else if (msg.what == 5) {
                int[] viewXYBounds = null;
                HashSet<String> disableItems = null;
                int position = Integer.parseInt((String) msg.obj);
                ConversationMessage updateMessage = getMessage(position);
                Bundle extraData = msg.getData();
                if (extraData != null) {
                    disableItems = (HashSet<String>) extraData.getSerializable("disableItems");
                    viewXYBounds = extraData.getIntArray("viewBounds");
                }
                // Downstream always receives a set, empty when the sender gave none. viewXYBounds
                // is not defaulted and may stay null.
                if (disableItems == null) {
                    disableItems = new HashSet<String>();
                }

                dispatchMessageUpdate(ConversationActivity.this, viewXYBounds, updateMessage, disableItems, position);
            } else if (msg.what == 6) {
                ConversationMessage messageChatMode = getMessage(Integer.parseInt((String) msg.obj));
                // Received modes pass the sender's id, and the flag is true only for OCU
                // conversations. Sent and unknown modes always pass the current user's id. Modes
                // not listed here change nothing.
                switch (messageChatMode.getMessageMode()) {
                    case RECEIVE_GRAPH:
                    case RECEIVE_CARD:
                    case SEND_CARD:
                    case RECEIVE_TEXT:
                    case RECEIVE_VOICE:
                    case RECEIVE_EMOJI:
                    case RECEIVE_IMAGE:
                    case RECEIVE_VIDEO:
                    case RECEIVE_FILE:
                    case RECEIVE_SHARE_LINK:
                    case RECEIVE_PLUGIN:
                    case RECEIVE_COMBINE_FORWARD:
                        int sender_id = messageChatMode.getSender_id();
                        if (conversation.isOCUConversation()) {
                            setPanelState(ConversationActivity.this, sender_id, true);
                        } else {
                            setPanelState(ConversationActivity.this, sender_id, false);
                        }
                        break;
                    case SENDER_GRAPH:
                    case SENDER_TEXT:
                    case SENDER_VOICE:
                    case SEND_EMOJI:
                    case SENDER_IMAGE:
                    case SENDER_VIDEO:
                    case SENDER_FILE:
                    case SENDER_SHARE_LINK:
                    case SENDER_PLUGIN:
                    case SEND_COMBINE_FORWARD:
                    case SENDER_UNKNOW:
                    case RECEIVE_UNKNOW:
                        setPanelState(ConversationActivity.this, currentUserId, false);
                        break;
                }

            } else if (msg.what == 7) {
                handleInsertText(msg);
            } else if (msg.what == 8) {
                ConversationMessage message = messageList.get(Integer.parseInt((String) msg.obj));
                // A message that cannot be resent is dropped without feedback.
                if (!ChatMessageUtils.canResendMessage(ConversationActivity.this, message))
                    return;
                processMessage(ConversationActivity.this, message);
            }
            else if (msg.what == 9) {
                ConversationMessage message = messageList.get(Integer.parseInt((String) msg.obj));
                ChatMessageUtils.openShareLink(ConversationActivity.this, conversation, message);
            }
            else if (msg.what == 10) {
                ConversationMenuInfo myConversationMenuInfo = (ConversationMenuInfo) msg.obj;
                if (myConversationMenuInfo.getAppInfo() != null) {
                    final AppInfo appInfo = myConversationMenuInfo.getAppInfo();
                    boolean isExistedConversation = ChatDatabase.getInstance(ConversationActivity.this).hasConversation(conversation.getConversation_id(), currentUserId);
                    // A conversation not yet stored on this device is created on the server first.
                    // The plugin is launched only from the success callback, with the new id in
                    // the URL and scenario 1002 for multi-user or 1001 for single. A null result
                    // launches nothing.
                    if (!isExistedConversation) {//先创建会话，回调后跳转插件
                        getChatHelper(ConversationActivity.this).createConversation(conversation.getInterlocutor_user_ids(), new WBViewCallBack(ConversationActivity.this) {

                            @Override
                            public void failure(MXError e) {
                                super.failure(e);
                            }

                            @Override
                            public void success(Object data) {
                                super.success(data);
                                if (data == null) {
                                    return;
                                }
                                Conversation new_conversation = (Conversation) data;
                                ChatDatabase.getInstance(context).syncConversation(new_conversation, true);
                                // Replaces the activity's conversation so later actions use the
                                // created one.
                                conversation = new_conversation;
                                String url = "launchApp://" + appInfo.getApp_id() + "?conversation_id=" + String.valueOf(conversation.getConversation_id());
                                getChatController(ConversationActivity.this).launchPluginByUrl(ConversationActivity.this, url, new_conversation.isMultiUser() ? 1002 : 1001);
                            }
                        });
                    } else {//插件跳转
                        NativeOperation mNativeOperation = new NativeOperation();
                        mNativeOperation.construct("launchApp://" + appInfo.getApp_id());
                        // A draft has no usable id yet, so conversation_id is added only for
                        // non-draft conversations. Scenario 1004 is for multi-user and 1003 for
                        // single.
                        if (!conversation.isDraft())
                            mNativeOperation.getExtParamMap().put("conversation_id", String.valueOf(conversation.getConversation_id()));
                        mNativeOperation.setScenarioId(conversation.isMultiUser() ? 1004 : 1003);
                        UrlAppLaunchHelper.getInstance().launchAnyUrl(ConversationActivity.this, mNativeOperation, "launchApp://" + appInfo.getApp_id(), null, false);
                    }
                }

            } else if (msg.what == 11) {
                getBottomLayout(ConversationActivity.this).setVisibility(View.GONE);
                getEmojiPanel(ConversationActivity.this).setVisibility(View.VISIBLE);
            }
            else if (msg.what == 12) {
                // Only checks the permission and never requests it, so without READ_MEDIA_IMAGES
                // the tap does nothing.
                if (FileUtils2.hasPermission(ConversationActivity.this,
                        android.Manifest.permission.READ_MEDIA_IMAGES)) {
                    pickImageFromAlbum(ConversationActivity.this);
                }
            }
            else if (msg.what == 122) {

                // The init timestamp is refreshed before the permission prompt and the camera
                // screen take the app to the background.
                MXKit.getInstance().refreshInitTimestamp();
                getPermissionRequest(ConversationActivity.this).requestPermissions(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(ConversationActivity.this, CameraActivity.class);
                        // Request code 22 is the result key for this camera screen and must stay
                        // distinct from the other request codes.
                        startActivityForResult(intent, 22);
                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermissions) {
                        PermissionRequest.showDialog(ConversationActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        PermissionRequest.showDialog(ConversationActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                    }
                });
            }
            else if (msg.what == 13) {
                // As with code 12, nothing is requested here. Without READ_MEDIA_VIDEO nothing
                // happens. The result comes back under request code 5.
                if (FileUtils2.hasPermission(ConversationActivity.this,
                        Manifest.permission.READ_MEDIA_VIDEO)) {
                    Intent video_intent = new Intent(ConversationActivity.this, VideoActivity.class);
                    ConversationActivity.this.startActivityForResult(video_intent, 5);
                }
            }
            else if (msg.what == 133) {
                getPermissionRequest(ConversationActivity.this).requestPermissions(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(ConversationActivity.this, ConversationMessageCameraActivity.class);
                        // Request code 4 is the result key for this camera screen. It differs from
                        // the code-122 camera, which uses 22.
                        ConversationActivity.this.startActivityForResult(intent, 4);
                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermissions) {
                        PermissionRequest.showDialog(ConversationActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        PermissionRequest.showDialog(ConversationActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                    }
                });
            }
            else if (msg.what == 14) {
                // When cloud docs are enabled, the local file picker is never opened and the state
                // change handles the action instead. The picker result comes back under request
                // code 15.
                if (!MXFeatureEngine.getInstance(ConversationActivity.this).isCloudDocEnable()) {
                    if (FileUtils2.hasFilePermission(ConversationActivity.this)) {
                        FilePickerActivity.startPicker(ConversationActivity.this, true, 15);
                    }
                } else {
                    handleStateChange(ConversationActivity.this);
                }
            }
            else if (msg.what == 15) {
                int position = Integer.parseInt((String) msg.obj);
                // arg2 carries the open mode and is passed through unchanged to openFileMessage.
                int openMode = msg.arg2;
                ConversationMessage message2 = messageList.get(position);
                ChatMessageUtils.openFileMessage(ConversationActivity.this, conversation, message2, openMode);

            }
            else if (msg.what == 16) {
                MXUIEngine.getInstance().getCircleManager().startATopic(ConversationActivity.this, ConversationActivity.this.getString(R.string.mx_app_panel_item_topic));
            } else if (msg.what == 17) {
                // The flag is set before any check, so it stays set even when the body is empty or
                // is not a topic message.
                ConversationActivity.setSendingVoice(ConversationActivity.this, true);
                // Unlike the other position codes, obj here is an Integer and not a String.
                int position = (Integer) msg.obj;
                ConversationMessage topicConversationMessage = messageList.get(position);
                String bodyText = topicConversationMessage.getBody_text();
                if (TextUtils.isEmpty(bodyText)) {
                    return;
                }
                // body_text is JSON. Only key "create_a_topic" is handled, and its "data" field is
                // a second JSON string carrying app_url and web_url. web_url is passed as a second
                // choice to launchAnyUrl.
                JSONObject jBodyText = JSON.parseObject(bodyText);
                if (jBodyText != null && "create_a_topic".equals(jBodyText.getString("key"))) {
                    String strData = jBodyText.getString("data");
                    if (TextUtils.isEmpty(strData)) {
                        return;
                    }
                    JSONObject dataJson = JSON.parseObject(strData);
                    String app_url = dataJson.getString("app_url");
                    String web_url = dataJson.getString("web_url");

                    NativeOperation mNativeOperation = new NativeOperation();
                    mNativeOperation.getExtParamMap().put("isConversationTopicMessage", "true");
                    mNativeOperation.getExtParamMap().put("conversation_id", String.valueOf(conversation.getConversation_id()));
                    mNativeOperation.construct(app_url);
                    mNativeOperation.setScenarioId(getScenarioId(ConversationActivity.this));
                    UrlAppLaunchHelper.getInstance().launchAnyUrl(ConversationActivity.this, mNativeOperation, app_url, web_url, false);
                }

            } else if (msg.what == 18) {

                // Voice-to-text needs the network. The dialog is not cancelable, so only the OK
                // button closes it, and the speech panel stays hidden.
                if (!WBSysUtils.isNetworkConnected(ConversationActivity.this)) {
                    MXDialog.Builder mDialog = new MXDialog.Builder(ConversationActivity.this);
                    mDialog.setMessage(getString(R.string.mx_error_no_network_for_voice_convert_words));
                    mDialog.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    Dialog dialog = mDialog.create();
                    dialog.setCancelable(false);
                    dialog.show();
                    return;
                }

                getSpeechInputView(ConversationActivity.this).setViewVisibility(View.VISIBLE);
                getContentFrame(ConversationActivity.this).setVisibility(View.GONE);
                attachButton.setBackgroundResource(R.drawable.mx_btn_chat_bar_attach_no_selector);
            }
            //滑动到底部
            else if (msg.what == 99) {

                // Scrolls only while the user is already at the bottom, so reading older messages
                // is not interrupted.
                if (!isAtBottom) return;
                messageListView.setSelection(messageList2.size());
            }
            //插件加载
            else if (msg.what == 100) {
                String pluginKey = (String) msg.obj;
                MXChatPlugin chatPlugin = MXUIEngine.getInstance().getChatManager().getChatPlugin(pluginKey);
                if (chatPlugin == null) {
                    return;
                }
                // contact_card, red_packet and mx_location are handled here. Any other plugin key
                // goes to the flipper click listener.
                if (chatPlugin.getKey().equals("contact_card")) {//发送名片
                    ContactsParams params = new ContactsParams.Builder().setHeadTitle(getString(R.string.mx_title_send_business_card)).setMode(101).setCallbackIndex(pluginKey).build(ConversationActivity.this);
                    ContactIntentAdapter.getInstance().startContactActivityForResult(ConversationActivity.this, params, REQUEST_CODE_CONTACT_CARD);
                } else if (chatPlugin.getKey().equals("red_packet")) {//发红包
                    PluginMessageSender pluginData = new PluginMessageSender();
                    chatPlugin.createPluginMessage(ConversationActivity.this, pluginData);
                } else if (chatPlugin.getKey().equals("mx_location")) {
                    String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                    getPermissionRequest(ConversationActivity.this).requestPermissions(permissions, new PermissionListener() {
                        @Override
                        public void onGranted() {

                            Intent intent = new Intent(ConversationActivity.this, LocationActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_LOCATION);
                        }

                        @Override
                        public void onShouldShowRationale(List<String> deniedPermissions) {
                            PermissionRequest.showDialog(ConversationActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                        }

                        // A location denial does nothing, unlike the rationale case, which shows a
                        // dialog.
                        @Override
                        public void onDenied(List<String> deniedPermissions) {

                        }
                    });
                } else if (ChatDatabase.getInstance(ConversationActivity.this).listConversations(currentUserId).contains(conversation))//如果此会话已存在则直接回调
                {
                    if (MXKit.getInstance().getChatFlipperOnClickListener() != null) {
                        MXKit.getInstance().getChatFlipperOnClickListener().onPanelFlipperOnClick(conversation.getConversation_id());
                    }
                } else {
                    getChatHelper(ConversationActivity.this).createConversation(conversation.getInterlocutor_user_ids(), //不存在则创建会话后再回调
                            new WBViewCallBack(ConversationActivity.this) {
                                @Override
                                public void failure(MXError e) {
                                    super.failure(e);
                                }

                                @Override
                                public void success(Object data) {
                                    super.success(data);
                                    if (data == null) {
                                        return;
                                    }
                                    Conversation new_conversation = (Conversation) data;
                                    ChatDatabase.getInstance(context).syncConversation(new_conversation, true);
                                    conversation = new_conversation;
                                    if (MXKit.getInstance().getChatFlipperOnClickListener() != null) {
                                        MXKit.getInstance().getChatFlipperOnClickListener().onPanelFlipperOnClick(conversation.getConversation_id());
                                    }
                                }
                            });
                }
            }

            else if (msg.what == 101) {
                // Ends choose mode before reloading, so the reloaded list is drawn without
                // selection. The settings cache is then marked dirty.
                setChoosingEnd(ConversationActivity.this, false);
                loadMessageList();

                ChatSettings.getInstance().markDirty();
            }
            //进入保密群
            else if (msg.what == 123) {
                MXCurrentUser currentUser = MXAPI.getInstance(ConversationActivity.this).currentUser();
                // loginName stays null when there is no current user, and the protection check
                // then receives null.
                String loginName = null;
                if (currentUser != null) {
                    loginName = currentUser.getLoginName();
                }
                // When password protection is off, the secret chat list loads at once. Otherwise
                // it loads only after authentication succeeds, and a failed or cancelled entry
                // leaves it unloaded.
                final boolean checkRealm = MXSharePreferenceEngine.isOpenSecretPasswordProtection(ConversationActivity.this, loginName);
                if (!checkRealm) {
                    reloadListView(ConversationActivity.this);
                } else {
                    PasswordEntryHelper.getInstance().showCommonAuthPasswordEntry(ConversationActivity.this, loginName, MXConstants.MXScreenlock.PWD_SCREEN_MODE_CANCEL_ONLY, -1, FingerIdentifyDialog.DialogType.OPEN_SECRET_CHAT, new AppCenterManager.AppAuthRequestListener() {
                        @Override
                        public void onSuccess() {
                            reloadListView(ConversationActivity.this);
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            }
            //合并转发
            else if (msg.what == 102) {
                ConversationMessage message = (ConversationMessage) msg.obj;
                ChatMessageUtils.openCombineForwardDetail(ConversationActivity.this, message, conversation.getConversation_id());
            }
            //打开定时消息dialog
            else if (msg.what == 201) {
                ConversationMessage item2message = (ConversationMessage) msg.obj;
                Dialog messageController = getMessageController(ConversationActivity.this);
                // An open dialog is dismissed and cleared before the new one is built, so at most
                // one scheduled-message dialog is shown.
                if (messageController != null) {
                    messageController.dismiss();
                    setChatBinder(ConversationActivity.this, null);
                }
                setChatBinder(ConversationActivity.this, new CreateUpComingDialog(ConversationActivity.this, true, true, item2message));
                getMessageController(ConversationActivity.this).show();
            }
            //点击定时列表直接打开修改dialog
            else if (msg.what == 211) {
                ConversationMessage item2message = (ConversationMessage) msg.obj;

                Dialog messageController = getFooterController(ConversationActivity.this);
                if (messageController != null) {
                    messageController.dismiss();
                    setMessageSender(ConversationActivity.this, null);
                }
                if (item2message != null) {
                    int conversationId = item2message.getConversation_id();
                    item2message.getMessage_id();
                    // Opens the first cached upcoming entry with gtype 0 for this conversation.
                    // When the list is empty or no entry matches, no dialog is shown.
                    List<ChatUpComing> upComings = ChatCacheManager.getInstance().getUpComings(conversationId);
                    if (upComings != null && !upComings.isEmpty()) {
                        ChatUpComing upComing = null;
                        for (int i = 0; i < upComings.size(); i++) {
                            ChatUpComing coming = upComings.get(i);
                            if (coming.getGtype() == 0) {
                                upComing = coming;
                                break;
                            }
                        }
                        if (upComing != null) {
                            setMessageSender(ConversationActivity.this, new ChatUpComingDialog(ConversationActivity.this, true, true, upComing));
                            getFooterController(ConversationActivity.this).show();
                        }
                    }

                }
            }

            // 快捷回复
            else if (msg.what == 112) {

                int messagePosition = Integer.parseInt((String) msg.obj);
                // A stale position makes getMessage throw ArrayIndexOutOfBoundsException, which is
                // only logged.
                try {
                    ConversationMessage selectedMessage = getMessage(messagePosition);
                    Bundle extraData = msg.getData();
                    // Message.getData() returns an empty Bundle when none was set, so a missing
                    // flag reads as false and goes to handleMessageUpdate.
                    boolean isQuickReply = extraData.getBoolean("quickReplyOption");
                    if (isQuickReply) {
                        // While quick reply is blocked, the request is dropped.
                        if (isQuickReplyBlocked(ConversationActivity.this)) return;

                        applyMessageState(ConversationActivity.this, selectedMessage, true);

                    } else {
                        handleMessageUpdate(ConversationActivity.this, selectedMessage);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    MXLog.log("mxdebug", "[ConversationActivity] quick reply error {} ", e);
                }
            }

            //显示等待框
            else if (msg.what == ConversationMessageHandlerType.TYPE_SHOW_LOADING.code) {
                WBSysUtils.hideSoftInput(ConversationActivity.this.getApplicationContext(), inputEditText);
                // Any earlier loading dialog is dismissed first so dialogs do not stack.
                Dialog dialog = getLoadingDialog(ConversationActivity.this);
                if (dialog != null) dialog.dismiss();
                int showTxt = msg.arg1;
                // arg1 is a string resource id. 0 means none was given and falls back to the
                // default in-progress text.
                if (showTxt == 0) showTxt = R.string.mx_dialog_in_progress;
                setLoadingDialog(ConversationActivity.this, MXLoadingDialog.show(ConversationActivity.this, getString(showTxt), false, null));
            }
            //隐藏等待框
            else if (msg.what == ConversationMessageHandlerType.TYPE_HIDE_LOADING.code) {
                Dialog dialog = getLoadingDialog(ConversationActivity.this);
                if (dialog != null) dialog.dismiss();
            }
        }
    }
    /**
     * Request codes 9993 to 9998 must stay distinct from each other and from the literal codes 4,
     * 5, 15 and 22 used in the handler, since results are told apart only by code.
     */
    private static final int REQUEST_CODE_ALBUM = 9993;
    private static final int REQUEST_CODE_CONTACT_CARD = 9994;
    private static final int REQUEST_CODE_LOCATION = 9995;
    public final static int PICK_IMAGE_REQUEST_CODE = 9996;
    private static final int REQUEST_CODE_CAMERA = 9998;

    /**
     * Static, so the value is shared by every instance of this activity in the process.
     */
    private static int conversationType = -1;
    private boolean isRefreshing;
    private List<ImageView> appPanelDotViews;
    private int lastVisibleIndex;
    private DialogInterface.OnDismissListener dismissListener;
    private TextView chooseUpMoreText;
    private TextView flagTextView;
    protected TextView countText;
    private boolean hasPendingSync;
    private WBPersonExtension personExtension;
    private boolean filesPicked;

    private ScreenShotListenManager chatHelper2;

    private boolean descendingOrder;
    private boolean graphVisible;
    private boolean attachPanelShown;
    private boolean footerShown;
    protected MXCellingViewLayout ceilingLayout;
    protected TextView graphTitle;
    protected ImageButton emojiButton4;
    private TextView titleView;
    private TextView conversationCountView;
    protected ImageButton attachButton;
    protected ConversationListView messageListView;
    protected ConversationEditText inputEditText;
    protected List<ConversationMessage> messageList;
    protected List<ConversationMessage> messageList2;

    protected Conversation conversation;
    protected int currentUserId;
    private MXLoadingDialog loadingDialog;

    // 判断是否在最底部
    protected boolean isAtBottom;
    private ChatUpComingDialog chatPanelState;
    protected ViewStub emptyViewStub;
    private ViewStub emptyStub;

    private LinearLayout bottomLayout2;
    private LinearLayout attachBar;


    private LinearLayout panelLayout;
    private WrapContentHeightViewPager viewPager;

    private SpeechInputView speechInputView;

    private PowerManager powerManager;
    private ChatController chatController;
    private AudioManager audioManager;
}
