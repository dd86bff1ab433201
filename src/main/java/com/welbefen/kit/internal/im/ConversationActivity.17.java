package com.welbefen.kit.internal.im;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.WrappedEmoji;
import com.welbefen.kit.emoji.EmojiPanel;
import com.welbefen.kit.internal.ceiling.TopMessageManager;
import com.welbefen.kit.internal.common.bean.ConversationMenuInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.longclickoptions.OptionsItemBean;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.chat.ChatCallBack;
import com.welbefen.kit.ui.chat.internal.ChatController;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ChatMessageUtils;
import unnamed.ChatSettings;
import unnamed.PreferenceHelper;
import unnamed.MessageGraphCache;
import unnamed.EmojiUtils;

// Input-mode switching, forwarding and sharing helpers, and the builder of message options.
// Members used here but declared elsewhere in the class:
//   private boolean isReadOnlyConversation()
//   private Set<OptionsItemBean> getLongClickOptions()
//   private void showForwardDialog(List<ConversationMessage> messages)
//   private void saveDraft2()
//   static void sendMessagesWithoutForward(ConversationActivity activity, List list)
//   protected boolean isSearchMode()
//   protected void resetLoadState(Boolean flag, int index)
public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {

    private int panelState;
    protected int currentUserId;
    protected String chatTitle;

    private String pendingSearchKey;

    protected boolean canLoadMore;


    protected Conversation conversation;

    private boolean emojiMode;
    private boolean isFirstLoad;

    protected ImageButton   voiceButton;
    protected ImageButton   attachButton;
    protected Button        sendButton;
    private Button sendButton2;

    private RelativeLayout inputContainer;
    private LinearLayout bottomLayout2;
    private RelativeLayout bottomLayout;
    protected ConversationEditText inputEditText;
    private ImageButton emojiButton2;
    private FrameLayout emojiContainer;
    private EmojiPanel emojiPanel;
    protected ViewStub emptyViewStub;
    private ViewStub stubView;

    private PermissionRequest permissionRequest;

    private ChatCallBack chatCallBack;

    /**
     * Subclasses override this to mark a conversation as custom; the base class never treats one
     * as custom.
     */
    protected boolean isCustomConversation() {
        return false;
    }

    protected void refreshChatSettings() {
        ChatSettings.getInstance().refresh();
    }

    protected void onChatStart() {}

    protected void onMessagesLoaded(List<ConversationMessage> messages) {}

    /**
     * Toggles the bottom bar between text input and voice input. isFirstLoad selects the text
     * layout, otherwise the voice layout is shown. Does nothing when
     * conversation.isMineProhibited() is true.
     */
    public void switchInputMode() {
        if (conversation.isMineProhibited()) { return; }

        if (isFirstLoad) {
            voiceButton.setBackgroundResource(R.drawable.mx_chatting_setmode_voice_btn_no_selector);
            bottomLayout2.setVisibility(View.VISIBLE);
            inputContainer.setVisibility(View.VISIBLE);
            sendButton2.setVisibility(View.GONE);
            // The draft is re-read from the conversation each time, so a draft saved since the
            // last call is picked up.
            draftText = conversation.getDraftText();
            pendingSearchKey = conversation.getReplyDraftText();
            // With a draft present the bar opens on the text keyboard. panelState becomes 1, the
            // emoji panel and the attach panel are closed, and the send button replaces the attach
            // button.
            if (conversation.draftTextNotEmpty(draftText, pendingSearchKey)) {

                if (!TextUtils.isEmpty(draftText)) {

                    conversation.setDraftText(draftText);
                }
                if (!TextUtils.isEmpty(pendingSearchKey)) {

                    saveDraft2();
                }
                sendButton.setVisibility(View.VISIBLE);
                attachButton.setVisibility(View.GONE);
                emojiMode = false;
                emojiButton2.setBackgroundResource(R.drawable.mx_input_smile_grey);
                panelState = 1;
                emojiContainer.setVisibility(View.GONE);
                attachButton.setBackgroundResource(R.drawable.mx_btn_chat_bar_attach_no_selector);
                bottomLayout.setVisibility(View.GONE);
                emojiPanel.setVisibility(View.GONE);

                inputEditText.requestFocus();
                // java.util.Timer runs this on its own thread 300 ms after requestFocus() above.
                // The keyboard is shown only after that delay, not straight after the focus
                // request.
                new Timer().schedule(new TimerTask() {

                    @Override
                    public void run() {

                        InputMethodManager inputManager = (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                        inputManager.showSoftInput(inputEditText, 0);
                    }
                }, 300L);
            } else {
                // Without a draft, emoji mode keeps the emoji panel open in place of the keyboard.
                // panelState becomes 0 and emojiContainer is made visible if it was gone.
                if (emojiMode) {

                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                    emojiMode = true;
                    emojiButton2.setBackgroundResource(R.drawable.mx_input_smile_blue);

                    panelState = 0;
                    if (emojiContainer.getVisibility() == View.GONE) {

                        emojiContainer.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.GONE);
                        emojiPanel.setVisibility(View.VISIBLE);
                    } else {
                        bottomLayout.setVisibility(View.GONE);
                        emojiPanel.setVisibility(View.VISIBLE);
                    }
                }
                voiceButton.setBackgroundResource(R.drawable.mx_chatting_setmode_voice_btn_no_selector);
                bottomLayout2.setVisibility(View.VISIBLE);
                inputContainer.setVisibility(View.VISIBLE);
                sendButton2.setVisibility(View.GONE);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
            }
        } else {

            // Voice layout: the text input and its send button are hidden and sendButton2 is
            // shown. The attach button appears only outside search mode, and the keyboard is
            // dismissed.
            voiceButton.setBackgroundResource(R.drawable.mx_chatting_setmode_keyboard_btn);
            bottomLayout2.setVisibility(View.GONE);
            inputContainer.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            attachButton.setVisibility(!isSearchMode() ? View.VISIBLE : View.GONE);
            sendButton2.setVisibility(View.VISIBLE);

            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        }
    }

    /**
     * Opens ConversationSelecterActivity to choose a forward target. requestCode travels as the
     * "app2app_data_type" extra. The list is cast to Serializable, so it must be a serializable
     * List implementation such as ArrayList, or the cast throws.
     */
    protected void forwardMessages(List<ConversationMessage> messages, int requestCode) {
        Intent intent = new Intent(this, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", requestCode);
        Bundle bundle = new Bundle();
        bundle.putSerializable("forward_messages", (Serializable) messages);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Local and remote placeholders pass the same two flags to createPlaceholder with their values
     * swapped.
     */
    protected ConversationMessage createLocalMessage() {
        return ChatMessageUtils.createPlaceholder(false, true);
    }

    protected ConversationMessage createRemoteMessage() {
        return ChatMessageUtils.createPlaceholder(true, false);
    }

    /**
     * A null list is ignored. Messages whose getMessageGraph() is null are skipped, so only graph
     * messages reach fetchMissingGraphs.
     */
    protected void shareMessages(List<ConversationMessage> messages, boolean needToConfirm) {
        if (messages == null) return;

        List<MXChatMessageGraph> shareList = new ArrayList<MXChatMessageGraph>();
        for (int i = 0; i < messages.size(); i++) {
            MXChatMessageGraph item = messages.get(i).getMessageGraph();
            if (item != null) {
                shareList.add(item);
            }
        }

        MessageGraphCache.getInstance().fetchMissingGraphs(ConversationActivity.this, shareList);
    }

    /**
     * The list returned by filterSendableMessages is treated as the messages that cannot be
     * forwarded. A non-empty result asks the user first; an empty one forwards straight away.
     */
    protected void confirmForwardMessages(final List<ConversationMessage> messages, final boolean needToConfirm, final int requestCode) {
        if (messages == null) return;

        final List<ConversationMessage> disabledList = ChatMessageUtils.filterSendableMessages(ConversationActivity.this, messages);

        if (!disabledList.isEmpty()) {
            WBSysUtils.showSystemDialog(ConversationActivity.this, getString(R.string.mx_conversation_topic_message_forword_dialog_title), getString(R.string.mx_conversation_topic_message_forword_dialog_content), getString(R.string.mx_conversation_topic_message_forword_dialog_confirm), getString(R.string.mx_conversation_topic_message_forword_dialog_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int arg1) {

                    // When every message is in the rejected list, confirming forwards nothing. It
                    // clears canLoadMore and resets the load state, exactly as cancel does.
                    if (messages.size() == disabledList.size()) {
                        canLoadMore = false;

                        resetLoadState(Boolean.FALSE, 0);
                        return;
                    }

                    // This removes from the caller's own list, so the caller sees the rejected
                    // messages gone afterwards.
                    messages.removeAll(disabledList);

                    // After the confirm dialog, needToConfirm == false sends directly through
                    // sendMessagesWithoutForward. When nothing was rejected, the same flag leads
                    // to showForwardDialog instead.
                    if (needToConfirm) {
                        forwardMessages(messages, requestCode);
                    } else {
                        sendMessagesWithoutForward(ConversationActivity.this, messages);
                    }
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    canLoadMore = false;

                    resetLoadState(Boolean.FALSE, 0);
                }
            }, false);
        } else {
            if (needToConfirm) {
                forwardMessages(messages, requestCode);
            } else {
                showForwardDialog(messages);
            }
        }
    }

    /**
     * Adds the configured bottom-panel entries to menuItems in place; a null list is ignored.
     * Read-only conversations use the base set. Otherwise secret chat is checked first, then OCU,
     * then the normal set.
     */
    protected void loadMenuItems(List<ConversationMenuInfo> menuItems) {
        if (menuItems == null) { return; }

        String[] menuTypes = null;
        if (!isReadOnlyConversation()) {
            if (conversation.isSecretChat()) {
                menuTypes = getResources().getStringArray(R.array.chat_panel_comment_secret_chat_visible);
            } else if (conversation.isOCUConversation()) {
                menuTypes = getResources().getStringArray(R.array.chat_panel_comment_ocu_visible);
            } else {
                menuTypes = getResources().getStringArray(R.array.chat_panel_comment_visible);
            }
        } else {
            menuTypes = getResources().getStringArray(R.array.chat_panel_comment_base_visible);
        }
        if (menuTypes == null) return;
        for (int i = 0; i < menuTypes.length; i++) {
            String menuType = menuTypes[i];
            // Each name in the chosen array is itself the name of an array resource, resolved at
            // runtime in this package.
            int value = getResources().getIdentifier(menuType, "array", getPackageName());
            final TypedArray menuItem = getResources().obtainTypedArray(value);

            // each entry is [name, type, visible, icon]
            if (menuItem.length() != 4) {
                continue;
            }

            if (!menuItem.getBoolean(2, false)) { continue; }

            ConversationMenuInfo info = new ConversationMenuInfo();
            String name = menuItem.getString(0);
            String itemType = menuItem.getString(1);
            String iconResId = menuItem.getString(3);
            // An icon value of "0" means no icon, so setResId is skipped. resId is still used
            // below for the duplicate check.
            int resId = getResources().getIdentifier(iconResId, "drawable", getPackageName());
            info.setName(name);
            info.setType(itemType);
            if (!TextUtils.equals(iconResId, "0")) {
                info.setResId(resId);
            }
            // An entry already in menuItems with the same icon resource id is dropped. The
            // configured entry replaces it rather than appearing twice, and only the first match
            // is removed.
            for (int j = 0; j < menuItems.size(); j++) {
                if (menuItems.get(j).getResId() == resId) {
                    menuItems.remove(j);
                    break;
                }
            }

            boolean enabled = MXUIEngine.getInstance().getChatManager().isSecretChatEnabled();
            // A "flipper_secret" entry is kept only when secret chat is enabled and the
            // conversation is one-to-one. Every other type passes this check.
            if ((itemType == null || !"flipper_secret".equals(itemType)) || (itemType != null && "flipper_secret".equals(itemType) && enabled && !conversation.isMultiUser())) {

                if ("filpper_speech_input".equals(info.getType())) {
                    // Speech input appears only when the preference is set; it defaults to false.
                    if (PreferenceHelper.getBoolean(this, "mx_conversation_speech_input_enable", false)) {
                        menuItems.add(info);
                    }
                } else if (TextUtils.equals(itemType, "filpper_group_note")) {
                    // The group note entry needs the group solitaire feature and a multi-user
                    // conversation.
                    if (MXFeatureEngine.getInstance(this).isGroupSolitaireEnable() && conversation.isMultiUser()) {
                        menuItems.add(info);
                    }
                } else {
                    menuItems.add(info);
                }
            }
        }
    }

    private String draftText;
    /**
     * isFirstLoad is set here only when a draft exists and is never cleared in this method. Once
     * true, later calls keep the text layout even after the draft is gone.
     */
    public void restoreInputState() {
        draftText = conversation.getDraftText();
        pendingSearchKey = conversation.getReplyDraftText();
        if (conversation.draftTextNotEmpty(draftText, pendingSearchKey)) {
            isFirstLoad = true;
        }
        if (isFirstLoad) {
            voiceButton.setBackgroundResource(R.drawable.mx_chatting_setmode_voice_btn_no_selector);
            bottomLayout2.setVisibility(View.VISIBLE);
            inputContainer.setVisibility(View.VISIBLE);
            sendButton2.setVisibility(View.GONE);

            if (conversation.draftTextNotEmpty(draftText, pendingSearchKey)) {

                if (!TextUtils.isEmpty(draftText)) {
                    conversation.setDraftText(draftText);
                }
                if (!TextUtils.isEmpty(pendingSearchKey)) {
                    saveDraft2();
                }
                // Setting a ViewStub to VISIBLE inflates it if it has not been inflated yet. This
                // swaps stubView for emptyViewStub when a draft is restored.
                stubView.setVisibility(View.GONE);

                emptyViewStub.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                attachButton.setVisibility(View.GONE);
                emojiMode = false;
                emojiButton2.setBackgroundResource(R.drawable.mx_input_smile_grey);
                panelState = 1;
                emojiContainer.setVisibility(View.GONE);
                attachButton.setBackgroundResource(R.drawable.mx_btn_chat_bar_attach_no_selector);
                bottomLayout.setVisibility(View.GONE);
                emojiPanel.setVisibility(View.GONE);

                inputEditText.requestFocus();
                new Timer().schedule(new TimerTask() {

                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(inputEditText, 0);
                    }
                }, 300L);
            } else {
                if (emojiMode) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                    emojiMode = true;
                    emojiButton2.setBackgroundResource(R.drawable.mx_input_smile_blue);

                    panelState = 0;
                    if (emojiContainer.getVisibility() == View.GONE) {
                        emojiContainer.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.GONE);
                        emojiPanel.setVisibility(View.VISIBLE);
                    } else {

                        bottomLayout.setVisibility(View.GONE);
                        emojiPanel.setVisibility(View.VISIBLE);
                    }
                }

                voiceButton.setBackgroundResource(R.drawable.mx_chatting_setmode_voice_btn_no_selector);
                bottomLayout2.setVisibility(View.VISIBLE);
                inputContainer.setVisibility(View.VISIBLE);

                sendButton2.setVisibility(View.GONE);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
            }
        }
    }

    /**
     * Builds the long-press menu for one message. needRemoveOptions is the caller's set: entries
     * are added to it here, and anything already in it is also removed from the result.
     */
    protected Set<OptionsItemBean> getMessageOptions(ConversationMessage message, Set<OptionsItemBean> needRemoveOptions) {
        Set<OptionsItemBean> options = new HashSet<OptionsItemBean>();
        if ("emoji_message".equals(message.getMessage_type())) {
            WrappedEmoji emoji = message.getWrappedEmoji();
            if (emoji != null) {
                // Add to stickers is offered only when the emoji has a sha1 that is not already
                // among the user's stickers.
                if (emoji.mEmoji.getSha1() != null && !EmojiUtils.isStickerAdded(ConversationActivity.this, emoji.mEmoji.getSha1())) {
                    options.add(OptionsItemBean.ADD_TO_STICKER);
                }
            }
        } else {
            if (MXUIEngine.getInstance().getChatManager().isAllowCopyMessageEnabled()) {
                options.add(OptionsItemBean.COPY);
            }
        }
        // Quoting needs getMessageSendState() == 0 and is never offered in OCU conversations or
        // search mode.
        if (!conversation.isOCUConversation() && !isSearchMode() && message.getMessageSendState() == 0) {
            options.add(OptionsItemBean.QUOTE);
        }
        if ("emoji_message".equals(message.getMessage_type())) {
            if(!EmojiUtils.getInstance().isForwardForbidden(ConversationActivity.this, message)) {
                options.add(OptionsItemBean.FORWARD);
            }
        } else {
            options.add(OptionsItemBean.FORWARD);
        }
        // Revoke is offered for every send state except 1. State 2 removes it again below.
        if (message.getMessageSendState() != 1) {
            options.add(OptionsItemBean.REVOKE);
        }
        options.add(OptionsItemBean.DELETE);
        if ("image".equals(message.getMessage_type())) {
            options.add(OptionsItemBean.EDIT);
        }
        options.add(OptionsItemBean.COLLECT);
        if ("voice_file".equals(message.getMessage_type())) {
            if (ChatController.getInstance().isSpeakerClosed(ConversationActivity.this, chatTitle)) {
                options.add(OptionsItemBean.USE_SPEAKERS);
            } else {
                options.add(OptionsItemBean.USE_EARPIECE);
            }
        }
        if (PreferenceHelper.getBoolean(this, "mx_cm_speech_recognize_enable", false)) {
            if (message.getMessageMode() == ConversationMessage.Mode.RECEIVE_VOICE || message.getMessageMode() == ConversationMessage.Mode.SENDER_VOICE) {
                // Convert state 0 or -1 offers conversion and 1 offers stopping it. Any other
                // value offers retracting the converted text.
                if (message.getVoiceConvertState() == 0 || message.getVoiceConvertState() == -1) {
                    options.add(OptionsItemBean.TRANSLATE_TO_TEXT);
                } else if (message.getVoiceConvertState() == 1) {
                    options.add(OptionsItemBean.STOP_TRANSLATE);
                } else {
                    options.add(OptionsItemBean.RETRACT_TEXT);
                }
            }
        }
        if (MXFeatureEngine.getInstance(this).isStrongBoxEnable()) {
            options.add(OptionsItemBean.SAVE_TO_CLOUD_SAFE);
        }
        if (!conversation.isOCUConversation()) {
            options.add(OptionsItemBean.DEAL_LATER);
        } else {
            // In OCU conversations "deal later" is limited to text, image, card and composite
            // messages.
            if ("text_message".equals(message.getMessage_type()) || "image".equals(message.getMessage_type()) || "card_message".equals(message.getMessage_type()) || "composite_message".equals(message.getMessage_type())) {
                options.add(OptionsItemBean.DEAL_LATER);
            }
        }
        if (isSearchMode()) {
            options.add(OptionsItemBean.LOCATE_TO_MESSAGE);
        }
        if (MXFeatureEngine.getInstance(this).isCloudDocEnable() && TextUtils.equals(message.getMessage_type(), "graph_message")) {
            if (TextUtils.equals(MessageGraphCache.getInstance().getGraphType(message), "cloud_file")) {
                options.add(OptionsItemBean.SAVE_TO_MY_CLOUD_SPACE);
            }
        }
        if (MXFeatureEngine.getInstance(this).isCalendarEnable() && TextUtils.equals("text_message", message.getMessage_type())) {
            options.add(OptionsItemBean.ADD_TO_SCHEDULE);
        }
        options.add(OptionsItemBean.MORE);
        // Pin options are offered only in group chats with a current user identity. An already
        // pinned message may offer cancel; an unpinned one may offer set top.
        if(conversation.isMultiUser()) {
            UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
            if(userAccount != null && userAccount.getCurrentIdentity() != null) {
                if(TopMessageManager.getInstance().canUnpinMessage(userAccount.getAccount_id(), message.getConversation_id(), message.getMessage_id())) {
                    int findUserId = TopMessageManager.getInstance().findUserIdOfTop(userAccount.getAccount_id(), message.getConversation_id(), message.getMessage_id());
                    // The last flag is true when the current user pinned this message. Together
                    // with admin authority and the admin-only-pin setting, it decides whether
                    // unpinning is allowed.
                    if(TopMessageManager.getInstance().canSetTopWithFlags(conversation.hasAdminAuthority(), conversation.isOnly_admin_top_message(), findUserId == currentUserId)) {
                        options.add(OptionsItemBean.CANCEL_TOP);
                    }
                } else {
                    if(TopMessageManager.getInstance().canSetTop(conversation)) {
                        options.add(OptionsItemBean.SET_TOP);
                    }
                }
            }
        }
        if ("plugin_message".equals(message.getMessage_type())) {
            // convertPluginInfo() must run before getPluginKey() is read.
            message.convertPluginInfo();
            // Taken with the next check, COLLECT survives only for "mx_doc_view" and
            // "mx_location". For example, "cloud_doc" passes the second test but is caught by this
            // one, and "rich_message" passes this test but is caught by the next.
            if (!message.getPluginKey().equals("mx_doc_view") && !message.getPluginKey().equals("mx_location") && !message.getPluginKey().equals("rich_message")) {
                needRemoveOptions.add(OptionsItemBean.COLLECT);
            }
            if (!message.getPluginKey().equals("cloud_doc") && !message.getPluginKey().equals("mx_doc_view") && !message.getPluginKey().equals("mx_location")) {
                needRemoveOptions.add(OptionsItemBean.COLLECT);
            }
            if (message.getPluginKey().equals("red_packet") || message.getPluginKey().equals("mx_finance_transfer")) {
                needRemoveOptions.add(OptionsItemBean.FORWARD);
                needRemoveOptions.add(OptionsItemBean.REVOKE);
                needRemoveOptions.add(OptionsItemBean.MORE);
                needRemoveOptions.add(OptionsItemBean.COLLECT);
                needRemoveOptions.add(OptionsItemBean.SAVE_TO_CLOUD_SAFE);
            }
            if (message.getPluginKey().equals("walking")) {
                needRemoveOptions.add(OptionsItemBean.FORWARD);
                needRemoveOptions.add(OptionsItemBean.REVOKE);
                needRemoveOptions.add(OptionsItemBean.MORE);
                needRemoveOptions.add(OptionsItemBean.COLLECT);
                needRemoveOptions.add(OptionsItemBean.SAVE_TO_CLOUD_SAFE);
            }
            if (message.getPluginKey().equals("meeting")) {
                needRemoveOptions.add(OptionsItemBean.QUOTE);
                needRemoveOptions.add(OptionsItemBean.FORWARD);
                needRemoveOptions.add(OptionsItemBean.REVOKE);
                needRemoveOptions.add(OptionsItemBean.MORE);
                needRemoveOptions.add(OptionsItemBean.COLLECT);
                needRemoveOptions.add(OptionsItemBean.COPY);
                needRemoveOptions.add(OptionsItemBean.SAVE_TO_CLOUD_SAFE);
            }
            if (message.getPluginKey().equals("app_shake")) {
                needRemoveOptions.add(OptionsItemBean.FORWARD);
                needRemoveOptions.add(OptionsItemBean.REVOKE);
                needRemoveOptions.add(OptionsItemBean.MORE);
                needRemoveOptions.add(OptionsItemBean.COLLECT);
                needRemoveOptions.add(OptionsItemBean.SAVE_TO_CLOUD_SAFE);
            }
        }
        // Collect and cloud-safe saving need send state 0.
        if (message.getMessageSendState() != 0) {
            needRemoveOptions.add(OptionsItemBean.COLLECT);
            needRemoveOptions.add(OptionsItemBean.SAVE_TO_CLOUD_SAFE);
        }
        if (message.getMessageSendState() == 2) {
            needRemoveOptions.add(OptionsItemBean.REVOKE);
        }
        // Removal runs before the secrecy filter, so a removed option never reappears through it.
        options.removeAll(needRemoveOptions);
        // In a secrecy scene the result is narrowed to the intersection with
        // getLongClickOptions(). An option absent from either set is not offered.
        if (ChatMessageUtils.isSecrecyScene(conversation)) {
            Set<OptionsItemBean> sceneOptions = new HashSet<OptionsItemBean>();
            Set<OptionsItemBean> optionsSet = getLongClickOptions();
            for(OptionsItemBean option : optionsSet) {
                if(options.contains(option)) {
                    sceneOptions.add(option);
                }
            }
            options.clear();
            options.addAll(sceneOptions);
        }
        return options;
    }
}
