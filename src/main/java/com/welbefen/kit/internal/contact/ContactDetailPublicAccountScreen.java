/*
 * Builds the detail view for a public account and connects its controls to the follow, unfollow,
 * pin, mute, history and enter actions. The constructor reads cached account info to learn the ocu
 * id and whether the account is auto-subscribed. It then calls initViews, which finds the child
 * views and calls bindData. bindData decides from showAsFriend and autoSubscribed which sections
 * and buttons appear. The pin and mute switches need a Conversation: they use the field if it is
 * set, otherwise they look one up in the local database by ocu id, then by graph, and finally
 * fetch it from the server. Follow and unfollow go through ConversationService; on success they
 * show the followed screen, or delete the local conversation and return to the main screen.
 */
package com.welbefen.kit.internal.contact;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;
import com.welbefen.kit.ui.widget.skin.MXThemeTextView;

import unnamed.ChatDatabase;
import unnamed.ChatSettings;
import unnamed.ConversationService;

public class ContactDetailPublicAccountScreen extends LinearLayout {

    /**
     * Host activity. The mute handler writes its hasSwitched and targetConversation fields, and a
     * successful follow calls its showFollowedScreen.
     */
    private ContactDetailPublicActivity activity;

    private ConversationService contactService = null;

    /**
     * The account being shown. Its public person id keys every local lookup and every server call
     * on this screen.
     */
    private ConversationOCUOwner ocuOwner;

    /**
     * Conversation with this account, or null. showNotifySection fills it from the database, and
     * the draft path of toggleTopConversation replaces it with the server copy.
     */
    private Conversation conversation;

    /**
     * Sent to ConversationActivity as "conversation_back". It stays false unless setNeedBackToRoot
     * is called.
     */
    private boolean needBackToRoot;

    private View rootView = null;

    private ImageView avatarView = null;

    private TextView nameView = null;

    private TextView signatureView = null;

    private MXThemeSwitch notifySwitch = null;

    private MXThemeSwitch topAtSwitch;

    private View topAtLayout = null;

    /**
     * True when the account is shown as already followed; this selects the followed branch in
     * bindData.
     */
    private boolean showAsFriend = false;

    private View notifyLayout = null;

    private View dividerView = null;

    private View historyLayout = null;

    private View historyCardLayout = null;

    private View topAndNotifyCardLayout = null;

    private Button operationButton = null;

    private Button cancelTopicButton;

    private MXThemeTextView enterButton = null;

    /**
     * Stays true when there is no cached account info, so without a cache the follow button is
     * hidden and the enter button is shown.
     */
    private boolean autoSubscribed = true;

    /**
     * Ocu id from the cache, or null without one. When null, the history URL falls back to
     * ocuOwner.getOcuID() and the "file_helper" check cannot match.
     */
    private String ocuId = null;

    private String sourceTag = null;

    public ContactDetailPublicAccountScreen(ContactDetailPublicActivity context, ConversationOCUOwner ocuOwner, Conversation conversation,
            boolean showFunction, String from) {
        super(context);
        activity = context;
        contactService = new ConversationService();
        this.ocuOwner = ocuOwner;
        this.conversation = conversation;
        showAsFriend = showFunction;
        this.sourceTag = from;
        // The cache is keyed by the current user id plus the ocu id. This must run before
        // initViews, because bindData reads autoSubscribed and ocuId.
        ConversationOcuInfo cachedInfo = MXCacheManager.getInstance().cachedOcu(String.valueOf(ocuOwner.getCurrent_user_id()),
                ocuOwner.getOcuID());
        if (cachedInfo != null) {
            autoSubscribed = cachedInfo.isAuto_subscribed();
            ocuId = cachedInfo.getOcu_id();
        }
        initViews();
        // rootView was inflated with no parent, so it gets its layout params here and fills this
        // screen in both directions.
        this.addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Fills the header and pin switch from ocuOwner and conversation, then picks the visible
     * sections. Followed accounts get enter, history and mute. Unfollowed auto-subscribed accounts
     * get enter and mute. Other unfollowed accounts get only the follow button.
     */
    private void bindData() {
        ocuOwner.getAvatar_url();
        ocuOwner.getPerson_name();
        loadAvatar(ocuOwner.getAvatar_url(), avatarView);
        nameView.setText(ocuOwner.getPerson_name());
        signatureView.setText(ocuOwner.getSignature());
        if (conversation == null) {
            topAtSwitch.setChecked(false);
        } else {
            // The switch shows pinned if the top flag is set or the display order is positive, and
            // a positive order also locks it. For example, order 3 gives checked and disabled;
            // order 0 with no top flag gives unchecked and enabled.
            topAtSwitch.setChecked(conversation.isTop() || conversation.getDisplay_order() > 0);
            topAtSwitch.setEnabled(conversation.getDisplay_order() > 0 ? false : true);
        }
        // The listener is attached after setChecked, so setting the initial state does not trigger
        // onTopSwitchChanged.
        topAtSwitch.setOnCheckedChangeListener((theSwicth, isChecked) -> onTopSwitchChanged(theSwicth, isChecked));

        if (showAsFriend) {
            // 关注的情况下
            showNotifySection(true);
            enterButton.setVisibility(View.VISIBLE);
            enterButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openConversation();
                }
            });

