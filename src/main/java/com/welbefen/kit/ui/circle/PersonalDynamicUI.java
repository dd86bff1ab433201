/*
 * Shows one conversation's messages for the current user as a paged list, newest first. onCreate
 * reads the conversation and unread count from the Intent, settles the user id, builds the views,
 * then calls loadMessageList. That method fills the shared messages list, which backs
 * PersonalMessageAdapter, by reading ChatDatabase and passing the rows through MessageCache.
 * Scrolling to the last row, or a load-more message, appends the next page through
 * appendConversationMessageList. The adapter reports delete, article-click and load-more events
 * through MessageHandler. Article clicks go to a registered listener, a web page, or a native
 * operation.
 */
package com.welbefen.kit.ui.circle;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.api.internal.NativeOperationInvoker;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.circle.adapter.PersonalMessageAdapter;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.view.EmptyDataPlaceholderView;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.screenlock.SystemSettingGesturePasswordActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ChatSettings;
import unnamed.ConversationMessageSender;
import unnamed.ConversationService;
import unnamed.DateFormatUtils;
import unnamed.DateRange;
import unnamed.MessageCache;

public class PersonalDynamicUI extends BaseActivity {

    private static final String TAG = "PersonalDynamicUI";
    /**
     * Intent extra key for the Serializable Conversation that handleIntentData reads; without it
     * the screen shows the empty placeholder.
     */
    public static final String CONVERSATION_KEY = "conversation_object";
    /**
     * Intent extra key for the unread count; any non-zero value starts the screen in unread-only
     * mode (see showMoreButton).
     */
    public static final String UNREAD_MESSAGE_COUNT = "conversation_unread";
    /**
     * Rows per page. A page that comes back with fewer rows than this clears hasMoreData.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Prefix that handleFileDownload checks on an article's app URL.
     */
    private static final String NATIVE_DOWNLOAD_FILE = "downloadFile://";
    public static final String SHOW_MORE_BUTTON = "show_more_button";

    protected Conversation mConversation;
    protected MXVariableTextView titleView;
    /**
     * Guards changes to messages together with the adapter notification that follows, so the list
     * size and the notified range agree.
     */
    private final Object mLock = new Object();

    private EmptyDataPlaceholderView noMessage;
    private RecyclerView recyclerView;
    private PersonalMessageAdapter adapter;
    private ProgressBar loadingView;
    private Button cleanupButton;
    private ConversationService service;
    /**
     * -999 marks "no user id yet"; onCreate replaces it with the current identity's id when the
     * Intent gave no conversation.
     */
    private int currentUserID = -999;
    /**
     * The adapter is built on this same list object, so it is only changed in place (clear, add,
     * remove) and never reassigned.
     */
    private List<ConversationMessage> messages = new ArrayList<>();
    /**
     * Set from the size of the last page read; the scroll listener loads more only while this is
     * true.
     */
    private boolean hasMoreData = true;
    /**
     * True while the screen shows only the unread messages; it turns off scroll paging until a
     * load-more message clears it.
     */
    private boolean showMoreButton = false;
    private int unreadMsgCount = 0;

