/*
 * Chat-message card for a cloud document that shows the file name, a type icon, and a line
 * describing the access the chat has to the document. When the current user sent the card to
 * someone else and the file is not deleted, the sender line is shown. Its label comes from dynamic
 * auth cached in the plugin data or from an asynchronous fetch through DynamicAuthManager, whose
 * result arrives in onAsyncAuthResult. With manage access, tapping the line opens a bottom sheet
 * built by showWheel, whose confirm button hands off to AuthOptionClickListener. Other viewers see
 * a receiver line built from the plugin's user auth. initCloudDoc assumes initView has created the
 * child views.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.card.plugin.MXCloudDocPlugin;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import unnamed.ActionSheetDialog;
import unnamed.CardMessageCache;
import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.DynamicAuthManager;
import unnamed.FileUtils2;
import unnamed.ImageUtil;

public class MXChatCloudDocCardView extends FrameLayout implements DynamicAuthManager.AsyncAuthListener {
    private RelativeLayout fileClickAreaLayout;

    private TextView fileNameView;
    private ImageView fileThumbView;

    private TextView receiverAuthView;
    private RelativeLayout senderAuthLayout;
    private TextView senderAuthView;
    private ImageView senderAuthArrowView;


    /**
     * True when the describe JSON's "mx_card_entrance_collect" flag is set; it switches labels to
     * the receiver wording and stops the auth from being changed.
     */
    private boolean receivePersonView;

    /**
     * Sender line text, made of the subject label plus the auth text; it is cleared before local
     * cache is applied so the cachedAuth fallback can fill it.
     */
    private String authLabel = "";
    /**
     * Auth id granted to this chat: -1 until resolved, 0 when dynamic auth is null or no option
     * lists this chat.
     */
    private int chatAuth = -1;

    private String cardId;

    private int accountId;
    private int currentUserId;

    private int conversationId;
    /**
     * Group-chat flag taken from the local conversation; false when the conversation is not found.
     */
    private boolean isMulit;

    private int senderId;
    private String singleChatUserId;
    private MXCloudDocPlugin.DynamicAuth currentDynamicAuth;
    private int userAuth;
    private List<MXCloudDocPlugin.UserAuthMeta> userAuthMetaList;
    /**
     * Together with cardId, this forms the key for the listener added to DynamicAuthManager; the
     * same pair is passed to removeListener on detach.
     */
    private long authVersion;

    /**
     * Set by the first forced refresh, so later initCloudDoc calls on this view with authRefresh
     * true skip that branch.
     */
    private boolean noneAuthRequest = false;

    private String cachedAuth = null;

    public MXChatCloudDocCardView(@NonNull Context context) {
        super(context);

        initView();
    }

    public MXChatCloudDocCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public MXChatCloudDocCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /**
     * Null means the viewer is not treated as a receiver; a missing key also gives false through
     * getBooleanValue.
     */
    private boolean describeMeAuth(JSONObject desc) {
        if (desc == null) {
            return false;
        } else {
            return desc.getBooleanValue("mx_card_entrance_collect");
        }
    }

    /**
     * Builds the children only when a current user with an identity exists; otherwise the view
     * stays empty and its view fields stay null.
     */
    private void initView() {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            accountId = userAccount.getAccount_id();
            currentUserId = userAccount.getCurrentIdentity().getId();

            View cloudDocView = View.inflate(getContext(), R.layout.mx_card_plugin_cloud_doc_layout, null);
            fileClickAreaLayout = cloudDocView.findViewById(R.id.file_click_area);
            fileNameView = cloudDocView.findViewById(R.id.file_name);
            fileThumbView = cloudDocView.findViewById(R.id.file_thumb);

            receiverAuthView = cloudDocView.findViewById(R.id.mx_cloud_doc_auth_receiver);

            senderAuthLayout = cloudDocView.findViewById(R.id.mx_cloud_doc_auth_sender_layout);
            senderAuthView = cloudDocView.findViewById(R.id.mx_cloud_doc_auth_sender);
            senderAuthArrowView = cloudDocView.findViewById(R.id.mx_cloud_doc_auth_arrow);

            this.addView(cloudDocView);
        }
    }

    /**
     * Binds one card message. The conversation, isMulit and singleChatUserId are set before
     * paramCheck and applyDynamicAuth, which both read them.
     */
    public void initCloudDoc(
            CardMessageBody cardMessage,
            MXCloudDocPlugin cloudDocPlugin,
            String cardId,
            int conversationId,
            int senderId,
            boolean noUse,
            JSONObject describeMeAuth,
            boolean authRefresh
    ) {
        this.conversationId = conversationId;
        this.senderId = senderId;
        this.cardId = cardId;

        this.receivePersonView = describeMeAuth(describeMeAuth);

        String fileTitle = cloudDocPlugin.getName();
        this.userAuth = cloudDocPlugin.getUser_auth();

        userAuthMetaList = cloudDocPlugin.getUser_auth_meta();
        if (userAuthMetaList == null || userAuthMetaList.isEmpty()) {
            // Falls back to default metas when the plugin has none, so later lookups always get a
            // list to work from.
            userAuthMetaList = DynamicAuthManager.defaultUserMetas();
        }

        String fileType = cloudDocPlugin.getType();

        String autSyncUrl = cloudDocPlugin.getSync_auth_url();
        authVersion = cloudDocPlugin.getAuth_version();

        boolean fileDeleted = cloudDocPlugin.isDeleted();
        fileNameView.setText(fileTitle);

        ChatDatabase chatDatabase = ChatDatabase.getInstance(getContext());
        Conversation conversation = chatDatabase.getConversation(conversationId, currentUserId);
        isMulit = conversation != null && conversation.isMultiUser();

        // Label left by AuthOptionCallBack for this card, account and conversation; it is used
        // only as a fallback label.
        cachedAuth = CardMessageCache.getText(cardId, accountId, conversationId);

        if (conversation != null) {
            this.singleChatUserId = ChatMessageUtils.getOtherUserId(conversation.getInterlocutor_user_ids(), currentUserId);
        }

        // Sender view requires a found conversation, the card sent by the current user, a file
        // that is not deleted, and another party who is not the current user. Example: with
        // senderId 42 and currentUserId 42, singleChatUserId "17" passes and "42" fails.
        boolean paramCheck = (
                conversation != null
                        && senderId == currentUserId
                        && !fileDeleted
                        && (!TextUtils.equals(singleChatUserId, String.valueOf(currentUserId)))
        );

        if (paramCheck) {
            // An encrypted document hides the sender line, but its auth is still resolved below.
            senderAuthLayout.setVisibility(cloudDocPlugin.isEncrypt() ? GONE : VISIBLE);
            receiverAuthView.setVisibility(GONE);

            String interlocutorIds = conversation.getInterlocutor_user_ids();

            // stays true while no locally cached auth could be applied, so the auth has to be requested
            boolean auth_granted = true;
            MXCloudDocPlugin.LocalCacheData localCacheData = cloudDocPlugin.getLocalCacheData();
            // Local auth is used only when present and not marked for a fresh request; dynamic
            // auth takes priority, and a plain auth value is converted by buildDynamicAuth.
            if (localCacheData != null && !localCacheData.isRequestAuth()) {
                if (localCacheData.getDynamicAuth() != null || localCacheData.getAuth() != null) {
                    auth_granted = false;
                    authLabel = "";
                    MXCloudDocPlugin.DynamicAuth dynamicAuth = localCacheData.getDynamicAuth();
                    if (dynamicAuth == null) {
                        dynamicAuth = DynamicAuthManager.buildDynamicAuth(localCacheData.getAuth());
                    }
                    applyDynamicAuth(interlocutorIds, dynamicAuth);
                }
            }

            // A forced refresh always fetches, whatever was applied locally, and then
            // onAsyncAuthResult draws the label.
            if (authRefresh && !noneAuthRequest) {
                noneAuthRequest = true;
                DynamicAuthManager.getInstance().addListener(cardId, authVersion, this);
                DynamicAuthManager.getInstance().startAsync(getContext(), authVersion, conversation, autSyncUrl, cardId, currentUserId);
            } else {
                if (!auth_granted) {
                    // The cache fallback applies only when applyDynamicAuth left authLabel empty,
                    // as in a one-to-one chat whose other person is not in the person cache.
                    if (!TextUtils.isEmpty(cachedAuth) && TextUtils.isEmpty(authLabel)) {
                        authLabel = cachedAuth;
                    }
                    this.refreshAuthLayout();
                } else {
                    // No usable local auth, so it is fetched, and onAsyncAuthResult draws the
                    // label.
                    DynamicAuthManager.getInstance().addListener(cardId, authVersion, this);
                    DynamicAuthManager.getInstance().startAsync(getContext(), authVersion, conversation, autSyncUrl, cardId, currentUserId);
                }
            }
        } else {
            senderAuthLayout.setVisibility(GONE);
            receiverAuthView.setVisibility(VISIBLE);

            if (fileDeleted) {
                receiverAuthView.setText(getContext().getString(R.string.mx_chat_graph_auth_des_deleted));
            } else {
                // Receiver wording followed by the text for the plugin's user_auth, with
                // showOnlyId set to true.
                receiverAuthView.setText(getContext().getString(R.string.mx_chat_receive_graph_auth_des_subject).concat(getUserAuthText(this.userAuth, true)));
            }
        }

        if (TextUtils.isEmpty(fileType)) {
            fileType = "unknow";
        }

        // A type is appended so MimeUtils can work from an extension: "Plan" with type "docx"
        // becomes "Plan.docx", and an empty type gives "Plan.unknow".
        if (!fileTitle.contains(".")) {
            fileTitle += ("." + fileType);
        }
        String mimeType = MimeUtils.getMimeType(fileTitle);
        // Folders get a fixed "folder" type so the folder icon is chosen whatever the extension.
        if (!TextUtils.isEmpty(fileType) && "folder".equals(fileType)) {
            mimeType = "folder";
        }
        String iconPath = ImageUtil.toAbsoluteUrl(FileUtils2.getIconName(mimeType));
        ImageLoader.getInstance().displayImage(iconPath, fileThumbView);
    }

    /**
     * Stores the auth so getUserAuthText and showWheel use the same object, then recomputes
     * authLabel and chatAuth.
     */
    private void applyDynamicAuth(String interlocutorIds, MXCloudDocPlugin.DynamicAuth dynamicAuth) {
        currentDynamicAuth = dynamicAuth;
        updateAuthDetailByDynamicAuth(interlocutorIds, dynamicAuth);
    }

    private void updateAuthDetailByDynamicAuth(String interlocutorIds, MXCloudDocPlugin.DynamicAuth dynamicAuth) {
        // No dynamic auth means the chat cannot view the file, so chatAuth becomes 0.
        if (dynamicAuth == null) {
            authLabel = getAuthSubjectLabel(interlocutorIds).concat(getContext().getString(R.string.mx_chat_graph_auth_des_can_not_view));
            chatAuth = 0;
            return;
        }

        if (isMulit) {
            int chatAuth = resolveAuthIdByConversation(dynamicAuth, conversationId);
            authLabel = getAuthSubjectLabel(interlocutorIds).concat(getAuthTextById(chatAuth));
            this.chatAuth = chatAuth;
        } else {
            // In a one-to-one chat, the label and chatAuth change only when the other person is in
            // the person cache; otherwise the earlier values stay. Integer.parseInt throws on a
            // non-numeric id.
            String senderId = ChatMessageUtils.getOtherUserId(interlocutorIds, currentUserId);
            CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(getContext(), senderId);
            if (cachePerson != null) {
                int chatAuth = resolveAuthIdByUser(dynamicAuth, Integer.parseInt(senderId));
                authLabel = getAuthSubjectLabel(interlocutorIds).concat(getAuthTextById(chatAuth));
                this.chatAuth = chatAuth;
            }
        }
    }

    /**
     * Draws the sender line from authLabel; the line can be tapped only with manage access and
     * outside receiver view.
     */
    private void refreshAuthLayout() {
        this.senderAuthView.setText(authLabel);

        if (DynamicAuthManager.hasManageAccess(userAuth, userAuthMetaList) && !receivePersonView) {
            senderAuthLayout.setBackground(getContext().getResources().getDrawable(R.drawable.mx_card_plugin_cloud_doc_auth_operation_bg));
            senderAuthView.setTextColor(Color.parseColor("#0A0D17"));

            // Copied so the tap handler opens the sheet with the chatAuth current at this refresh;
            // a later change is seen only after another refresh.
            int currentChatAuth = chatAuth;
            senderAuthArrowView.setVisibility(VISIBLE);
            senderAuthLayout.setOnClickListener(v -> {
                WBSysUtils.hideSoftInput(getContext(), v);
                showWheel(getContext(), cardId, currentChatAuth, senderAuthArrowView);
            });
        } else {
            senderAuthLayout.setBackground(null);
            // The read-only look also drops the padding of the button background.
            senderAuthLayout.setPadding(0, 0, 0, 0);
            senderAuthView.setTextColor(Color.parseColor("#660A0D17"));
            senderAuthArrowView.setVisibility(GONE);
            senderAuthLayout.setOnClickListener(null);
        }
    }

    /**
     * Returns the id of the first non-null option with a nonzero id whose conversation list holds
     * conversationId, following options order, or 0 if there is none. Example: options [1, 2] with
     * conversation {2: [5, 9]} and id 9 gives 2.
     */
    private int resolveAuthIdByConversation(MXCloudDocPlugin.DynamicAuth dynamicAuth, int conversationId) {
        if (dynamicAuth.options != null) {
            for (MXCloudDocPlugin.AuthOption option : dynamicAuth.options) {
                if (option == null || option.id == 0) {
                    continue;
                }

                List<Integer> conversationIds = dynamicAuth.conversation != null ? dynamicAuth.conversation.get(Integer.valueOf(option.id)) : null;
                if (containsId(conversationId, conversationIds)) {
                    return option.id;
                }
            }
        }

        return 0;
    }

    /**
     * Same search as resolveAuthIdByConversation, but against the per-option user id lists.
     */
    private int resolveAuthIdByUser(MXCloudDocPlugin.DynamicAuth dynamicAuth, int userId) {
        if (dynamicAuth.options != null) {
            for (MXCloudDocPlugin.AuthOption option : dynamicAuth.options) {
                if (option == null || option.id == 0) {
                    continue;
                }

                List<Integer> userIds = dynamicAuth.user != null ? dynamicAuth.user.get(Integer.valueOf(option.id)) : null;
                if (containsId(userId, userIds)) {
                    return option.id;
                }
            }
        }

        return 0;
    }

    private boolean containsId(int target, List<Integer> values) {
        if (values == null || values.isEmpty()) {
            return false;
        }

        for (int index = 0; index < values.size(); index++) {
            if (values.get(index).intValue() == target) {
                return true;
            }
        }

        return false;
    }

    /**
     * Group chats get the group wording; one-to-one chats get the other person's name, or an empty
     * name if that person is not cached. Receiver view uses the receiver wording in both cases.
     */
    private String getAuthSubjectLabel(String interlocutorIds) {
        if (isMulit) {
            return getMultiChatAuthLabel();
        }

        String otherUserId = ChatMessageUtils.getOtherUserId(interlocutorIds, currentUserId);
        CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(getContext(), otherUserId);
        if (cachePerson != null) {
            return getSingleChatAuthLabel(cachePerson.getName());
        }

        return getSingleChatAuthLabel("");
    }

    private String getAuthTextById(int authId) {
        return getUserAuthText(authId, false);
    }

    private String getMultiChatAuthLabel() {
        return receivePersonView
                ? getContext().getString(R.string.mx_chat_receive_graph_auth_des_subject)
                : getContext().getString(R.string.mx_group_chat_send_graph_auth_des_subject);
    }

    private String getSingleChatAuthLabel(String personName) {
        return receivePersonView
                ? getContext().getString(R.string.mx_chat_receive_graph_auth_des_subject)
                : personName;
    }

    /**
     * Resolves the text against the current dynamic auth and metas; showOnlyId is passed through
     * unchanged.
     */
    private String getUserAuthText(int authId, boolean showOnlyId) {
        return DynamicAuthManager.describeAuth(getContext(), authId, currentDynamicAuth, userAuthMetaList, showOnlyId);
    }

    /**
     * Builds the option sheet with one row per resolved option, each labelled with the subject
     * plus the option text, and chatAuth preselected. The arrow turns up while the sheet is open
     * and back down on cancel.
     */
    private void showWheel(Context context, String cardId, int chatAuth, ImageView authView) {
        final ActionSheetDialog dialog = new ActionSheetDialog(this.getContext(), R.style.ActionSheetDialogStyle);
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.mx_card_plugin_cloud_doc_auth_wheel_layout, null);
        RecyclerView optionListView = dialogView.findViewById(R.id.mx_card_cloud_doc_auth_option_view);

        // Both scroll directions are turned off for the option list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        optionListView.setLayoutManager(linearLayoutManager);

        List<AuthOption> options = new ArrayList<>();

        ChatDatabase chatDatabase = ChatDatabase.getInstance(getContext());
        Conversation conversation = chatDatabase.getConversation(conversationId, currentUserId);
        String interlocutorIds = conversation != null ? conversation.getInterlocutor_user_ids() : "";
        String chatSubjectText = getAuthSubjectLabel(interlocutorIds);

        List<MXCloudDocPlugin.AuthOption> dynamicOptions = DynamicAuthManager.resolveOptions(currentDynamicAuth, userAuthMetaList);
        for (MXCloudDocPlugin.AuthOption dynamicOption : dynamicOptions) {
            if (dynamicOption == null) {
                continue;
            }

            String text = DynamicAuthManager.optionText(dynamicOption, userAuthMetaList);
            AuthOption option = new AuthOption(chatSubjectText + text, dynamicOption.id);
            options.add(option);
        }

        OptionAdapter optionListAdapter = new OptionAdapter(options);
        // Only the value is preset, and selectText stays null until a row is tapped. The confirm
        // handler reads it only when the value has changed, which happens only through a tap that
        // also sets the text.
        optionListAdapter.setSelectValue(chatAuth);
        optionListView.setAdapter(optionListAdapter);

        TextView tvOk = dialogView.findViewById(R.id.tv_ok);
        TextView tvCancel = dialogView.findViewById(R.id.tv_cancel);

        tvOk.setOnClickListener(new AuthOptionClickListener(this, dialog, optionListAdapter, chatAuth, context, cardId));
        tvCancel.setOnClickListener(v -> dialog.cancel());

        if (dialog.isShowing()) {
            return;
        }
        dialog.setOnCancelListener(dialog1 -> {
            authView.setImageResource(R.drawable.mx_card_plugin_cloud_doc_down_arrow);
        });
        dialog.setContentView(dialogView);
        dialog.show();
        authView.setImageResource(R.drawable.mx_card_plugin_cloud_doc_up_arrow);
    }

    /**
     * Package-level accessors used by AuthOptionClickListener and AuthOptionCallBack to read this
     * view's private state.
     */
    static int getAccountId(MXChatCloudDocCardView cloudDocCardView) {
        return cloudDocCardView.accountId;
    }

    static int getConversationId(MXChatCloudDocCardView cloudDocCardView) {
        return cloudDocCardView.conversationId;
    }

    static boolean isMultiChat(MXChatCloudDocCardView cloudDocCardView) {
        return cloudDocCardView.isMulit;
    }

    static TextView getSenderAuthView(MXChatCloudDocCardView cloudDocCardView) {
        return cloudDocCardView.senderAuthView;
    }

    static String getSingleChatUserId(MXChatCloudDocCardView cloudDocCardView) {
        return cloudDocCardView.singleChatUserId;
    }

    /**
     * Listener callback from DynamicAuthManager; it takes the interlocutor ids from the
     * conversation passed in, and because it updates views it must run on the main thread.
     */
    @Override
    public void onAsyncAuthResult(Conversation conversation, long authVersion, MXCloudDocPlugin.DynamicAuth dynamicAuth) {
        applyDynamicAuth(conversation.getInterlocutor_user_ids(), dynamicAuth);
        refreshAuthLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the listener under the current cardId and authVersion so the manager no longer
        // calls back into a detached view.
        super.onDetachedFromWindow();
        DynamicAuthManager.getInstance().removeListener(cardId, authVersion, this);
    }

    static class OptionViewHolder extends BaseViewHolder {
        private ImageView selectIcon;
        private TextView selectLabelView;
        private View dividerView;

        public OptionViewHolder(@NotNull View view) {
            super(view);

            selectIcon = view.findViewById(R.id.mx_card_select_option_icon);
            selectLabelView = view.findViewById(R.id.mx_card_select_option_label);
            dividerView = view.findViewById(R.id.mx_card_select_option_divider);
        }

        static ImageView getSelectIcon(OptionViewHolder optionViewHolder) {
            return optionViewHolder.selectIcon;
        }

        static TextView getSelectLabelView(OptionViewHolder optionViewHolder) {
            return optionViewHolder.selectLabelView;
        }
    }

    /**
     * Single-choice list in which selectValue marks the checked row and selectText holds the label
     * of the last tapped row.
     */
    static class OptionAdapter extends BaseQuickAdapter<AuthOption, OptionViewHolder> {
        private int selectValue;
        private String selectText;

        public OptionAdapter(@Nullable List<AuthOption> data) {
            super(R.layout.mx_card_select_option_layout, data);
        }

        public int getSelectValue() {
            return selectValue;
        }

        public String getSelectText() {
            return selectText;
        }

        public void setSelectValue(int selectValue) {
            this.selectValue = selectValue;
        }

        public void setSelectText(String selectText) {
            this.selectText = selectText;
        }

        @Override
        protected void convert(@NotNull OptionViewHolder helper, AuthOption item) {
            OptionViewHolder.getSelectLabelView(helper).setText(item.getLabel());

            if (item.getValue() == selectValue) {
                // mutate() gives this row its own drawable state, so the theme tint does not
                // change the drawable shared with other users of that resource.
                Drawable drawable = getContext().getDrawable(R.drawable.mx_card_select_view_select_icon).mutate();
                drawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(getContext()), PorterDuff.Mode.SRC_IN);
                OptionViewHolder.getSelectIcon(helper).setBackground(drawable);
            } else {
                Drawable drawable = getContext().getDrawable(R.drawable.mx_card_select_view_normal_icon);
                OptionViewHolder.getSelectIcon(helper).setBackground(drawable);
            }

            // Tapping the selected row does nothing; any other row becomes the selection and all
            // rows are redrawn to move the check mark.
            helper.itemView.setOnClickListener(v -> {
                int currentSelectValue = item.getValue();

                if (item.getValue() == selectValue) {
                    return;
                }

                selectValue = currentSelectValue;
                selectText = item.getLabel();
                notifyDataSetChanged();
            });
        }
    }

    /**
     * Pairs the label shown in a row with the auth id sent when that row is confirmed.
     */
    static class AuthOption implements Serializable {
        private String label;
        private int value;

        public AuthOption(String label, int value) {
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public int getValue() {
            return value;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