            // The file helper (ocu id compared ignoring case) and the account whose name matches
            // the localized personal-messages string get no history row. This repeats the check
            // already made inside showNotifySection.
            if ("file_helper".equalsIgnoreCase(ocuId)
                    || ocuOwner.getPerson_name().equals(getContext().getString(R.string.contact_detail_public_personal_infoe))) {
                // 文件传输助手或个人消息不显示黑匣子记录
                historyLayout.setVisibility(View.GONE);
                if (historyCardLayout != null)
                    historyCardLayout.setVisibility(View.GONE);
                setTopAndNotifyMargin(true);
            }

            // Replaces the history listener that showNotifySection(true) set a few lines earlier,
            // so followed accounts also send scenario id 1103. The URL is the server host plus
            // "/ocus/<id>/messages?mxLayout=1".
            historyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path = MXKit.getInstance().getKitConfiguration().getServerHost() + "/ocus/"
                            + (ContactDetailPublicAccountScreen.this.ocuId != null ? ContactDetailPublicAccountScreen.this.ocuId : ocuOwner.getOcuID())
                            + "/messages?mxLayout=1";
                    Intent intent = new Intent(activity, MXWebActivity.class);
                    intent.putExtra("MXKIT_WEB_LAUNCH_URL", path);
                    intent.putExtra("mxkit_event_scenario_id", 1103);
                    activity.startActivity(intent);
                }
            });

            // An auto-subscribed account cannot be unfollowed, so both buttons are hidden.
            // Otherwise only the unfollow button is offered, and it goes through a confirmation
            // dialog.
            if (autoSubscribed) {
                // 默认自动关注，不允许设置
                operationButton.setVisibility(View.GONE);
                cancelTopicButton.setVisibility(View.GONE);
            } else {
                // 不是默认关注，可以取消关注持续话题
                operationButton.setVisibility(View.GONE);
                cancelTopicButton.setVisibility(View.VISIBLE);
                cancelTopicButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showCancelTopDialog();
                    }
                });
            }
        } else {
            // Unfollowed branch: everything but the header is hidden first. For auto-subscribed
            // accounts, showNotifySection(true) below makes the mute row, divider and history
            // visible again.
            historyLayout.setVisibility(View.GONE);
            if (historyCardLayout != null)
                historyCardLayout.setVisibility(View.GONE);
            setTopAndNotifyMargin(true);
            notifyLayout.setVisibility(View.GONE);
            topAndNotifyCardLayout.setVisibility(View.GONE);
            if (dividerView != null) {
                dividerView.setVisibility(View.GONE);
            }
            cancelTopicButton.setVisibility(View.GONE);

            if (autoSubscribed) {
                // 默认关注的情况下，显示进入按钮，不显示关注按钮
                showNotifySection(true);
                enterButton.setVisibility(View.VISIBLE);
                enterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openConversation();
                    }
                });
                operationButton.setVisibility(View.GONE);
            } else {
                // 不是默认关注，显示关注按钮
                showNotifySection(false);
                enterButton.setVisibility(View.GONE);
                operationButton.setVisibility(View.VISIBLE);
                operationButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Follows the account with a progress dialog. On success the owner is
                        // saved locally before the activity switches to its followed screen; a
                        // failure is left to the base callback.
                        contactService.setOcuSubscribed(true, ocuOwner.getPublic_person_id(),
                                new WBViewCallBack(activity, true, activity.getResources().getString(R.string.mx_warning_dialog_title),
                                        activity.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                                    @Override
                                    public void success(final Object data) {
                                        ChatDatabase.getInstance(activity).saveOcuOwner(ocuOwner);
                                        activity.showFollowedScreen();
                                    }

                                    @Override
                                    public void failure(MXError error) {
                                        super.failure(error);
                                    }
                                });
                    }
                });
            }
        }
    }

    /**
     * Saves the mute state for con. It first writes a minimal Conversation holding only the id,
     * user id and notify flag to the database and marks the chat settings dirty. It then updates
     * con in memory and finally pushes the same value to the server. The activity records that a
     * switch happened, and the first conversation passed here stays its target.
     */
    private void saveNotifySetting(Conversation con) {
        activity.hasSwitched = true;
        if (activity.targetConversation == null) {
            activity.targetConversation = con;
        }
        // The switch means muted, so notify is its inverse. A checked switch stores "false"; an
        // unchecked switch stores "true".
        String notifyStatus = String.valueOf(!notifySwitch.isChecked());
        Conversation conversation = new Conversation();
        conversation.setConversation_id(con.getConversation_id());
        conversation.setCurrent_user_id(con.getCurrent_user_id());
        conversation.setNotify(notifyStatus);
        ChatDatabase.getInstance(activity).updateConversationNotify(conversation);
        ChatSettings.getInstance().markDirty();
        con.setNotify(notifyStatus);
        int conversationId = con.getConversation_id();

        contactService.updateSyncNotify(notifyStatus, conversationId, new WBViewCallBack(activity));
    }

    /**
     * Resolves the conversation to pin: the field if set, else the database by ocu id, else by
     * graph, else the server through ConversationLoadCallback, which toggles once data arrives.
     * The new pin state comes from the conversation's own top flag, not from isChecked.
     */
    private void onTopSwitchChanged(MXThemeSwitch theSwicth, boolean isChecked) {
        if (conversation == null) {
            int current_user_id = MXAPI.getInstance(activity).currentUser().getId();
            Conversation con = ChatDatabase.getInstance(activity)
                    .getConversationByOcuId(String.valueOf(ocuOwner.getPublic_person_id()), current_user_id);
            if (con == null) {
                con = ChatDatabase.getInstance(activity.getBaseContext())
                        .queryConversationByGraph(ocuOwner.getPublic_person_id(), current_user_id, null, false);
                if (con != null) {
                    toggleTopConversation(con);
                    return;
                } else {
                    ConversationService conversationService = new ConversationService();
                    conversationService.getSingleConversation(String.valueOf(ocuOwner.getPublic_person_id()),
                            new ConversationLoadCallback(ContactDetailPublicAccountScreen.this, activity, false,
                                    activity.getResources().getString(R.string.mx_warning_dialog_title),
                                    activity.getResources().getString(R.string.mx_warning_dialog_in_progress)));
                    return;
                }
            }
            toggleTopConversation(con);
        } else {
            toggleTopConversation(conversation);
        }

    }

    private void loadAvatar(String avatarUrl, ImageView avatarHolder) {
        ImageLoader.getInstance().displayImage(avatarUrl, avatarHolder,
                MXKit.getInstance().getAvatarDisplayImageOptions());
    }

    /**
     * Converts 10dp to pixels with the screen density; for example, density 3.0 gives a 30px top
     * margin. Nothing is applied when the card is missing or has no layout params.
     */
    private void setTopAndNotifyMargin(boolean isSingle) {
        if (topAndNotifyCardLayout != null) {
            // The cast assumes the card's parent gives it margin-capable layout params.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topAndNotifyCardLayout.getLayoutParams();
            if (params != null) {
                params.topMargin = (int) ((10f * activity.getResources().getDisplayMetrics().density));
                topAndNotifyCardLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * Inflates the layout without a parent and caches each child view. bindData runs last because
     * it uses all of them. historyCardLayout and dividerView are null-checked before use
     * elsewhere.
     */
    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.mx_person_detail_simple_public, null);
        avatarView = (ImageView) rootView.findViewById(R.id.avatar);
        nameView = (TextView) rootView.findViewById(R.id.name);
        signatureView = (TextView) rootView.findViewById(R.id.function);
        historyLayout = rootView.findViewById(R.id.history_layout);
        operationButton = (Button) rootView.findViewById(R.id.operation_btn);
        cancelTopicButton = (Button) rootView.findViewById(R.id.btn_cancel_topic);
        enterButton = (MXThemeTextView) rootView.findViewById(R.id.enter_btn);
        topAtLayout = rootView.findViewById(R.id.conversation_top_at_layout);
        notifyLayout = rootView.findViewById(R.id.conversatin_notify_layout);
        notifySwitch = (MXThemeSwitch) rootView.findViewById(R.id.conversatin_notify_check);
        dividerView = rootView.findViewById(R.id.divider_between_top_and_notify);
        historyCardLayout = rootView.findViewById(R.id.history_card_layout);
        topAndNotifyCardLayout = rootView.findViewById(R.id.top_and_notify_card_layout);
        topAtSwitch = (MXThemeSwitch) rootView.findViewById(R.id.conversation_top_at_check);

        bindData();
    }

    /**
     * Group chats and non-draft conversations are pinned on the server, and the local flag is
     * flipped only on success. A single-user draft, such as one built by openConversation, is
     * first fetched from the server and synced into the database. It then replaces the field and
     * is pinned locally, and the chat list is refreshed.
     */
    void toggleTopConversation(Conversation conversation) {
        if (conversation.isMultiUser() || !conversation.isDraft()) {
            // The target state is computed once, before the request, so the success handler stores
            // exactly the value that was sent.
            boolean isToTop = !conversation.isTop();
            new ConversationService().updateStickyConversation(conversation.getConversation_id(), isToTop, new WBViewCallBack(activity) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }

                @Override
                public void success(Object data) {
                    super.success(data);
                    // The kept flag follows the server, so the next toggle sends the other value.
                    conversation.setTop_at(isToTop ? "top" : "");
                }
            });
        } else {
            new ConversationService().getSingleConversation(conversation.getInterlocutor_user_ids(), new WBViewCallBack(activity) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }

                @Override
                public void success(Object data) {
                    super.success(data);
                    if (data == null) {
                        return;
                    }
                    final Conversation conversation = (Conversation) data;
                    ChatDatabase chatDatabase = ChatDatabase.getInstance(activity);
                    // The fetched conversation gets an empty text message as its last message
                    // before being synced into the database.
                    conversation.setLast_msg_att_catalog("text_message");
                    conversation.setLast_msg_text("");
                    chatDatabase.syncConversation(conversation, true);
                    ContactDetailPublicAccountScreen.this.conversation = conversation;
                    // The toggle is based on the fetched conversation's top flag, not on the draft
                    // that was passed in.
                    boolean isToTop = !ContactDetailPublicAccountScreen.this.conversation.isTop();
                    ChatDatabase.getInstance(activity).setConversationTop(ContactDetailPublicAccountScreen.this.conversation.getCurrent_user_id(),
                            ContactDetailPublicAccountScreen.this.conversation.getConversation_id(), isToTop);
                    ContactDetailPublicAccountScreen.this.conversation.setTop_at(isToTop ? "top" : "");
                    ChatController.getInstance().refreshChatList(context);
                }
            });
        }
    }

    /**
     * With true, shows the mute row and divider, and history unless the account is excluded. It
     * then loads the conversation, sets the switch from it and installs the mute listener. With
     * false, it hides the mute row, divider and history.
     */
    private void showNotifySection(boolean isShow) {
        if (isShow) {
            notifyLayout.setVisibility(View.VISIBLE);
            if (dividerView != null) {
                dividerView.setVisibility(View.VISIBLE);
            }
            if ("file_helper".equalsIgnoreCase(ocuId)
                    || ocuOwner.getPerson_name().equals(getContext().getString(R.string.contact_detail_public_personal_infoe))) {
                // 文件传输助手或个人消息不显示黑匣子记录
                historyLayout.setVisibility(View.GONE);
                if (historyCardLayout != null)
                    historyCardLayout.setVisibility(View.GONE);
                setTopAndNotifyMargin(true);
            } else {
                historyLayout.setVisibility(View.VISIBLE);
                if (historyCardLayout != null)
                    historyCardLayout.setVisibility(View.VISIBLE);
                setTopAndNotifyMargin(false);
                historyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String path = MXKit.getInstance().getKitConfiguration().getServerHost() + "/ocus/"
                                + (ocuId != null ? ocuId : ocuOwner.getOcuID()) + "/messages?mxLayout=1";
                        Intent intent = new Intent(activity, MXWebActivity.class);
                        intent.putExtra("MXKIT_WEB_LAUNCH_URL", path);
                        activity.startActivity(intent);
                    }
                });
            }
            // Filling the field here lets later pin and mute events use it directly instead of
            // repeating the lookup.
            if (conversation == null) {
                int current_user_id = MXAPI.getInstance(activity).currentUser().getId();
                conversation = ChatDatabase.getInstance(activity)
                        .getConversationByOcuId(String.valueOf(ocuOwner.getPublic_person_id()), current_user_id);
            }
            if (conversation != null) {
                // Checked means muted. With no conversation, the switch shows not muted.
                notifySwitch.setChecked(!conversation.isNotify());
            } else {
                notifySwitch.setChecked(false);
            }

            // Registered after setChecked, so the initial state does not save anything.
            notifySwitch.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(MXThemeSwitch switchView, boolean isChecked) {
                    // With no network, shows a toast and saves nothing, neither locally nor on the
                    // server.
                    if (!WBSysUtils.isNetworkConnected(activity)) {
                        WBSysUtils.toast(activity, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
                        return;
                    }
                    // When the field is null, the graph query and then the server are tried only
                    // if the ocu-id lookup returns nothing. A conversation found either way is
                    // saved through saveNotifySetting.
                    if (conversation == null) {
                        int current_user_id = MXAPI.getInstance(activity).currentUser().getId();
                        Conversation con = ChatDatabase.getInstance(activity)
                                .getConversationByOcuId(String.valueOf(ocuOwner.getPublic_person_id()), current_user_id);
                        if (con == null) {
                            con = ChatDatabase.getInstance(activity.getBaseContext())
                                    .queryConversationByGraph(ocuOwner.getPublic_person_id(), current_user_id, null, false);
                            if (con != null) {
                                saveNotifySetting(con);
                            } else {
                                ConversationService conversationService = new ConversationService();
                                conversationService.getSingleConversation(String.valueOf(ocuOwner.getPublic_person_id()), new WBViewCallBack(activity, false,
                                        activity.getResources().getString(R.string.mx_warning_dialog_title),
                                        activity.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                                    @Override
                                    public void failure(MXError error) {
                                        super.failure(error);
                                    }

                                    @Override
                                    public void success(Object data) {
                                        Conversation con = (Conversation) data;
                                        if (con != null) {
                                            saveNotifySetting(con);
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        saveNotifySetting(conversation);
                    }
                }
            });
        } else {
            notifyLayout.setVisibility(View.GONE);
            if (dividerView != null) {
                dividerView.setVisibility(View.GONE);
            }
            historyLayout.setVisibility(View.GONE);
            if (historyCardLayout != null)
                historyCardLayout.setVisibility(View.GONE);
            setTopAndNotifyMargin(true);
        }
    }

    /**
     * Shows enter and unfollow for an account that already has a conversation, then shows the mute
     * section. Here unfollow is sent immediately, with no confirmation dialog.
     */
    private void setupOcuMode() {
        // 对于已经存在的Conversation的ocu，显示， 进入对话按钮和取消关注持续话题文字按钮。
        enterButton.setVisibility(View.VISIBLE);
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openConversation();
            }
        });
        operationButton.setVisibility(View.GONE);
        cancelTopicButton.setVisibility(View.VISIBLE);
        cancelTopicButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // On success, the local conversation with this account is deleted and the app
                // returns to its main screen.
                contactService.setOcuSubscribed(false, ocuOwner.getPublic_person_id(),
                        new WBViewCallBack(activity, true, activity.getResources().getString(R.string.mx_warning_dialog_title),
                                activity.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                            @Override
                            public void success(final Object data) {
                                contactService.deleteConversation(activity, ocuOwner.getCurrent_user_id(), ocuOwner.getPublic_person_id());
                                MXKit.getInstance().switchToMainScreen(activity);
                            }

                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                            }
                        });
            }
        });

        showNotifySection(true);
    }

    /**
     * Asks for confirmation before unfollowing. The confirm text is colored red across its full
     * length. Only the confirm action has a listener, and it unfollows the same way setupOcuMode
     * does.
     */
    private void showCancelTopDialog() {
        String cancelTips = getContext().getString(R.string.mx_delete_star_to_personal_contact);
        SpannableString ss = new SpannableString(cancelTips);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
        ss.setSpan(colorSpan, 0, cancelTips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        WBSysUtils.showSystemDialog(getContext(), getContext().getString(R.string.mx_alert),
                getContext().getString(R.string.mx_cancel_top_ocu_tip),
                ss, getContext().getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        contactService.setOcuSubscribed(false, ocuOwner.getPublic_person_id(),
                                new WBViewCallBack(activity, true, activity.getResources().getString(R.string.mx_warning_dialog_title),
                                        activity.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                                    @Override
                                    public void success(final Object data) {
                                        contactService.deleteConversation(activity, ocuOwner.getCurrent_user_id(), ocuOwner.getPublic_person_id());
                                        MXKit.getInstance().switchToMainScreen(activity);
                                    }

                                    @Override
                                    public void failure(MXError error) {
                                        super.failure(error);
                                    }
                                });
                    }
                }, null, true);
    }

    /**
     * Opens the chat with this account. It returns silently when no user is cached. With no
     * ocuOwner it opens the star contact query instead. A local conversation opens at once with
     * CLEAR_TOP, after unread handling. Otherwise one is fetched from the server, marked as a
     * draft and opened without that flag.
     */
    protected void openConversation() {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            return;
        }
        // The graph lookup uses the current identity id, whereas the pin and mute lookups use the
        // API user id.
        int currentIdentityId = userAccount.getCurrentIdentity().getId();
        if (ocuOwner == null) {
            Intent intent = new Intent(activity, ContactQueryByStarActivity.class);
            activity.startActivity(intent);
        } else {
            Conversation conversation = ChatDatabase.getInstance(activity.getBaseContext())
                    .queryConversationByGraph(ocuOwner.getPublic_person_id(), currentIdentityId, null, false);
            final Intent intent = new Intent(activity, ConversationActivity.class);
            // needBackToRoot is read when the user taps, so setNeedBackToRoot must be called
            // before then.
            intent.putExtra("conversation_back", needBackToRoot);
            if (conversation != null) {
                intent.putExtra("conversation_object", conversation);
                WBSysUtils.handleUnreadMessage(activity, conversation, intent);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            } else {
                ConversationService conversationService = new ConversationService();
                conversationService.getSingleConversation(String.valueOf(ocuOwner.getPublic_person_id()),
                        new WBViewCallBack(activity, false, activity.getResources().getString(R.string.mx_warning_dialog_title),
                                activity.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                            @Override
                            public void success(final Object data) {
                                Conversation conversation = (Conversation) data;
                                if (conversation != null) {
                                    // The draft mark makes a later pin toggle take the
                                    // fetch-and-sync path in toggleTopConversation.
                                    conversation.setDraft("true");
                                    intent.putExtra("conversation_object", conversation);
                                    activity.startActivity(intent);
                                }
                            }

                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                            }
                        });
            }
        }
    }

    /**
     * Takes effect the next time openConversation builds its intent.
     */
    public void setNeedBackToRoot(boolean needbackToRoot) {
        this.needBackToRoot = needbackToRoot;
    }
}