    /**
     * Reads the next page after the rows already shown and appends it to the end of the list. The
     * row offset is messages.size(), so with 10 rows shown it asks for rows 10 to 19.
     */
    private void appendConversationMessageList() {

        if (mConversation == null) {
            return;
        }

        // Offset comes from the list size before the append, so nothing is read twice as long as
        // messages holds only rows from this query.
        final List<ConversationMessage> theMoreConversationMessageList =
                ChatDatabase.getInstance(PersonalDynamicUI.this)
                        .loadMessagePage(mConversation.getConversation_id(), currentUserID, messages.size(), PAGE_SIZE);
        // On a null or empty page nothing changes, and hasMoreData keeps its old value.
        if (null != theMoreConversationMessageList
                && !theMoreConversationMessageList.isEmpty()) {
            // Full page means more may follow: 10 rows gives true, 7 gives false.
            hasMoreData = theMoreConversationMessageList.size() >= PAGE_SIZE;
            // Descending by id. For ids 5 and 9 the comparator returns 9 - 5 = 4, so id 9 sorts
            // first.
            Collections.sort(theMoreConversationMessageList,
                    new Comparator<ConversationMessage>() {
                        @Override
                        public int compare(ConversationMessage o1, ConversationMessage o2) {
                            return o2.getId() - o1.getId();
                        }
                    });
            // The cache gets the page as well, so it stays in step with what the list shows.
            MessageCache.getInstance().cacheMessages(theMoreConversationMessageList);

            synchronized (mLock) {
                // Taking the size inside the lock keeps the insert position and the notified range
                // the same. Ten rows plus a page of 10 notifies positions 10 to 19.
                final int offsetSize = messages.size();
                messages.addAll(offsetSize, theMoreConversationMessageList);
                adapter.notifyItemRangeInserted(offsetSize, theMoreConversationMessageList.size());
            }
        }

    }

    private void deleteMessageNotRefresh(ConversationMessage msg, final int userId) {

        ChatDatabase chatDatabase = ChatDatabase.getInstance(PersonalDynamicUI.this);
        List<ConversationMessage> deleteMsg = new ArrayList<>();
        deleteMsg.add(msg);
        chatDatabase.deleteMessages(deleteMsg, userId);
        ConversationMessage newLastMessage =
                chatDatabase.getLastMessage(msg.getConversation_id(), userId);
        if (newLastMessage != null) {
            chatDatabase.updateConversationLastMessage(newLastMessage, msg.getConversation_id(),
                    userId);
        }

        MessageCache.getInstance().removeMessage(msg);
        ConversationMessageSender.getInstance().cancelSend(msg);
    }

