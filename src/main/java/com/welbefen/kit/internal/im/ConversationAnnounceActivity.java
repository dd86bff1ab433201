/*
 * Shows a group conversation's announcement and lets a user edit, publish or clear it. Launchers
 * either set request_announce, so loadAnnounceFromServer fills announceContent, updatedAt and
 * announceSenderId before calling bindAnnounce, or pass the text in extras for a direct bind.
 * bindAnnounce picks edit mode when there is no text, or read mode with linkified text and the
 * publisher's name and avatar, which come from the person cache, the stored announcement message
 * or a background user-info request. Publishing chains a reload and a post, stores the returned
 * message, broadcasts a refresh and returns text, time and message id as the activity result. The
 * readOnly flag, shared by the key and button handlers, decides whether they leave, confirm or
 * switch to editing.
 */
package com.welbefen.kit.internal.im;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;
import com.welbefen.kit.utils.ThemeUtils;

import org.apache.commons.text.StringEscapeUtils;

import unnamed.ValueConsumer;
import io.reactivex.disposables.Disposable;
import unnamed.ConversationParser;
import unnamed.StringUtils2;
import unnamed.ConversationService;
import unnamed.DateUtils2;
import unnamed.MessageCache;
import unnamed.ChatCacheManager;
import unnamed.ChatDatabase;
import unnamed.ThrowingFunction;
import io.reactivex.Single;
import unnamed.EmojiUtils;
import unnamed.Schedulers;

/**
 * Every view field is assigned in initView, so the handlers and binders below rely on initView
 * having run first.
 */
public class ConversationAnnounceActivity extends BaseActivity {

