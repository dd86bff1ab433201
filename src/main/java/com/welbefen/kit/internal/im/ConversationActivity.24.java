package com.welbefen.kit.internal.im;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuMenu;
import com.welbefen.kit.internal.common.bean.im.DocShareMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.ResizeFrameLayout;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.MXChatPluginMessageSender;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;
import com.welbefen.kit.ui.chat.ShareDocViewPlugin;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.OcuMenuView;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import unnamed.AccountManager;
import unnamed.ChatDatabase;
import unnamed.ChatSettings;
import unnamed.CloudFileDownloader;
import unnamed.ConversationMessageAdapter;
import unnamed.ConversationMessageSender;
import unnamed.DateUtils2;
import unnamed.MessageCache;
import unnamed.UploadChunker;

public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {
    public static final String UNREAD_CONVERSATION_KEY = "conversation_unread";

    /**
     * Thirty days in seconds: 30 × 24 × 60 × 60 = 2,592,000.
     */
    public static final int CONVERSATION_EXPIRE_SECONDS = 30 * 24 * 60 * 60;

    public static final int PICK_IMAGE_REQUEST_CODE = 9996;

    private static final String DOWNLOAD_FILE_PREFIX = "downloadFile://";

    private Timer refreshTimer;

    private ImageView iconImage;

    private int lastMessageId;

    private ConversationMessage pendingMessage;

    private RelativeLayout inputContainer;

    private PermissionRequest permissionRequest;

    protected ConversationMessageAdapter messageAdapter;

    protected Conversation conversation;

    private ViewStub emptyStub;

    private ResizeFrameLayout resizeLayout;

    private ChatController chatController;

    private BroadcastReceiver broadcastReceiver;

    private ImageView actionButton;

    private TextView hintText;

    private String conversationKey;

    private LinearLayout footerLayout;

    private LinearLayout ocuMenuLayout;

    private LinearLayout chooseControlLayout;

    protected TextView conversationCountView;

    private ImageButton voiceButton;

    protected ImageButton emojiButton;

    protected ConversationEditText inputEditText;

    protected int currentUserId;

    private List<ContactPeople> contactList;

    private boolean isRefreshing;

    private boolean editing;

    private boolean finishing;

    private int pageIndex;

    private int replyMessageId;

    private boolean dissolvePending;

    private boolean dissolve;

    private CloudFileDownloader fileDownloader;

    private boolean graphClicked;

    private int imageTotal;

    private int currentPage;

    class DraftSaveTask implements Runnable {
        private Editable pendingText;

        void setPendingText(Editable s) {
            this.pendingText = s;
        }

        @Override
        public void run() {
            // The Editable is read when the task runs, not when it is stored, so later edits to
            // the same object show up. Nothing happens until non-null text has been set.
            if (pendingText != null) {
                showHint(ConversationActivity.this, pendingText.toString());
            }
        }

    }

    class MessageSendListener implements ConversationMessageSender.FileProgressListener {

        private WeakReference<ConversationActivity> activityRef;

        public MessageSendListener(ConversationActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFileProgressUpdate(ConversationMessage conversationMessage, final UploadChunker item) {
            activityRef.get().messageAdapter.onMessageChanged(conversationMessage, item);
        }

        @Override
        public void onMessageSendFail(final MXError error) {
            // The failure handling, including toasts and prompts, runs on the UI thread.
            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ConversationActivity activity = ConversationActivity.this;
                    setKeepTextAfterSend(activity, false);

                    refreshAfterSend(activity);
                    // When adding friends is enabled, error code 10001 shows the add-friend prompt
                    // instead of a toast.
                    if (MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(ConversationActivity.this) && error.getErrorCode() == 10001) {

                        showAddFriendPrompt(activityRef.get(), error.getMessage());
                    } else {
                        // Only a non-empty message that is not marked silent is shown as a toast.
                        if (error != null && error.getMessage() != null && !"".equals(error.getMessage()) && !error.isSilent())
                            WBSysUtils.toast(activityRef.get(), error.getMessage(), Toast.LENGTH_SHORT);
                    }

                    forwardReference(getOuterActivity(), activityRef);
                }
            });
        }

        @Override
        public void onMessageReplySuccess(Conversation conversation, ConversationMessage conversationMessage) {
            // A null reply message ends the callback with no event reported.
            if (conversationMessage == null) {
                return;
            }
            writeEditingMessage(ConversationActivity.this, conversationMessage);
            long lastTime = System.currentTimeMillis();

            HashMap<String, String> props = new HashMap<>();
            // The reported duration is the number of seconds between now and the last read time.
            MXKit.getInstance().callBackCountDurationEvent(activityRef.get(), "mx_im_send", props, DateUtils2.secondsDiffBoxed(lastTime, getLastReadTime(activityRef.get()))
            );
            // Only text replies trigger the post-send refresh.
            if ("text_message".equals(conversationMessage.getMessage_type())) {
                refreshAfterSend(ConversationActivity.this);
            }
            forwardReference(ConversationActivity.this, activityRef);

            ChatSettings.getInstance().markDirty();
            // The document link is requested only when the pending-scroll flag is set.
            if (isPendingScroll(ConversationActivity.this)) {
                shareDocument(conversationMessage);
            }
        }

        // 消息发送成功后，获取文档链接并打开网页
        private void shareDocument(final ConversationMessage cm) {
            getChatHelper(ConversationActivity.this).requestDocViewLink(
                    String.valueOf(cm.getConversation_id()),
                    String.valueOf(cm.getFile_id()),
                    new WBViewCallBack(ConversationActivity.this) {

                        @Override
                        public void success(Object result) {
                            super.success(result);
                            setRefreshing(ConversationActivity.this, false);
                            JSONObject jsonObject = (JSONObject) result;
                            int code = jsonObject.getIntValue("code");
                            // Only code 0 builds and sends the share message. Any other code
                            // clears the refreshing flag and does nothing more.
                            if (code == 0) {
                                // The server host and the returned uri are joined as they are,
                                // with no separator added.
                                String docLink = MXKit.getInstance().getKitConfiguration().getServerHost();
                                docLink += jsonObject.getString("uri");

                                DocShareMessage message = new DocShareMessage();
                                UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                                // The file name comes from the first upload file, so the sent
                                // message must carry at least one.
                                String content = String.format(
                                        getString(R.string.mx_conversaitonmessage_docview),
                                        currentUser.getCurrentIdentity().getName(),
                                        ((UploadFile) cm.getUploadFiles().get(0)).getFileName()
                                );
                                message.setCreator_id(String.valueOf(currentUserId));
                                message.setMessage_string(content);
                                message.setDoc_URL(docLink);

                                ShareDocViewPlugin plugin = (ShareDocViewPlugin) MXUIEngine
                                        .getInstance()
                                        .getChatManager()
                                        .getChatPlugin("mx_doc_view");
                                plugin.setDocShareMessage(message);
                                PluginMessageSender pluginMessageSender = new PluginMessageSender();
                                plugin.createPluginMessage(ConversationActivity.this, pluginMessageSender);

                                // The appended parameter starts with "&", so the uri from the
                                // server must already carry a query string.
                                String url = message.getDoc_URL() + "&type=speaker";
                                MXWebActivity.loadUrl(context, url);
                            }
                        }
                    });
        }

        final ConversationActivity getOuterActivity() {
            return ConversationActivity.this;
        }

        /**
         * 创建新会话后，同时发送第一条消息成功，并且服务器返回了新的Conversation对象
         */
        @Override
        public void onNewConversationSuccess(Conversation conversation) {
            long lastTime = System.currentTimeMillis();

            HashMap<String, String> props = new HashMap<>();
            MXKit.getInstance().callBackCountDurationEvent(activityRef.get(), "mx_im_send",
                    props, DateUtils2.secondsDiffBoxed(lastTime, getLastReadTime(activityRef.get())));
            // The server's conversation replaces the local one, so later calls use its id.
            activityRef.get().conversation = conversation;
            setChoosingEnd(activityRef.get(), false);
            // The page id is cleared and the selection moves to the new conversation's id.
            ChatSettings.getInstance().clearPageId();
            ChatSettings.getInstance().setSelectedIndex(activityRef.get().conversation.getConversation_id());
            forwardReference(ConversationActivity.this, activityRef);
            ChatSettings.getInstance().markDirty();
            setKeepTextAfterSend(ConversationActivity.this, false);
        }

    }

    /**
     * Updates the recording UI.
     */
    public class MessageHandler extends Handler {
        /**
         * Levels 0 to 6 are also the indexes into the icon array used in handleMessage.
         */
        public static final int VOLUME_LEVEL_0 = 0;
        public static final int VOLUME_LEVEL_1 = 1;
        public static final int VOLUME_LEVEL_2 = 2;
        public static final int VOLUME_LEVEL_3 = 3;
        public static final int VOLUME_LEVEL_4 = 4;
        public static final int VOLUME_LEVEL_5 = 5;
        public static final int VOLUME_LEVEL_6 = 6;
        public static final int STOP_RECORDING_1 = 99;
        public static final int CURRENT_POSITION_1 = 98;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CURRENT_POSITION_1:
                    TextView countView = getUnreadCountView(ConversationActivity.this);
                    if (countView != null) {
                        // msg.obj must be a String holding an integer; anything else throws here.
                        countView.setText((ConversationActivity.this.getString(R.string.mx_chatfooter_rcd_count,
                                Integer.parseInt((String) msg.obj))));
                    }
                    break;

                case STOP_RECORDING_1:
                    if (isNoMoreHistory(ConversationActivity.this)) {
                        getListController(ConversationActivity.this).finishRefresh();
                        getListController(ConversationActivity.this).finishLoadMore();
                        setEditing(ConversationActivity.this, false);
                    }
                    Dialog dialog = getDialog(ConversationActivity.this);
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    break;

                case MessageHandler.VOLUME_LEVEL_0:
                case MessageHandler.VOLUME_LEVEL_1:
                case MessageHandler.VOLUME_LEVEL_2:
                case MessageHandler.VOLUME_LEVEL_3:
                case MessageHandler.VOLUME_LEVEL_4:
                case MessageHandler.VOLUME_LEVEL_5:
                case MessageHandler.VOLUME_LEVEL_6:
                    // msg.what 0 to 6 indexes straight into the icon array, so that array needs at
                    // least seven entries.
                    getVoiceIcon(ConversationActivity.this).setImageResource(getMultiChoiceIndices()[msg.what]);
                    break;
            }
        }

    }

    /**
     * Static with a weak reference, so a running download does not hold the activity strongly.
     * Every callback only refreshes the message list.
     */
    static class ChatFileDownloadListener implements ChatManager.OnChatFileDownLoadListener {
        private WeakReference<ConversationActivity> activityRef;

        public ChatFileDownloadListener(ConversationActivity conversationActivity) {
            this.activityRef = new WeakReference<>(conversationActivity);
        }

        @Override
        public void onFileDownLoadComplete(String saveFilePath) {
            ConversationActivity activity = activityRef.get();
            // Skipped when the activity has been collected, destroyed or is finishing, or when the
            // adapter is not set yet.
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && activity.messageAdapter != null) {
                activity.messageAdapter.refreshOnMainThread();
            }

        }

        @Override
        public void onFileDownLoadError(String url) {
            ConversationActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && activity.messageAdapter != null) {
                activity.messageAdapter.refreshOnMainThread();
            }
        }

        @Override
        public void onFileDownLoadProgress(String url, double rate) {
            ConversationActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && activity.messageAdapter != null) {
                activity.messageAdapter.refreshOnMainThread();
            }

        }

        @Override
        public void onFileDownLoadStart(String url) {
            ConversationActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && activity.messageAdapter != null) {
                activity.messageAdapter.refreshOnMainThread();
            }
        }
    }

    private class OcuMenuClickListener implements View.OnClickListener {
        private ConversationOcuMenu ocuMenu;

        OcuMenuClickListener(ConversationOcuMenu ocuMenu) {
            this.ocuMenu = ocuMenu;
        }

        @Override
        public void onClick(View v) {
            // Menu types: 0 opens the sub menu, 1 renders, 2 updates and 3 fills the input. Any
            // other type does nothing.
            switch (ocuMenu.getMenu_type()) {
                case 0:
                    OcuMenuView view = (OcuMenuView) v;
                    view.showSubMenu();
                    break;
                case 1:
                    renderOcuMenu(ConversationActivity.this, ocuMenu);
                    break;
                case 3:
                    // Type 3 acts only when the menu has a name. The input is cleared first, so an
                    // empty content leaves it blank.
                    if (ocuMenu.getName() != null) {
                        // 点击时, 对应的替代输入法按钮
                        View emojiIcon = getEmojiIcon(ConversationActivity.this);
                        if (emojiIcon != null) {
                            emojiIcon.performClick();
                        }
                        if (inputEditText == null) {
                            break;
                        }
                        inputEditText.setText("");
                        if (!TextUtils.isEmpty(ocuMenu.getContent())) {
                            inputEditText.setText(ocuMenu.getContent());
                            // The caret goes to the end of the inserted content.
                            inputEditText.setSelection(ocuMenu.getContent().length());
                        }
                    }
                    break;
                case 2:
                    updateOcuMenu(ConversationActivity.this, ocuMenu);
                    break;
            } // end switch
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        private ConversationOcuMenu ocuMenu;

        private OcuMenuView view;

        public ItemClickListener(ConversationOcuMenu ocuMenu, OcuMenuView view) {
            this.ocuMenu = ocuMenu;
            this.view = view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The click position indexes the parent menu's sub menu list directly.
            ConversationOcuMenu subMenu = (ConversationOcuMenu) ocuMenu.getSubMenus().get(position);
            switch (subMenu.getMenu_type()) {
                case 1:
                    renderOcuMenu(ConversationActivity.this, subMenu);
                    break;
                case 3:
                    // A type 3 item with no content does nothing beyond closing the sub menu.
                    if (subMenu.getContent() == null) {
                        break;
                    }
                    // 点击时, 对应的替代输入法按钮
                    View emojiIcon = getEmojiIcon(ConversationActivity.this);
                    if (emojiIcon != null) {
                        emojiIcon.performClick();
                    }

                    if (inputEditText == null) {
                        break;
                    }
                    inputEditText.setText("");
                    inputEditText.setText(subMenu.getContent());
                    inputEditText.setSelection(subMenu.getContent().length());

                    break;
                case 2:
                    updateOcuMenu(ConversationActivity.this, subMenu);
                    break;
            }
            // The sub menu is closed after every item click, whatever its type.
            view.hideSubMenu();
        }
    }


    public class PluginMessageSender implements MXChatPluginMessageSender {

        @Override
        public void sendMultiMessage(List<MXChatPluginMessge> messages) {
            for (MXChatPluginMessge message : messages) {
                // Null entries are skipped. The rest are sent one at a time, in list order.
                if (message != null) {
                    sendSingleMessage(message);
                }
            }

        }

        @Override
        public void sendSingleMessage(MXChatPluginMessge message) {
            /*save the message to database*/
            /*update cache*/
            /*refresh ui*/
            ChatDatabase conversationDBHelper;
            ConversationMessage cm;

            boolean isTopic = false;
            String content = message.toJsonString();
            // A null payload leaves isTopic false. The message is still built, saved and shown.
            if (content != null) {
                JSONObject jsonObject = JSON.parseObject(content);
                String key = jsonObject.getString("key");
                if ("create_a_topic".equals(key)) {
                    isTopic = true;
                }
            }

            cm = buildMessage(ConversationActivity.this, message.toJsonString(), message.getBrief());
            cm.setLocalSortId(null);
            conversationDBHelper = ChatDatabase.getInstance(ConversationActivity.this);
            // The row id returned by the insert becomes the message id before the conversation's
            // last message is updated from it.
            cm.setId(conversationDBHelper.insertMessage(cm));
            conversationDBHelper.updateConversationLastMessage(cm, conversation.getConversation_id(), currentUserId);
            refreshMessageDatabase(ConversationActivity.this, conversationDBHelper);
            ChatSettings.getInstance().markDirty();
            MessageCache.getInstance().addMessage(cm);
            // isTopic is true only when the plugin payload's key is create_a_topic.
            refreshMessageItem(ConversationActivity.this, cm, true, isTopic);
        }
    }


    public class WordLimitFilter implements InputFilter {

        private final int maxLength;

        public WordLimitFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // Room left once the replaced range is removed. With maxLength 10, an 8-character dest
            // and 2 of them being replaced, 6 stay, so keep is 4.
            int keep = maxLength - (dest.length() - (dend - dstart));
            // A toast appears whenever the insertion has to be cut or dropped, including when keep
            // is zero or negative.
            if (keep < end - start) {
                Context context = ConversationActivity.this;
                WBSysUtils.toast(context,
                        String.format(context.getResources()
                                        .getString(R.string.mx_conversation_input_words_limit),
                                maxLength),
                        Toast.LENGTH_SHORT);
            }
            // Returning an empty string rejects the whole insertion.
            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                return null; // keep original
            } else {
                // A special sequence is accepted whole, even though it runs past the limit.
                if (AccountManager.isSpecialSequence(source))
                    return null;

                // Only the first keep characters are inserted. With keep 4 and a 6-character
                // paste, the last 2 characters are dropped.
                return source.subSequence(start, start + keep);
            }
        }
    }


}