    private DateRange getTimeRange() {

        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, +1);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_YEAR, +180);

        DateRange range = new DateRange();
        range.setStart(start.getTime());
        range.setEnd(end.getTime());

        return range;
    }

    /**
     * Hands the article's app URL to NativeOperationInvoker as a native operation tagged with the
     * message id. Returns whatever the invoker reports about handling it.
     */
    private boolean handleAppUrl(ConversationMessageArticle article) {
        if (article == null) {
            return false;
        }

        NativeOperation operation = new NativeOperation();
        operation.construct(article.getApp_url());
        operation.setMessageId(article.getMessageID());
        // The topic flag goes in as the string "true" or "false" and is only added when the
        // operation has an extra-parameter map.
        if (operation.getExtParamMap() != null) {
            operation.getExtParamMap().put("isConversationTopicMessage",
                    "" + article.isConversationTopic());
        }
        return NativeOperationInvoker.getInstance().handleNativeInvoke(this, operation,
                new NativeOperationInvoker.NativeOperationInvokerListener() {
                    @Override
                    public void onNativeViewPlugin(View plugin) {

                    }

                    @Override
                    public void onNativeOperationInvoked() {

                        List<ConversationMessage> messageList =
                                ChatDatabase.getInstance(PersonalDynamicUI.this).queryConversationMessages(
                                        mConversation.getConversation_id(),
                                        currentUserID, PAGE_SIZE);
                        // If messages remain, the conversation's last message is recomputed from
                        // the database. Otherwise a blank system_message record is stored as the
                        // last message, so the summary does not point at a message that is gone.
                        if (messageList != null && messageList.size() > 0) {
                            ConversationMessage lastMsg = ChatDatabase.getInstance(PersonalDynamicUI.this)
                                    .getLastMessage(article.getConversationID(),
                                            currentUserID);
                            if (lastMsg != null) {
                                ChatDatabase.getInstance(PersonalDynamicUI.this).updateConversationLastMessage(lastMsg,
                                        article.getConversationID(),
                                        currentUserID);
                            }
                        } else {
                            ConversationMessage systemMessage = new ConversationMessage();
                            systemMessage.setBody_text("");
                            systemMessage.setArticles_json(null);
                            systemMessage.setConversation_id(article.getConversationID());
                            systemMessage.setMessage_type("system_message");
                            ChatDatabase.getInstance(PersonalDynamicUI.this).updateConversationLastMessage(systemMessage,
                                    article.getConversationID(),
                                    currentUserID);
                        }

                        // A full reload is used here rather than an append: it clears the cache
                        // for this conversation and rebuilds the list from the first page.
                        loadMessageList();

                        // Marks chat settings dirty after the conversation summary has been
                        // rewritten.
                        ChatSettings.getInstance().markDirty();
                    }

                    @Override
                    public void onNativeOperationCallBack(Object message) {

                    }
                });
    }

    /**
     * Decides how an article click is handled, in this order: a registered click listener may
     * claim it; with no app URL the web URL opens; otherwise the app URL is tried as a launchable
     * app, and then as a native operation.
     */
    private void handleArticle(ConversationMessageArticle article) {

        ChatManager.OnArticleMessageClickLstener l = MXUIEngine.getInstance().getChatManager()
                .getOnArticleMessageClickLstener();
        // A listener that returns true has consumed the click, and no built-in handling runs.
        if (l != null && l.onClick(article.getUrl(), article.getApp_url(), String.valueOf(mConversation.getConversation_id()))) {
            return;
        }

        if (article.getApp_url() == null || "".equals(article.getApp_url())) {

            // A web article gets the conversation id as an extra parameter, in the form
            // conversation_id=<id>, and request code 1000.
            String extparams = "conversation_id=" + mConversation.getConversation_id();

            this.handleWEBUrl(article.getUrl(), extparams, 1000);

            return;

        } else {
            NativeOperation operation = new NativeOperation();
            // The conversation id is added only for conversations that are not drafts. It goes
            // into the extra map before construct parses the app URL.
            if (!mConversation.isDraft()) {
                operation.getExtParamMap().put("conversation_id",
                        String.valueOf(mConversation.getConversation_id()));
            }
            operation.construct(article.getApp_url());
            boolean result = UrlAppLaunchHelper.getInstance().launch(this, operation, null);
            // When UrlAppLaunchHelper cannot launch the URL, it falls back to the native-operation
            // path in handleAppUrl.
            if (!result) {
                handleAppUrl(article);
            } else {
                handleFileDownload(article);
            }

            return;
        }
    }

    /**
     * Shows a one-item menu. Picking the item removes the message from the list, updates its
     * status in the database, recomputes the conversation's last message, and drops it from the
     * cache.
     */
    private void handleDeleteMessage(final ConversationMessage message) {
        new MXDialog.Builder(this).setItems(
                new String[]{getString(R.string.mx_circle_mine_msg_delete_title)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The index has to be read before removal, because the adapter needs the
                        // old position. If the message is absent, indexOf gives -1 and remove
                        // returns false, so no notification is sent.
                        int position = messages.indexOf(message);
                        if (messages.remove(message)) {
                            adapter.notifyItemRemoved(position);
                        }

                        ChatDatabase chatDatabase = ChatDatabase.getInstance(PersonalDynamicUI.this);

                        // Calls updateMessageStatus on the message, the same call the clear-all
                        // dialog uses on every message.
                        chatDatabase.updateMessageStatus(Collections.singletonList(message), currentUserID);

                        // After the change, the newest remaining message becomes the
                        // conversation's summary. If there is none, the summary is left as it was.
                        ConversationMessage newLastMessage =
                                chatDatabase.getLastMessage(message.getConversation_id(), currentUserID);
                        if (newLastMessage != null) {
                            chatDatabase.updateConversationLastMessage(newLastMessage,
                                    message.getConversation_id(),
                                    currentUserID);
                        }

                        MessageCache.getInstance().removeMessage(message);
                    }
                })
                .setCancelable(true).show();
    }

    private boolean handleFileDownload(final ConversationMessageArticle article) {

        String fileUrl = article.getApp_url();

        if (TextUtils.isEmpty(fileUrl)) {
            return false;
        }

        if (fileUrl.startsWith(NATIVE_DOWNLOAD_FILE)) {
            fileUrl.replace(NATIVE_DOWNLOAD_FILE, "");

            return false;

        } else {
            return false;
        }
    }

    private String handleSelectedDateStr(String str) {
        if (str.contains(getString(R.string.mx_time_today))) {
            String date =
                    DateFormatUtils.format(Calendar.getInstance().getTime());
            str = str.replace(getString(R.string.mx_time_today), date);
        }
        return str;
    }

    private boolean handleWEBUrl(final String url, String extparams, int requestCode) {

        if (null != url && !"".equals(url)) {
            // Plugin links go straight to ChatController with the caller's request code and skip
            // the user and auth checks.
            if (url.startsWith("launchApp://")) {
                ChatController.getInstance().launchPluginByUrl(PersonalDynamicUI.this, url, requestCode);
                return true;
            } else {
                UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();

                if (null == currentUser) {
                    return false;
                }

                final String params = extparams;
                AppInfo app = null;

                // Only conversations with a positive ocu id are looked up as apps, so other
                // conversations always open the web page without an auth check.
                if (mConversation.getOcu_id() > 0) {
                    ConversationOcuInfo coi = service
                            .getConversationOcuInfo(PersonalDynamicUI.this, mConversation.getOcu_id(),
                                    currentUserID);

                    if (null != coi) {
                        app = MXUIEngine.getInstance().getAppCenterManager().getAppInfoByAppId(this, coi.getOcu_id());
                    }
                }

                // An app that requires auth is gated by the password entry. Apps without that flag
                // open at once.
                if (null != app && app.isAuth_enable()) {

                    // Entry type 0 is treated as "no password set up yet": the dialog offers to
                    // open the gesture-password settings, and the URL is not opened.
                    if (PasswordEntryHelper.getInstance()
                            .getPwdEntryType(PersonalDynamicUI.this, currentUser.getLogin_name()) == 0) {
                        MXDialog.Builder builder = new MXDialog.Builder(PersonalDynamicUI.this);
                        builder.setTitle(getResources().getString(R.string.mx_system_tip));
                        builder.setCancelable(false);
                        builder.setMessage(R.string.mx_appcenter_password_setting_dialog_description);

                        builder.setPositiveButton(R.string.mx_appcenter_password_setting_dialog_positive,
                                new DialogInterface
                                        .OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(PersonalDynamicUI.this,
                                                SystemSettingGesturePasswordActivity.class);
                                        PersonalDynamicUI.this.startActivity(intent);
                                        dialog.dismiss();
                                    }
                                });

                        builder.setNegativeButton(R.string.mx_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        // Dialog creation and display are wrapped so that a failure to show it,
                        // for example while the activity is going away, is only logged.
                        try {
                            Dialog dialog = builder.create();
                            if (!dialog.isShowing()) {
                                dialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // In forced mode, the web page opens only from onSuccess. When
                        // authentication fails, the URL is not opened.
                        PasswordEntryHelper.getInstance()
                                .showAppAuthPasswordEntry(PersonalDynamicUI.this, currentUser.getLogin_name(),
                                        MXConstants.MXScreenlock.PWD_SCREEN_MODE_FORCE, -1,
                                        new AppCenterManager.AppAuthRequestListener() {

                                            @Override
                                            public void onSuccess() {

                                                launchWebBuUrl(url, params);
                                            }

                                            @Override
                                            public void onFailure() {
                                                //认证失败暂不处理
                                            }
                                        });
                    }

                } else {
                    launchWebBuUrl(url, params);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Binds the title bar, the clear-all button, the loading spinner, the empty placeholder and
     * the RecyclerView. The adapter shares the messages list and reports actions through
     * MessageHandler.
     */
    private void initView() {

        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalDynamicUI.this.finish();
            }
        });

        titleView = (MXVariableTextView) findViewById(R.id.title_name);
        titleView.setText(
                getResources().getString(R.string.mx_xxx_dynamic_title,
                        getResources().getString(R.string.mx_personal_circle)));

        cleanupButton = (Button) findViewById(R.id.title_right_save_button);
        cleanupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });
        loadingView = (ProgressBar) findViewById(R.id.firstloading);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PersonalMessageAdapter(this, messages);
        // The handler holds the activity only through a soft reference.
        adapter.setHandler(new MessageHandler(this));
        recyclerView.setAdapter(adapter);

        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // In unread-only mode, scrolling never loads more; only a load-more message
                // through MessageHandler resumes paging.
                if (showMoreButton) {
                    return;
                }

                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // Paging starts when scrolling settles on the final row. With 10 rows, a last
                // visible position of 9 triggers the next page.
                if (hasMoreData && lastVisiblePosition == messages.size() - 1) {
                    appendConversationMessageList();
                }
            }
        };
        // 添加滚动监听
        recyclerView.addOnScrollListener(listener);

        noMessage = (EmptyDataPlaceholderView) findViewById(R.id.noMessage);

    }

    /**
     * Starts MXWebActivity with the URL and the extra-parameter string as Intent extras.
     */
    private void launchWebBuUrl(String launchUrl, String params) {
        Intent intent = new Intent(PersonalDynamicUI.this, MXWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", launchUrl);
        intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", params);
        PersonalDynamicUI.this.startActivity(intent);
    }

    /**
     * Rebuilds the list from the first page. It reads PAGE_SIZE rows, or just the unread count in
     * unread-only mode, and resets the cache for this conversation to those rows. It then copies
     * the cached list into messages and toggles the empty state and the clear-all button.
     */
    private void loadMessageList() {

        if (mConversation == null) {
            /**
             * 没有对话时显示空白提示
             */
            recyclerView.setVisibility(View.GONE);
            cleanupButton.setEnabled(false);
            // Grey text marks the disabled clear-all button; the same colour is used wherever the
            // button is disabled.
            cleanupButton.setTextColor(Color.parseColor("#c9c9c9"));
            noMessage.setVisibility(View.VISIBLE);

            return;
        }

        loadingView.setVisibility(View.VISIBLE);

        final ChatDatabase chatDatabase = ChatDatabase.getInstance(this);
        List<ConversationMessage> newMessageList =
                chatDatabase.queryConversationMessages(mConversation.getConversation_id(), currentUserID,
                        showMoreButton ? unreadMsgCount : PAGE_SIZE);
        hasMoreData = newMessageList.size() >= PAGE_SIZE;
        Collections.sort(newMessageList, new Comparator<ConversationMessage>() {
            @Override
            public int compare(ConversationMessage o1, ConversationMessage o2) {
                return o2.getId() - o1.getId();
            }
        });
        final MessageCache messageCache = MessageCache.getInstance();
        // The conversation's cache is cleared before the new rows go in, so older pages cached by
        // appends do not come back into the rebuilt list.
        messageCache.clearConversation(mConversation.getConversation_id());
        messageCache.cacheMessages(newMessageList);

        List<ConversationMessage> cachedMessageList =
                messageCache.getMessages(mConversation.getConversation_id());

        synchronized (mLock) {
            messages.clear();
            if (cachedMessageList != null && !cachedMessageList.isEmpty()) {
                for (int i = 0; i < cachedMessageList.size(); i++) {
                    // convertPluginInfo is called on each message before it is shown.
                    cachedMessageList.get(i).convertPluginInfo();
                    messages.add(cachedMessageList.get(i));
                }

            }

            // In unread-only mode, the last row is marked as selected; with the descending sort,
            // that is the oldest unread message loaded.
            if (showMoreButton && messages.size() >= 1) {
                adapter.setSelectedMessageId(messages.get(messages.size() - 1).getMessage_id());
            }
            if (messages.size() == 0) {
                cleanupButton.setEnabled(false);
                cleanupButton.setTextColor(Color.parseColor("#c9c9c9"));
                recyclerView.setVisibility(View.GONE);
                noMessage.setVisibility(View.VISIBLE);
            } else {
                // The full-list notification is used because the whole list was replaced.
                adapter.notifyDataSetChanged();
                cleanupButton.setEnabled(true);
            }
        }

        loadingView.setVisibility(View.GONE);

    }

    /**
     * Asks for confirmation. On confirm, it empties the adapter, loads up to 9999 of the
     * conversation's messages from offset 0, and passes them all to updateMessageStatus, then
     * shows the empty state.
     */
    private void showConfirmDialog() {
        final MXDialog.Builder builder = new MXDialog.Builder(this);

        builder.setTitle(getString(R.string.mx_circle_mine_msg_clear_all_title));

        builder.setMessage(null);
        builder.setPositiveButton(R.string.mx_sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                adapter.clearMessages();
                recyclerView.setVisibility(View.GONE);
                ChatDatabase chatDatabase = ChatDatabase.getInstance(PersonalDynamicUI.this);

                List<ConversationMessage> deleteMsgs =
                        chatDatabase.loadMessagePage(mConversation.getConversation_id(), currentUserID,
                                0, 9999);

                chatDatabase.updateMessageStatus(deleteMsgs, currentUserID);

                cleanupButton.setEnabled(false);
                cleanupButton.setTextColor(Color.parseColor("#c9c9c9"));
                noMessage.setVisibility(View.VISIBLE);

                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.mx_dialog_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Reads the conversation and the unread count. currentUserID stays at -999 when no
     * conversation came in, and onCreate then fills it in.
     */
    protected void handleIntentData() {
        mConversation = (Conversation) getIntent().getSerializableExtra(CONVERSATION_KEY);
        this.currentUserID =
                null == mConversation ? -999 : mConversation.getCurrent_user_id();
        unreadMsgCount = getIntent().getIntExtra(UNREAD_MESSAGE_COUNT, 0);
        // Any non-zero count, negative ones included, turns on unread-only mode.
        if (unreadMsgCount != 0) {
            showMoreButton = true;
        } else {
            showMoreButton = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mx_personal_dynamic_activity);
        service = new ConversationService();
        handleIntentData();
        // The Intent gave no user id, so the current identity's id is used, read from the
        // signed-in user in MXCacheManager.
        if (this.currentUserID == -999) {
            this.currentUserID = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        }
        // The views must exist before loadMessageList, which writes to the RecyclerView, the
        // buttons and the adapter.
        initView();
        loadMessageList();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // The conversation is saved under the package name plus CONVERSATION_KEY.
        outState.putSerializable(getPackageName() + "." + CONVERSATION_KEY, mConversation);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * Passes adapter events to the activity by message code. A message whose what is not one of
     * the three codes is ignored.
     */
    static class MessageHandler extends Handler {

        private static final int MSG_DELETE = 2;
        private static final int MSG_ARTICLE = 3;
        private static final int MSG_LOAD_MORE = 4;

        final Reference<PersonalDynamicUI> activityRef;

        MessageHandler(PersonalDynamicUI activity) {
            // A SoftReference lets the activity be collected while messages are still queued;
            // handleMessage then does nothing.
            this.activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PersonalDynamicUI activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_DELETE:
                    // msg.obj must be the ConversationMessage to delete; another type fails the
                    // cast.
                    activity.handleDeleteMessage((ConversationMessage) msg.obj);
                    break;
                case MSG_ARTICLE:
                    // msg.obj must be the clicked ConversationMessageArticle.
                    activity.handleArticle((ConversationMessageArticle) msg.obj);
                    break;
                case MSG_LOAD_MORE:
                    // Leaves unread-only mode so that scrolling pages normally, then appends the
                    // next page after the rows already shown.
                    activity.showMoreButton = false;
                    activity.appendConversationMessageList();
                    break;
            }
        }
    }
}