    /**
     * Created in onCreate before initView, because initView can reach loadAnnounceFromServer,
     * which uses it.
     */
    private ConversationService conversationService = null;
    /**
     * True while an existing announcement is displayed and false while editing; the back key and
     * the left and right buttons branch on it.
     */
    private boolean readOnly = false;
    private ConversationEditText contentEdit;
    private SpannableTextView valueText;
    private TextView titleText;
    private MXVariableTextView bottomText, nameText, updatedAtText;
    private MXThemeTitleBarButton rightButton, cancelButton;
    private ImageButton leftButton;
    private RelativeLayout adminInfoLayout;
    private ImageView avatarView;
    private View dividerView;
    private Disposable personDisposable;
    /**
     * Id of the current user's identity, set in initView and used to look up this conversation's
     * stored row in bindAnnounce.
     */
    private int identityId;
    /**
     * -999 marks a missing extra, and initData then stops without binding anything.
     */
    private int conversationId;
    /**
     * Fallback person shown as publisher when no announcement message or sender is known.
     */
    private int creatorId;
    /**
     * Null or empty means there is no announcement, which puts the screen in edit mode; the right
     * button also compares it with the edited text to decide whether anything needs publishing.
     */
    private String announceContent;
    /**
     * Holds either a digits-only millisecond value or a formatted time that DateUtils2 parses.
     */
    private String updatedAt;
    /**
     * True for launch and launchForResult, which make initData fetch the announcement from the
     * server instead of reading it from extras.
     */
    private boolean requestAnnounce;
    //当前身份
    private int currentIdentityId;
    /**
     * -1 means unknown; when this and announceMsgId are both -1, bindAnnounce shows the creator as
     * publisher.
     */
    private int announceSenderId = -1;
    /**
     * Id of the stored message carrying the announcement, used to find the sender when the sender
     * is not in the person cache.
     */
    private int announceMsgId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because every findViewById there reads from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_announce);
        conversationService = new ConversationService();
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted; other keys keep the default handling.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // While editing, leaving asks for confirmation so unsaved text is not lost silently;
            // in read mode back simply finishes.
            if (!readOnly) {
                MXDialog.Builder builder = new MXDialog.Builder(this);
                builder.setMessage(R.string.mx_conversation_announce_edit_exit);
                builder.setPositiveButton(R.string.mx_quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.mx_conversation_announce_edit_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                finish();
            }
            // Returning true consumes the key, so the default back handling does not also finish
            // the activity behind the dialog.
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Reads the launch extras and routes to either a server fetch or a direct bind with the
     * passed-in values.
     */
    private void initData() {
        Intent data = getIntent();
        conversationId = data.getIntExtra("Conversation_id", -999);
        creatorId = data.getIntExtra("Conversation_creator_id", -999);
        requestAnnounce = getIntent().getBooleanExtra("request_announce", false);
        // Without a conversation id the screen keeps its initial state and no listeners for data
        // are fed.
        if (conversationId == -999) {
            return;
        }
        if (requestAnnounce) {
            // The fetch is asynchronous; bindAnnounce runs later from its success callback.
            loadAnnounceFromServer();
        } else {
            announceContent = data.getStringExtra("announce_content");
            updatedAt = data.getStringExtra("Conversation_updated_at");
            // Both message and sender id default to -1, so a launch without them falls back to the
            // creator as publisher.
            announceMsgId = getIntent().getIntExtra("announce_msg_id", -1);
            announceSenderId = data.getIntExtra("announce_sender_id", -1);
            bindAnnounce();
        }
    }

    /**
     * Binds all view fields, then sets up listeners and data only when a current user with an
     * identity exists.
     */
    private void initView() {
        cancelButton = (MXThemeTitleBarButton) findViewById(R.id.btn_mx_system_title_cancel);
        rightButton = (MXThemeTitleBarButton) findViewById(R.id.title_right_button);
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        contentEdit = (ConversationEditText) findViewById(R.id.et_mx_conversation_announce_content);
        valueText = (SpannableTextView) findViewById(R.id.et_mx_conversation_announce_value);
        titleText = (TextView) findViewById(R.id.title_name);
        bottomText = (MXVariableTextView) findViewById(R.id.tv_mx_conversation_announce_bottom);
        nameText = (MXVariableTextView) findViewById(R.id.tv_mx_conversation_announce_name);
        updatedAtText = (MXVariableTextView) findViewById(R.id.tv_mx_conversation_announce_updated_at);
        adminInfoLayout = (RelativeLayout) findViewById(R.id.rl_mx_conversation_announce_admin_info);
        avatarView = (ImageView) findViewById(R.id.iv_mx_conversation_announce_avatar);
        dividerView = findViewById(R.id.view_divider);
        titleText.setText(R.string.mx_label_group_announce);
        // Shown by default; bindAnnounce hides it again for members without admin authority.
        rightButton.setVisibility(View.VISIBLE);

        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        // Returning here skips bindListeners and initData, leaving only the title set.
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return;
        }
        identityId = currentUser.getCurrentIdentity().getId();

        // Listeners are attached before initData so that bindAnnounce's text changes and any later
        // edits reach the text watcher.
        bindListeners();
        // deal data from other activity
        initData();
    }

    private void bindListeners() {
        // Enables the publish button as soon as the edit box holds real text.
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                contentEdit.setFocusable(true);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text that is only whitespace, such as "  ", leaves the button state unchanged;
                // any visible character enables it and applies the "group-1" theme color.
                if (s.toString().trim().length() != 0) {
                    rightButton.setEnabled(true);
                    rightButton.setTextColor(ThemeUtils.getThemeGroupColorInteger(ConversationAnnounceActivity.this, "group-1"));
                }
            }
        });
        // The cancel button is only shown in edit mode for an empty announcement, so it always
        // asks for confirmation before leaving.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MXDialog.Builder builder = new MXDialog.Builder(ConversationAnnounceActivity.this);
                builder.setMessage(R.string.mx_conversation_announce_edit_exit);
                builder.setPositiveButton(R.string.mx_quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.mx_conversation_announce_edit_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        // In edit mode this publishes; in read mode it switches the screen to editing.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!readOnly) {
                    // Publishing is offered only when no announcement was loaded or the text
                    // differs; for example, loaded "Hi" and edited "Hi" does nothing on tap.
                    if (TextUtils.isEmpty(announceContent) || !announceContent.equals(contentEdit.getText().toString())) {
                        String content = getString(R.string.mx_conversation_announce_publish_detail);
                        String positiveTitle = getString(R.string.mx_conversation_announce_publish);
                        // An empty edit box turns the dialog into a clear-announcement prompt, and
                        // confirming sends the empty text.
                        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                            content = getString(R.string.mx_conversation_announce_publish_detail_empty);
                            positiveTitle = getString(R.string.mx_conversation_announce_clear);
                        }
                        MXDialog.Builder builder = new MXDialog.Builder(ConversationAnnounceActivity.this);
                        builder.setMessage(content);
                        builder.setPositiveButton(positiveTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The text is read again at confirm time, so it reflects the box
                                // at that moment.
                                String content = contentEdit.getText().toString();
                                sendAnnounce(conversationId, content);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                } else {
                    // Switches from read to edit mode; the edit box already holds the announcement
                    // text appended in bindAnnounce.
                    readOnly = false;
                    contentEdit.setEnabled(true);
                    contentEdit.setFocusable(true);
                    contentEdit.setFocusableInTouchMode(true);
                    // Places the cursor after the existing text so typing continues at the end.
                    contentEdit.setSelection(contentEdit.getText().length());
                    contentEdit.setVisibility(View.VISIBLE);
                    valueText.setVisibility(View.GONE);
                    contentEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Toggles the soft keyboard so it appears for the focused edit box.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    rightButton.setText(R.string.mx_tip_complete);
                }
            }
        });
        // The back arrow mirrors the back key: confirmation while editing, plain finish while
        // reading.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!readOnly) {
                    MXDialog.Builder builder = new MXDialog.Builder(ConversationAnnounceActivity.this);
                    builder.setMessage(R.string.mx_conversation_announce_edit_exit);
                    builder.setPositiveButton(R.string.mx_quit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.setNegativeButton(R.string.mx_conversation_announce_edit_continue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    finish();
                }
            }
        });
    }

    private void bindAnnounce() {

        // Tells receivers that the notice has been read, without a new notice; only receivers
        // holding the app signature permission get it, and it is sent on every bind.
        Intent intent = new Intent("com.welbefen.action.notice.message.refresh");
        intent.putExtra("is_new_notice", false);
        intent.putExtra("is_notice_read_flag", true);
        sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());

        // No announcement yet: the screen opens directly in edit mode with cancel in place of the
        // back arrow and no publisher block.
        if (TextUtils.isEmpty(announceContent)) {
            readOnly = false;
            contentEdit.setFocusable(true);
            contentEdit.setFocusableInTouchMode(true);
            contentEdit.setVisibility(View.VISIBLE);
            valueText.setVisibility(View.GONE);
            rightButton.setText(R.string.mx_tip_complete);
            cancelButton.setText(R.string.mx_cancel);
            adminInfoLayout.setVisibility(View.GONE);
            leftButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            bottomText.setVisibility(View.GONE);
            contentEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            // An announcement exists: the read-only value view is shown and the edit box stays
            // hidden until the user taps edit.
            readOnly = true;
            contentEdit.setFocusable(false);
            contentEdit.setFocusableInTouchMode(false);
            contentEdit.setVisibility(View.GONE);

            if (MXCacheManager.getInstance().getCurrentUser() != null && !"".equals(MXCacheManager.getInstance().getCurrentUser())) {
                currentIdentityId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
            }

            // Admin authority comes from the locally stored conversation row for this identity.
            Conversation conversation = ChatDatabase.getInstance(ConversationAnnounceActivity.this).getConversation(conversationId, identityId);
            // Only a stored conversation without admin authority hides editing; a conversation
            // missing from the database falls to the branch that offers the edit button.
            if (conversation != null && !conversation.hasAdminAuthority()) {
                rightButton.setVisibility(View.GONE);
                bottomText.setVisibility(View.VISIBLE);
            } else {
                rightButton.setEnabled(true);
                rightButton.setTextColor(ThemeUtils.getThemeGroupColorInteger(ConversationAnnounceActivity.this, "group-1"));
                rightButton.setText(R.string.mx_conversation_announce_edit);
                bottomText.setVisibility(View.GONE);
            }

            // The emoji-converted text is preloaded into the hidden edit box so switching to edit
            // starts from the current announcement.
            contentEdit.getEditableText().append(EmojiUtils.convertEmoji(this, announceContent, contentEdit.getTextSize()));
            // The text is HTML-escaped before linkify, so markup typed into an announcement is
            // shown literally; announcements containing links use the link color, others the
            // "group-7" theme color.
            if (StringUtils2.hasLinkOrUrl(announceContent)) {
                valueText.setText(StringUtils2.linkify(StringEscapeUtils.escapeHtml3(announceContent)), true, getResources().getColor(R.color.mx_common_link_text_color), false);
            } else {
                valueText.setText(StringUtils2.linkify(StringEscapeUtils.escapeHtml3(announceContent)), true, ThemeUtils.getThemeGroupColorInteger(ConversationAnnounceActivity.this, "group-7"), false);
            }
            valueText.setVisibility(View.VISIBLE);
            adminInfoLayout.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);

            try {
                long time;
                // A digits-only value such as "1700000000000" is taken as milliseconds; anything
                // else goes through DateUtils2 parsing.
                if (!TextUtils.isEmpty(updatedAt) && TextUtils.isDigitsOnly(updatedAt)) {
                    time = Long.parseLong(updatedAt);
                } else {
                    time = DateUtils2.parseTimeToMillis(this, updatedAt);
                }
                updatedAtText.setText(DateUtils2.formatTodayYesterday(
                        ConversationAnnounceActivity.this, time));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With neither message id nor sender id known, the conversation creator is shown as
            // publisher.
            if (announceMsgId == -1
                    && announceSenderId == -1) {
                CachePerson cached = MXPersonCacheHolder.getInstance().getCachePersonByID(ConversationAnnounceActivity.this, creatorId);
                bindPerson(cached);
            } else {
                CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(ConversationAnnounceActivity.this, announceSenderId);
                if (person == null) {
                    // Sender not cached: look the sender up from the stored announcement message
                    ConversationMessage msg = ChatDatabase.getInstance(ConversationAnnounceActivity.this).getLatestMessage(String.valueOf(announceMsgId), currentIdentityId);
                    if (msg != null) {
                        announceSenderId = msg.getSender_id();
                        person = MXPersonCacheHolder.getInstance().getCachePersonByID(ConversationAnnounceActivity.this, announceSenderId);
                    }
                }
                if (person != null) {
                    bindPerson(person);
                    // Returning here skips the network request when the cache already knows the
                    // publisher.
                    return;
                }
                // Only a positive sender id is worth requesting; zero or negative ids fall back to
                // the creator.
                if (announceSenderId > 0) {
                    personDisposable = Observable.just(String.valueOf(announceSenderId)).map(
                            new ThrowingFunction<String, CachePerson>() {
                                @Override
                                public CachePerson apply(@NonNull String user_Id) {
                                    ChatController.getInstance().requestUserInfo(
                                            ConversationAnnounceActivity.this, user_Id);
                                    CachePerson person = MXPersonCacheHolder.getInstance()
                                            .getCachePersonByID(ConversationAnnounceActivity.this, announceSenderId);
                                    return person != null ? person : new CachePerson();
                                }
                            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                            new ValueConsumer<CachePerson>() {
                                @Override
                                public void accept(@NonNull CachePerson requestPerson) {
                                    // A person id above zero counts as resolved; otherwise the
                                    // no-cache name and default avatar are shown.
                                    if (requestPerson.getPersonID() > 0) {
                                        nameText.setText(requestPerson.getName());
                                        if (requestPerson.getAvatar_url() != null
                                                && !"".equals(requestPerson.getAvatar_url())) {
                                            ImageLoader.getInstance().displayImage(
                                                    requestPerson.getAvatar_url(), avatarView,
                                                    MXKit.getInstance()
                                                            .getAvatarDisplayImageOptions());
                                        } else {
                                            avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
                                        }
                                    } else {
                                        nameText.setText(R.string.mx_conversation_announce_user_name_no_cache);
                                        avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
                                    }
                                }
                            });
                } else {
                    // Reached when the sender id is zero or negative, for example when the server
                    // omitted sender_id.
                    CachePerson cached = MXPersonCacheHolder.getInstance().getCachePersonByID(ConversationAnnounceActivity.this, creatorId);
                    bindPerson(cached);
                }
            }
        }
    }

    /**
     * A null cachePerson, one missing from the person cache, shows the no-cache name. A null or
     * empty avatar URL shows the default avatar.
     */
    private void bindPerson(CachePerson cachePerson) {
        nameText.setText(cachePerson != null ? cachePerson.getName() : getString(R.string.mx_conversation_announce_user_name_no_cache));
        // Both a null URL and an empty string lead to the default avatar.
        if (cachePerson != null && cachePerson.getAvatar_url() != null && !"".equals(cachePerson.getAvatar_url())) {
            ImageLoader.getInstance().displayImage(cachePerson.getAvatar_url(), avatarView, MXKit.getInstance().getAvatarDisplayImageOptions());
        } else {
            avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
        }
    }

    /**
     * Fetches the announcement from the server; after a publish the result carries
     * Conversation_announce, Conversation_update_time and conversation_message_id with RESULT_OK.
     */
    public static void launchForResult(Activity activity, int conversationId, int creatorId,int requestCode) {
        Intent intent = new Intent(activity, ConversationAnnounceActivity.class);
        intent.putExtra("Conversation_id", conversationId);
        intent.putExtra("Conversation_creator_id", creatorId);
        intent.putExtra("request_announce", true);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Same as launchForResult but without waiting for a result, so the publish result is not
     * delivered anywhere.
     */
    public static void launch(Context context, int conversationId, int creatorId) {
        Intent intent = new Intent(context, ConversationAnnounceActivity.class);
        intent.putExtra("Conversation_id", conversationId);
        intent.putExtra("Conversation_creator_id", creatorId);
        intent.putExtra("request_announce", true);
        context.startActivity(intent);
    }

    /**
     * Passes the announcement directly, without request_announce, so initData binds these values
     * and makes no server call.
     */
    public static void launchWithAnnounce(Context context, int conversationId, int creatorId, int messageId, String announce, String updateTime, int sender_id) {
        Intent intent = new Intent(context, ConversationAnnounceActivity.class);
        intent.putExtra("Conversation_id", conversationId);
        intent.putExtra("Conversation_creator_id", creatorId);
        intent.putExtra("Conversation_updated_at", updateTime);
        intent.putExtra("announce_msg_id", messageId);
        intent.putExtra("announce_content", announce);
        intent.putExtra("announce_sender_id", sender_id);
        context.startActivity(intent);
    }

    /**
     * Wraps the callback-based announcement load in a Single; each subscription starts a new load,
     * failures become an Exception carrying the error message, and the raw response is emitted on
     * success.
     */
    public static Single<Object> fetchConversationObservable(Context context, int conversationId) {
        return Single.create(emitter -> {
            ChatCacheManager.getInstance().loadAnnounce(context, conversationId, new WBViewCallBack(context) {

                @Override
                public void failure(MXError error) {
                    emitter.onError(new Exception(error.getMessage()));
                }

                @Override
                public void success(Object response) {
                    emitter.onSuccess(response);
                }
            });
        });
    }

    /**
     * Wraps the announcement update in a Single, with the warning title and in-progress strings
     * handed to the callback; the raw server response is emitted on success.
     */
    public static Single<Object> postAnnounceObservable(Context context, int conversationId, String content) {
        return Single.create(emitter -> {
            ConversationService conversationService = new ConversationService();
            conversationService.updateAnnounce(conversationId, content, new WBViewCallBack(context, true,
                    context.getString(R.string.mx_warning_dialog_title),
                    context.getString(R.string.mx_warning_dialog_in_progress)) {

                @Override
                public void failure(MXError error) {
                    emitter.onError(new Exception(error.getMessage()));
                }

                @Override
                public void success(Object response) {
                    emitter.onSuccess(response);
                }
            });
        });
    }

    /**
     * Publishes the announcement of this conversation.
     *
     * @param content announcement text, empty to clear it
     */
    @SuppressLint("CheckResult")
    private void sendAnnounce(int conversationId, String content) {
        // The load result is discarded by flatMap and only starts the post; both steps use the
        // activity's conversationId field.
        fetchConversationObservable(this, this.conversationId)
                .flatMap(response -> postAnnounceObservable(ConversationAnnounceActivity.this, ConversationAnnounceActivity.this.conversationId, content))
                .subscribe(response -> {
                            String updateTime = null;
                            // The post response is expected to be a JSONObject describing the
                            // announcement message.
                            JSONObject responseJSON = (JSONObject) response;
                            ConversationMessage msg = new ConversationParser().parseMessageWithReplies(responseJSON);
                            // Stays -1 when the response yields no message, which also ends up as
                            // the result's message id.
                            int announceId = -1;
                            if (msg != null) {
                                announceId = msg.getMessage_id();
                            }
                            // Runs before the message is stored, whether or not a message was
                            // parsed.
                            ChatCacheManager.getInstance().completeUpComing(ConversationAnnounceActivity.this, ConversationAnnounceActivity.this.conversationId);
                            if (msg != null) {
                                // The returned message is saved to the database, set as the
                                // conversation's last message and added to the in-memory cache so
                                // the chat shows it at once.
                                ChatDatabase.getInstance(ConversationAnnounceActivity.this).insertPushMessage(
                                        msg, MXCacheManager.getInstance().getCurrentUser().getAccount_id(), false);
                                ChatDatabase.getInstance(ConversationAnnounceActivity.this).updateConversationLastMessage(
                                        msg, ConversationAnnounceActivity.this.conversationId, msg.getCurrent_user_id());
                                MessageCache.getInstance().add(msg);
                                // created_at holds milliseconds as text and is reformatted as ISO
                                // 8601 for the result.
                                updateTime = DateUtils2.formatIso8601(Long.parseLong(msg.getCreated_at()));
                                ChatCacheManager.getInstance().setAnnounceLastMessageId(ConversationAnnounceActivity.this.conversationId, msg.getMessage_id());
                            } else {
                                // Without a message the stored announce message id is reset to -1.
                                ChatCacheManager.getInstance().setAnnounceLastMessageId(ConversationAnnounceActivity.this.conversationId, -1);
                            }

                            // Only a non-empty publish broadcasts a new notice; clearing sends no
                            // notice broadcast.
                            if (!TextUtils.isEmpty(content)) {
                                Intent intent = new Intent("com.welbefen.action.notice.message.refresh");
                                intent.putExtra("is_new_notice", true);
                                intent.putExtra("notice_message", msg);
                                sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                            }
                            Intent intent = new Intent();
                            // The result text is read from the edit box at completion time rather
                            // than the content parameter.
                            intent.putExtra("Conversation_announce", contentEdit.getText().toString());
                            intent.putExtra("Conversation_update_time", updateTime);
                            intent.putExtra("conversation_message_id", announceId);
                            setResult(RESULT_OK, intent);
                            finish();
                        },
                        throwable -> {
                        });
    }

    /**
     * Loads the announcement, then binds it from the success callback; failure only runs the base
     * callback handling.
     */
    public void loadAnnounceFromServer() {
        conversationService.getConversationAnnounce(conversationId, new WBViewCallBack(ConversationAnnounceActivity.this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object data) {
                super.success(data);
                JSONObject announce = (JSONObject) data;
                announceContent = announce.getString("body");
                updatedAt = announce.getString("updated_at");
                // fastjson's getIntValue yields 0 for a missing key, so with announceMsgId still
                // -1 the sender lookups fail and bindAnnounce falls back to the creator.
                announceSenderId = announce.getIntValue("sender_id");
                bindAnnounce();
            }
        });
    }
}
